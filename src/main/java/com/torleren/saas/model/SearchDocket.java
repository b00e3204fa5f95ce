/*
 * Wraps a Docket with an int tag and an int num as one result of a search by receipt, and all
 * three can be changed through setters.
 */
package com.torleren.saas.model;

/**
 * 描述	      通过小票搜索的结果
 */
public class SearchDocket {
    private int tag;
    private Docket docket;
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * The arguments come in the order tag, num, docket, so the two ints are easy to swap: new
     * SearchDocket(1, 3, d) sets tag 1 and num 3.
     */
    public SearchDocket(int tag, int num, Docket docket) {
        this.tag = tag;
        this.docket = docket;
        this.num = num;
    }

    public int getTag() {
        return tag;
    }

    public Docket getDocket() {
        return docket;
    }

    public void setDocket(Docket docket) {
        this.docket = docket;
    }

    @Override
    public String toString() {
        // Prints the docket through Docket.toString, or null when no docket is set.
        return "SearchDocket{" +
                "tag=" + tag +
                ", num=" + num +
                ", docket=" + docket +
                '}';
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
