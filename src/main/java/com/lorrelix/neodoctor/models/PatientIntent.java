/*
 * Holds one patient's visit entry for a doctor. It is built either from explicit values or from a
 * flat server JSON object whose keys are spread into nested Patient, Doctor, TimeSlot and Reason
 * objects. The JSON constructor reads each key only when it is present and not JSON null, so
 * absent keys leave Java defaults (0, false, null) in place. A nested object is created only when
 * its id key is present, and its other keys are then read as optional extras. Timestamp strings go
 * through the static parseDateTime, which turns unreadable text into null instead of throwing,
 * while wrongly typed numbers or booleans still raise JSONException.
 */
package com.lorrelix.neodoctor.models;

import com.lorrelix.neodoctor.Patient;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.TimeSlot;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization of an instance also serializes the Doctor, TimeSlot, Reason and Patient
 * objects it references, so those must be serializable too or writing fails with
 * NotSerializableException.
 */
public class PatientIntent  implements Serializable {

    /**
     * Keys of the flat server JSON read by the JSON constructor; each must match the server field
     * name exactly, because a misspelled key is treated by isNull as absent and its field silently
     * keeps its default.
     */
    private static final String MARKED_IN_BY_SYSTEM_KEY = "markedInBySystem";
    private static final String CREATED_AT_KEY_KEY = "createdAt";
    private static final String APPOINTMENT_TYPE_KEY = "appointmentType";
    private static final String DONE_AT_KEY = "doneAt";
    private static final String DONE_KEY = "done";
    private static final String APP_PATIENT_ARRIVED_AT_KEY = "appPatientArrivedAt";
    private static final String APP_PATIENT_ARRIVED_KEY = "appPatientArrived";
    private static final String REASON_NAME_KEY ="reasonName";
    private static final String REASON_NICK_NAME_KEY = "reasonNickName";
    private static final String REASON_ID_KEY = "reasonId";
    private static final String TIMESLOT_START_TIME ="timeSlotStartTime";
    private static final String TIMESLOT_END_TIME = "timeSlotEndTime";
    private static final String TIME_SLOT_ID_KEY = "timeslotId";
    private static final String DOCTOR_ID_KEY = "doctorId";
    private static final String ID_PATIENT_INTENT_KEY ="idPatientIntent";
    private static final String DOCTOR_FIRST_NAME_KEY = "doctorFirstName";
    private static final String DOCTOR_LAST_NAME_KEY = "doctorLastName";
    private static final String DOCTOR_MOBILE_NO_KEY = "doctorMobileNumber";
    private static final String DOCTOR_IMAGE_URL_KEY = "doctorImageUrl";
    private static final String DOCTOR_DEFAULT_SALUTATION = "doctorDefaultSalutation";
    private static final String DOCTOR_FEMALE_SALUTATION = "doctorSalutationForFemale";
    private static final String DOCTOR_MALE_SALUTATION = "doctorSalutationForMale";
    private static final String PATIENT_FIRST_NAME_KEY = "patientFirstName";
    private static final String PATIENT_LAST_NAME_KEY = "patientLastName";
    private static final String PATIENT_MOBILE_NO_KEY = "patientMobileNumber";
    private static final String PATIENT_GENDER_KEY = "patientGender";
    private static final String PATIENT_SPOUSE_NAME_KEY = "patientSpouseName";
    private static final String PATIENT_HOSPITAL_ID_KEY = "patientHospitalId";
    private static final String PATIENT_IMAGE_URL = "patientImageUrl";
    private static final String ID_PATIENT_KEY = "patientId";
    private static final String ESTIMATED_MEETING_TIME = "estimatedMeetingTime";
    private static  final String WAITING_TIME_IN_SECOND = "waitingTimeInSecond";
    /**
     * The total-count key feeds totalArrivalForPatient, whose field name differs from the key
     * text.
     */
    private static final String COUNT_ARRIVAL_BY_APP = "countArrivalByAppForPatient";
    private static final String COUNT_ARRIVAL_TOTAL = "totalArrivalCountForPatient";


    private int idPatientIntent;
    private Doctor objectDoctor;
    /**
     * Set only by the long constructor or setIdTimeSlot; the JSON constructor puts the slot id on
     * objTimeSlot instead, so this stays 0 for objects built from JSON.
     */
    private int idTimeSlot;
    private TimeSlot objTimeSlot;
    private Reason objReason;
    private boolean appPatientArrived;
    private Date appPatientArrivedAt;
    private boolean done;
    private Date doneAt;
    private String appointmentType;
    /**
     * Created only by the JSON constructor when patientId is present, or through setObjectPatient;
     * the long constructor leaves it null.
     */
    private Patient objectPatient;
    private boolean markedInBySystem;
    /**
     * Kept as the raw server string, unlike the other timestamps, which are parsed to Date.
     */
    private String createdAt;
    private Date estimatedMeetingTime;
    /**
     * Like the two arrival counts below, filled only from JSON or setters; the long constructor
     * leaves all three at 0.
     */
    private int waitingTimeInSecond;
    private int countArrivalByAppForPatient;
    private int totalArrivalForPatient;

    /**
     * Client-side flag that is never read from or written to JSON; it starts false on every new
     * instance and only setAppPatientWaitAlertSeen changes it.
     */
    private boolean isAppPatientWaitAlertSeen;

    /**
     * Leaves every field at its default, for callers that fill it through setters.
     */
    public PatientIntent() {
    }

    /**
     * Copies the given values as they are, with no null checks; objectPatient,
     * waitingTimeInSecond, both arrival counts and the alert flag keep their defaults.
     */
    public PatientIntent(int idPatientIntent, Doctor objectDoctor, int idTimeSlot, TimeSlot objTimeSlot, Reason objReason, boolean appPatientArrived, Date appPatientArrivedAt, boolean done, Date doneAt, String appointmentType, boolean isMarkedInBySystem, String createdAt, Date estimatedMeetingTime) {
        this.idPatientIntent = idPatientIntent;
        this.objectDoctor = objectDoctor;
        this.idTimeSlot = idTimeSlot;
        this.objTimeSlot = objTimeSlot;
        this.objReason = objReason;
        this.appPatientArrived = appPatientArrived;
        this.appPatientArrivedAt = appPatientArrivedAt;
        this.done = done;
        this.doneAt = doneAt;
        this.appointmentType = appointmentType;
        this.markedInBySystem = isMarkedInBySystem;
        this.createdAt = createdAt;
        this.estimatedMeetingTime = estimatedMeetingTime;


    }

    /**
     * A missing or null key is skipped, but a present key holding the wrong type, such as a
     * non-numeric string under idPatientIntent, makes getInt or getBoolean throw JSONException and
     * aborts construction.
     */
    public PatientIntent(JSONObject patientIntent) throws JSONException {
        if (!patientIntent.isNull(ID_PATIENT_INTENT_KEY))
            this.setIdPatientIntent(patientIntent.getInt(ID_PATIENT_INTENT_KEY));
        // Patient details are read only when patientId exists; otherwise they are ignored even if
        // present, objectPatient stays null, and the online flag set further down is skipped.
        if (!patientIntent.isNull(ID_PATIENT_KEY)) {
            objectPatient = new Patient();
            objectPatient.setStrPatientId(patientIntent.getString(ID_PATIENT_KEY));

            if (!patientIntent.isNull(PATIENT_FIRST_NAME_KEY))
                objectPatient.setFirstName(patientIntent.getString(PATIENT_FIRST_NAME_KEY));

            if (!patientIntent.isNull(PATIENT_LAST_NAME_KEY))
                objectPatient.setLastName(patientIntent.getString(PATIENT_LAST_NAME_KEY));

            if (!patientIntent.isNull(PATIENT_MOBILE_NO_KEY))
                objectPatient.setPhone(patientIntent.getString(PATIENT_MOBILE_NO_KEY));

            if (!patientIntent.isNull(PATIENT_SPOUSE_NAME_KEY))
                objectPatient.setSpouseName(patientIntent.getString(PATIENT_SPOUSE_NAME_KEY));

            if (!patientIntent.isNull(PATIENT_HOSPITAL_ID_KEY))
                objectPatient.setHospitalId(patientIntent.getString(PATIENT_HOSPITAL_ID_KEY));

            if (!patientIntent.isNull(PATIENT_GENDER_KEY))
                objectPatient.setGender(patientIntent.getString(PATIENT_GENDER_KEY));

            if (!patientIntent.isNull(PATIENT_IMAGE_URL))
                objectPatient.setImage(patientIntent.getString(PATIENT_IMAGE_URL));



        }


        // Same pattern as the patient block: doctor fields are read only when doctorId is present.
        if (!patientIntent.isNull(DOCTOR_ID_KEY)) {
            objectDoctor = new Doctor();
            objectDoctor.setDoctorId(patientIntent.getString(DOCTOR_ID_KEY));
            if (!patientIntent.isNull(DOCTOR_FIRST_NAME_KEY))
                objectDoctor.setFirstName(patientIntent.getString(DOCTOR_FIRST_NAME_KEY));

            if (!patientIntent.isNull(DOCTOR_LAST_NAME_KEY))
                objectDoctor.setLastName(patientIntent.getString(DOCTOR_LAST_NAME_KEY));

            if (!patientIntent.isNull(DOCTOR_MOBILE_NO_KEY))
                objectDoctor.setMobileNumber(patientIntent.getString(DOCTOR_MOBILE_NO_KEY));

            if (!patientIntent.isNull(DOCTOR_IMAGE_URL_KEY))
                objectDoctor.setImageURL(patientIntent.getString(DOCTOR_IMAGE_URL_KEY));

            if (!patientIntent.isNull(DOCTOR_DEFAULT_SALUTATION))
                objectDoctor.setDefaultSalutation(patientIntent.getString(DOCTOR_DEFAULT_SALUTATION));

            if (!patientIntent.isNull(DOCTOR_FEMALE_SALUTATION))
                objectDoctor.setFemaleSalutation(patientIntent.getString(DOCTOR_FEMALE_SALUTATION));

            if (!patientIntent.isNull(DOCTOR_MALE_SALUTATION))
                objectDoctor.setMaleSalutation(patientIntent.getString(DOCTOR_MALE_SALUTATION));
        }
        // The slot id goes onto the TimeSlot object, not into idTimeSlot; start or end text that
        // parseDateTime cannot read is stored as null, so a slot can exist with missing times.
        if (!patientIntent.isNull(TIME_SLOT_ID_KEY)) {
            objTimeSlot = new TimeSlot();

            this.objTimeSlot.setIdDoctorToTimeSlot(patientIntent.getInt(TIME_SLOT_ID_KEY));
            if (!patientIntent.isNull(TIMESLOT_START_TIME)) {
                Date startTime = parseDateTime(patientIntent.getString(TIMESLOT_START_TIME));
                this.objTimeSlot.setStartTime(startTime);
            }
            if (!patientIntent.isNull(TIMESLOT_END_TIME)) {
                Date endTime = parseDateTime(patientIntent.getString(TIMESLOT_END_TIME));
                this.objTimeSlot.setEndTime(endTime);
            }
        }
        // The Reason is created only when reasonId is present; its name and nickname stay unset if
        // their keys are missing.
        if (!patientIntent.isNull(REASON_ID_KEY)) {
            this.objReason = new Reason();
            if (!patientIntent.isNull(REASON_ID_KEY))
                this.objReason.setIdDoctorToReason(patientIntent.getString(REASON_ID_KEY));
            if (!patientIntent.isNull(REASON_NAME_KEY))
                this.objReason.setName(patientIntent.getString(REASON_NAME_KEY));
            if (!patientIntent.isNull(REASON_NICK_NAME_KEY))
                this.objReason.setNickName(patientIntent.getString(REASON_NICK_NAME_KEY));
        }
        if (!patientIntent.isNull(APP_PATIENT_ARRIVED_KEY))
            this.setAppPatientArrived(patientIntent.getBoolean(APP_PATIENT_ARRIVED_KEY));
        // An unreadable arrival timestamp becomes null here while appPatientArrived may still be
        // true, so the flag and the time are not guaranteed to be set together.
        if (!patientIntent.isNull(APP_PATIENT_ARRIVED_AT_KEY))
            this.setAppPatientArrivedAt(parseDateTime(patientIntent.getString(APP_PATIENT_ARRIVED_AT_KEY)));
        if (!patientIntent.isNull(DONE_KEY))
            this.setDone(patientIntent.getBoolean(DONE_KEY));
        if (!patientIntent.isNull(DONE_AT_KEY))
            this.setDoneAt(parseDateTime(patientIntent.getString(DONE_AT_KEY)));
        // The match is exact and case-sensitive against the enum constant names: "App" marks the
        // patient online, "Walkin" marks it offline, and any other text such as "app" leaves the
        // patient's flag untouched. It relies on the patient block above having already created
        // objectPatient.
        if (!patientIntent.isNull(APPOINTMENT_TYPE_KEY)) {
            this.setAppointmentType(patientIntent.getString(APPOINTMENT_TYPE_KEY));
            if(objectPatient != null && getAppointmentType().equals(appointmentTypeEnum.App.toString()))
                objectPatient.setOnlinePatientFlag(true);
            else if(objectPatient != null && getAppointmentType().equals(appointmentTypeEnum.Walkin.toString()))
                objectPatient.setOnlinePatientFlag(false);
        }

        if (!patientIntent.isNull(MARKED_IN_BY_SYSTEM_KEY))
            this.setMarkedInBySystem(patientIntent.getBoolean(MARKED_IN_BY_SYSTEM_KEY));
        // Stored unparsed; see the createdAt field.
        if (!patientIntent.isNull(CREATED_AT_KEY_KEY))
            this.setCreatedAt(patientIntent.getString(CREATED_AT_KEY_KEY));
        if (!patientIntent.isNull(ESTIMATED_MEETING_TIME))
            this.setEstimatedMeetingTime(parseDateTime(patientIntent.getString(ESTIMATED_MEETING_TIME)));
        // getInt truncates a fractional number, so a value of 90.7 is stored as 90.
        if (!patientIntent.isNull(WAITING_TIME_IN_SECOND))
            this.setWaitingTimeInSecond(patientIntent.getInt(WAITING_TIME_IN_SECOND));
        if (!patientIntent.isNull(COUNT_ARRIVAL_BY_APP))
            this.setCountArrivalByAppForPatient(patientIntent.getInt(COUNT_ARRIVAL_BY_APP));
        if (!patientIntent.isNull(COUNT_ARRIVAL_TOTAL))
            this.setTotalArrivalForPatient(patientIntent.getInt(COUNT_ARRIVAL_TOTAL));
    }


    public int getIdPatientIntent() {
        return idPatientIntent;
    }

    public void setIdPatientIntent(int idPatientIntent) {
        this.idPatientIntent = idPatientIntent;
    }

    public Doctor getObjectDoctor() {
        return objectDoctor;
    }

    public void setObjectDoctor(Doctor objectDoctor) {
        this.objectDoctor = objectDoctor;
    }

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

    public boolean isAppPatientArrived() {
        return appPatientArrived;
    }

    public void setAppPatientArrived(boolean appPatientArrived) {
        this.appPatientArrived = appPatientArrived;
    }

    public Date getAppPatientArrivedAt() {
        return appPatientArrivedAt;
    }

    public void setAppPatientArrivedAt(Date appPatientArrivedAt) {
        this.appPatientArrivedAt = appPatientArrivedAt;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Date getDoneAt() {
        return doneAt;
    }

    public void setDoneAt(Date doneAt) {
        this.doneAt = doneAt;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public boolean isMarkedInBySystem() {
        return markedInBySystem;
    }

    public void setMarkedInBySystem(boolean markedInBySystem) {
        this.markedInBySystem = markedInBySystem;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getIdTimeSlot() {
        return idTimeSlot;
    }

    public void setIdTimeSlot(int idTimeSlot) {
        this.idTimeSlot = idTimeSlot;
    }

    public Patient getObjectPatient() {
        return objectPatient;
    }

    public void setObjectPatient(Patient objectPatient) {
        this.objectPatient = objectPatient;
    }

    public Date getEstimatedMeetingTime() {
        return estimatedMeetingTime;
    }

    public void setEstimatedMeetingTime(Date estimatedMeetingTime) {
        this.estimatedMeetingTime = estimatedMeetingTime;
    }

    public boolean isAppPatientWaitAlertSeen() {
        return isAppPatientWaitAlertSeen;
    }

    public void setAppPatientWaitAlertSeen(boolean appPatientWaitAlertSeen) {
        isAppPatientWaitAlertSeen = appPatientWaitAlertSeen;
    }

    public int getWaitingTimeInSecond() {
        return waitingTimeInSecond;
    }

    public void setWaitingTimeInSecond(int waitingTimeInSecond) {
        this.waitingTimeInSecond = waitingTimeInSecond;
    }

    public int getCountArrivalByAppForPatient() {
        return countArrivalByAppForPatient;
    }

    public void setCountArrivalByAppForPatient(int countArrivalByAppForPatient) {
        this.countArrivalByAppForPatient = countArrivalByAppForPatient;
    }

    public int getTotalArrivalForPatient() {
        return totalArrivalForPatient;
    }

    public void setTotalArrivalForPatient(int totalArrivalForPatient) {
        this.totalArrivalForPatient = totalArrivalForPatient;
    }

    /**
     * Its constant names, through toString(), are the exact strings compared with appointmentType
     * in the JSON constructor, so renaming a constant changes which server values match.
     */
    public enum appointmentTypeEnum {
        Walkin, App
    }

    // Returns null when the value is missing or cannot be parsed.
    public static Date parseDateTime(String serverDate) {
        // Null input returns before any formatter is built; any other unreadable text reaches the
        // catch below.
        if (serverDate == null)
            return null;
        Date date = null;
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. The pattern requires the millisecond part, and text without it fails to parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The parsed clock fields are taken as times in the zone TimeZone resolves for the ID
        // "IST"; the trailing Z in the pattern is only matched as a literal character, not used as
        // a zone.
        format.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            date = format.parse(serverDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
