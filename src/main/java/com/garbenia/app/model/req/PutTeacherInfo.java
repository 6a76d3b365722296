/*
 * Request body with public name, profile and institution strings for a teacher.
 */
package com.garbenia.app.model.req;

public class PutTeacherInfo {
    public String name;
    public String profile;
    public String institution;
}
