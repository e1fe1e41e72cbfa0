package com.lorrelix.neodoctor;

import java.util.Date;

/**
 * One meeting of a patient with a doctor or assistant. An id of 0 means the server has not
 * acknowledged the start yet; a null end time means the meeting is still open.
 */
public class Meeting {
    private int id;
    private Date startTime;
    private Date endTime;
    private Doctor objDoctor;
    private Reason objReason;
    private PatientIntent objPatientIntent;

    public Meeting() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Doctor getObjDoctor() {
        return objDoctor;
    }

    public void setObjDoctor(Doctor objDoctor) {
        this.objDoctor = objDoctor;
    }

    public Reason getObjReason() {
        return objReason;
    }

    public void setObjReason(Reason objReason) {
        this.objReason = objReason;
    }

    public PatientIntent getObjPatientIntent() {
        return objPatientIntent;
    }

    public void setObjPatientIntent(PatientIntent objPatientIntent) {
        this.objPatientIntent = objPatientIntent;
    }
}
