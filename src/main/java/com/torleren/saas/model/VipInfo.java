/*
 * Holds one VIP card record as five Strings, set and read through plain accessors; no constructor
 * sets anything, so unset fields read as null. It has the same fields as
 * SweepMessageModel.DataEntity.CardEntity but does not implement Serializable.
 */
package com.torleren.saas.model;

/**
 * vip信息
 */
public class VipInfo {

    private String id;
    private String card_no;
    private String balance;
    private String customer_id;
    private String sex;

    public void setId(String id) {
        this.id = id;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getId() {
        return id;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getBalance() {
        return balance;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getSex() {
        return sex;
    }
}
