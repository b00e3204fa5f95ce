/*
 * Describes one product or project entry (count, id, img_status, price, name and shop_type) as a
 * Serializable bean, so an instance can go through Java serialization. Every value except
 * shop_type is kept as text exactly as received, with plain getters, setters and a toString.
 */
package com.torleren.saas.model;

import java.io.Serializable;

/**
 * 项目ID  产品
 */
public class CommOrProjectModel implements Serializable{

    /**
     * count : 8
     * id : 2
     * img_status : 2
     * price : 1
     * product_name : 打印机
     * shop_type : 1
     */

    private String count;
    private String id;
    private String img_status;
    private String price;
    private String product_name;
    /**
     * The only primitive field: when never set it stays 0, while the String fields stay null.
     */
    private int shop_type;

    /**
     * Prints every field; shop_type appears unquoted because it is an int.
     */
    @Override
    public String toString() {
        return "CommOrProjectModel{" +
                "count='" + count + '\'' +
                ", id='" + id + '\'' +
                ", img_status='" + img_status + '\'' +
                ", price='" + price + '\'' +
                ", product_name='" + product_name + '\'' +
                ", shop_type=" + shop_type +
                '}';
    }

    /**
     * Setters do no checks, so numeric text such as count or price may hold anything, including
     * null.
     */
    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_status(String img_status) {
        this.img_status = img_status;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setShop_type(int shop_type) {
        this.shop_type = shop_type;
    }

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getImg_status() {
        return img_status;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public int getShop_type() {
        return shop_type;
    }
}
