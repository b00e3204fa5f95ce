/*
 * Holds one search hit: name, store, input and sale prices, receipt number and time, and goods id,
 * all as Strings with plain accessors and a toString. doc_no and doc_time have the same names as
 * Docket's fields, but this class does not build a Docket itself.
 */
package com.torleren.saas.model;

/**
 * 搜索的返回结果
 */
public class SearchResModel {

    /**
     * name : 防弹背心
     * store : 8g
     * input_price : 1
     * sale_price : 1
     * doc_time : 1445319505
     * doc_no : 2
     * good_id : 2
     */

    private String name;
    /**
     * The sample value 8g shows that this holds free text, not a number.
     */
    private String store;
    /**
     * Both prices are Strings, e.g. 1 in the sample, so any difference between input_price and
     * sale_price has to be computed by parsing them.
     */
    private String input_price;
    private String sale_price;
    /**
     * The sample is a JSON number (1445319505) held here as text; no date conversion is done in
     * this class.
     */
    private String doc_time;
    private String doc_no;
    private String good_id;

    @Override
    public String toString() {
        // Every value is quoted, so an unset field prints as 'null'.
        return "SearchResModel{" +
                "name='" + name + '\'' +
                ", store='" + store + '\'' +
                ", input_price='" + input_price + '\'' +
                ", sale_price='" + sale_price + '\'' +
                ", doc_time='" + doc_time + '\'' +
                ", doc_no='" + doc_no + '\'' +
                ", good_id='" + good_id + '\'' +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setInput_price(String input_price) {
        this.input_price = input_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public void setDoc_time(String doc_time) {
        this.doc_time = doc_time;
    }

    public void setDoc_no(String doc_no) {
        this.doc_no = doc_no;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getName() {
        return name;
    }

    public String getStore() {
        return store;
    }

    public String getInput_price() {
        return input_price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getDoc_time() {
        return doc_time;
    }

    public String getDoc_no() {
        return doc_no;
    }

    public String getGood_id() {
        return good_id;
    }
}
