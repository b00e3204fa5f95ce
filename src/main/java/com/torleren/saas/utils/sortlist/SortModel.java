package com.torleren.saas.utils.sortlist;

/**
 * 按拼音排序的一项：显示的名称和它的首字母（A-Z，其余为 "#"）。
 */
public class SortModel {

    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
