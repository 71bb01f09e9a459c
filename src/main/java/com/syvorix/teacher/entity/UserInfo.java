/*
 * Serializable teacher profile, small enough to travel as the userInfo intent extra to the profile
 * screen.
 */
package com.syvorix.teacher.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserInfo implements Serializable {
    String userName;
    String photoUrl;
    String address;
    /**
     * Years of teaching; as a primitive it is 0 until set, which is what a new teacher's form
     * shows.
     */
    int schoolAge;
    /**
     * Kept as a string code; in the profile tests "1" selects the first sex radio button.
     */
    String sex;
    String introduce;
    /**
     * Each map describes one instrument with keys such as id and name; the profile test expects an
     * id of 1 to come back as the string "1", and the list and maps must be serializable for the
     * extra to pass.
     */
    List<Map<String, Object>> instruments;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSchoolAge() {
        return schoolAge;
    }

    public void setSchoolAge(int schoolAge) {
        this.schoolAge = schoolAge;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public List<Map<String, Object>> getInstruments() {
        return instruments;
    }

    public void setInstruments(List<Map<String, Object>> instruments) {
        this.instruments = instruments;
    }
}
