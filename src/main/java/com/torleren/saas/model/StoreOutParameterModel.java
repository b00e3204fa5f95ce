/*
 * Parameters for one goods item in a stock-out or stock-count submission, all as text; unlike the
 * models read from the server it has setters, so the app fills it in itself.
 */
package com.torleren.saas.model;

/**
 * 出库/盘库时一件商品的提交参数
 */
public class StoreOutParameterModel {

    private String good_id;
    private String name;
    /**
     * 数量，整数文字
     */
    private String num;
    /**
     * 出库单价
     */
    private String out_price;

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    /**
     * Stores the text as given; nothing checks that it is an integer.
     */
    public void setNum(String num) {
        this.num = num;
    }

    public String getOut_price() {
        return out_price;
    }

    public void setOut_price(String out_price) {
        this.out_price = out_price;
    }
}
