/*
 * Holds one draft record with the same fields as CourseInfo, each public and unset by default.
 */
package com.garbenia.app.model;

public class MyDraft {
    public long id;
    public String cover;
    public String description;
    public boolean published;
    public boolean checking;
    public String type;
    public int teacher_id;
    public String teacher_name;
    public String teacher_avatar;
    public  String location;
}
