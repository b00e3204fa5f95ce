/*
 * Holds the selectable service items under data, each an id and a product name as text; only
 * getters exist.
 */
package com.torleren.saas.model;

import java.util.List;

/**
 * 可选的服务项目列表
 */
public class ServiceSubjectModel {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String id;
        private String product_name;

        public String getId() {
            return id;
        }

        public String getProduct_name() {
            return product_name;
        }
    }
}
