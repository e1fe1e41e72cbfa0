/*
 * Holds one doctor's profile and related lists, and moves it between formats: one constructor
 * reads a backend JSONObject, toJson writes one back, and the Parcel constructor with
 * writeToParcel carries it between Android components. Reading JSON also starts Glide image loads,
 * so a Bitmap may be stored through setBitmap only after construction has returned.
 * makeDoctorToTimeSlotHashMap groups a list of time slots by calendar day over a seven-day window
 * into dateToTimeSlotHashMap, using the shared format field to drop the time of day. The assistant
 * and staff lists change in place through add and remove methods that ignore null arguments and
 * entries already present.
 */
package com.lorrelix.neodoctor.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.TimeSlot;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Serializable and Parcelable are implemented; the Parcelable form is written out field by
 * field below, in an order both sides must share.
 */
public class Doctor implements Serializable, Parcelable {
    private String doctorId;
    private String firstName;
    private String lastName;
    private String gender;
    private String imageURL;
    private String coverImageUrl;
    private String mobileNumber;
    private String publicContactNumber;
    private String status;
    private String parentDoctorId;
    private String defaultSalutation;
    private String maleSalutation;
    private String femaleSalutation;
    /**
     * Read with getInt and no isNull guard, so the backend JSON must carry this key; toJson writes
     * it on every call.
     */
    private int queueClearingTimeInSec;
    private boolean active;
    private boolean admin;
    private String userIdFromAuthSystem;
    private boolean deleted;

    /**
     * Set by the Glide callbacks started in the JSON constructor, so it is still null while a load
     * is pending; it is carried through the parcel.
     */
    private Bitmap bitmap;
    /**
     * Carried through the parcel as its last item, but not set by the JSON constructor and not
     * written by toJson.
     */
    public byte[] imageByteArray;
    private Department objDepartment;
    private TimeSlot objTimeSlot;
    private Reason objReason;
    private String aboutDoctor;
    /**
     * Lists start empty so the add methods work on a fresh instance; the Parcel constructor
     * replaces them, and setters may also replace them with null, which is why every add and
     * remove method checks the list for null first.
     */
    private ArrayList<Doctor> arrayAssistantDoctor = new ArrayList<>();
    private ArrayList<Doctor> arrayProbablyAssistantDoctor = new ArrayList<>();
    private ArrayList<Staff> staffArrayList = new ArrayList<>();
    private ArrayList<Reason> reasonArrayList = new ArrayList<>();
    /**
     * Keys are Dates cut to the start of a day by makeDoctorToTimeSlotHashMap; the map is not
     * parceled, so a Doctor rebuilt from a Parcel starts with it empty.
     */
    public HashMap<Date, ArrayList<TimeSlot>> dateToTimeSlotHashMap = new HashMap<>();

    /**
     * The pattern has no time part, so formatting and then parsing a Date cuts it to the start of
     * its day in the default time zone; Locale.US fixes the month names the pattern reads and
     * writes.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US);


    // To initialize the doctor model from an JSON obect received from backend
    public Doctor(JSONObject jsonObject, final Activity activity) throws JSONException {
        if (!jsonObject.isNull(getDoctorIdKey())) {
            setDoctorId(jsonObject.getString(getDoctorIdKey()));
        }
        if (!jsonObject.isNull(getFirstNameKey())) {
            setFirstName(jsonObject.getString(getFirstNameKey()));
        }
        if (!jsonObject.isNull(getLastNameKey())) {
            setLastName(jsonObject.getString(getLastNameKey()));
        }
        if (!jsonObject.isNull(getGenderKey())) {
            setGender(jsonObject.getString(getGenderKey()));
        }
        if (!jsonObject.isNull(getMobileNoKey())) {
            setMobileNumber(jsonObject.getString(getMobileNoKey()));
        }
        if (!jsonObject.isNull(getImageUrlKey())) {
            setImageURL(jsonObject.getString(getImageUrlKey()));
            // Glide loads the image asynchronously with disk and memory caching turned off, so
            // each new Doctor fetches it again; onResourceReady later stores the decoded Bitmap.
            Glide.with(activity)
                    .load(getImageURL()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // SOURCE and ALL you can put this to use your cahching
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setBitmap(resource);
                        }
                    });
        }
        if (!jsonObject.isNull(COVER_IMAGE_URL_KEY)) {
            setCoverImageUrl(jsonObject.getString(COVER_IMAGE_URL_KEY));
            // A second uncached load with the same Glide settings is started for the cover image
            // URL.
            Glide.with(activity)
                    .load(getCoverImageUrl()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // SOURCE and ALL you can put this to use your cahching
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setBitmap(bitmap);
                        }
                    });
        }
        if (!jsonObject.isNull(getStatusKey())) {
            setStatus(jsonObject.getString(getStatusKey()));
        }
        if (!jsonObject.isNull(getParentDoctorIdKey())) {
            setParentDoctorId(jsonObject.getString(getParentDoctorIdKey()));
        }
        if (!jsonObject.isNull(getDefaultSalutationKey())) {
            setDefaultSalutation(jsonObject.getString(getDefaultSalutationKey()));
        }
        if (!jsonObject.isNull(getMaleSalutationKey())) {
            setMaleSalutation(jsonObject.getString(getMaleSalutationKey()));
        }
        if (!jsonObject.isNull(getFemaleSalutationKey())) {
            setFemaleSalutation(jsonObject.getString(getFemaleSalutationKey()));
        }
        if (!jsonObject.isNull(getActiveKey())) {
            setActive(jsonObject.getBoolean(getActiveKey()));
        }
        if (!jsonObject.isNull(getAdminKey())) {
            setAdmin(jsonObject.getBoolean(getAdminKey()));
        }
        if (!jsonObject.isNull(getUserIdFromAuthKey())) {
            setUserIdFromAuthSystem(jsonObject.getString(getUserIdFromAuthKey()));
        }
        if (!jsonObject.isNull(getDeletedKey())) {
            setDeleted(jsonObject.getBoolean(getDeletedKey()));
        }
        // The nested object is passed whole to Department's own JSONObject constructor.
        if (!jsonObject.isNull(getDepartmentKey())) {
            JSONObject objDepartment = jsonObject.getJSONObject(getDepartmentKey());
            setObjDepartment(new Department(objDepartment));
        }
        if (!jsonObject.isNull(ABOUT_DOCTOR_KEY)) {
            setAboutDoctor(jsonObject.getString(ABOUT_DOCTOR_KEY));
        }
        if (!jsonObject.isNull(PUBLIC_CONTACT_NUMBER_KEY)) {
            setPublicContactNumber(jsonObject.getString(PUBLIC_CONTACT_NUMBER_KEY));
        }
        // Unlike every other key, this one is read without an isNull guard, so a missing or null
        // value throws JSONException and no Doctor is returned.
        setQueueClearingTimeInSec(jsonObject.getInt(getQueueClearingTimeKey()));
    }

    /**
     * To create the JSONObject of the current object
     *
     * @return JSONObject of the current object
     * @throws JSONException
     */
    public JSONObject toJson()
            throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (getFirstName() != null) {
            jsonObject.put(getFirstNameKey(), getFirstName());
        }
        if (getLastName() != null) {
            jsonObject.put(getLastNameKey(), getLastName());
        }
        if (getGender() != null) {
            jsonObject.put(getGenderKey(), getGender());
        }
        if (getMobileNumber() != null) {
            jsonObject.put(getMobileNoKey(), getMobileNumber());
        }
        if (getPublicContactNumber() != null) {
            jsonObject.put(PUBLIC_CONTACT_NUMBER_KEY, getPublicContactNumber());
        }
        if (getImageURL() != null) {
            jsonObject.put(getImageUrlKey(), getImageURL());
        }
        if (getCoverImageUrl() != null) {
            jsonObject.put(COVER_IMAGE_URL_KEY, getCoverImageUrl());
        }
        if (getStatus() != null) {
            jsonObject.put(getStatusKey(), getStatus());
        }
        if (getParentDoctorId() != null) {
            jsonObject.put(getParentDoctorIdKey(), getParentDoctorId());
        }
        if (getDefaultSalutation() != null) {
            jsonObject.put(getDefaultSalutationKey(), getDefaultSalutation());
        }
        if (getMaleSalutation() != null) {
            jsonObject.put(getMaleSalutationKey(), getMaleSalutation());
        }
        if (getFemaleSalutation() != null) {
            jsonObject.put(getFemaleSalutationKey(), getFemaleSalutation());
        }
        jsonObject.put(getQueueClearingTimeKey(), getQueueClearingTimeInSec());
        jsonObject.put(getAdminKey(), isAdmin());
        jsonObject.put(getActiveKey(), isActive());
        if (getUserIdFromAuthSystem() != null) {
            jsonObject.put(getUserIdFromAuthKey(), getUserIdFromAuthSystem());
        }
        jsonObject.put(getDeletedKey(), isDeleted());

        if (getObjDepartment() != null) {

            // The department is written as a two-key object built from its id and name getters,
            // rather than through a method of Department.
            JSONObject objDepartment = new JSONObject();
            objDepartment.put("departmentId", getObjDepartment().getId());
            objDepartment.put("departmentName", getObjDepartment().getName());
            jsonObject.put(getDepartmentKey(), objDepartment);
        }
        if (getAboutDoctor() != null) {
            jsonObject.put(ABOUT_DOCTOR_KEY, getAboutDoctor());
        }

        return jsonObject;
    }

    /**
     * Key names in the backend JSON; the JSON constructor and toJson both use them, directly or
     * through the static getters, so renaming one changes both reading and writing.
     */
    public static final String DOCTOR_ID_KEY = "doctorId";
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String LAST_NAME_KEY = "lastName";
    public static final String GENDER_KEY = "gender";
    public static final String IMAGE_URL_KEY = "imageUrl";
    public static final String MOBILE_NO_KEY = "mobileNumber";
    public static final String STATUS_KEY = "status";
    public static final String PARENT_DOCTOR_ID_KEY = "parentDoctorId";
    public static final String DEFAULT_SALUTATION_KEY = "defaultSalutation";
    public static final String MALE_SALUTATION_KEY = "maleSalutation";
    public static final String FEMALE_SALUTATION_KEY = "femaleSalutation";
    public static final String QUEUE_CLEARING_TIME_KEY = "queueClearingTimeInSec";
    public static final String ACTIVE_KEY = "active";
    public static final String ADMIN_KEY = "admin";
    public static final String USER_ID_FROM_AUTH_KEY = "userIdFromAuthSystem";
    public static final String DELETED_KEY = "deleted";
    public static final String DEPARTMENT_KEY = "objDepartment";
    public static final String ABOUT_DOCTOR_KEY = "aboutDoctor";
    public static final String COVER_IMAGE_URL_KEY = "coverImageUrl";
    public static final String PUBLIC_CONTACT_NUMBER_KEY = "publicContactNumber";
    public static final String LIST_ASSISTANT_DOCTOR_IDS_KEY = "listAssistantDoctorsIds";

    /**
     * Fields are read in exactly the order writeToParcel writes them; a Parcel stores no field
     * names, so adding, removing or reordering a field on only one side shifts and misreads every
     * later value.
     */
    protected Doctor(Parcel in) {
        doctorId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        imageURL = in.readString();
        coverImageUrl = in.readString();
        mobileNumber = in.readString();
        publicContactNumber = in.readString();
        status = in.readString();
        parentDoctorId = in.readString();
        defaultSalutation = in.readString();
        maleSalutation = in.readString();
        femaleSalutation = in.readString();
        queueClearingTimeInSec = in.readInt();
        // Booleans travel as a single byte, where any nonzero value means true.
        active = in.readByte() != 0;
        admin = in.readByte() != 0;
        userIdFromAuthSystem = in.readString();
        deleted = in.readByte() != 0;
        // readParcelable gives null back where writeParcelable was given null, so unset objects
        // stay unset.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        objDepartment = in.readParcelable(Department.class.getClassLoader());
        objTimeSlot = in.readParcelable(TimeSlot.class.getClassLoader());
        objReason = in.readParcelable(Reason.class.getClassLoader());
        aboutDoctor = in.readString();
        // Nested doctors use this class's own CREATOR, so each assistant is rebuilt recursively
        // through this same constructor.
        arrayAssistantDoctor = in.createTypedArrayList(CREATOR);
        arrayProbablyAssistantDoctor = in.createTypedArrayList(CREATOR);
        reasonArrayList = in.createTypedArrayList(Reason.CREATOR);
        staffArrayList = in.createTypedArrayList(Staff.CREATOR);
        imageByteArray = in.createByteArray();
    }

    /**
     * Android uses this to rebuild single Doctor objects and arrays from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. Neither format nor
        // dateToTimeSlotHashMap is written, so both come back as their field initial values.
        dest.writeString(doctorId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(imageURL);
        dest.writeString(coverImageUrl);
        dest.writeString(mobileNumber);
        dest.writeString(publicContactNumber);
        dest.writeString(status);
        dest.writeString(parentDoctorId);
        dest.writeString(defaultSalutation);
        dest.writeString(maleSalutation);
        dest.writeString(femaleSalutation);
        dest.writeInt(queueClearingTimeInSec);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeString(userIdFromAuthSystem);
        dest.writeByte((byte) (deleted ? 1 : 0));
        // The incoming flags are passed through unchanged to every nested Parcelable.
        dest.writeParcelable(bitmap, flags);
        dest.writeParcelable(objDepartment, flags);
        dest.writeParcelable(objTimeSlot, flags);
        dest.writeParcelable(objReason, flags);
        dest.writeString(aboutDoctor);
        // writeTypedList writes a length and then each element through its own writeToParcel, or
        // -1 for a null list, which createTypedArrayList turns back into null on the reading side.
        dest.writeTypedList(arrayAssistantDoctor);
        dest.writeTypedList(arrayProbablyAssistantDoctor);
        dest.writeTypedList(reasonArrayList);
        dest.writeTypedList(staffArrayList);
        dest.writeByteArray(imageByteArray);
    }


    //add the assistant doctor for the particular doctor
    public void addAssistantDoctor(Doctor assistantDoctor) {
        if(assistantDoctor != null && arrayAssistantDoctor != null && !arrayAssistantDoctor.contains(assistantDoctor)){
            arrayAssistantDoctor.add(assistantDoctor);
        }
    }

    //remove the assistant doctor for the particular doctor
    public void removeAssistantDoctor(Doctor assistantDoctor) {
        // remove also matches by reference, so only the same object that was added is taken out.
        if(assistantDoctor != null && arrayAssistantDoctor != null && arrayAssistantDoctor.contains(assistantDoctor)){
            arrayAssistantDoctor.remove(assistantDoctor);
        }
    }

    //add the probably assistant doctor for the particular doctor
    public void addProbablyAssistantDoctor(Doctor assistantDoctor) {
        // Same reference-based duplicate rule as addAssistantDoctor, applied to the separate
        // probable-assistant list.
        if(assistantDoctor != null && arrayProbablyAssistantDoctor != null && !arrayProbablyAssistantDoctor.contains(assistantDoctor)){
            arrayProbablyAssistantDoctor.add(assistantDoctor);
        }
    }

    /**
     * Duplicate detection relies on Staff's equals; null staff or a null list is ignored.
     */
    public void addStaffsOfDoctor(Staff staff){
        if(staff != null && staffArrayList != null && !staffArrayList.contains(staff)){
            staffArrayList.add(staff);
        }
    }

    /**
     * Nothing happens when the staff member is not in the list or the list is null.
     */
    public void removeStaffOfDoctor(Staff staff){
        if(staff != null && staffArrayList != null && staffArrayList.contains(staff)){
            staffArrayList.remove(staff);
        }
    }

    /**
     * Only doctorId is set; the lists start empty and every other field keeps its Java default.
     */
    public Doctor(String docId){
        doctorId = docId;
    }
    public Doctor() {
    }

    // func to make the hashmap of the each date to its timeslots
    public void makeDoctorToTimeSlotHashMap(ArrayList<TimeSlot> timeSlotArrayList, boolean isPreviousWeek) {
        ArrayList<Date> dateArrayList = new ArrayList<>();
        if (!isPreviousWeek) {
            dateArrayList = CustomDate.getNextDate(7);
        } else {
            dateArrayList = CustomDate.getPreviousDate(7);
        }
        for (final Date date : dateArrayList) {
            // every date gets an entry, with an empty list if it has no timeslots
            ArrayList<TimeSlot> arrayListTimeSlot1 = new ArrayList<>();

            for (final TimeSlot timeSlot : timeSlotArrayList) {
                Date timeSlotdate1 = timeSlot.getStartTime();
                try {
                    // Formatting to dd-MMMM-yyyy and parsing back drops the time of day: a slot
                    // starting at 14:30 becomes 00:00 of the same day, so all slots of one day
                    // compare equal to the same Date.
                    timeSlotdate1 = format.parse(format.format(timeSlotdate1));
                } catch (ParseException e) {
                    // On a parse failure the untruncated start time is kept, which matches a date
                    // only if its millisecond value is exactly the same.
                    e.printStackTrace();
                }
                // Date.equals compares millisecond values, so a slot lands under a date only when
                // that date is exactly the start of the same day in the same time zone.
                if (date.equals(timeSlotdate1)) {

                    arrayListTimeSlot1.add(timeSlot);
                }
            }
            this.dateToTimeSlotHashMap.put(date, arrayListTimeSlot1);
        }
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPublicContactNumber() {
        return publicContactNumber;
    }

    public void setPublicContactNumber(String publicContactNumber) {
        this.publicContactNumber = publicContactNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParentDoctorId() {
        return parentDoctorId;
    }

    public void setParentDoctorId(String parentDoctorId) {
        this.parentDoctorId = parentDoctorId;
    }

    public String getDefaultSalutation() {
        return defaultSalutation;
    }

    public void setDefaultSalutation(String defaultSalutation) {
        this.defaultSalutation = defaultSalutation;
    }

    public String getMaleSalutation() {
        return maleSalutation;
    }

    public void setMaleSalutation(String maleSalutation) {
        this.maleSalutation = maleSalutation;
    }

    public String getFemaleSalutation() {
        return femaleSalutation;
    }

    public void setFemaleSalutation(String femaleSalutation) {
        this.femaleSalutation = femaleSalutation;
    }

    public int getQueueClearingTimeInSec() {
        return queueClearingTimeInSec;
    }

    public void setQueueClearingTimeInSec(int queueClearingTimeInSec) {
        this.queueClearingTimeInSec = queueClearingTimeInSec;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getUserIdFromAuthSystem() {
        return userIdFromAuthSystem;
    }

    public void setUserIdFromAuthSystem(String userIdFromAuthSystem) {
        this.userIdFromAuthSystem = userIdFromAuthSystem;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Department getObjDepartment() {
        return objDepartment;
    }

    public void setObjDepartment(Department objDepartment) {
        this.objDepartment = objDepartment;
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

    public String getAboutDoctor() {
        return aboutDoctor;
    }

    public void setAboutDoctor(String aboutDoctor) {
        this.aboutDoctor = aboutDoctor;
    }

    /**
     * Returns the live list, so changes made by callers bypass the duplicate checks in
     * addAssistantDoctor.
     */
    public ArrayList<Doctor> getArrayAssistantDoctor() {
        return arrayAssistantDoctor;
    }

    /**
     * Setting null is allowed; the add and remove methods then do nothing.
     */
    public void setArrayAssistantDoctor(ArrayList<Doctor> arrayAssistantDoctor) {
        this.arrayAssistantDoctor = arrayAssistantDoctor;
    }

    /**
     * Returns the live probable-assistant list, not a copy.
     */
    public ArrayList<Doctor> getArrayProbebalyAssistantDoctor() {
        return arrayProbablyAssistantDoctor;
    }

    public void setArrayProbebalyAssistantDoctor(ArrayList<Doctor> arrayProbebalyAssistantDoctor) {
        this.arrayProbablyAssistantDoctor = arrayProbebalyAssistantDoctor;
    }

    public ArrayList<Reason> getReasonArrayList() {
        return reasonArrayList;
    }

    public void setReasonArrayList(ArrayList<Reason> reasonArrayList) {
        this.reasonArrayList = reasonArrayList;
    }

    /**
     * Returns the live map that makeDoctorToTimeSlotHashMap fills.
     */
    public HashMap<Date, ArrayList<TimeSlot>> getDateToTimeSlotHashMap() {
        return dateToTimeSlotHashMap;
    }

    public void setDateToTimeSlotHashMap(HashMap<Date, ArrayList<TimeSlot>> dateToTimeSlotHashMap) {
        this.dateToTimeSlotHashMap = dateToTimeSlotHashMap;
    }

    public ArrayList<Staff> getStaffArrayList() {
        return staffArrayList;
    }

    public void setStaffArrayList(ArrayList<Staff> staffArrayList) {
        this.staffArrayList = staffArrayList;
    }

    public SimpleDateFormat getFormat() {
        return format;
    }

    /**
     * Replacing the format changes how makeDoctorToTimeSlotHashMap cuts start times; a pattern
     * with a time part would stop slots of one day grouping under one key.
     */
    public void setFormat(SimpleDateFormat format) {
        this.format = format;
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }

    public static Creator<Doctor> getCREATOR() {
        return CREATOR;
    }

    /**
     * Static getters return the key constants; the JSON constructor and toJson read most keys
     * through these.
     */
    public static String getActiveKey() {
        return ACTIVE_KEY;
    }

    public static String getAdminKey() {
        return ADMIN_KEY;
    }

    public static String getDefaultSalutationKey() {
        return DEFAULT_SALUTATION_KEY;
    }

    public static String getDeletedKey() {
        return DELETED_KEY;
    }

    public static String getDepartmentKey() {
        return DEPARTMENT_KEY;
    }

    public static String getDoctorIdKey() {
        return DOCTOR_ID_KEY;
    }

    public static String getFemaleSalutationKey() {
        return FEMALE_SALUTATION_KEY;
    }

    public static String getFirstNameKey() {
        return FIRST_NAME_KEY;
    }

    public static String getGenderKey() {
        return GENDER_KEY;
    }

    public static String getImageUrlKey() {
        return IMAGE_URL_KEY;
    }

    public static String getLastNameKey() {
        return LAST_NAME_KEY;
    }

    public static String getMaleSalutationKey() {
        return MALE_SALUTATION_KEY;
    }

    public static String getMobileNoKey() {
        return MOBILE_NO_KEY;
    }

    public static String getParentDoctorIdKey() {
        return PARENT_DOCTOR_ID_KEY;
    }

    public static String getQueueClearingTimeKey() {
        return QUEUE_CLEARING_TIME_KEY;
    }

    public static String getStatusKey() {
        return STATUS_KEY;
    }

    public static String getUserIdFromAuthKey() {
        return USER_ID_FROM_AUTH_KEY;
    }
}
