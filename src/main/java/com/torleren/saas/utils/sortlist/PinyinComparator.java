/*
 * Orders SortModel items for the letter index; letters and names are both compared with plain
 * String.compareTo, so case and code-point order decide ties.
 */
package com.torleren.saas.utils.sortlist;

import java.util.Comparator;

/**
 * 按首字母 A-Z 排序，"#" 排在最后；首字母相同时按名称排。
 */
public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int res = o1.getSortLetters().compareTo(o2.getSortLetters());
        return res != 0 ? res : o1.getName().compareTo(o2.getName());
    }
}
