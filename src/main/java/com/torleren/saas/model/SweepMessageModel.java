/*
 * Holds a scan result as a status code, a message and one DataEntity payload, filled only through
 * setters and read back through getters. DataEntity carries a car_id string plus three lists: card
 * records, card detail records and sale records, and each sale record nests its own list of order
 * lines. Every class in the tree implements Serializable, so the whole graph can go through Java
 * serialization as long as the List instances put into it are serializable too. No constructor
 * sets anything, so each getter returns null, or 0 for code, until its setter runs.
 */
package com.torleren.saas.model;

import java.io.Serializable;
import java.util.List;

/**
 * 扫码结果model
 */
public class SweepMessageModel implements Serializable{

    /**
     * Plain int, so it reads 0 when never set; the class itself gives no value any special
     * meaning.
     */
    private int code;
    private String msg;
    /**
     * A single payload object, unlike the list that SweepOrderModel keeps; it is null until
     * setData is called.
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

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Nested static, so it can be created without an outer instance. It must implement
     * Serializable itself because the serialized form of the outer object includes it.
     */
    public static class DataEntity implements Serializable {

        /**
         * Stored as given; nothing links it to the car_id held in each SaleDetailEntity, so the
         * two values can differ.
         */
        private String car_id;
        /**
         * Each list is kept by reference: the setter stores the caller's list and the getter
         * returns that same object, so a change made through either side is seen by both.
         */
        private List<CardEntity> card;
        private List<CardDetailEntity> card_detail;
        private List<SaleDetailEntity> sale_detail;

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public void setCard(List<CardEntity> card) {
            this.card = card;
        }

        public void setCard_detail(List<CardDetailEntity> card_detail) {
            this.card_detail = card_detail;
        }

        public void setSale_detail(List<SaleDetailEntity> sale_detail) {
            this.sale_detail = sale_detail;
        }

        public String getCar_id() {
            return car_id;
        }

        public List<CardEntity> getCard() {
            return card;
        }

        public List<CardDetailEntity> getCard_detail() {
            return card_detail;
        }

        public List<SaleDetailEntity> getSale_detail() {
            return sale_detail;
        }

        /**
         * Has the same five String fields as VipInfo, so a record can be copied into that class
         * one field at a time.
         */
        public static class CardEntity implements Serializable {

            private String id;
            private String card_no;
            /**
             * Kept as text, so any arithmetic on the balance needs the caller to parse it and to
             * handle null or non-numeric values.
             */
            private String balance;
            private String customer_id;
            private String sex;

            public void setId(String id) {
                this.id = id;
            }

            public void setCard_no(String card_no) {
                this.card_no = card_no;
            }

            public void setBalance(String balance) {
                this.balance = balance;
            }

            public void setCustomer_id(String customer_id) {
                this.customer_id = customer_id;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getId() {
                return id;
            }

            public String getCard_no() {
                return card_no;
            }

            public String getBalance() {
                return balance;
            }

            public String getCustomer_id() {
                return customer_id;
            }

            public String getSex() {
                return sex;
            }
        }

        /**
         * Has the same seven fields as VipmealInfo, but its toString lists them in a different
         * order.
         */
        public static class CardDetailEntity implements Serializable {

            private String id;
            private String product_name;
            private String card_no;
            private String sale_num;
            private String total_num;
            private String price;
            private String num;

            @Override
            public String toString() {
                // Builds the text by string concatenation, so an unset field prints as null inside
                // quotes: with only id set to 7, the result begins CardDetailEntity{id='7',
                // product_name='null'.
                return "CardDetailEntity{" +
                        "id='" + id + '\'' +
                        ", product_name='" + product_name + '\'' +
                        ", card_no='" + card_no + '\'' +
                        ", sale_num='" + sale_num + '\'' +
                        ", total_num='" + total_num + '\'' +
                        ", price='" + price + '\'' +
                        ", num='" + num + '\'' +
                        '}';
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public void setCard_no(String card_no) {
                this.card_no = card_no;
            }

            public void setSale_num(String sale_num) {
                this.sale_num = sale_num;
            }

            public void setTotal_num(String total_num) {
                this.total_num = total_num;
            }

            public void setPrice(String price) {
                this.price = price;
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

            public String getCard_no() {
                return card_no;
            }

            public String getSale_num() {
                return sale_num;
            }

            public String getTotal_num() {
                return total_num;
            }

            public String getPrice() {
                return price;
            }

            public String getNum() {
                return num;
            }
        }

        /**
         * One sale for a car. Its order_detail list holds the lines of that sale, and each line
         * carries its own sale_time as well.
         */
        public static class SaleDetailEntity implements Serializable {

            private String car_id;
            private String sale_time;
            private String car_no;
            private List<OrderDetailEntity> order_detail;

            public void setCar_id(String car_id) {
                this.car_id = car_id;
            }

            public void setSale_time(String sale_time) {
                this.sale_time = sale_time;
            }

            public void setCar_no(String car_no) {
                this.car_no = car_no;
            }

            public void setOrder_detail(List<OrderDetailEntity> order_detail) {
                this.order_detail = order_detail;
            }

            public String getCar_id() {
                return car_id;
            }

            public String getSale_time() {
                return sale_time;
            }

            public String getCar_no() {
                return car_no;
            }

            public List<OrderDetailEntity> getOrder_detail() {
                return order_detail;
            }

            /**
             * Its amount field is totalPrice in camel case, while every other field in this tree
             * uses underscores, so its accessors are getTotalPrice and setTotalPrice.
             */
            public static class OrderDetailEntity implements Serializable {

                private String id;
                private String product_name;
                private String sale_time;
                private String type;
                private String num;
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
        }
    }
}
