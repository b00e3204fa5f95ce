/*
 * Holds a list of member cards under data, each with its number, name, holder and balance as text;
 * only getters exist, so outside code can read but not change an entry.
 */
package com.torleren.saas.model;

import java.util.List;

/**
 * 会员卡列表
 */
public class MemberCardModel {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String id;
        private String card_no;
        private String card_name;
        private String vice_card_no;
        /**
         * Kept as the text it arrives in; no date parsing happens here.
         */
        private String create_time;
        private String mobile;
        private String customer_name;
        /**
         * The balance is text, not a number, so it must be parsed before any arithmetic or
         * comparison.
         */
        private String balance;
        /**
         * 项目，按原样显示的文字
         */
        private String product;

        public String getId() {
            return id;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCard_name() {
            return card_name;
        }

        public String getVice_card_no() {
            return vice_card_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCustomer_name() {
            return customer_name;
        }

        public String getBalance() {
            return balance;
        }

        public String getProduct() {
            return product;
        }
    }
}
