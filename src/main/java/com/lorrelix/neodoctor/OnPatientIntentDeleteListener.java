/*
 * Callback contract whose onDelete receives a single PatientIntent.
 */
package com.lorrelix.neodoctor;

import com.lorrelix.neodoctor.models.PatientIntent;

public interface OnPatientIntentDeleteListener {
    void onDelete(PatientIntent patientIntent);
}
