/*
 * Models a response envelope with an int code, a message and a data section about a member card:
 * card records, sale history and card details. The sample payload above shows how the JSON nests:
 * sale_detail is an array of arrays of sale objects, card_detail can be an empty array and
 * card_info is an array of card objects. Every type is Serializable and every nested type is
 * static, so each can be created and serialized alone without an outer instance. Getters return
 * the stored objects themselves, not copies.
 */
package com.torleren.saas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberCardMessageModel implements Serializable {

    /**
     * code : 0
     * msg : success
     * data : {"sale_detail":[[{"id":"2","product_name":"csadsa","sale_time":1445423111,"type":"2","num":"2","totalPrice":"0"}],[{"id":"1","product_name":"Apple","sale_time":1445423079,"type":"2","num":"3","totalPrice":"0.00"}],[{"id":"3","product_name":"csafasf","sale_time":1445423030,"type":"2","num":"1","totalPrice":"0"}]],"card_detail":[],"card_info":[{"id":10,"card_no":"7","vice_card_no":"7","customer_id":"","create_time":"","balance":"0","card_type_id":0,"recharge":"0.00","gift":"0.00"}]}
     */
    private int code;
    private String msg;
    /**
     * sale_detail : [[{"id":"2","product_name":"csadsa","sale_time":1445423111,"type":"2","num":"2","totalPrice":"0"}],[{"id":"1","product_name":"Apple","sale_time":1445423079,"type":"2","num":"3","totalPrice":"0.00"}],[{"id":"3","product_name":"csafasf","sale_time":1445423030,"type":"2","num":"1","totalPrice":"0"}]]
     * card_detail : []
     * card_info : [{"id":10,"card_no":"7","vice_card_no":"7","customer_id":"","create_time":"","balance":"0","card_type_id":0,"recharge":"0.00","gift":"0.00"}]
     */

    private DataEntity data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Returns 0 when code was never set; the sample pairs 0 with msg success, and nothing in this
     * class checks the value.
     */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when setData was never called and nothing else filled the field.
     */
    public DataEntity getData() {
        return data;
    }

    /**
     * Any of the three lists may be null when absent. Java serialization of this object succeeds
     * only when the list objects it holds are serializable themselves, as ArrayList is.
     */
    public static class DataEntity implements Serializable {
        private List<CardInfoEntity> card_info;
        /**
         * id : 2
         * product_name : csadsa
         * sale_time : 1445423111
         * type : 2
         * num : 2
         * totalPrice : 0
         */

        private List<List<SaleDetailEntity>> sale_detail;
        /**
         * Declared as ArrayList, not List, so setCard_detail accepts only an ArrayList and
         * getCard_detail returns one.
         */
        private ArrayList<CardDetailEntity> card_detail;

        public void setCard_info(List<CardInfoEntity> card_info) {
            this.card_info = card_info;
        }

        /**
         * The outer list holds groups and each inner list holds sale entries; the sample has three
         * groups of one sale each.
         */
        public void setSale_detail(List<List<SaleDetailEntity>> sale_detail) {
            this.sale_detail = sale_detail;
        }

        public void setCard_detail(ArrayList<CardDetailEntity> card_detail) {
            this.card_detail = card_detail;
        }

        /**
         * Returns the stored list itself, so changes a caller makes show up in this object.
         */
        public List<CardInfoEntity> getCard_info() {
            return card_info;
        }

        public List<List<SaleDetailEntity>> getSale_detail() {
            return sale_detail;
        }

        public ArrayList<CardDetailEntity> getCard_detail() {
            return card_detail;
        }


        /**
         * One sold item: id, product name, sale time, type, num and total price, all kept as text.
         */
        public static class SaleDetailEntity implements Serializable {
            private String id;
            private String product_name;
            /**
             * A JSON number in the sample (1445423111) but a String here; no conversion to a date
             * happens in this class.
             */
            private String sale_time;
            private String type;
            private String num;
            /**
             * The sample has both "0" and "0.00", which are equal amounts but different strings.
             */
            private String totalPrice;

            public void setId(String id) {
                this.id = id;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public void setSale_time(String sale_time) {
                this.sale_time = sale_time;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public void setTotalPrice(String totalPrice) {
                this.totalPrice = totalPrice;
            }

            public String getId() {
                return id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getSale_time() {
                return sale_time;
            }

            public String getType() {
                return type;
            }

            public String getNum() {
                return num;
            }

            public String getTotalPrice() {
                return totalPrice;
            }
        }

        /**
         * One card detail entry with id, product name and num, all as text.
         */
        public static class CardDetailEntity implements Serializable {

            private String id;
            private String product_name;
            private String num;

            public void setId(String id) {
                this.id = id;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getId() {
                return id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getNum() {
                return num;
            }
        }

        /**
         * One card record: card and vice card numbers, customer id, create time, balance, card
         * type id and the recharge and gift amounts, all as text.
         */
        public static class CardInfoEntity implements Serializable {
            /**
             * In the sample, id is the number 10 and card_type_id is the number 0, yet both are
             * Strings here, so the JSON reader has to turn numbers into text for these fields.
             */
            private String id;
            private String card_no;
            private String vice_card_no;
            private String customer_id;
            private String create_time;
            /**
             * balance, recharge and gift are separate values; nothing here adds recharge and gift
             * or compares them with balance.
             */
            private String balance;
            private String card_type_id;
            private String recharge;
            private String gift;

            public void setId(String id) {
                this.id = id;
            }

            public void setCard_no(String card_no) {
                this.card_no = card_no;
            }

            public void setVice_card_no(String vice_card_no) {
                this.vice_card_no = vice_card_no;
            }

            public void setCustomer_id(String customer_id) {
                this.customer_id = customer_id;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setBalance(String balance) {
                this.balance = balance;
            }

            public void setCard_type_id(String card_type_id) {
                this.card_type_id = card_type_id;
            }

            public void setRecharge(String recharge) {
                this.recharge = recharge;
            }

            public void setGift(String gift) {
                this.gift = gift;
            }

            public String getId() {
                return id;
            }

            public String getCard_no() {
                return card_no;
            }

            public String getVice_card_no() {
                return vice_card_no;
            }

            public String getCustomer_id() {
                return customer_id;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getBalance() {
                return balance;
            }

            public String getCard_type_id() {
                return card_type_id;
            }

            public String getRecharge() {
                return recharge;
            }

            public String getGift() {
                return gift;
            }
        }
    }
}
