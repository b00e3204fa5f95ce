/*
 * Holds a display result as a status code, a message and a list of DataEntity records. Each record
 * describes one document for a car: its car_no, sale time, total amount, document type and number,
 * plus a list of order lines. All values are Strings filled through setters, and every nested
 * class implements Serializable so the whole tree can go through Java serialization. No
 * constructor sets anything, so each getter returns null, or 0 for code, until its setter is
 * called.
 */
package com.torleren.saas.model;

import java.io.Serializable;
import java.util.List;

/**
 * 展示数据
 */
public class SweepOrderModel implements Serializable {

    private int code;
    private String msg;
    /**
     * A list here, where SweepMessageModel keeps a single DataEntity. Both nested classes are
     * named DataEntity, so code that uses both must qualify each one by its outer class.
     */
    private List<DataEntity> data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements Serializable {

        private String car_no;
        private String sale_time;
        /**
         * The amount is kept as text, so any sum or comparison needs the caller to parse it first.
         */
        private String total_amt;
        private String doc_type;
        private String doc_no;
        private List<OrderDetailEntity> order_detail;

        public void setCar_no(String car_no) {
            this.car_no = car_no;
        }

        public void setSale_time(String sale_time) {
            this.sale_time = sale_time;
        }

        public void setTotal_amt(String total_amt) {
            this.total_amt = total_amt;
        }

        public void setDoc_type(String doc_type) {
            this.doc_type = doc_type;
        }

        public void setDoc_no(String doc_no) {
            this.doc_no = doc_no;
        }

        public void setOrder_detail(List<OrderDetailEntity> order_detail) {
            this.order_detail = order_detail;
        }

        public String getCar_no() {
            return car_no;
        }

        public String getSale_time() {
            return sale_time;
        }

        public String getTotal_amt() {
            return total_amt;
        }

        public String getDoc_type() {
            return doc_type;
        }

        public String getDoc_no() {
            return doc_no;
        }

        public List<OrderDetailEntity> getOrder_detail() {
            return order_detail;
        }

        /**
         * Differs from SweepMessageModel's order line: it adds shop_type and gid, and it holds
         * price where that class holds totalPrice.
         */
        public static class OrderDetailEntity implements Serializable {

            private String id;
            private String shop_type;
            private String product_name;
            private String sale_time;
            private String type;
            private String num;
            private String price;

            public String getGid() {
                return gid;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            /**
             * Declared after its accessors, which Java allows, because the order of fields in a
             * class body does not affect access from methods.
             */
            private String gid;



            public void setId(String id) {
                this.id = id;
            }

            public void setShop_type(String shop_type) {
                this.shop_type = shop_type;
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

            public void setPrice(String price) {
                this.price = price;
            }

            public String getId() {
                return id;
            }

            public String getShop_type() {
                return shop_type;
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

            public String getPrice() {
                return price;
            }

            @Override
            public String toString() {
                // Lists gid second even though it is declared last. An unset field prints as null,
                // so a line with only id set to 5 begins OrderDetailEntity{id='5', gid='null'.
                return "OrderDetailEntity{" +
                        "id='" + id + '\'' +
                        ", gid='" + gid + '\'' +
                        ", shop_type='" + shop_type + '\'' +
                        ", product_name='" + product_name + '\'' +
                        ", sale_time='" + sale_time + '\'' +
                        ", type='" + type + '\'' +
                        ", num='" + num + '\'' +
                        ", price='" + price + '\'' +
                        '}';
            }
        }
    }
}
