/*
 * Holds one doctor's patient statistics read from a server JSON object, plus derived percentages
 * computed once at the end of the JSON constructor. Counts and average wait times come straight
 * from the JSON. The three private calculate methods then turn them into the app and walk-in
 * shares of total patients seen and the relative wait-time saving of app patients. Derived values
 * are not recomputed when setters later change their inputs, and the per-date list, the date list
 * and totalDays are never filled from JSON.
 */
package com.lorrelix.neodoctor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization also writes both lists, so DateWiseStatistics must be serializable as well
 * for an instance with per-date entries to be written.
 */
public class Statistics implements Serializable {
    /**
     * Public, so other code can read the same server key names.
     */
    public static final String DOCTOR_ID_KEY = "doctorId";
    public static final String DOCTOR_NAME_KEY = "doctorName";
    public static final String APP_PATIENT_SEEN_COUNT_KEY = "appPatientSeenCount";
    public static final String WALKING_PATIENT_SEEN_COUNT_KEY = "walkinPatientSeenCount";
    public static final String APP_PATIENT_AVG_WAITING_TIME_KEY = "appPatientAverageWaitTimeInSec";
    public static final String WALKING_PATIENT_AVG_WAITING_TIME_KEY = "walkinPatientAverageWaitTimeInSec";
    public static final String TOTAL_PATIENT_SEEN_KEY = "totalPatientSeenCount";
    public static final String DATE_KEY = "date";
    public static final String TOTAL_TIME_SAVE_FOR_APP_PATIENT = "totalTimeSaveForAppPatientsInSec";
    private String doctorId;
    private String doctorName;
    private int appPatientSeenCount;
    private int walkingPatientSeenCount;
    private int appPatientAvgWaitTimeInSec;
    private int walkingPatientAvgWaitTimeInSec;
    private int totalPatientSeenCount;
    /**
     * Both stay 0.0 unless the conditions in their calculate methods hold.
     */
    private double appPatientPercentage;
    private double walkingPatientPercentage;
    /**
     * Boxed Double, so it stays null when either average wait time is not positive; unboxing it
     * without a null check throws NullPointerException.
     */
    private Double averagePercentage;
    private int totalTiemSaveForAppPatient;
    private String date;
    private int totalDays;
    /**
     * Both lists start empty rather than null, but their setters accept any list, including null.
     */
    private ArrayList<DateWiseStatistics> dateWiseStatisticsArrayList = new ArrayList<DateWiseStatistics>();
    private ArrayList<Date> listDate = new ArrayList<>();

    public Statistics() {
    }

    /**
     * Missing or null keys leave defaults; a present key of the wrong type throws JSONException.
     */
    public Statistics(JSONObject jsonObject) throws JSONException{
        if (!jsonObject.isNull(DOCTOR_ID_KEY))
            this.setDoctorId(jsonObject.getString(DOCTOR_ID_KEY));
        if (!jsonObject.isNull(DOCTOR_NAME_KEY))
            this.setDoctorName(jsonObject.getString(DOCTOR_NAME_KEY));
        if (!jsonObject.isNull(APP_PATIENT_SEEN_COUNT_KEY))
            this.setAppPatientSeenCount(jsonObject.getInt(APP_PATIENT_SEEN_COUNT_KEY));
        if (!jsonObject.isNull(WALKING_PATIENT_SEEN_COUNT_KEY))
            this.setWalkingPatientSeenCount(jsonObject.getInt(WALKING_PATIENT_SEEN_COUNT_KEY));
        if (!jsonObject.isNull(APP_PATIENT_AVG_WAITING_TIME_KEY))
            this.setAppPatientAvgWaitTimeInSec(jsonObject.getInt(APP_PATIENT_AVG_WAITING_TIME_KEY));
        if (!jsonObject.isNull(WALKING_PATIENT_AVG_WAITING_TIME_KEY))
            this.setWalkingPatientAvgWaitTimeInSec(jsonObject.getInt(WALKING_PATIENT_AVG_WAITING_TIME_KEY));
        if (!jsonObject.isNull(TOTAL_PATIENT_SEEN_KEY))
            this.setTotalPatientSeenCount(jsonObject.getInt(TOTAL_PATIENT_SEEN_KEY));
        if (!jsonObject.isNull(DATE_KEY))
            this.setDate(jsonObject.getString(DATE_KEY));
        if (!jsonObject.isNull(TOTAL_TIME_SAVE_FOR_APP_PATIENT))
            this.setTotalTiemSaveForAppPatient(jsonObject.getInt(TOTAL_TIME_SAVE_FOR_APP_PATIENT));
        // These must run after every field read above, since they use the counts and wait times
        // set there; called earlier, they would see zeros and leave the derived values at their
        // defaults.
        calculateAppPatientPercentage();
        calculateWalkingPatientPercentage();
        calculateAveragePercentage();
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public ArrayList<DateWiseStatistics> getDateWiseStatisticsArrayList() {
        return dateWiseStatisticsArrayList;
    }

    public void setDateWiseStatisticsArrayList(ArrayList<DateWiseStatistics> dateWiseStatisticsArrayList) {
        this.dateWiseStatisticsArrayList = dateWiseStatisticsArrayList;
    }

    public ArrayList<Date> getListDate() {
        return listDate;
    }

    public void setListDate(ArrayList<Date> listDate) {
        this.listDate = listDate;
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

    public int getAppPatientSeenCount() {
        return appPatientSeenCount;
    }

    public void setAppPatientSeenCount(int appPatientSeenCount) {
        this.appPatientSeenCount = appPatientSeenCount;
    }

    public int getWalkingPatientSeenCount() {
        return walkingPatientSeenCount;
    }

    public void setWalkingPatientSeenCount(int walkingPatientSeenCount) {
        this.walkingPatientSeenCount = walkingPatientSeenCount;
    }

    public int getAppPatientAvgWaitTimeInSec() {
        return appPatientAvgWaitTimeInSec;
    }

    public void setAppPatientAvgWaitTimeInSec(int appPatientAvgWaitTimeInSec) {
        this.appPatientAvgWaitTimeInSec = appPatientAvgWaitTimeInSec;
    }

    public int getWalkingPatientAvgWaitTimeInSec() {
        return walkingPatientAvgWaitTimeInSec;
    }

    public void setWalkingPatientAvgWaitTimeInSec(int walkingPatientAvgWaitTimeInSec) {
        this.walkingPatientAvgWaitTimeInSec = walkingPatientAvgWaitTimeInSec;
    }

    public int getTotalPatientSeenCount() {
        return totalPatientSeenCount;
    }

    public void setTotalPatientSeenCount(int totalPatientSeenCount) {
        this.totalPatientSeenCount = totalPatientSeenCount;
    }

    public double getAppPatientPercentage() {
        return appPatientPercentage;
    }

    public void setAppPatientPercentage(double appPatientPercentage) {
        this.appPatientPercentage = appPatientPercentage;
    }

    public double getWalkingPatientPercentage() {
        return walkingPatientPercentage;
    }

    public void setWalkingPatientPercentage(double walkingPatientPercentage) {
        this.walkingPatientPercentage = walkingPatientPercentage;
    }

    public Double getAveragePercentage() {
        return averagePercentage;
    }

    public void setAveragePercentage(Double averagePercentage) {
        this.averagePercentage = averagePercentage;
    }

    public int getTotalTiemSaveForAppPatient() {
        return totalTiemSaveForAppPatient;
    }

    public void setTotalTiemSaveForAppPatient(int totalTiemSaveForAppPatient) {
        this.totalTiemSaveForAppPatient = totalTiemSaveForAppPatient;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private void calculateAppPatientPercentage() {
        // Only a positive total and a positive count are used, which avoids division by zero;
        // otherwise the percentage stays 0.0. Example: 3 app patients of 12 total gives 3 * 100 =
        // 300, then 300.0 / 12 = 25.0.
        if (this.totalPatientSeenCount > 0) {
            if (this.appPatientSeenCount > 0) {
                // The multiplication is done in int before the cast, and the total comes from the
                // JSON independently of the two counts, so the app and walk-in shares need not add
                // up to 100; with app 3, walk-in 9 and total 10 they are 30.0 and 90.0.
                double appPer = (double) (this.appPatientSeenCount * 100) / this.totalPatientSeenCount;
                this.setAppPatientPercentage(appPer);
            }
        }
    }

    private void calculateWalkingPatientPercentage() {
        if (this.totalPatientSeenCount > 0) {
            if (this.walkingPatientSeenCount > 0) {
                // Example: 9 walk-in patients of 12 total gives 900.0 / 12 = 75.0.
                double walPer = (double) (this.walkingPatientSeenCount * 100) / this.totalPatientSeenCount;
                this.setWalkingPatientPercentage(walPer);
            }
        }
    }

    private void calculateAveragePercentage() {
        // Both averages must be positive, and the walk-in average is the divisor. Example: walk-in
        // 600 s and app 450 s give (150 * 100.0) / 600 = 25.0, while app 500 s against walk-in 400
        // s gives -25.0, a negative saving.
        if (this.walkingPatientAvgWaitTimeInSec > 0) {
            if (this.appPatientAvgWaitTimeInSec > 0) {
                double percentage = (((this.walkingPatientAvgWaitTimeInSec - this.appPatientAvgWaitTimeInSec) * 100.0) / this.walkingPatientAvgWaitTimeInSec);
                this.setAveragePercentage(percentage);
            }
        }
    }
}
