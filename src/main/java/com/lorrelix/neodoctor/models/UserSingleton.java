/*
 * Keeps the signed-in user's session data in one shared in-memory object and mirrors some fields
 * into a private SharedPreferences file named by USER_SHARED_PREF_KEY. When the object is built,
 * the secret key, device id, token, notification flag, user id and hospital id are read back from
 * that file. The doctor, staff, hospital and hospital list start empty. Each persisting setter
 * updates the field first and then the file, so getters return the new value at once. There are
 * two resets: clearSingleton rebuilds the object from the file, and
 * clearLocallyPersistentUserInformation empties the file and drops the instance.
 */
package com.lorrelix.neodoctor.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton object held in memory, backed by a common private preferences file.
 * 
 * The singleton object does not get destroyed on onDestroy of a particular
 * activity using it, so the persisted values are kept in shared preferences
 * and read back when the singleton is created again.
 * 
 */

public class UserSingleton
{

	/**
	 * Created lazily by getInstance. It is set to null by clearLocallyPersistentUserInformation,
	 * so the next getInstance reloads from an emptied file.
	 */
	private static UserSingleton instance = null;

	// these constants be used to write to the shared preferences
	public static final String USER_SHARED_PREF_KEY = "com.lorrelix.neoDoctor.user.key";
	/**
	 * These are key names inside the preferences file. Renaming one leaves values already stored
	 * under the old name unread.
	 */
	public static final String SECRET_KEY_SHARED_PREF_KEY_STR = "secretKey";
	public static final String DEVICE_ID_SHARED_PREF_KEY_STR = "deviceId";
	public static final String TOKEN_SHARED_PREF_KEY_STR = "token";
	public static final String USER_ID_SHARED_PREF_KEY_STR = "userId";
	public static final String NOTIFICATION_FLAG_SHARED_PREF_KEY_STR = "notificationFlag";
	public static final String HOSPITAL_ID_SHARED_PREF_KEY_STR = "hospitalId";

	/**
	 * Private, so instances come only from getInstance or clearSingleton. The field initializers
	 * below run during construction and read preferences, so AnalyticsApplication.getContext()
	 * must already return a context.
	 */
	private UserSingleton()
	{
	}

	public void clearSingleton()
	{
		// The replacement object re-reads every persisted field from preferences, so the stored
		// token and ids survive. Only the hospital, doctor, staff, hospital list and any
		// unpersisted secret key go back to their initial state.
		instance = new UserSingleton();
	}

	public static UserSingleton getInstance()
	{
		// The first call builds the object, which loads the persisted values from the preferences
		// file.
		if (instance == null)
		{
			instance = new UserSingleton();
		}
		return instance;
	}

	// this value can change without being persisted till a hospital gets selected
	private String secretKey = getStringValueFromSharedPreferences(SECRET_KEY_SHARED_PREF_KEY_STR);

	/**
	 * Missing keys fall back to defaults: an empty string for text fields, false for the flag and
	 * 0 for the hospital id.
	 */
	private String deviceId = getStringValueFromSharedPreferences(DEVICE_ID_SHARED_PREF_KEY_STR);

	private String token = getStringValueFromSharedPreferences(TOKEN_SHARED_PREF_KEY_STR);

	private boolean notificationFlag = getBooleanValueFromSharedPreferences(NOTIFICATION_FLAG_SHARED_PREF_KEY_STR);

	private String userId = getStringValueFromSharedPreferences(USER_ID_SHARED_PREF_KEY_STR);

	/**
	 * This persisted id is kept apart from objHospital. Request headers in AsyncTaskCommon take
	 * the hospital id from objHospital, not from this field.
	 */
	private int hospitalId = getIntValueFromSharedPreferences(HOSPITAL_ID_SHARED_PREF_KEY_STR);

	/**
	 * Held in memory only. It starts as an empty list and is replaced wholesale by
	 * setHospitalList, which keeps the caller's list object.
	 */
	private List<Hospital> hospitalList = new ArrayList<Hospital>();

	private Doctor objDoctor;

	private Staff objStaff;

	private Hospital objHospital;

	public String getSecretKey()
	{
		return secretKey;
	}

	/**
	 * this method be used before a hospital gets selected; the value is not persisted
	 * @param secretKey
	 */
	public void setSecretKeyBeforeHospitalSelection(String secretKey)
	{
		// Changes memory only. A later clearSingleton or a fresh process brings back whatever
		// secret key setSecretKey last persisted.
		this.secretKey = secretKey;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
		// apply saves asynchronously. The field is assigned before the write, so readers see the
		// new value immediately.
		writeStringValueToSharedPreferences(SECRET_KEY_SHARED_PREF_KEY_STR, this.secretKey);
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
		writeStringValueToSharedPreferences(DEVICE_ID_SHARED_PREF_KEY_STR, this.deviceId);
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
		writeStringValueToSharedPreferences(TOKEN_SHARED_PREF_KEY_STR, this.token);
	}

	public boolean isNotificationFlag()
	{
		return notificationFlag;
	}

	public void setNotificationFlag(boolean notificationFlag)
	{
		this.notificationFlag = notificationFlag;
		writeBooleanValueToSharedPreferences(NOTIFICATION_FLAG_SHARED_PREF_KEY_STR, this.notificationFlag);
	}

	public Doctor getObjDoctor()
	{
		return objDoctor;
	}

	public void setObjDoctor(Doctor objDoctor)
	{
		this.objDoctor = objDoctor;
	}

	public Staff getObjStaff()
	{
		return objStaff;
	}

	public void setObjStaff(Staff objStaff)
	{
		this.objStaff = objStaff;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
		writeStringValueToSharedPreferences(USER_ID_SHARED_PREF_KEY_STR, this.userId);
	}

	public int getHospitalId()
	{
		return hospitalId;
	}

	public void setHospitalId(int hospitalId)
	{
		this.hospitalId = hospitalId;
		writeIntValueToSharedPreferences(HOSPITAL_ID_SHARED_PREF_KEY_STR, this.hospitalId);
	}

	public Hospital getObjHospital()
	{
		return objHospital;
	}

	public void setObjHospital(Hospital objHospital)
	{
		this.objHospital = objHospital;
	}

	public List<Hospital> getHospitalList()
	{
		return hospitalList;
	}

	public void setHospitalList(List<Hospital> hospitalList)
	{
		this.hospitalList = hospitalList;
	}

	private String getStringValueFromSharedPreferences(String sharedKey)
	{
		SharedPreferences preferences = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE);
		// An absent key yields an empty string. Each helper opens the same private file on every
		// call.
		return preferences.getString(sharedKey, "");
	}

	private void writeStringValueToSharedPreferences(String sharedKey, String value)
	{
		SharedPreferences.Editor editor = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(sharedKey, value);
		editor.apply();
	}

	private boolean getBooleanValueFromSharedPreferences(String sharedKey)
	{
		SharedPreferences preferences = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE);
		return preferences.getBoolean(sharedKey, false);
	}

	private void writeBooleanValueToSharedPreferences(String sharedKey, boolean value)
	{
		SharedPreferences.Editor editor = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE).edit();
		editor.putBoolean(sharedKey, value);
		editor.apply();
	}

	private int getIntValueFromSharedPreferences(String sharedKey)
	{
		SharedPreferences preferences = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE);
		// Returns 0 when no hospital id has been stored yet.
		return preferences.getInt(sharedKey, 0);
	}

	private void writeIntValueToSharedPreferences(String sharedKey, int value)
	{
		SharedPreferences.Editor editor = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE).edit();
		editor.putInt(sharedKey, value);
		editor.apply();
	}

	public void clearLocallyPersistentUserInformation()
	{
		SharedPreferences preferences = AnalyticsApplication.getContext().getSharedPreferences(USER_SHARED_PREF_KEY, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			// Removes every key in the file, not just the six named above.
			editor.clear();
			editor.apply();
		}
		// Dropping the instance makes the next getInstance rebuild from the cleared file, so every
		// persisted field returns to its default.
		instance = null;
	}
}
