/*
 * Shows one stock-in item passed in the "message" extra, along with its batch code, as editable
 * fields. Finish writes the edits back into that same model and returns it as result 1 under
 * "mStorageInParameterModel".
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.StorageInParameterModel;
import com.torleren.saas.utils.ToastUtil;

public class StorageInMessageActivtity extends BaseActivity implements View.OnClickListener {

    private EditText et_bar_code_2,et_name,et_price_in,et_price_out,et_size,et_storage,et_storage_now;private TextView tv_finish,tv_batch_num;
    private StorageInParameterModel mStorageInParameterModel;
    private String batch_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle("商品详情");

        // initView reads this model straight away, so the caller must supply it.
        mStorageInParameterModel = (StorageInParameterModel) getIntent().getSerializableExtra("message");

        batch_code = getIntent().getStringExtra("batch_code");

        initView();
    }

    private void initView() {
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_batch_num = (TextView) findViewById(R.id.tv_batch_num);
        et_bar_code_2 = (EditText) findViewById(R.id.et_bar_code_2);
        et_name = (EditText) findViewById(R.id.et_name);
        et_size = (EditText) findViewById(R.id.et_size);
        et_price_in = (EditText) findViewById(R.id.et_price_in);
        et_price_out = (EditText) findViewById(R.id.et_price_out);
        et_storage_now = (EditText) findViewById(R.id.et_storage_now);
        et_storage = (EditText) findViewById(R.id.et_storage);

        tv_batch_num.setText(batch_code);

        et_bar_code_2.setText(mStorageInParameterModel.getBarcode());
        et_name.setText(mStorageInParameterModel.getName());
        et_size.setText(mStorageInParameterModel.getSize());
        et_price_in.setText(mStorageInParameterModel.getInput_price());
        et_price_out.setText(mStorageInParameterModel.getSale_price());
        et_storage_now.setText(mStorageInParameterModel.getNowStorage());
        // num is a number, so it is turned into text before it is shown.
        et_storage.setText(""+mStorageInParameterModel.getNum());


        tv_finish.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_storage_in_message_activtity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_finish:

                // These fields are written before the checks below, so a failed check leaves the
                // model with these edits but with its old quantity and sale price.
                mStorageInParameterModel.setSize(et_size.getText().toString());
                mStorageInParameterModel.setNowStorage(et_storage_now.getText().toString());
                mStorageInParameterModel.setBarcode(et_bar_code_2.getText().toString());
                mStorageInParameterModel.setName(et_name.getText().toString());
                mStorageInParameterModel.setInput_price(et_price_in.getText().toString());
                // A quantity that is no int (empty, non-digits, out of range) or an in-price that is
                // no number, which the stock-in total parses later, keeps the screen open with a
                // toast.
                try {
                    // For example, "12" sets num to 12, while "" or "1.5" goes to the toast.
                    mStorageInParameterModel.setNum(Integer.parseInt(et_storage.getText().toString()));
                    Double.parseDouble(et_price_in.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showShortToast(this, "请确定商品信息的完整");
                    break;
                }
                // The sale price is set only once both checks have passed.
                mStorageInParameterModel.setSale_price(et_price_out.getText().toString());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("mStorageInParameterModel",mStorageInParameterModel);
                intent.putExtras(bundle);
                // Result code 1 with the updated model under "mStorageInParameterModel".
                setResult(1,intent);
                finish();
                break;
        }
    }
}
