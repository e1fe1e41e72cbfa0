/*
 * Plain mutable holder for a date, a doctor's id and name, and several patient figures, with no
 * parsing or logic of its own. Most figures are strings, while totalPatientSeenDetail, totalDays
 * and doctorIdInt are ints. The doctor id is kept both as a string and as an int, and nothing
 * keeps the two in step. Two lists of this same type let one instance carry nested instances.
 */
package com.lorrelix.neodoctor.models;

import java.util.ArrayList;
import java.util.Date;

public class DateWiseStatistics {
    private Date date;
    /**
     * String form of the doctor id; setDoctorId never touches doctorIdInt, and setDoctorIdInt
     * never touches this field.
     */
    private String doctorId;
    private int doctorIdInt;
    private String doctorName;
    /**
     * These figures are stored exactly as given, with no parsing or format check, so any string or
     * null is accepted.
     */
    private String totalPatientSeen;
    private String patientSeenFromApp;
    private String averageWaitingTime;
    /**
     * Int figure kept separate from the string totalPatientSeen; neither setter updates the other.
     */
    private int totalPatientSeenDetail;
    private int totalDays;
    private String totalPatientSeenTime;
    /**
     * Both lists start empty rather than null, and they become null only if a setter is passed
     * null.
     */
    private ArrayList<DateWiseStatistics> totalRelatedData = new ArrayList<>();
    /**
     * Holds further instances of this same class, so data can nest; it is filled only by callers,
     * either through the live list that the getter returns or through the setter.
     */
    private ArrayList<DateWiseStatistics> dateWiseStatisticsArrayList = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getTotalPatientSeen() {
        return totalPatientSeen;
    }

    public void setTotalPatientSeen(String totalPatientSeen) {
        this.totalPatientSeen = totalPatientSeen;
    }

    public String getAverageWaitingTime() {
        return averageWaitingTime;
    }

    public void setAverageWaitingTime(String averageWaitingTime) {
        this.averageWaitingTime = averageWaitingTime;
    }

    /**
     * Returns the internal list itself, so elements a caller adds or removes change this object's
     * contents.
     */
    public ArrayList<DateWiseStatistics> getDateWiseStatisticsArrayList() {
        return dateWiseStatisticsArrayList;
    }

    /**
     * Stores the caller's list reference rather than copying its elements, so later changes to
     * that list show through here.
     */
    public void setDateWiseStatisticsArrayList(ArrayList<DateWiseStatistics> dateWiseStatisticsArrayList) {
        this.dateWiseStatisticsArrayList = dateWiseStatisticsArrayList;
    }

    public ArrayList<DateWiseStatistics> getTotalRelatedData() {
        return totalRelatedData;
    }

    /**
     * Replaces the reference in the same way as setDateWiseStatisticsArrayList; the list passed in
     * is shared with the caller, not copied.
     */
    public void setTotalRelatedData(ArrayList<DateWiseStatistics> totalRelatedData) {
        this.totalRelatedData = totalRelatedData;
    }

    public int getTotalPatientSeenDetail() {
        return totalPatientSeenDetail;
    }

    public void setTotalPatientSeenDetail(int totalPatientSeenDetail) {
        this.totalPatientSeenDetail = totalPatientSeenDetail;
    }

    public String getTotalPatientSeenTime() {
        return totalPatientSeenTime;
    }

    public void setTotalPatientSeenTime(String totalPatientSeenTime) {
        this.totalPatientSeenTime = totalPatientSeenTime;
    }

    public int getDoctorIdInt() {
        return doctorIdInt;
    }

    public void setDoctorIdInt(int doctorIdInt) {
        this.doctorIdInt = doctorIdInt;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public String getPatientSeenFromApp() {
        return patientSeenFromApp;
    }

    public void setPatientSeenFromApp(String patientSeenFromApp) {
        this.patientSeenFromApp = patientSeenFromApp;
    }
}
