package com.lorrelix.neodoctor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrelix.vasundharadoctor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vasundharaHospital";
  public static final int VERSION_CODE = 473;
  public static final String VERSION_NAME = "3.2.0";
  public static final String PATIENT_APP_PACKAGE_NAME = "com.lorrelix.vasundharapatient";
  public static final String SECRET_KEY_VALUE = "DOCTOR_SECRET_KEY_PLACEHOLDER";
  public static final String STAFF_SECRET_KEY_VALUE = "STAFF_SECRET_KEY_PLACEHOLDER";
  public static final String URL = "http://neo-server.example:8080/Neo/services";
}
