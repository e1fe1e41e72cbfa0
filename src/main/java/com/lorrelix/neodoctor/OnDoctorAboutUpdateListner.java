/*
 * Callback contract receiving a doctor id together with an about string.
 */
package com.lorrelix.neodoctor;

public interface OnDoctorAboutUpdateListner {
    void setData(int doctorId, String about);
}
