/*
 * Carries one booking of a patient into a time slot, together with its progress: creation time,
 * arrival, completion, estimated meeting time and waiting time. Parcelable moves it between
 * screens, writing the primitives directly, the patient and dates through Java serialization, and
 * the reason as a nested Parcelable. The Parcel constructor mirrors the writer's fixed order.
 * Fields left out of the Parcel come back at their Java defaults on the receiving side.
 */
package com.lorrelix.neodoctor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A patient's booking in a time slot, older generation. Ids are int; an intent not yet on the
 * server has id 0 and is known by its temp id. The slot, state and meetings are not parcelled.
 */
public class PatientIntent implements Parcelable {
    /**
     * Sent as idPatientToTimeSlot in the body MeetingDataProvider posts when a meeting starts.
     */
    private int idPatientToTimeSlot;
    private String tempIdPatientToTimeSlot;
    private Patient objPatient;
    private TimeSlot objTimeSlot;
    private Reason objReason;
    private AddState state;
    private Date createdAt;
    private boolean done;
    private Date isDoneAt;
    private boolean patientArrived;
    private Date patientArrivedAt;
    private int patientArrivalByApp;
    private boolean patientMarkInByServer;
    private Date estimatedMeetingTime;
    private int waitingTimeInSecond;

    /**
     * Null until a meeting is started or the server sends one.
     */
    public ArrayList<Meeting> meetingArrayList;

    public PatientIntent() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: int id, temp id, patient, reason, then
     * the dates and flags interleaved. Adding a field to only one side shifts every later read.
     */
    protected PatientIntent(Parcel in) {
        idPatientToTimeSlot = in.readInt();
        tempIdPatientToTimeSlot = in.readString();
        // Patient arrives through Java serialization, so the receiver holds a copy; edits there do
        // not reach the sender's patient.
        objPatient = (Patient) in.readSerializable();
        // The nested Reason needs its own class loader to locate its CREATOR.
        objReason = in.readParcelable(Reason.class.getClassLoader());
        // Dates travel as Serializable, so an unset date is written and read back as null.
        createdAt = (Date) in.readSerializable();
        // Booleans travel as one byte, and any nonzero value reads back as true.
        done = in.readByte() != 0;
        isDoneAt = (Date) in.readSerializable();
        patientArrived = in.readByte() != 0;
        patientArrivedAt = (Date) in.readSerializable();
        patientArrivalByApp = in.readInt();
        patientMarkInByServer = in.readByte() != 0;
        estimatedMeetingTime = (Date) in.readSerializable();
        waitingTimeInSecond = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idPatientToTimeSlot);
        dest.writeString(tempIdPatientToTimeSlot);
        dest.writeSerializable(objPatient);
        // The flags are passed through so the nested reason is written in the same context as this
        // intent.
        dest.writeParcelable(objReason, flags);
        dest.writeSerializable(createdAt);
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeSerializable(isDoneAt);
        dest.writeByte((byte) (patientArrived ? 1 : 0));
        dest.writeSerializable(patientArrivedAt);
        dest.writeInt(patientArrivalByApp);
        dest.writeByte((byte) (patientMarkInByServer ? 1 : 0));
        dest.writeSerializable(estimatedMeetingTime);
        dest.writeInt(waitingTimeInSecond);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<PatientIntent> CREATOR = new Creator<PatientIntent>() {
        @Override
        public PatientIntent createFromParcel(Parcel in) {
            return new PatientIntent(in);
        }

        @Override
        public PatientIntent[] newArray(int size) {
            return new PatientIntent[size];
        }
    };

    public int getIdPatientToTimeSlot() {
        return idPatientToTimeSlot;
    }

    public void setIdPatientToTimeSlot(int idPatientToTimeSlot) {
        this.idPatientToTimeSlot = idPatientToTimeSlot;
    }

    public String getTempIdPatientToTimeSlot() {
        return tempIdPatientToTimeSlot;
    }

    public void setTempIdPatientToTimeSlot(String tempIdPatientToTimeSlot) {
        this.tempIdPatientToTimeSlot = tempIdPatientToTimeSlot;
    }

    public Patient getObjPatient() {
        return objPatient;
    }

    public void setObjPatient(Patient objPatient) {
        this.objPatient = objPatient;
    }

    /**
     * Not parcelled, so this is null on a copy received through a Parcel until it is set again.
     */
    public TimeSlot getObjTimeSlot() {
        return objTimeSlot;
    }

    public void setObjTimeSlot(TimeSlot objTimeSlot) {
        this.objTimeSlot = objTimeSlot;
    }

    public Reason getObjReason() {
        return objReason;
    }

    public void setObjReason(Reason objReason) {
        this.objReason = objReason;
    }

    /**
     * Not parcelled either, so a received copy starts with a null state.
     */
    public AddState getState() {
        return state;
    }

    public void setState(AddState state) {
        this.state = state;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Date getIsDoneAt() {
        return isDoneAt;
    }

    public void setIsDoneAt(Date isDoneAt) {
        this.isDoneAt = isDoneAt;
    }

    public boolean isPatientArrived() {
        return patientArrived;
    }

    public void setPatientArrived(boolean patientArrived) {
        this.patientArrived = patientArrived;
    }

    public Date getPatientArrivedAt() {
        return patientArrivedAt;
    }

    public void setPatientArrivedAt(Date patientArrivedAt) {
        this.patientArrivedAt = patientArrivedAt;
    }

    public int getPatientArrivalByApp() {
        return patientArrivalByApp;
    }

    public void setPatientArrivalByApp(int patientArrivalByApp) {
        this.patientArrivalByApp = patientArrivalByApp;
    }

    public boolean isPatientMarkInByServer() {
        return patientMarkInByServer;
    }

    public void setPatientMarkInByServer(boolean patientMarkInByServer) {
        this.patientMarkInByServer = patientMarkInByServer;
    }

    public Date getEstimatedMeetingTime() {
        return estimatedMeetingTime;
    }

    public void setEstimatedMeetingTime(Date estimatedMeetingTime) {
        this.estimatedMeetingTime = estimatedMeetingTime;
    }

    public int getWaitingTimeInSecond() {
        return waitingTimeInSecond;
    }

    public void setWaitingTimeInSecond(int waitingTimeInSecond) {
        this.waitingTimeInSecond = waitingTimeInSecond;
    }
}
