/*
 * Holds the store details shown on the home page: id, shop name, city and area ids, address and
 * tel, all as Strings with plain accessors. The ids are text too, so comparing them is a string
 * comparison, in which 8 and 08 differ.
 */
package com.torleren.saas.model;

/**
 * 首页门店信息
 */
public class StoreMessageModel {

    /**
     * id : 8
     * shop_name : 1
     * city_id : 2
     * area_id : 3
     * address : ddddd
     * tel : ddaaa
     */

    private String id;
    private String shop_name;
    /**
     * City and area are given only as ids; this class does not turn them into names.
     */
    private String city_id;
    private String area_id;
    private String address;
    private String tel;

    public void setId(String id) {
        this.id = id;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getId() {
        return id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }
}
