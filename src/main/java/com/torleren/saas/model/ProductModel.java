/*
 * One goods line of a document: name, buying price, selling price and quantity, all as text with
 * getters only.
 */
package com.torleren.saas.model;

/**
 * 单据里的一件商品
 */
public class ProductModel {

    private String name;
    private String input_price;
    private String sale_price;
    /**
     * 数量
     */
    private String store;

    public String getName() {
        return name;
    }

    public String getInput_price() {
        return input_price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getStore() {
        return store;
    }
}
