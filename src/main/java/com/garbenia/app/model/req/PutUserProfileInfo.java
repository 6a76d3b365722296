/*
 * Request body for a profile update: name, profile, role and location strings, plus an int sex
 * that defaults to 0.
 */
package com.garbenia.app.model.req;

public class PutUserProfileInfo {
    public String name;
    public String profile;
    public int sex;
    public String role;
    public String location;
}
