/*
 * Holds server base URLs, endpoint paths, request field names and a shared-preference lookup for
 * network code. Versioned paths are built during class initialization from the static version
 * field. Changing version afterwards therefore leaves them unchanged. Some paths pin
 * versionType.v1, and those from "/login" onward carry no version segment. Paths ending in "/" or
 * "=" expect an id appended by the caller.
 */
package com.lorrelix.neodoctor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrelix.neodoctor.services.AnalyticsApplication;

public class NetworkConstants {

    /**
     * Non-final and initially equal to PROD_BASE_URL, so the active server can be switched at
     * runtime by assigning DEV_BASE_URL or LOCAL_BASE_URL.
     */
    public static String BASE_URL = "https://prod.example:8080/Neo/services";
    public static String PROD_BASE_URL = "https://prod.example:8080/Neo/services";
    public static String DEV_BASE_URL = "https://dev.example:8080/Neo/services";
    /**
     * Plain HTTP, unlike the other base URLs.
     */
    public static final String LOCAL_BASE_URL = "http://192.168.1.119:8080/Neo/services";
    /**
     * Name of the boolean entry; getValueFromSharedPreferences reads it from the file named by
     * SHARED_PREF_KEY.
     */
    public static final String IS_ON_DEV_PROD_SHARED_PREF_KEY_STR = "IS_ON_PROD_SERVER";
    public static final String SHARED_PREF_KEY = "DEV_OR_PROD_KEY";

    /**
     * Created lazily by the first getInstance call and shared afterwards; the class has only
     * static members besides this.
     */
    private static NetworkConstants instance;
    public static NetworkConstants getInstance() {
        if (instance == null) {
            instance = new NetworkConstants();
        }
        return instance;
    }

    /**
     * Lowercase constants whose toString returns "v0" or "v1", used directly as path segments.
     */
    public enum versionType {
        v0, v1
    }
    /**
     * Declared before the paths below, so static initialization has already set it when they are
     * concatenated; GENERATE_OTP becomes "/v0/generate_otp".
     */
    public static String version = versionType.v0.toString();
    /**
     * Uses versionType.v1 instead of version, giving "/v1/anonymoususer" whatever version holds.
     */
    public static final String ANONYMOUS_USER = "/"+versionType.v1+"/anonymoususer";
    public static final String GET_HOSPITAL_LIST = "/"+version+"/hospitals_with_details";
    public static final String GENERATE_OTP = "/"+version+"/generate_otp";
    public static final String GENERATE_OTP_TO_VERIFY_MOBILE_NO = "/"+version+"/send_otp_to_verify_mobile_number";
    /**
     * Pinned to v1 like ANONYMOUS_USER, while GENERATE_OTP uses version.
     */
    public static final String SUBMIT_OTP = "/"+versionType.v1+"/submit_otp";
    public static final String SUBMIT_OTP_TO_VERIFY_MOBILE_NO = "/"+version+"/submit_otp_to_verify_mobile_number";
    public static final String DOCTOR_SIGN_UP_FOR_NEW_HOSPITAL = "/"+version+"/doctor_signup_for_new_hospital";
    public static final String LOGOUT_USER = "/"+version+"/logout";
    public static final String PROFILE_UPLOAD = "/"+version+"/profile_pic_upload";
    /**
     * Trailing slash: the caller appends an id, e.g. "/v0/cover_pic_upload/" + 5.
     */
    public static final String DOCTOR_COVER_PIC_UPLOAD = "/"+version+"/cover_pic_upload/";
    public static final String DOCTOR_LIST = "/"+version+"/doctor";
    public static final String DOCTOR_LIST_FOR_STAFF = "/"+version+"/doctors_for_staff_id/";
    /**
     * Same string as GET_DOCTOR_BY_ID; the constants differ only in name.
     */
    public static final String UPDATE_DOCTOR = "/"+version+"/doctor/";
    public static final String ADD_DOCTOR = "/"+version+"/doctor";
    public static final String GET_DOCTOR_BY_ID= "/"+version+"/doctor/";
    public static final String GET_STAFF_BY_ID="/"+version+"/staff/";
    public static final String GET_ALL_STAFF = "/"+version+"/staff";
    public static final String GET_STAFF_BY_DOCTOR_ID = "/"+version+"/staff_for_doctor_id/";
    public static final String ADD_STAFF_FOR_DOCTOR_ID = "/"+version+"/add_update_staffs_for_doctor";
    public static final String DELETE_STAFF_FOR_DOCTOR_ID = "/"+version+"/staff_to_doctor/";
    public static final String ADD_STAFF = "/"+version+"/staff";
    public static final String UPDATE_STAFF = "/"+version+"/staff/";
    public static final String UPDATE_STAFF_ACTIVE_STATUS = "/"+version+"/mark_active_or_inactive/";
    public static final String UPDATE_STAFF_ADMIN_STATUS = "/"+version+"/mark_as_admin_or_user/";
    public static final String GET_ALL_REASON = "/"+version+"/reason";
    public static final String UPDATE_REASON = "/"+version+"/reason/";
    /**
     * Identical to UPDATE_REASON; the same pattern repeats for department and patient_intent
     * paths.
     */
    public static final String DELETE_REASON = "/"+version+"/reason/";
    public static final String ADD_REASON = "/"+version+"/reason";
    public static final String GET_ALL_PATIENTS_FOR_SELECTED_TIMESLOT = "/"+version+"/patient_intents_for_time_slot_id/";
    public static final String APP_PATIENT_IN_OUT="/"+version+"/app_patient_arrival/";
    public static final String DONE_PATIENT_INTENT ="/"+version+"/mark_as_done_or_undone/";
    public static final String DELETE_PATIENT_INTENT ="/"+version+"/patient_intent/";
    /**
     * NetworkConstants.version is the same field as version, so the result matches the other
     * paths.
     */
    public static final String GET_ALL_REASONS_FOR_DOCTOR = "/"+NetworkConstants.version+"/reasons_for_doctor/";
    public static final String UPDATE_PATIENT_INTENT ="/"+version+"/patient_intent/";
    public static final String GET_ALL_FUTURE_PATIENT_INTENT = "/"+version+"/all_future_app_patient_intents/";
    public static final String GET_ALL_PATIENT_MEETING = "/"+version+"/meeting_history_for_patient_id/";

    public static final String GET_NOTIFICATION = "/"+version+"/notification_history";
    public static final String SEND_NOTIFICATION = "/"+version+"/send_notification";
    public static final String GET_TOTAL_PATIENT_COUNT = "/"+version+"/total_patient_count";
    public static final String GET_NOTIFICATION_EXTRA_INFORMATION ="/"+version+"/extra_info_for_notification/";
    public static final String NOTIFICATION_MARK_AS_SEEN = "/"+version+"/mark_as_seen/";

    public static final String GET_SEARCH_PATIENT = "/"+version+"/patient";

    public static final String FOR_HOSPITAL_ID = "/"+version+"/patient_for_hospital_id/";

    public static final String DEPARTMENT = "/"+version+"/department";
    public static final String ADD_DEPARTMENT = "/"+version+"/department";
    public static final String UPDATE_DEPARTMENT = "/"+version+"/department/";
    public static final String DELETE_DEPARTMENT = "/"+version+"/department/";


    public static final String ADD_UPDATE_ASSISTANT_DOCTOR = "/"+version+"/add_update_assistants_for_doctor";
    public static final String ADD_UPDATE_DOCTOR_REASON = "/"+version+"/add_update_reasons_for_doctor";
    public static final String DOCTOR_ADD_TIME_SLOTS = "/"+version+"/timeslot";
    public static final String DOCTOR_UPDATE_TIME_SLOTS = "/"+version+"/timeslot/";
    /**
     * A server path, not Context.NOTIFICATION_SERVICE, though the names match.
     */
    public static final String NOTIFICATION_SERVICE = "/"+version+"/notification_token";
    public static final String APP_DETAIL = "/"+version+"/appdetail/";
    /**
     * Same path as DOCTOR_ADD_TIME_SLOTS.
     */
    public static final String DOCTOR_CURRENT_WEEK_TIME_SLOTS = "/"+ version+"/timeslot";
    public static final String TODAY_TIME_SLOTS = "/"+ version+"/todays_time_slots";

    /*
    * Statistics
    * */
    public static final String STATISTICS_FOR_DOCTORS = "/"+version+"/statistics_for_doctors";
    public static final String OVERALL_STATISTICS = "/"+version+"/over_all_statistics";
    public static final String DAY_WISE_STATISTICS_FOR_DOCTORS = "/"+version+"/daywise_statistics_for_doctor_id/";

    /*
    * App Benefit api call implementation
    * */
    public static final String APP_BENEFITS = "/"+version+"/appbenefit";

    public static final String GET_NOTIFICATION_SETTING = "/"+version+"/notification_setting";
    /**
     * Same path as GET_NOTIFICATION_SETTING.
     */
    public static final String UPDATE_NOTIFICATION_SETTING = "/"+version+"/notification_setting";



    /*
    * Login logout for doctors
    *
    * */

    public static final String TOKEN= "token";
    /**
     * Request field names, not paths.
     */
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static final String HOSPITAL_ID = "hospitalId";
    public static final String ONE_TIME_PASSWORD = "oneTimePassword";
    /**
     * Taken from BuildConfig, so the value comes from the build configuration; SECRET_KEY is the
     * field name it is sent under.
     */
    public static final String SECRET_KEY_VALUE = BuildConfig.SECRET_KEY_VALUE;
    public static final String SECRET_KEY = "secretKey";
    /**
     * From here on, paths carry no version segment and are appended straight to the base URL.
     */
    public static final String LOGIN_DOCTOR = "/login";
    public static final String LOGOUT_DOCTOR = "/logout";
    public static final String CHANGE_PASSWORD = "/changepassword";
    public static final String START_MEETING = "/meeting/start";
    public static final String END_MEETING = "/meeting/end/";
    /**
     * Also from BuildConfig, separate from SECRET_KEY_VALUE.
     */
    public static final String STAFF_SECRET_KEY_VALUE = BuildConfig.STAFF_SECRET_KEY_VALUE;
    public static final String ADD_PATIENT_TO_TIMESLOT = "/patienttotimeslot";
    public static final String ALL_FUTURE_PATIENT_INTENTS = "/patienttotimeslot/all_future_patient_intents";

    public static final String TOTAL_PATIENT_COUNT = "/marketingrelatedmessage/total_patient_count";
    /**
     * Ends with "?idDoctor=" so the caller appends the doctor id as a query value, e.g.
     * "...total_patient_count?idDoctor=12".
     */
    public static final String TOTAL_PATIENT_COUNT_WITH_DOCTOR_ID = "/marketingrelatedmessage/total_patient_count?idDoctor=";
    public static final String SEND_MESSAGE_TO_ALL_APP_PATIENT = "/marketingrelatedmessage/notification_to_all_app_patients?idDoctor=";
    public static final String SEND_MESSAGE_TO_PATIENT = "/marketingrelatedmessage/notification_to_app_patients_and_text_to_others?idDoctor=";

    /*Doctor-Parent relations for doctors*/
    public static final String PATIENT_WAITING_TIME = "/patienttotimeslot/doctorswatingtimeinfo/";
    public static final String DOCTOR_PROBABLE_ASSISTANTS = "/doctortoassistant/probableassistants";
    public static final String DOCTOR_GET_ASSISTANTS_FOR_ID = "/doctortoassistant/assistantdoctors/";
    public static final String DOCTOR_ADD_ASSISTANTS = "/doctortoassistant";
    public static final String DOCTOR_PARENT_DOCTOR = "/doctor/parentdoctors";
    public static final String DOCTOR_PARENT_ALL_TIME_SLOTS = "/doctortotimeslot/timeslotsofdoctor/";
    public static final String DOCTOR_PROFILE_UPDATE = "/doctor/";
    public final static String UPDATE_PATIENT = "/patient/";
    public final static String UPDATE_DOCTOR_DETAILS = "/doctor/";
    public final static String DOCTOR_PREVIOUS_WEEK_TIME_SLOTS = "/doctortotimeslot/previousweektimeslots/";

    public static final String PATIENT_APP_PACKAGE_NAME = "com.lorrelix.vasundharapatient";

    /**
     * Reads a boolean from the private preferences file named SHARED_PREF_KEY through the
     * application context from AnalyticsApplication. A missing key or a null preferences object
     * both return false.
     */
    public static boolean getValueFromSharedPreferences(String key) {
        boolean res = false;
        SharedPreferences sharedPreferences = AnalyticsApplication.getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            res = sharedPreferences.getBoolean(key,false);
        }
        return res;
    }

    /**
     * Field name under which the device token is sent or stored.
     */
    public static final String DEVICE_TOKEN_KEY = "deviceToken";


}
