/*
 * Holds one doctor's time slot: start and end times, meeting timings, delay, cancellation flags,
 * the doctor and the patient intents booked into it. It can travel between Android components
 * either as a Serializable or as a Parcelable. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them. Some fields are never parceled: actualStartTime, objDoctor,
 * lastSync and arayListPatientIntent. A parcel round trip therefore returns them as null.
 */
package com.lorrelix.neodoctor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Time slot for a doctor.
 */
public class TimeSlot implements Serializable, Parcelable {
    private int idDoctorToTimeSlot;
    private int averageMeetingTime;
    private int currentAverageMeetingTime;
    private Date actualStartTime;
    private Date startTime;
    private Date endTime;
    private boolean isCancelled;
    private boolean isPermanentlyCancelled;
    /**
     * Holds a different Doctor type from the models Doctor in the doctor field, and it is never
     * parceled.
     */
    private Doctor objDoctor;
    private Date lastSync;
    private String tempId;
    private com.lorrelix.neodoctor.models.Doctor doctor;
    private String doctorId;
    /**
     * Two separate lists of different PatientIntent types; only this one, of the same-package
     * type, is written to a parcel.
     */
    public ArrayList<PatientIntent> patientIntentArrayList;
    public ArrayList<com.lorrelix.neodoctor.models.PatientIntent> arayListPatientIntent;
    private int parentTimeSlotId;
    private int delayTimeInMinutes;
    private boolean isOneTime;

    /**
     * Starts with an empty models Doctor and two empty lists, so callers can add to the lists
     * right away.
     */
    public TimeSlot() {
        doctor = new com.lorrelix.neodoctor.models.Doctor();
        patientIntentArrayList = new ArrayList<>();
        arayListPatientIntent = new ArrayList<>();
    }

    /**
     * Unlike the no-argument constructor, this leaves doctor and both lists null.
     */
    public TimeSlot(Date startTime, Date endTime, int averageMeetingTime, int delayTimeInMinutes, boolean isCancelled, boolean isPermanentlyCancelled) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.averageMeetingTime = averageMeetingTime;
        this.delayTimeInMinutes = delayTimeInMinutes;
        this.isCancelled = isCancelled;
        this.isPermanentlyCancelled = isPermanentlyCancelled;
    }

    /**
     * Each read must match the position and type of the write in writeToParcel; any reordering on
     * one side shifts every later field.
     */
    protected TimeSlot(Parcel in) {
        idDoctorToTimeSlot = in.readInt();
        averageMeetingTime = in.readInt();
        currentAverageMeetingTime = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        isCancelled = in.readByte() != 0;
        isPermanentlyCancelled = in.readByte() != 0;
        tempId = in.readString();
        // The class loader of the models Doctor is passed so the parcel can rebuild that concrete
        // class.
        doctor = in.readParcelable(com.lorrelix.neodoctor.models.Doctor.class.getClassLoader());
        doctorId = in.readString();
        // Needs PatientIntent.CREATOR; a list written as null comes back null, not empty.
        patientIntentArrayList = in.createTypedArrayList(PatientIntent.CREATOR);
        parentTimeSlotId = in.readInt();
        delayTimeInMinutes = in.readInt();
        // Dates travel as Serializable objects, so a null date reads back as null.
        startTime = (Date) in.readSerializable();
        endTime = (Date) in.readSerializable();
        isOneTime = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idDoctorToTimeSlot);
        dest.writeInt(averageMeetingTime);
        dest.writeInt(currentAverageMeetingTime);
        dest.writeByte((byte) (isCancelled ? 1 : 0));
        dest.writeByte((byte) (isPermanentlyCancelled ? 1 : 0));
        dest.writeString(tempId);
        // Flags are passed on so the nested Doctor writes itself under the same rules as this
        // object.
        dest.writeParcelable(doctor, flags);
        dest.writeString(doctorId);
        // Each PatientIntent writes its own fields here, so that type must stay Parcelable.
        dest.writeTypedList(patientIntentArrayList);
        dest.writeInt(parentTimeSlotId);
        dest.writeInt(delayTimeInMinutes);
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        dest.writeByte((byte) (isOneTime ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild TimeSlot objects and arrays from a
     * parcel.
     */
    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };

    public int getIdDoctorToTimeSlot() {
        return idDoctorToTimeSlot;
    }

    public void setIdDoctorToTimeSlot(int idDoctorToTimeSlot) {
        this.idDoctorToTimeSlot = idDoctorToTimeSlot;
    }

    public int getAverageMeetingTime() {
        return averageMeetingTime;
    }

    public void setAverageMeetingTime(int averageMeetingTime) {
        this.averageMeetingTime = averageMeetingTime;
    }

    public int getCurrentAverageMeetingTime() {
        return currentAverageMeetingTime;
    }

    public void setCurrentAverageMeetingTime(int currentAverageMeetingTime) {
        this.currentAverageMeetingTime = currentAverageMeetingTime;
    }

    public Date getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(Date actualStartTime) {
        this.actualStartTime = actualStartTime;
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

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public boolean isPermanentlyCancelled() {
        return isPermanentlyCancelled;
    }

    public void setPermanentlyCancelled(boolean permanentlyCancelled) {
        isPermanentlyCancelled = permanentlyCancelled;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public Doctor getObjDoctor() {
        return objDoctor;
    }

    public void setObjDoctor(Doctor objDoctor) {
        this.objDoctor = objDoctor;
    }

    public com.lorrelix.neodoctor.models.Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(com.lorrelix.neodoctor.models.Doctor doctor) {
        this.doctor = doctor;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller change this slot.
     */
    public ArrayList<PatientIntent> getPatientIntentArrayList() {
        return patientIntentArrayList;
    }

    public void setPatientIntentArrayList(ArrayList<PatientIntent> patientIntentArrayList) {
        this.patientIntentArrayList = patientIntentArrayList;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public int getParentTimeSlotId() {
        return parentTimeSlotId;
    }

    public void setParentTimeSlotId(int parentTimeSlotId) {
        this.parentTimeSlotId = parentTimeSlotId;
    }

    public int getDelayTimeInMinutes() {
        return delayTimeInMinutes;
    }

    public void setDelayTimeInMinutes(int delayTimeInMinutes) {
        this.delayTimeInMinutes = delayTimeInMinutes;
    }

    /**
     * Returns the stored list itself, not a copy; after a parcel round trip it is null.
     */
    public ArrayList<com.lorrelix.neodoctor.models.PatientIntent> getArayListPatientIntent() {
        return arayListPatientIntent;
    }

    public void setArayListPatientIntent(ArrayList<com.lorrelix.neodoctor.models.PatientIntent> arayListPatientIntent) {
        this.arayListPatientIntent = arayListPatientIntent;
    }

    public boolean isOneTime() {
        return isOneTime;
    }

    public void setOneTime(boolean oneTime) {
        isOneTime = oneTime;
    }
}
