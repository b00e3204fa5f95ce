/*
 * Holds a display name and its index letter for the pinyin-sorted list; positionForSection finds
 * where a letter's group starts.
 */
package com.torleren.saas.utils.sortlist;

import java.util.List;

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

    /**
     * Position of the first item whose letter is section, or -1 when there is none.
     */
    public static int positionForSection(List<? extends SortModel> list, int section) {
        for (int i = 0; i < list.size(); i++) {
            // section is a character code compared with the first char of the letter, so section
            // 66 matches "B"; every item needs a non-empty letter for charAt(0).
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
