/*
 * Shows one month's finance report. The month string comes from the launching intent and is
 * posted, with the session id and a computed sign, to the finance-count endpoint. The response
 * data is parsed into a FinanceConuntModel, which fills the summary labels, a two-slice pie chart
 * and a detail list. initPiechart runs once in onCreate while model is still null, drawing a
 * placeholder chart, and runs again after each successful response. Tapping a slice swaps the list
 * between the sale and work-off adapters, and confirming a month in the date dialog repeats the
 * request. The model, share strings and adapters are fields shared by these callbacks.
 */
package com.torleren.saas.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.FinanceConuntModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.adapter.MonthlyReportAdapter;
import com.torleren.saas.ui.views.dialog.SelectDateDialog;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月账单
 */
public class MonthlyReportActivity extends BaseActivity implements OnChartValueSelectedListener, View.OnClickListener {
    /**
     * Month being shown. The code takes the first four characters as the year and the last two as
     * the month, and turns each dash into 年 for the chart centre. It must be non-null and at least
     * four characters long, or initView throws.
     */
    private String date;
    private PieChart piechart;
    private FinanceConuntModel model;// 月账单实体
    /**
     * Both shares are recomputed in initPiechart and reused by onValueSelected when it relabels
     * report_name.
     */
    private String proportion = "";// 开单占比
    private String newProportion = "";// 销售占比

    private TextView report_name;
    private TextView report_money;
    private ListView lv_reportinfo;
    /**
     * Both adapters are rebuilt on each successful response: saleDataAdapter gets only saleData,
     * and WorkOffDataAdapter gets only workOffData.
     */
    private MonthlyReportAdapter saleDataAdapter;
    private MonthlyReportAdapter WorkOffDataAdapter;

    private RelativeLayout rl_choice_data;
    private TextView ll_select_date_year;
    private TextView ll_select_date_month;
    private TextView tv_info_date;

    private TextView tv_thismonth_sales;
    private TextView tv_suppermonth_sales;

    private TextView tv_thismonth_profit;
    private TextView tv_suppermonth_profit;

    private TextView tv_thismonth_expenditure;
    private TextView tv_suppermonth_expenditure;
    private UserModel mUserModel;
    private ScrollView sv_monthly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which formats date into the date labels and so needs it set.
        date = this.getIntent().getStringExtra("date");// 获取最后查询的日期
        LogUtil.LogE("date:"+date);
        // Supplies the session id sent with every report request.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        getTitleBar().setTitle("月账单");
        initView();
        initListener();
        // model is still null here, so this draws the placeholder chart with two equal slices; the
        // real chart comes when the response handler calls initPiechart again.
        initPiechart();

        initDate(date);// 请求数据



    }

    /**
     * 请求数据
     * @param date 查询的日期
     */
    private void initDate(String date) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("date", date);
        // getSecretKey receives the map with session_id and date already in it, and the resulting
        // sign is added as a third entry.
        map.put("sign", SecretGenerator.getSecretKey(map));
        // onAnalysis gets the parsed JSON and a success flag. On success the data object is mapped
        // to model and the screen is redrawn. A missing data key or a failed request only shows a
        // toast and keeps the previous model.
        VolleyRequest.getInstance(MonthlyReportActivity.this).jsonPoastRequest(SaasServerUrl.POST_GETFINANCECOUNT, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean Success) {
                LogUtil.LogE("请求月账单数据：" + jsonObject.toString());
                if (Success) {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = VolleyRequest.getGsonInstance();
                        model = gson.fromJson(data.toString(), FinanceConuntModel.class);
                        initPiechart();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast(MonthlyReportActivity.this, "月账单数据请求失败");
                    }
                } else {
                    ToastUtil.showShortToast(MonthlyReportActivity.this, "月账单数据请求失败");
                }
            }
        });
    }


    /**
     * 获取数据表交互
     */
    private void initPiechart() {

        if(model!=null) {


            LogUtil.LogE("date:"+date);
            // The pattern ".00" always prints two decimals but no leading zero below one: 0.5
            // prints ".50", and 12.3 prints "12.30".
            DecimalFormat df = new DecimalFormat(".00");
            // initView already set these labels for the starting month; they are set again because
            // the dialog may have replaced date.
            ll_select_date_year.setText(date.substring(0, 4) + "年 ");

            ll_select_date_month.setText(date.substring(date.length() - 2,date.length()) + "月");

            tv_info_date.setText(date.substring(0, 4) + "年" +date.substring(date.length() - 2,date.length()) + "月账单");





            tv_thismonth_sales.setText("本月营业额\n"+model.thisMonthTurnover);

            tv_thismonth_profit.setText("本月利润\n"+model.thisMonthEarnings);

            // The last-month values are shown as received, without the label prefix used for this
            // month.
            tv_suppermonth_sales.setText(model.lastMonthTurnover);

            tv_suppermonth_profit.setText(model.lastMonthEarnings);

            // Expenditure is turnover minus earnings, clamped at zero. Turnover 1000 and earnings
            // 250 show "750.00"; earnings above turnover show "0.00". Double.parseDouble throws on
            // a null or non-numeric field.
            if(Double.parseDouble(model.thisMonthTurnover)-Double.parseDouble(model.thisMonthEarnings)>0) {
                tv_thismonth_expenditure.setText("本月支出\n"+df.format(Double.parseDouble(model.thisMonthTurnover)-Double.parseDouble(model.thisMonthEarnings)));
            }else {
                tv_thismonth_expenditure.setText("本月支出\n0.00");
            }

            // Same derivation for last month, again without a prefix.
            if(Double.parseDouble(model.lastMonthTurnover)-Double.parseDouble(model.lastMonthEarnings)>0) {
                tv_suppermonth_expenditure.setText(df.format(Double.parseDouble(model.lastMonthTurnover) - Double.parseDouble(model.lastMonthEarnings)));
            }else {
                tv_suppermonth_expenditure.setText("0.00");
            }
            saleDataAdapter = new MonthlyReportAdapter(this, model.saleData, null);
            WorkOffDataAdapter = new MonthlyReportAdapter(this, null, model.workOffData);

            // The total is billed plus sold; only a zero total gives both shares "0.00%". Example:
            // billed 300 and sold 100 give 400, then "75.00%" and "25.00%"; billed 0 and sold 100
            // give "0.00%" and "100.00%".
            Float total = Float.parseFloat(model.totalsaleMoney) + Float.parseFloat(model.totalworkOffMoney);

            proportion = total> 0 ? df.format(Float.parseFloat(model.totalsaleMoney) / total * 100) + "%" : "0.00%";
            newProportion = total > 0 ? df.format(Float.parseFloat(model.totalworkOffMoney) / total * 100) + "%" : "0.00%";

            // The sale slice's details are shown by default, matching case 0 in onValueSelected.
            report_name.setText("开单：" + proportion);

            report_money.setText(model.totalsaleMoney);

            lv_reportinfo.setAdapter(saleDataAdapter);
            // This must follow setAdapter because it measures the adapter's rows. It fixes the
            // list's height to fit every row, so the outer ScrollView does the scrolling.
            setListViewHeight(lv_reportinfo);
            // Returns to the top once the list has grown.
            sv_monthly.smoothScrollTo(0,0);

        }
         // Also reached with model null; the slices then fall back to 1 and 1, labelled without a
         // share.
         PieData mPieData = getPieData(proportion,newProportion);

         showChart(piechart,mPieData);

    }

    /**
     * Sums the measured height of every row the adapter builds, then adds one divider between each
     * pair of rows. Three rows of 40px with a 1px divider give 120 + 2 = 122. measure(0,0) passes
     * an unspecified spec, so each row reports its natural height.
     */
    private void setListViewHeight(ListView lv) {

        ListAdapter la = lv.getAdapter();

        if (la != null) {

            int h = 0;
            int cnt = la.getCount();

            for (int i=0;i<cnt;i++){

                android.view.View item = la.getView(i,null,lv);
                item.measure(0,0);
                h += item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            lp.height = h + (lv.getDividerHeight() * (cnt-1));
            lv.setLayoutParams(lp);
        }

    }

    private void initListener() {

        // Only the date area gets a click listener; onClick opens the month dialog from it.
        rl_choice_data.setOnClickListener(this);
    }

    private void initView() {


        tv_thismonth_sales = (TextView) findViewById(R.id.tv_thismonth_sales);
        tv_suppermonth_sales = (TextView) findViewById(R.id.tv_suppermonth_sales);
        tv_thismonth_profit = (TextView) findViewById(R.id.tv_thismonth_profit);
        tv_suppermonth_profit = (TextView) findViewById(R.id.tv_suppermonth_profit);
        tv_thismonth_expenditure = (TextView) findViewById(R.id.tv_thismonth_expenditure);
        tv_suppermonth_expenditure = (TextView) findViewById(R.id.tv_suppermonth_expenditure);


        // 选择日期
        rl_choice_data = (RelativeLayout) findViewById(R.id.rl_choice_data);
        ll_select_date_year = (TextView) findViewById(R.id.ll_select_date_year);
        ll_select_date_month = (TextView) findViewById(R.id.ll_select_date_month);
        tv_info_date = (TextView) findViewById(R.id.tv_info_date);

        // 饼状图下面信息描述
        report_name = (TextView) findViewById(R.id.report_name);
        report_money = (TextView) findViewById(R.id.report_money);
        sv_monthly = (ScrollView)findViewById(R.id.sv_monthly);
        piechart = (PieChart) findViewById(R.id.piechart);

        // date is parsed before any response arrives, so a null or short extra fails during
        // onCreate.
        ll_select_date_year.setText(date.substring(0, 4) + "年 ");
        ll_select_date_month.setText(date.substring(date.length() - 2,date.length()) + "月");
        tv_info_date.setText(date.substring(0, 4) + "年" +date.substring(date.length() - 2,date.length()) + "月账单");

        lv_reportinfo = (ListView) findViewById(R.id.lv_reportinfo);

    }



    @Override
    public int getLayoutId() {
        return R.layout.ac_monthlyreport;
    }

    /**
     * 初始化表 控件
     */

    private void showChart(PieChart pieChart, PieData pieData) {


        // Runs on every redraw, the placeholder included: it configures the chart, sets the data,
        // then animates both axes for one second.
        pieChart.setHoleColorTransparent(true);

        pieChart.setHoleRadius(55f);//半径


        pieChart.setTransparentCircleRadius(58f); //半透明圈

        // Slice taps go to onValueSelected.
        pieChart.setOnChartValueSelectedListener(this);

        pieChart.setTouchEnabled(true);

        pieChart.setDescription("");

        pieChart.setDrawCenterText(true); //饼状图中间可以添加文字

        pieChart.setCenterTextSize(12f);//饼状图中间的文字大小


        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(90); // 初始旋转角度

        pieChart.setRotationEnabled(true); //可以手动旋转

        // Slice values are drawn as percentages of the sum of the two entries.
        pieChart.setUsePercentValues(true);  //显示成百分比

        // 饼状图中间的文字颜色
        pieChart.setCenterTextColor(getResources().getColor(R.color.A6A9AB));

        // The "no data" line is added when there is no model or this month's turnover is not above
        // zero. Each dash in date becomes 年 plus a space, and 月 is appended.
        if(model != null&& Float.parseFloat(model.thisMonthTurnover)>0) {
            pieChart.setCenterText(date.replace("-", "年 ") + "月");
        }else {
            pieChart.setCenterText(date.replace("-", "年 ") + "月\n暂时没有数据");
        }
        pieChart.setData(pieData);

        Legend mLegend = pieChart.getLegend(); //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); //最右边显示
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        pieChart.animateXY(1000, 1000);  //设置动画
    }

    /**
     * Builds a two-slice data set: index 0 is the 开单 slice fed by totalsaleMoney, and index 1 is
     * the 售出 slice fed by totalworkOffMoney. These indexes are the cases handled in
     * onValueSelected.
     */
    private PieData getPieData(String proportion,String newProportion) {

        ArrayList<String> xValues = new ArrayList<>(); //xVals用来表示每个饼块上的内容
        xValues.add("开单\n" + proportion);
        xValues.add("售出\n" + newProportion);

        ArrayList<Entry> yValues = new ArrayList<Entry>(); //yVals用来表示封装每个饼块的实际数据

        // 没有数据时两块各占一半
        float saleValue = model!=null &&Float.parseFloat(model.thisMonthTurnover)>0 ? Float.parseFloat(model.totalsaleMoney) : 1;
        float workOffValue = model!=null &&Float.parseFloat(model.thisMonthTurnover)>0 ? Float.parseFloat(model.totalworkOffMoney) : 1;



        // The second argument is the x index that ties each value to the label at the same
        // position in xValues.
        yValues.add(new Entry(saleValue, 0));
        yValues.add(new Entry(workOffValue, 1));


        //y轴的数值集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");  //显示在比例图上


        pieDataSet.setSliceSpace(0.8f);

        //设置饼块的颜色
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(253, 210, 94));
        colors.add(Color.rgb(251, 119, 48));


        pieDataSet.setColors(colors);

        /**
         * 当饼块选中的时候,饼块所展示距离饼图中心点的距离
         */

        float px = 2 * (getResources().getDisplayMetrics().densityDpi / 160f); //这句代码是为了适应不同手机的分辨率
        // px is 2 density-independent pixels; for example, densityDpi 480 gives 2 × 480 / 160 = 6
        // pixels of shift.
        pieDataSet.setSelectionShift(px);

        PieData pieData = new PieData(xValues, pieDataSet); //添加到饼图中
        pieDataSet.setValueTextSize(10f);

        pieDataSet.setValueTextColor(getResources().getColor(R.color.whites)); //设置圆圈百分比文字颜色

        return pieData;

    }


    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        // Before a response arrives, the adapters and shares are not built, so taps on the
        // placeholder slices do nothing.
        if (model == null) {
            return;
        }

        switch (entry.getXIndex()) {
            case 0:// 开单
                report_name.setText("开单：" + proportion);
                report_money.setText(model.totalsaleMoney);
                lv_reportinfo.setAdapter(saleDataAdapter);
                break;

            case 1:// 售出
                report_name.setText("售出：" + newProportion);
                report_money.setText(model.totalworkOffMoney);
                lv_reportinfo.setAdapter(WorkOffDataAdapter);
                break;

        }
        // Re-measured after the adapter swap, because the two lists can have different row counts.
        setListViewHeight(lv_reportinfo);
    }

    @Override
    public void onNothingSelected() {
        // Only logs; the list keeps whichever slice was chosen last.
        LogUtil.LogE("点击缩回饼状图条目：" + "onNothingSelected");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choice_data:
                // The dialog's time string becomes the new date, so it has to match the shape
                // initPiechart and showChart parse.
                SelectDateDialog sdd_time = new SelectDateDialog(MonthlyReportActivity.this, R.string.dialog_datetitle, new SelectDateDialog.OnChoisenListener() {
                    @Override
                    public void onResult(boolean confirmed, String time) {
                        // Cancelling keeps the month. The chosen month replaces date at once; the
                        // labels change only when the new response succeeds.
                        if (!confirmed) return;
                        date = time;
                        initDate(date);// 请求数据
                    }
                });
                sdd_time.show();
                break;
        }

    }
}
