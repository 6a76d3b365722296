/*
 * Selectable search option holding a label, a position and a value.
 */
package com.garbenia.app.bean;

public class SearchMediaBean {

    public String name;
    public int position;
    public String value;

    /**
     * Defaults to true; only the four-argument constructor can set it false.
     */
    public boolean isCanSelected = true;


    public SearchMediaBean(String name, int position, String value){
        this.name = name;
        this.position = position;
        this.value = value;
    }

    public SearchMediaBean(String name, int position, String value,boolean isCanSelected){
        this.name = name;
        this.position = position;
        this.value = value;
        this.isCanSelected = isCanSelected;
    }
}
