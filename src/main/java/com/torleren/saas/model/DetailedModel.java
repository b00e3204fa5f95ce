/*
 * Holds one consumption record as public fields read and written directly: time, money, card and
 * pay fields, plus its line items in data. DetailedInfo is a non-static inner class, so each item
 * holds a reference to an enclosing DetailedModel, and code outside must create one with outer.new
 * DetailedInfo().
 */
package com.torleren.saas.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 描述	      消费详情
 */
public class DetailedModel implements Serializable {

    public String time;
    public String money;
    public String cardNo;
    public String payType;
    public String type;
    public DetailedInfo[] data;
    public String cardNum;
    public String cardName;

    /**
     * Arrays.toString prints null for a missing data array and otherwise calls each item's
     * toString.
     */
    @Override
    public String toString() {
        return "DetailedModel{" +
                "time='" + time + '\'' +
                ", money='" + money + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", payType='" + payType + '\'' +
                ", type='" + type + '\'' +
                ", data=" + Arrays.toString(data) +
                ", cardNum='" + cardNum + '\'' +
                ", cardName='" + cardName + '\'' +
                '}';
    }


    /**
     * Serializable matters here: serializing a DetailedModel writes every item, and each item also
     * writes its enclosing instance.
     */
    public class DetailedInfo implements Serializable {
        /**
         * name : 测试
         * num : 1
         * flag : 1
         */

        public String name;
        public String num;
        public String flag;

        @Override
        public String toString() {
            return "DetailedInfo{" +
                    "name='" + name + '\'' +
                    ", num='" + num + '\'' +
                    ", flag='" + flag + '\'' +
                    '}';
        }
    }

}
