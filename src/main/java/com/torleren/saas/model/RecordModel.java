/*
 * Pairs a stock record from the server with the SortModel name and letters that SortAdapter sorts
 * and heads by.
 */
package com.torleren.saas.model;

import com.torleren.saas.utils.sortlist.SortModel;

/**
 * 库存记录的排序项：名称和首字母来自 SortModel，model 是服务器返回的原记录。
 */
public class RecordModel extends SortModel {

    private RecoModel model;

    public void setModel(RecoModel model) {
        this.model = model;
    }

    /**
     * SortAdapter reads the stock from this, so setModel must run before the row is shown.
     */
    public RecoModel getModel() {
        return model;
    }

    /**
     * data.list 里的一条库存记录。
     */
    public static class RecoModel {

        private String name;
        private String now_store;

        public String getName() {
            return name;
        }

        public String getNow_store() {
            return now_store;
        }
    }
}
