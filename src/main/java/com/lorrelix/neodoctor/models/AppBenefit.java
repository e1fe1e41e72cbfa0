/*
 * Holds two ints and two strings, each read from a JSON object under the key named by the matching
 * public constant. The same constants are public, so other code can use those key names for the
 * same JSON shape.
 */
package com.lorrelix.neodoctor.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBenefit {
    public static final String ID_APP_BENEFIT = "idAppBenefit";
    public static final String HOSPITAL_ID = "hospitalId";
    public static final String APP = "app";
    public static final String BENEFIT = "benefit";
    private int idAppBenefit;
    private int hospitalId;
    private String app;
    private String benefit;

    /**
     * Leaves both ints at 0 and both strings null until the setters run.
     */
    public AppBenefit() {
    }

    /**
     * A null object leaves every field at its default, and each key that is absent or JSON null is
     * skipped, so missing keys never throw. A key that is present but holds a value getInt or
     * getString cannot convert still throws JSONException.
     */
    public AppBenefit(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            if (!jsonObject.isNull(ID_APP_BENEFIT)) {
                setIdAppBenefit(jsonObject.getInt(ID_APP_BENEFIT));
            }
            if (!jsonObject.isNull(HOSPITAL_ID)) {
                setHospitalId(jsonObject.getInt(HOSPITAL_ID));
            }
            if (!jsonObject.isNull(APP)) {
                setApp(jsonObject.getString(APP));
            }
            if (!jsonObject.isNull(BENEFIT)) {
                setBenefit(jsonObject.getString(BENEFIT));
            }
        }
    }

    public int getIdAppBenefit() {
        return idAppBenefit;
    }

    public void setIdAppBenefit(int idAppBenefit) {
        this.idAppBenefit = idAppBenefit;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }
}
