/*
 * Describes one goods record with goods id, barcode, name, format and now_store as text, with
 * plain accessors. It has the same fields as StorageInModel except isset, but the two types are
 * unrelated, so one cannot be used where the other is expected.
 */
package com.torleren.saas.model;

public class StoreOutModel {

    /**
     * good_id : 2
     * barcode : 300438-626026-633
     * name : 防弹背心
     * format : 8g
     * now_store : -976
     */

    private String good_id;
    private String barcode;
    private String name;
    private String format;
    /**
     * Can be negative, as the sample -976 shows; no bound is checked when it is set.
     */
    private String now_store;

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setNow_store(String now_store) {
        this.now_store = now_store;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getNow_store() {
        return now_store;
    }
}
