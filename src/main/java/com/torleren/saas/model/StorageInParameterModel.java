/*
 * Collects the input for one goods entry: name, barcode, quantity, size, current storage, goods id
 * and sale and input prices. Only num is an int; the rest stay text, so prices such as 12.40 keep
 * their exact digits. Serializable, so the entry can go through Java serialization.
 */
package com.torleren.saas.model;

import java.io.Serializable;

public class StorageInParameterModel implements Serializable {

    /**
     * name : 防弹背心
     * barcode : 123456
     * num : 6
     * size : 8g
     * nowStorage : 6
     * good_id : 2
     * sale_price : 12.40
     * input_price : 12.00
     */

    private String name;
    private String barcode;
    /**
     * Defaults to 0 when never set, while the String fields default to null.
     */
    private int num;
    private String size;
    /**
     * The sample shows 6, the same value as num, but the class does not link the two fields.
     */
    private String nowStorage;
    private String good_id;
    /**
     * The sample has sale_price 12.40 and input_price 12.00; no arithmetic between them is done
     * here.
     */
    private String sale_price;
    private String input_price;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setNowStorage(String nowStorage) {
        this.nowStorage = nowStorage;
    }

    /**
     * Accepts any int, including zero or negative counts.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public void setInput_price(String input_price) {
        this.input_price = input_price;
    }

    public int getNum() {
        return num;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getInput_price() {
        return input_price;
    }

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSize() {
        return size;
    }

    public String getNowStorage() {
        return nowStorage;
    }
}
