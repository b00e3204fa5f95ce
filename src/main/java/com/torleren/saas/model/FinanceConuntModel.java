package com.torleren.saas.model;

/**
 * Groups earnings and turnover figures with two arrays of name and money pairs, all as text in
 * public fields. The two inner classes have the same shape but are separate types.
 */
public class FinanceConuntModel {

    public String lastMonthEarnings;//上月盈利
    public String lastMonthTurnover;//上月营业额
    public String thisMonthEarnings; //本月盈利
    public String thisMonthTurnover; //本月营业额
    public String totalsaleMoney;//总售卖金额
    public String totalworkOffMoney;//总工资
    public SaleData[] saleData;//销售金额
    public WorkOffData[] workOffData;//员工提成

    /**
     * Non-static inner class, so creating one outside needs an enclosing FinanceConuntModel.
     */
    public class SaleData {
        public String name;
        public String money;
    }

    public class WorkOffData {
        public String name;
        public String money;
    }
}
