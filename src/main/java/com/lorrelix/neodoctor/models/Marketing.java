package com.lorrelix.neodoctor.models;

/**
 * Plain holder for three patient counts. Nothing ties patientWithApp plus patientWithOutApp to
 * totalPatient, because each setter stores its value unchecked.
 */
public class Marketing
{

	private int totalPatient;
	private int patientWithApp;
	private int patientWithOutApp;
	
	
	/**
	 * @return the totalPatient
	 */
	public int getTotalPatient() {
		return totalPatient;
	}
	/**
	 * @param totalPatient the totalPatient to set
	 */
	public void setTotalPatient(int totalPatient) {
		this.totalPatient = totalPatient;
	}
	/**
	 * @return the patientWithApp
	 */
	public int getPatientWithApp() {
		return patientWithApp;
	}
	/**
	 * @param patientWithApp the patientWithApp to set
	 */
	public void setPatientWithApp(int patientWithApp) {
		this.patientWithApp = patientWithApp;
	}
	/**
	 * @return the patientWithOutApp
	 */
	public int getPatientWithOutApp() {
		return patientWithOutApp;
	}
	/**
	 * @param patientWithOutApp the patientWithOutApp to set
	 */
	public void setPatientWithOutApp(int patientWithOutApp) {
		this.patientWithOutApp = patientWithOutApp;
	}

}
