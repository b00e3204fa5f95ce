/*
 * Pairs a type with a money amount as text; both public fields stay writable after construction.
 */
package com.torleren.saas.model;

/**
 * 描述	      选择项目实体
 */
public class ProjectModel {

    public ProjectModel(String type, String money) {
        this.type = type;
        this.money = money;
    }

    public String type;
    public String money;
}
