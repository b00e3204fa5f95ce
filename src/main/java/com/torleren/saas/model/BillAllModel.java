/*
 * Carries a set of bill totals as text, one String per total, with plain getters and setters and a
 * toString that prints every field. Nothing here parses or adds up the amounts, so any arithmetic
 * on them means converting the strings first. The snake_case field names line up with the keys
 * listed in the comment below.
 */
package com.torleren.saas.model;

public class BillAllModel {

    /**
     * total_sum : 交易笔数
     * total_money : 交易总额
     * total_cash : 现金交易
     * total_customer : 散客交易
     * total_card : 刷会员卡
     * total_recharge : 充值总额
     */

    private String total_sum;
    private String total_money;
    /**
     * total_credit has no entry in the key list above, but it is stored and printed like the other
     * totals.
     */
    private String total_credit;
    private String total_cash;
    private String total_customer;
    private String total_card;
    private String total_recharge;

    /**
     * Prints all seven fields and quotes each value, so an unset field shows as 'null'.
     */
    @Override
    public String toString() {
        return "BillAllModel{" +
                "total_sum='" + total_sum + '\'' +
                ", total_money='" + total_money + '\'' +
                ", total_credit='" + total_credit + '\'' +
                ", total_cash='" + total_cash + '\'' +
                ", total_customer='" + total_customer + '\'' +
                ", total_card='" + total_card + '\'' +
                ", total_recharge='" + total_recharge + '\'' +
                '}';
    }

    /**
     * Setters store the value as given, including null or non-numeric text.
     */
    public void setTotal_sum(String total_sum) {
        this.total_sum = total_sum;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public void setTotal_credit(String total_credit) {
        this.total_credit = total_credit;
    }

    public void setTotal_cash(String total_cash) {
        this.total_cash = total_cash;
    }

    public void setTotal_customer(String total_customer) {
        this.total_customer = total_customer;
    }

    public void setTotal_card(String total_card) {
        this.total_card = total_card;
    }

    public void setTotal_recharge(String total_recharge) {
        this.total_recharge = total_recharge;
    }

    /**
     * Getters return exactly what was last set, or null if nothing was set.
     */
    public String getTotal_sum() {
        return total_sum;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public String getTotal_cash() {
        return total_cash;
    }

    public String getTotal_customer() {
        return total_customer;
    }

    public String getTotal_card() {
        return total_card;
    }

    public String getTotal_recharge() {
        return total_recharge;
    }
}
