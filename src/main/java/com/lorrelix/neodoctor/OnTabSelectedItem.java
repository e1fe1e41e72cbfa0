/*
 * Callback contract with two setters: one takes a PatientIntent list, the other a TimeSlot.
 */
package com.lorrelix.neodoctor;

import com.lorrelix.neodoctor.models.PatientIntent;

import java.util.ArrayList;

public interface OnTabSelectedItem {
    void onSetPatientArrayList(ArrayList<PatientIntent> patientArrayList);
    void onSetTimeSlot(TimeSlot timeSlot);
}
