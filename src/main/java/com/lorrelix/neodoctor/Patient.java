/*
 * Holds a patient's identity, family and contact details as plain fields with accessors and no
 * logic. The two ids are set independently and nothing here keeps them in step, so an object built
 * by one generation may carry only one of them. Every field is a String or a primitive, which
 * keeps the whole object serializable as one extra.
 */
package com.lorrelix.neodoctor;

import java.io.Serializable;

/**
 * Patient as both generations use it: the old one by int id, the new one by the string id. It is
 * passed between screens as a Serializable extra.
 */
public class Patient implements Serializable {
    /**
     * A primitive, so it reads 0 when only the string id was set.
     */
    private int id;
    /**
     * Null when only the int id was set.
     */
    private String strPatientId;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * Kept as a String; PatientDataProvider sends an empty string in its place when it is null.
     */
    private String hospitalId;
    /**
     * Sent to the server under the key mobileNumber by PatientDataProvider, not under phone.
     */
    private String phone;
    /**
     * Sent as an empty string when null, like the other edited text fields.
     */
    private String spouseName;
    /**
     * A primitive, so it is false unless explicitly set.
     */
    private boolean onlinePatientFlag;
    private String image;
    private String parentName;
    private String fatherName;
    private String motherName;
    private String city;
    /**
     * A primitive, so it defaults to false on a patient built without calling setActive.
     */
    private boolean active;
    private boolean deleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStrPatientId() {
        return strPatientId;
    }

    public void setStrPatientId(String strPatientId) {
        this.strPatientId = strPatientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSpouseName() {
        return spouseName;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    public boolean isOnlinePatientFlag() {
        return onlinePatientFlag;
    }

    public void setOnlinePatientFlag(boolean onlinePatientFlag) {
        this.onlinePatientFlag = onlinePatientFlag;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
