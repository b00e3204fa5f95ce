/*
 * Holds a car brand list under data; each DataEntity adds an id and a path to the name and sort
 * letters it inherits from SortModel, which MySortAdapter uses for its letter headers.
 */
package com.torleren.saas.model;

import com.torleren.saas.utils.sortlist.SortModel;

import java.util.List;

/**
 * 汽车品牌列表
 */
public class CarName {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * 一个品牌：name 和 sortLetters 来自 SortModel。
     */
    public static class DataEntity extends SortModel {

        private String id;
        private String path;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
