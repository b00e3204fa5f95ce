/*
 * Lets the user enter a vehicle plate as a province abbreviation plus six typed characters, looks
 * the plate up on the server and opens one of two screens depending on the reply. On creation the
 * abbreviation is prefilled from the address saved in preferences, and the user can change it
 * through a province dialog. A text watcher keeps isCarNo true only when the text is exactly six
 * characters long. The next button checks canRequest and then isCarNo before calling
 * requestCar_no. That method posts the signed session and plate; its reply handler hides the
 * loading view, re-enables requests and routes on whether data is an empty array.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torleren.saas.R;
import com.torleren.saas.baidulbs.LocationModel;
import com.torleren.saas.model.SweepMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.dialog.ProvinceSimpleNameDialog;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPlateNumberActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_simplename;
	
	private EditText et_number;
	
	private TextView tv_next;
	
	private LoadingView mLoadingView;
	
	/**
	 * Only the text watcher changes it.
	 */
	public boolean isCarNo=false;
	
	/**
	 * Filled only when a reply carries non-empty data; the whole reply object is bound into it and
	 * handed to the next screen.
	 */
	private SweepMessageModel mSweepMessageModel;
	
	/**
	 * Read once from preferences in initView; its session id is sent with every lookup.
	 */
	private UserModel mUserModel;
	
	/**
	 * Holds the province label joined with the typed text from the latest lookup; for example, 京
	 * plus A12345 gives the seven-character string sent as car_no.
	 */
	public String car_No="";
	
	/**
	 * Guards against repeated requests. It is cleared when a request starts and set back to true
	 * when its reply comes.
	 */
	public boolean canRequest=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().showTitleBar().setTitle("输入车牌").setRightImageViewRes(-1);
		initView();
		initListener();
		// Runs after initView because it writes to the province label found there.
		getLocation();
	}


	private void initListener() {
		tv_next.setOnClickListener(this);
		tv_simplename.setOnClickListener(this);
		et_number.addTextChangedListener(new MyTextWatcher());
	}
	
	/**
	 * Only afterTextChanged does any work, so the flag is recomputed from the full text after
	 * every edit.
	 */
	public class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly six characters counts as valid input.
			if(s.toString().length()==6){
				isCarNo=true;
			}else{
				isCarNo=false;
			}
		}
		
	}

	private void initView() {
		tv_simplename=(TextView)findViewById(R.id.tv_simplename);
		tv_next=(TextView)findViewById(R.id.tv_next);
		et_number=(EditText)findViewById(R.id.et_number);
		mLoadingView=getLoadingView();
		mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_enter_plate_number;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Picking a province only replaces the label and leaves isCarNo alone, since validity
		// depends on the typed text alone.
		case R.id.tv_simplename:
			new ProvinceSimpleNameDialog(this, new ProvinceSimpleNameDialog.OnSelectedListener() {

				@Override
				public void onSelected(String provinceSimple) {
					tv_simplename.setText(provinceSimple);
				}
			}).show();
			break;
		case R.id.tv_next:
			// While a lookup is in flight canRequest is false, so taps on next are ignored without
			// any message. A wrong length shows a toast instead; for example, typing A1234 (five
			// characters) leaves isCarNo false.
			if(canRequest){
				if(isCarNo){
					// The loading view is hidden again in the reply handler.
					mLoadingView.show();
					requestCar_no();
				}else{
					ToastUtil.showShortToast(EnterPlateNumberActivity.this, "车牌号输入不正确");
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the session and car_No, built from the province and the typed text as they stand
	 * now, then routes on the reply's "data" field.
	 */
	public void requestCar_no(){

		// Cleared before the request is built, so a second tap before the reply cannot start
		// another lookup.
		canRequest=false;
		car_No=tv_simplename.getText().toString()+et_number.getText().toString();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("session_id", mUserModel.getSession_id());
		map.put("car_no",car_No);
		// getSecretKey sees the map while it holds only session_id and car_no, and its result is
		// then added under sign.
		map.put("sign", SecretGenerator.getSecretKey(map));
		
		VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_USER_INFO, map, new RequestListenerInfo(EnterPlateNumberActivity.this) {
			@Override
			protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
				// Whatever the reply, the lookup is over: a failure leaves next usable again.
				mLoadingView.hide();
				canRequest=true;
				// When isSuccess is false, nothing happens beyond resetting the loading view and
				// the flag; the same holds when the reply has no data key.
				if(isSuccess){
					LogUtil.LogE(jsonObject.toString());
					
					if(jsonObject.has("data")){
						try {
							// The data value is compared by its string form: only an exactly empty
							// JSON array goes to the no-card screen, and any other value, such as
							// an object or a non-empty array, opens the message screen.
							if(!((jsonObject.get("data").toString()).equals("[]"))){
								//跳转扫描信息界面
								Intent intent=new Intent(EnterPlateNumberActivity.this,SweepMessageActivity.class);
								Bundle bundle = new Bundle();
								// The whole reply, not just its data field, is bound into
								// SweepMessageModel.
								mSweepMessageModel=VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), SweepMessageModel.class);
								bundle.putSerializable("SweepMessageModel", mSweepMessageModel);
								intent.putExtras(bundle);
								// PlateNumber is rebuilt from the views at reply time rather than
								// taken from car_No.
								intent.putExtra("PlateNumber", tv_simplename.getText().toString()+et_number.getText().toString());
								startActivity(intent);
							}else{
								//跳转无卡界面
								Intent intent=new Intent(EnterPlateNumberActivity.this,SweepMessageNoCardActivity.class);
								intent.putExtra("PlateNumber", tv_simplename.getText().toString()+et_number.getText().toString());
								startActivity(intent);
							}
						} catch (JSONException e) {
							// A JSONException from get only prints a trace, so the screen stays
							// put with next enabled again.
							e.printStackTrace();
						}
					}
				}
			}
		});
				
	}
	
	public void getLocation(){
		
		// The stored location string is parsed with Gson; a null model or a null address takes the
		// toast branch below.
		String loclStr=PrefUtil.getInstance(getApplicationContext()).getStringInfo(PrefUtil.LOCATIONINFO);
		LocationModel locationModel=VolleyRequest
				.getGsonInstance()
				.fromJson(loclStr,
						LocationModel.class);
		String address=locationModel!=null?locationModel.address:null;
		// Names are tested in the order written, stopping at the first one the address contains;
		// for example, an address holding 广东 sets 粤. When no name matches, the label keeps
		// whatever it already had.
		if(address!=null){
			if(address.contains("北京")){
				tv_simplename.setText("京");
			}else if(address.contains("天津")){
				tv_simplename.setText("津");
			}else if(address.contains("上海")){
				tv_simplename.setText("沪");
			}else if(address.contains("重庆")){
				tv_simplename.setText("渝");
			}else if(address.contains("河北")){
				tv_simplename.setText("冀");
			}else if(address.contains("山西")){
				tv_simplename.setText("晋");
			}else if(address.contains("辽宁")){
				tv_simplename.setText("辽");
			}else if(address.contains("吉林")){
				tv_simplename.setText("吉");
			}else if(address.contains("黑龙江")){
				tv_simplename.setText("黑");
			}else if(address.contains("江苏")){
				tv_simplename.setText("苏");
			}else if(address.contains("浙江")){
				tv_simplename.setText("浙");
			}else if(address.contains("安徽")){
				tv_simplename.setText("皖");
			}else if(address.contains("福建")){
				tv_simplename.setText("闽");
			}else if(address.contains("江西")){
				tv_simplename.setText("赣");
			}else if(address.contains("山东")){
				tv_simplename.setText("鲁");
			}else if(address.contains("河南")){
				tv_simplename.setText("豫");
			}else if(address.contains("湖北")){
				tv_simplename.setText("鄂");
			}else if(address.contains("湖南")){
				tv_simplename.setText("湘");
			}else if(address.contains("广东")){
				tv_simplename.setText("粤");
			}else if(address.contains("海南")){
				tv_simplename.setText("琼");
			}else if(address.contains("四川")){
				tv_simplename.setText("川");
			}else if(address.contains("贵州")){
				tv_simplename.setText("贵");
			}else if(address.contains("云南")){
				tv_simplename.setText("云");
			}else if(address.contains("陕西")){
				tv_simplename.setText("陕");
			}else if(address.contains("甘肃")){
				tv_simplename.setText("甘");
			}else if(address.contains("青海")){
				tv_simplename.setText("青");
			}else if(address.contains("内蒙古")){
				tv_simplename.setText("蒙");
			}else if(address.contains("宁夏")){
				tv_simplename.setText("宁");
			}else if(address.contains("新疆")){
				tv_simplename.setText("新");
			}else if(address.contains("广西")){
				tv_simplename.setText("桂");
			}else if(address.contains("西藏")){
				tv_simplename.setText("藏");
			}else if(address.contains("香港")){
				tv_simplename.setText("港");
			}else if(address.contains("澳门")){
				tv_simplename.setText("澳");
			}else if(address.contains("台湾")){
				tv_simplename.setText("台");
			}
			
		}else{
			Toast.makeText(EnterPlateNumberActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
