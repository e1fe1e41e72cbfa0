/*
 * Holds one hospital's profile as read from a JSON object. The constructor copies each known key
 * into its field through the matching setter, and the getters and setters then expose the values
 * to the rest of the app. The public key constants name the JSON fields, so the same strings can
 * be used wherever that JSON is built or read. A field whose key is absent or JSON null keeps its
 * Java default: 0, null, 0.0f or false. The user id and the bitmap are never read from JSON and
 * are set only by callers after construction.
 */
package com.lorrelix.neodoctor.models;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Hospital implements Serializable
{
	/**
	 * Not among the JSON keys, so it stays null until setUserIdForHospital is called.
	 */
	private String userIdForHospital;
	/**
	 * Left at 0 when the JSON has no usable idHospital, so a value of 0 here does not show on its
	 * own whether the key was present.
	 */
	private int hospitalId;
	private String hospitalName;    
	private String hospitalAddress;
	private String hospitalContactNumber;
	
	private String hospitalImageUrl;
	/**
	 * Never read from JSON. It stays null until a caller attaches one through setBitmap, and it is
	 * not kept by serialization, so a deserialized copy has it null again.
	 */
	private transient Bitmap bitmap;
	private String hospitalWebAddress;
	private String hospitalEmailAddress;
	private String hospitalFacebookPageAddress;
	
	private String androidPatientAppUrl;
	private String androidDoctorAppUrl;
	
	/**
	 * Stored as float: the constructor narrows the JSON double, so only about seven significant
	 * digits survive.
	 */
	private float latitude;
	private float longitude;
	
	/**
	 * Both stay false unless the JSON carries the key with a non-null value.
	 */
	private boolean deleted;
	private boolean active;
	

	/**
	 * Key names the constructor reads. Sharing them keeps any code that builds or reads the same
	 * JSON on identical strings.
	 */
	public static final String HOSPITAL_ID_KEY = "idHospital";
	public static final String HOSPITAL_NAME_KEY = "hospitalName";
	public static final String HOSPITAL_ADDRESS_KEY = "hospitalAddress";
	public static final String HOSPITAL_CONTACT_NO_KEY = "hospitalContactNumber";
	public static final String HOSPITAL_IMAGE_URL_KEY = "hospitalImageUrl";
	public static final String HOSPITAL_WEB_ADDRESS_KEY = "hospitalWebAddress";
	public static final String HOSPITAL_EMAIL_ADDRESS_KEY = "hospitalEmailAddress";
	public static final String HOSPITAL_FACEBOOK_PAGE_ADDRESS_KEY = "hospitalFacebookPageAddress";
	
	public static final String ANDROID_PATIENT_APP_URL_KEY = "androidPatientAppUrl";
	public static final String ANDROID_DOCTOR_APP_URL_KEY= "androidDoctorAppUrl";
	public static final String LATITUDE_KEY = "latitude";
	public static final String LONGITUDE_KEY = "longitude";
	public static final String DELETED_KEY = "deleted";
	public static final String ACTIVE_KEY = "active";
	
	/**
	 * This is the only constructor, so every instance starts from a JSONObject. A key that is
	 * present but holds a value of the wrong kind, such as a non-numeric string under idHospital,
	 * makes the getter throw JSONException, and no object is returned.
	 */
	public Hospital(JSONObject hospitalObj) throws JSONException
	{
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the setter instead of throwing.
		if (!hospitalObj.isNull(HOSPITAL_ID_KEY))
			this.setHospitalId(hospitalObj.getInt(HOSPITAL_ID_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_NAME_KEY))
			this.setHospitalName(hospitalObj.getString(HOSPITAL_NAME_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_ADDRESS_KEY))
			this.setHospitalAddress(hospitalObj.getString(HOSPITAL_ADDRESS_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_CONTACT_NO_KEY))
			this.setHospitalContactNumber(hospitalObj.getString(HOSPITAL_CONTACT_NO_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_IMAGE_URL_KEY))
			this.setHospitalImageUrl(hospitalObj.getString(HOSPITAL_IMAGE_URL_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_WEB_ADDRESS_KEY))
			this.setHospitalWebAddress(hospitalObj.getString(HOSPITAL_WEB_ADDRESS_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_EMAIL_ADDRESS_KEY))
			this.setHospitalEmailAddress(hospitalObj.getString(HOSPITAL_EMAIL_ADDRESS_KEY));
		
		if (!hospitalObj.isNull(HOSPITAL_FACEBOOK_PAGE_ADDRESS_KEY))
			this.setHospitalFacebookPageAddress(hospitalObj.getString(HOSPITAL_FACEBOOK_PAGE_ADDRESS_KEY));
		
		if (!hospitalObj.isNull(ANDROID_PATIENT_APP_URL_KEY))
			this.setAndroidPatientAppUrl(hospitalObj.getString(ANDROID_PATIENT_APP_URL_KEY));
		
		if (!hospitalObj.isNull(ANDROID_DOCTOR_APP_URL_KEY))
			this.setAndroidDoctorAppUrl(hospitalObj.getString(ANDROID_DOCTOR_APP_URL_KEY));
		
		// The value is read with getDouble and then cast, so 12.9715987 in the JSON is stored as
		// roughly 12.971599.
		if (!hospitalObj.isNull(LATITUDE_KEY))
			this.setLatitude((float) hospitalObj.getDouble(LATITUDE_KEY));
		
		if (!hospitalObj.isNull(LONGITUDE_KEY))
			this.setLongitude((float) hospitalObj.getDouble(LONGITUDE_KEY));
		
		if (!hospitalObj.isNull(DELETED_KEY))
			this.setDeleted(hospitalObj.getBoolean(DELETED_KEY));
		
		if (!hospitalObj.isNull(ACTIVE_KEY))
			this.setActive(hospitalObj.getBoolean(ACTIVE_KEY));
		
	}

	public String getUserIdForHospital() {
		return userIdForHospital;
	}

	/**
	 * No JSON key feeds this field, so this setter is its only source.
	 */
	public void setUserIdForHospital(String userIdForHospital) {
		this.userIdForHospital = userIdForHospital;
	}

	public int getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(int hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalAddress() {
		return hospitalAddress;
	}

	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
	}

	public String getHospitalContactNumber() {
		return hospitalContactNumber;
	}

	public void setHospitalContactNumber(String hospitalContactNumber) {
		this.hospitalContactNumber = hospitalContactNumber;
	}

	public String getHospitalImageUrl() {
		return hospitalImageUrl;
	}

	public void setHospitalImageUrl(String hospitalImageUrl) {
		this.hospitalImageUrl = hospitalImageUrl;
	}

	public String getHospitalWebAddress() {
		return hospitalWebAddress;
	}

	public void setHospitalWebAddress(String hospitalWebAddress) {
		this.hospitalWebAddress = hospitalWebAddress;
	}

	public String getHospitalEmailAddress() {
		return hospitalEmailAddress;
	}

	public void setHospitalEmailAddress(String hospitalEmailAddress) {
		this.hospitalEmailAddress = hospitalEmailAddress;
	}

	public String getHospitalFacebookPageAddress() {
		return hospitalFacebookPageAddress;
	}

	public void setHospitalFacebookPageAddress(String hospitalFacebookPageAddress) {
		this.hospitalFacebookPageAddress = hospitalFacebookPageAddress;
	}

	public String getAndroidPatientAppUrl() {
		return androidPatientAppUrl;
	}

	public void setAndroidPatientAppUrl(String androidPatientAppUrl) {
		this.androidPatientAppUrl = androidPatientAppUrl;
	}

	public String getAndroidDoctorAppUrl() {
		return androidDoctorAppUrl;
	}

	public void setAndroidDoctorAppUrl(String androidDoctorAppUrl) {
		this.androidDoctorAppUrl = androidDoctorAppUrl;
	}

	public float getLatitude() {
		return latitude;
	}

	/**
	 * No range check is made, so any float, including values outside -90 to 90, is stored as
	 * given.
	 */
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Attaches an image decoded elsewhere. The constructor only stores hospitalImageUrl and never
	 * loads it, so getBitmap returns null until this is called.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	
	
}
