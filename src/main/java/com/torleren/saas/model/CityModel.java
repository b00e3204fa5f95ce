/*
 * Holds a list of id and name pairs as text; only getters exist, so outside code can read entries
 * but cannot change them.
 */
package com.torleren.saas.model;

import java.util.List;

/**
 * 城市/区域列表：data 对象里的 list，每项是 id 和 name。
 */
public class CityModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
