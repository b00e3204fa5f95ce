/*
 * Describes one goods record with barcode, name, format, goods id, isset and now_store, all kept
 * as text, with plain accessors and no logic of its own.
 */
package com.torleren.saas.model;

public class StorageInModel {

    /**
     * barcode : 300438-626026-633
     * name : 防弹背心
     * format : 8g
     * good_id : 2
     * isset : 1
     * now_store : -976
     */

    private String barcode;
    private String name;
    private String format;
    private String good_id;
    /**
     * Holds text such as 1 from the sample; this class gives it no meaning and does no check.
     */
    private String isset;
    /**
     * Can be negative, as the sample -976 shows; kept as text, so the sign and digits pass through
     * unchanged.
     */
    private String now_store;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setIsset(String isset) {
        this.isset = isset;
    }

    public void setNow_store(String now_store) {
        this.now_store = now_store;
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

    public String getGood_id() {
        return good_id;
    }

    public String getIsset() {
        return isset;
    }

    public String getNow_store() {
        return now_store;
    }
}
