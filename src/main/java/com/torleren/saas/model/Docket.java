/*
 * Represents a receipt by its doc_no and doc_time, both kept as text, with getters, setters and a
 * toString. Serializable, so a receipt can go through Java serialization.
 */
package com.torleren.saas.model;

import java.io.Serializable;

/**
 * 小票 model
 */
public class Docket implements Serializable{

    private String doc_no;
    private String doc_time;

    public String getDoc_time() {
        return doc_time;
    }

    public void setDoc_time(String doc_time) {
        this.doc_time = doc_time;
    }

    public void setDoc_no(String doc_no) {
        this.doc_no = doc_no;
    }

    @Override
    public String toString() {
        // Both values are quoted, so an unset field prints as 'null'.
        return "Docket{" +
                "doc_no='" + doc_no + '\'' +
                ", doc_time='" + doc_time + '\'' +
                '}';
    }

    public String getDoc_no() {
        return doc_no;
    }

}
