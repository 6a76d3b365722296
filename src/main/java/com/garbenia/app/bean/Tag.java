/*
 * Serializable tag with timestamps and a PivotBean linking it to a user.
 */
package com.garbenia.app.bean;

import java.io.Serializable;

public class Tag implements Serializable {

    public int id;
    public String name;
    public String created_at;
    public String updated_at;
    public PivotBean pivot;
}
