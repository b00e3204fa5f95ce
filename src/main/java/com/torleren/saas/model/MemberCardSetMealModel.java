/*
 * Holds the list of member card plans under data, each with its prices as text and the products it
 * includes.
 */
package com.torleren.saas.model;

import java.io.Serializable;
import java.util.List;

/**
 * 会员卡套餐（卡类型）列表
 */
public class MemberCardSetMealModel {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Serializable so one plan can be passed on whole, for example in a Bundle. Its product list
     * serializes only if the list object and every ProductEntity in it are serializable, which is
     * why ProductEntity implements it too; the outer model does not.
     */
    public static class DataEntity implements Serializable {

        private String id;
        private String type_name;
        private String value_price;
        private String sale_price;
        private String recharge_price;
        /**
         * "0.00" 表示没有赠送
         */
        private String gift_price;
        private List<ProductEntity> product;

        public String getId() {
            return id;
        }

        public String getType_name() {
            return type_name;
        }

        public String getValue_price() {
            return value_price;
        }

        public String getSale_price() {
            return sale_price;
        }

        public String getRecharge_price() {
            return recharge_price;
        }

        /**
         * Same "0.00" text rule as the plan detail: a numeric comparison catches "0" as well.
         */
        public String getGift_price() {
            return gift_price;
        }

        public List<ProductEntity> getProduct() {
            return product;
        }

        public static class ProductEntity implements Serializable {

            private String product_name;
            private String num;

            public String getProduct_name() {
                return product_name;
            }

            public String getNum() {
                return num;
            }
        }
    }
}
