/*
 * Holds one member card plan under data: its type name, recharge, gift and sale price as text,
 * plus the products it includes, each with a count. Product entries have setters, so code can
 * build or edit them; the plan itself has only getters.
 */
package com.torleren.saas.model;

import java.util.List;

/**
 * 一个会员卡套餐的详情
 */
public class MemberCardSetMealMessageModel {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String type_name;
        private String recharge;
        /**
         * "0.00" 表示没有赠送
         */
        private String gift;
        private String sale_price;
        private List<ProductEntity> product;

        public String getType_name() {
            return type_name;
        }

        public String getRecharge() {
            return recharge;
        }

        /**
         * The "0.00" marker is a text match: a value such as "0" is a different string, so
         * checking for no gift is safer as a numeric comparison.
         */
        public String getGift() {
            return gift;
        }

        public String getSale_price() {
            return sale_price;
        }

        public List<ProductEntity> getProduct() {
            return product;
        }

        public static class ProductEntity {

            private String id;
            private String product_name;
            /**
             * 次数，整数文字
             */
            private String num;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public String getNum() {
                return num;
            }

            /**
             * Takes the count as text; nothing here checks that it holds an integer.
             */
            public void setNum(String num) {
                this.num = num;
            }
        }
    }
}
