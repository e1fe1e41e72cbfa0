/*
 * Carries one staff member between the backend's JSON, Parcels and the app, and holds a
 * process-wide current Staff in a static field. The JSON constructor fills the scalar fields and a
 * nested Doctor, while toJson writes back only the profile strings and the two flags. Parcelling
 * carries more than JSON: the bitmap, the nested doctor and the doctor list go with it too, and
 * the reading and writing sides must keep the same field order.
 */
package com.lorrelix.neodoctor.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a staff member as sent by the backend. The static instance is the old login's staff.
 */
public class Staff implements Parcelable {
    private static Staff instance;

    private String staffId;
    private String firstName;
    private String lastName;
    private String gender;
    private String mobileNumber;
    private String imageURL;
    private boolean active;
    private boolean admin;
    private Bitmap bitmap;
    private Doctor objDoctorForStaff;
    private ArrayList<Doctor> doctorArrayList = new ArrayList<>();

    private static final String STAFF_ID_KEY = "staffId";
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    private static final String GENDER_KEY = "gender";
    private static final String MOBILE_NO_KEY = "mobileNumber";
    private static final String IMAGE_URL_KEY = "imageUrl";
    private static final String ACTIVE_KEY = "active";
    private static final String ADMIN_KEY = "admin";
    private static final String DOCTOR_FOR_STAFF_KEY = "objDoctorForStaff";

    private Staff() {
    }

    /**
     * Each key is read only when present and not JSON null, so missing strings stay null and
     * missing flags stay false. The activity is used only to build the nested Doctor.
     * doctorArrayList is not filled from JSON and stays the empty list.
     */
    public Staff(JSONObject jsonObject, Activity activity) throws JSONException {
        if (!jsonObject.isNull(STAFF_ID_KEY)) {
            staffId = jsonObject.getString(STAFF_ID_KEY);
        }
        if (!jsonObject.isNull(FIRST_NAME_KEY)) {
            firstName = jsonObject.getString(FIRST_NAME_KEY);
        }
        if (!jsonObject.isNull(LAST_NAME_KEY)) {
            lastName = jsonObject.getString(LAST_NAME_KEY);
        }
        if (!jsonObject.isNull(GENDER_KEY)) {
            gender = jsonObject.getString(GENDER_KEY);
        }
        if (!jsonObject.isNull(MOBILE_NO_KEY)) {
            mobileNumber = jsonObject.getString(MOBILE_NO_KEY);
        }
        if (!jsonObject.isNull(IMAGE_URL_KEY)) {
            imageURL = jsonObject.getString(IMAGE_URL_KEY);
        }
        if (!jsonObject.isNull(ACTIVE_KEY)) {
            active = jsonObject.getBoolean(ACTIVE_KEY);
        }
        if (!jsonObject.isNull(ADMIN_KEY)) {
            admin = jsonObject.getBoolean(ADMIN_KEY);
        }
        if (!jsonObject.isNull(DOCTOR_FOR_STAFF_KEY)) {
            objDoctorForStaff = new Doctor(jsonObject.getJSONObject(DOCTOR_FOR_STAFF_KEY), activity);
        }
    }

    /**
     * Null strings are skipped, so absent fields are left out of the output rather than sent as
     * null. active and admin are always written, false when never set. staffId, the bitmap and the
     * doctors are not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (firstName != null) {
            jsonObject.put(FIRST_NAME_KEY, firstName);
        }
        if (lastName != null) {
            jsonObject.put(LAST_NAME_KEY, lastName);
        }
        if (gender != null) {
            jsonObject.put(GENDER_KEY, gender);
        }
        if (mobileNumber != null) {
            jsonObject.put(MOBILE_NO_KEY, mobileNumber);
        }
        if (imageURL != null) {
            jsonObject.put(IMAGE_URL_KEY, imageURL);
        }
        jsonObject.put(ACTIVE_KEY, active);
        jsonObject.put(ADMIN_KEY, admin);
        return jsonObject;
    }

    /**
     * Order must match writeToParcel exactly: six strings, two flag bytes, the bitmap, the nested
     * doctor, then the list.
     */
    protected Staff(Parcel in) {
        staffId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        mobileNumber = in.readString();
        imageURL = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        active = in.readByte() != 0;
        admin = in.readByte() != 0;
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        objDoctorForStaff = in.readParcelable(Doctor.class.getClassLoader());
        // A list written as null comes back null, so a Staff parcelled after
        // setDoctorArrayList(null) no longer has the empty default.
        doctorArrayList = in.createTypedArrayList(Doctor.CREATOR);
    }

    public static final Creator<Staff> CREATOR = new Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel in) {
            return new Staff(in);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(staffId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(mobileNumber);
        dest.writeString(imageURL);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeParcelable(bitmap, flags);
        dest.writeParcelable(objDoctorForStaff, flags);
        dest.writeTypedList(doctorArrayList);
    }

    /**
     * Lazily creates an empty Staff through the private constructor, so callers never get null but
     * may get an object with every field unset until setInstance replaces it.
     */
    public static Staff getInstance() {
        if (instance == null) {
            instance = new Staff();
        }
        return instance;
    }

    /**
     * Passing null makes the next getInstance create a fresh empty Staff.
     */
    public static void setInstance(Staff staff) {
        instance = staff;
    }

    /**
     * Stores the number as text, for example 42 becomes "42", since staffId is held as a String.
     */
    public void setId(int id) {
        staffId = String.valueOf(id);
    }

    public String getStaffId() {
        return staffId;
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

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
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

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Doctor getObjDoctorForStaff() {
        return objDoctorForStaff;
    }

    /**
     * Returns the live list, so a caller's changes show up in this Staff and in its next parcel.
     */
    public ArrayList<Doctor> getDoctorArrayList() {
        return doctorArrayList;
    }

    public void setDoctorArrayList(ArrayList<Doctor> doctorArrayList) {
        this.doctorArrayList = doctorArrayList;
    }
}
