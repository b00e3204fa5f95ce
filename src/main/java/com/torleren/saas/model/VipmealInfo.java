/*
 * Holds one VIP package line as seven Strings, set through setters and read through getters, all
 * null until set. Its fields match SweepMessageModel.DataEntity.CardDetailEntity, but unlike that
 * class it does not implement Serializable.
 */
package com.torleren.saas.model;

/**
 * vip套餐信息
 */
public class VipmealInfo {

    private String card_no;
    private String id;
    /**
     * Counts and price are kept as text and are never parsed or checked in this class.
     */
    private String num;
    private String price;
    private String product_name;
    private String sale_num;
    private String total_num;

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    @Override
    public String toString() {
        // Joins the fields in declaration order, starting with card_no. A null field prints as the
        // text null, so an instance with nothing set shows 'null' in every quoted slot.
        return "VipmealInfo{" +
                "card_no='" + card_no + '\'' +
                ", id='" + id + '\'' +
                ", num='" + num + '\'' +
                ", price='" + price + '\'' +
                ", product_name='" + product_name + '\'' +
                ", sale_num='" + sale_num + '\'' +
                ", total_num='" + total_num + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getSale_num() {
        return sale_num;
    }

    public String getTotal_num() {
        return total_num;
    }
}
