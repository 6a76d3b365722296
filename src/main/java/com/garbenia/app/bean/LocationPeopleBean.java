/*
 * Lets one list hold either an institution or a user: the constructor used sets isInstitution and
 * stores one bean, leaving the other null, and every getter reads from whichever bean that flag
 * selects. The stored bean must be non-null, or the getters throw.
 */
package com.garbenia.app.bean;

import com.garbenia.app.R;

public class LocationPeopleBean {


    public boolean isInstitution = false;//是否是机构

    public InstitutionsBean institutionsBean;

    public NearDataBean.UsersBean usersBean;

    public LocationPeopleBean(InstitutionsBean bean) {
        isInstitution = true;
        this.institutionsBean = bean;
    }

    public LocationPeopleBean(NearDataBean.UsersBean usersBean) {
        isInstitution = false;
        this.usersBean = usersBean;
    }

    public String getAvatar() {
        return isInstitution ? institutionsBean.avatar : usersBean.avatar;
    }


    public String getName() {
        return isInstitution ? institutionsBean.name : usersBean.getName();
    }

    /**
     * A null or empty distance falls back to the placeholder "**km".
     */
    public String getDistance() {
        String distance = isInstitution ? institutionsBean.distance : usersBean.distance;
        if (distance == null || distance.length() == 0) {
            distance = "**km";
        }
        return distance;
    }


    /**
     * An institution returns its user_id rather than its own id; unset, that is -1.
     */
    public int getId() {
        return isInstitution ? institutionsBean.user_id : usersBean.id;
    }

    public String getLocation() {
        return isInstitution ? institutionsBean.location : usersBean.location;
    }

    /**
     * Example: note_num 3 and fans_num 10 give "笔记·3 | 粉丝·10".
     */
    public String getDes() {
        StringBuffer stringBuffer = new StringBuffer("笔记").append("·");
        if (isInstitution) {
            stringBuffer.append(institutionsBean.note_num).append(" | ").append("粉丝").append("·").append(institutionsBean.fans_num);
        } else {
            stringBuffer.append(usersBean.note_num).append(" | ").append("粉丝").append("·").append(usersBean.fans_num);
        }
        return stringBuffer.toString();
    }

    /**
     * Institutions give "institution"; users give their first role, or "user" when roles is null
     * or empty.
     */
    public String getRoleType(){
        if(isInstitution){
            return "institution";
        }else{
            return usersBean.roles == null || usersBean.roles.size() ==0 ? "user" : usersBean.roles.get(0);
        }
    }

    /**
     * Matches by substring and tests "user" before "teacher", so a role containing both maps to
     * 个人; any other role, including "institution", maps to 机构. Example: roles ["teacher"] gives
     * 老师.
     */
    public String getRole() {
        String role = "user";
        if (isInstitution) {
            role = "institution";
        } else {
            if (usersBean.roles != null && usersBean.roles.size() !=0) {
                role = usersBean.roles.get(0);
            }
        }
        if (role.contains("user")) {
            return "个人";
        } else if (role.contains("teacher")) {
            return "老师";
        } else {
            return "机构";
        }
    }

    /**
     * Same role choice as getRole, mapped to one of three drawables instead of a label.
     */
    public int getRoleBac() {
        String role = "user";
        if (isInstitution) {
            role = "institution";
        } else {
            if (usersBean.roles != null && usersBean.roles.size() !=0) {
                role = usersBean.roles.get(0);
            }
        }
        if (role.contains("user")) {
            return R.drawable.shape_status_user;
        } else if (role.contains("teacher")) {
            return R.drawable.shape_status_teacher;
        } else {
            return R.drawable.shape_status_ins;
        }
    }

}
