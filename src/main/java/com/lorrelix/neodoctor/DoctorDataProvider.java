/*
 * Keeps one shared store of doctors parsed from server JSON and runs the doctor-related requests
 * whose replies fill it. Each request creates a NetworkInteraction, tags it with one of the TAG_
 * constants and registers this provider, so the two shared callbacks can tell replies apart by
 * tag. Every parse goes through makeDoctor, which merges a record into hashMapIdToDoctor by id, so
 * list replies and profile reloads update the same Doctor objects. Finished lists are published to
 * at most one observer per kind (parent, assistant, probable assistant), and a profile update is
 * followed by a re-fetch that replaces the current doctor.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.models.Department;
import com.lorrelix.neodoctor.models.Staff;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both NetworkInteraction observer interfaces, so one instance receives single-object
 * replies (profile update and reload), array replies (doctor lists) and the errors of both.
 */
public class DoctorDataProvider implements NetworkInteraction.NetworkInteractionDataObserverJsonObject,
		NetworkInteraction.NetworkInteractionDataObserver {

	/**
	 * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
	 * obtain the provider.
	 */
	private static DoctorDataProvider instance = null;
	/**
	 * Null until the first parent-doctor reply arrives, then replaced as a whole by each later
	 * reply.
	 */
	public ArrayList<Doctor> arrayListParentDoctor;
	/**
	 * Id-to-doctor cache filled only by makeDoctor; a doctor seen in several replies stays one
	 * object whose fields are overwritten by the latest record.
	 */
	public HashMap<Integer, Doctor> hashMapIdToDoctor = new HashMap<Integer, Doctor>();
	private DoctorDataProviderObserver doctorDataProviderObserver;
	private Activity activity;
	/**
	 * Request tags 100 to 104 are distinct so the shared callbacks can route each reply; a new
	 * request kind needs an unused value.
	 */
	private int TAG_PARENT_DOCTOR = 100;
	private int TAG_ASS_DOCTOR = 101;
	public ArrayList<Doctor> arrayListProbableAssistant;
	private int TAG_PROB_ASS_DOCTOR = 102;
	private AssistantDoctorDataObserver assistantDoctorDataObserver;
	private ProbableAssistantDoctorDataObserver probableAssistantDoctorDataObserver;
	private int TAG_UPDATE_DOCTOR = 103;
	private int TAG_UPDATE_DOCTOR_FETCH_DETAILS = 104;
	private String oldPassword;
	private String newPassword;
	private String confPassword;
	private String email;
	private String password;
	/**
	 * Starts as an empty Doctor, so getObjCurrentDoctor returns null only if a caller sets null;
	 * it is replaced by setObjCurrentDoctor and by a successful reload after a profile update.
	 */
	private Doctor objCurrentDoctor = new Doctor();
	/**
	 * Staff names are kept on this provider, not on the Staff instance, and are written only by
	 * the staff branch of makeDoctor.
	 */
	private String staffFirstName;
	private String staffLastName;

	/**
	 * Creates the provider on the first call and returns that same object afterwards; makeDoctor
	 * also calls it to reach the staff name setters, which therefore land on this instance.
	 */
	public static DoctorDataProvider getInstance() {

		if (null == instance) {
			instance = new DoctorDataProvider();
		}

		return instance;
	}

	/**
	 * Returns the live cache field itself, so a caller that edits the map changes what later
	 * parses find.
	 */
	public HashMap<Integer, Doctor> getHashMapIdToDoctor() {
		return hashMapIdToDoctor;
	}

	private DoctorDataProvider() {

	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getConfPassword() {
		return confPassword;
	}

	public void setConfPassword(String confPassword) {
		this.confPassword = confPassword;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStaffFirstName() {
		return staffFirstName;
	}

	public void setStaffFirstName(String staffFirstName) {
		this.staffFirstName = staffFirstName;
	}

	public String getStaffLastName() {
		return staffLastName;
	}

	public void setStaffLastName(String staffLastName) {
		this.staffLastName = staffLastName;
	}

	public Doctor getObjCurrentDoctor() {
		return objCurrentDoctor;
	}

	public void setObjCurrentDoctor(Doctor objCurrentDoctor) {
		this.objCurrentDoctor = objCurrentDoctor;
	}

	/**
	 * Turns one server record into a Doctor and caches it by id. A record with idDoctor is a
	 * doctor; otherwise a record with idStaff fills the shared Staff object and, if it carries
	 * objDoctorForStaff, that linked doctor is parsed the same way and returned. For a known id
	 * the cached Doctor is updated in place, so keys that are missing or JSON null keep their old
	 * values; for a new id a fresh Doctor is built and stored. Returns null when neither id is
	 * present, when a staff record has no linked doctor, or on any JSONException.
	 */
	public Doctor makeDoctor(JSONObject obj) {
		// isNull is true both for a missing key and for JSON null, so this branch needs a real
		// idDoctor value; a non-numeric one makes getInt throw, which lands in the catch and
		// returns null.
		if (!obj.isNull("idDoctor")) {
			try {
				// A doctor record clears the shared Staff object before parsing; the staff branch
				// below does not do this.
				Staff.setInstance(null);
				// Existing doctor: every field below is written onto the cached object, so lists
				// and the current doctor that already hold it see the change.
				if (null != hashMapIdToDoctor.get(obj.getInt("idDoctor"))) {

					// The department is rebuilt on every parse, so a record with null idDepartment
					// leaves the doctor with an empty Department even if it had one before.
					Department department = new Department();

					hashMapIdToDoctor.get(obj.getInt("idDoctor")).setId(obj.getInt("idDoctor"));

					if (!obj.isNull("idDepartment")) {
						// When idDepartment is set, objDepartment must be an object or
						// getJSONObject throws and the whole parse returns null; its departmentId,
						// if present, overrides idDepartment, e.g. idDepartment 3 with
						// departmentId 5 gives 5.
						department.setDepartmentId(obj.getInt("idDepartment"));
						JSONObject jsonDepartment = obj.getJSONObject("objDepartment");
						if (!jsonDepartment.isNull("departmentId")) {
							department.setDepartmentId(jsonDepartment.getInt("departmentId"));
						}
						if (!jsonDepartment.isNull("departmentName")) {
							department.setDepartmentName(jsonDepartment.getString("departmentName"));

						}
					}
					hashMapIdToDoctor.get(obj.getInt("idDoctor")).setDepartment(department);

					if (!obj.isNull("idParent")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setParentId(obj.getInt("idParent"));
					}
					if (!obj.isNull("status")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setStatus(obj.getString("status"));
					}
					if (!obj.isNull("firstName")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setFirstName(obj.getString("firstName"));
					}
					if (!obj.isNull("lastName")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setLastName(obj.getString("lastName"));
					}
					if (!obj.isNull("isActive")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setActive(obj.getBoolean("isActive"));
					}
					if (!obj.isNull("gender")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setGender(obj.getString("gender"));
					}
					if (!obj.isNull("idDoctor")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setId(obj.getInt("idDoctor"));
					}
					if (!obj.isNull("image")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setImageURL(obj.getString("image"));
					}
					if (!obj.isNull("mobileNumber")) {
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setMobileNumber(obj.getString("mobileNumber"));
					}
					// The salutation is replaced only when objSalutation is present; its two texts
					// are stored under the keys "male" and "female".
					if (!obj.isNull("objSalutation")) {
						Salutation salutation = new Salutation();
						JSONObject jsonSalutation = obj.getJSONObject("objSalutation");

						if (!jsonSalutation.isNull("idSalutation")) {
							salutation.setId(jsonSalutation.getInt("idSalutation"));
						}
						if (!jsonSalutation.isNull("idDoctor")) {
							salutation.setIdDoctor(jsonSalutation.getInt("idDoctor"));
						}
						if (!jsonSalutation.isNull("maleSalutation")) {
							salutation.genderToValueHashMap.put("male", jsonSalutation.getString("maleSalutation"));
						}
						if (!jsonSalutation.isNull("femaleSalutation")) {
							salutation.genderToValueHashMap.put("female", jsonSalutation.getString("femaleSalutation"));
						}
						hashMapIdToDoctor.get(obj.getInt("idDoctor")).setSalutation(salutation);
					}

					// The id was just set from idDoctor, so this stores the same object back under
					// the same key.
					hashMapIdToDoctor.put(hashMapIdToDoctor.get(obj.getInt("idDoctor")).getId(),
							hashMapIdToDoctor.get(obj.getInt("idDoctor")));

					return hashMapIdToDoctor.get(obj.getInt("idDoctor"));
				} else {
					// New doctor: the same field mapping as above, applied to a fresh Doctor that
					// is then added to the cache.
					Doctor doctor = new Doctor();

					Department department = new Department();

					doctor.setId(obj.getInt("idDoctor"));

					if (!obj.isNull("idDepartment")) {
						department.setDepartmentId(obj.getInt("idDepartment"));
						JSONObject jsonDepartment = obj.getJSONObject("objDepartment");
						if (!jsonDepartment.isNull("departmentId")) {
							department.setDepartmentId(jsonDepartment.getInt("departmentId"));
						}
						if (!jsonDepartment.isNull("departmentName")) {
							department.setDepartmentName(jsonDepartment.getString("departmentName"));

						}
					}
					// An empty Department is attached even when idDepartment is null, so every
					// doctor this method returns has a non-null department.
					doctor.setDepartment(department);

					if (!obj.isNull("idParent")) {
						doctor.setParentId(obj.getInt("idParent"));
					}
					if (!obj.isNull("status")) {
						doctor.setStatus(obj.getString("status"));
					}
					if (!obj.isNull("firstName")) {
						doctor.setFirstName(obj.getString("firstName"));
					}
					if (!obj.isNull("lastName")) {
						doctor.setLastName(obj.getString("lastName"));
					}
					if (!obj.isNull("isActive")) {
						doctor.setActive(obj.getBoolean("isActive"));
					}
					if (!obj.isNull("gender")) {
						doctor.setGender(obj.getString("gender"));
					}
					if (!obj.isNull("idDoctor")) {
						doctor.setId(obj.getInt("idDoctor"));
					}
					if (!obj.isNull("image")) {
						doctor.setImageURL(obj.getString("image"));
					}
					if (!obj.isNull("mobileNumber")) {
						doctor.setMobileNumber(obj.getString("mobileNumber"));
					}
					if (!obj.isNull("objSalutation")) {
						Salutation salutation = new Salutation();
						JSONObject jsonSalutation = obj.getJSONObject("objSalutation");

						if (!jsonSalutation.isNull("idSalutation")) {
							salutation.setId(jsonSalutation.getInt("idSalutation"));
						}
						if (!jsonSalutation.isNull("idDoctor")) {
							salutation.setIdDoctor(jsonSalutation.getInt("idDoctor"));
						}
						if (!jsonSalutation.isNull("maleSalutation")) {
							salutation.genderToValueHashMap.put("male", jsonSalutation.getString("maleSalutation"));
						}
						if (!jsonSalutation.isNull("femaleSalutation")) {
							salutation.genderToValueHashMap.put("female", jsonSalutation.getString("femaleSalutation"));
						}
						doctor.setSalutation(salutation);
					}

					// The lookup after the put returns the object just stored.
					hashMapIdToDoctor.put(doctor.getId(), doctor);

					return hashMapIdToDoctor.get(doctor.getId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (!obj.isNull("idStaff")) {
			try {
				if (!obj.isNull("idStaff")) {
					// Id, mobile number, gender and image go onto the shared Staff object, while
					// first and last names go onto this provider.
					Staff.getInstance().setId(obj.getInt("idStaff"));
				}
				if (!obj.isNull("mobileNumber")) {
					Staff.getInstance().setMobileNumber(obj.getString("mobileNumber"));
				}
				if (!obj.isNull("firstName")) {
					getInstance().setStaffFirstName(obj.getString("firstName"));
				}
				if (!obj.isNull("lastName")) {
					getInstance().setStaffLastName(obj.getString("lastName"));
				}
				if (!obj.isNull("gender")) {
					Staff.getInstance().setGender(obj.getString("gender"));
				}
				if (!obj.isNull("image")) {
					Staff.getInstance().setImageURL(obj.getString("image"));
				}
				// Without objDoctorForStaff the staff fields are still stored, but the method
				// falls through and returns null.
				if (!obj.isNull("objDoctorForStaff")) {
					// The nested object must carry a numeric idDoctor; otherwise getInt throws and
					// null is returned after the staff fields have already been written.
					JSONObject objDoctor = obj.getJSONObject("objDoctorForStaff");
					if (null != objDoctor) {
						// Same merge-or-create logic as the doctor branch, applied to the nested
						// doctor object and keyed by its idDoctor.
						if (null != hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))) {
							Department department = new Department();

							hashMapIdToDoctor.get(objDoctor.getInt("idDoctor")).setId(objDoctor.getInt("idDoctor"));

							if (!objDoctor.isNull("idDepartment")) {
								department.setDepartmentId(objDoctor.getInt("idDepartment"));
								JSONObject jsonDepartment = objDoctor.getJSONObject("objDepartment");
								if (!jsonDepartment.isNull("departmentId")) {
									department.setDepartmentId(jsonDepartment.getInt("departmentId"));
								}
								if (!jsonDepartment.isNull("departmentName")) {
									department.setDepartmentName(jsonDepartment.getString("departmentName"));

								}
							}
							hashMapIdToDoctor.get(objDoctor.getInt("idDoctor")).setDepartment(department);

							if (!objDoctor.isNull("idParent")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setParentId(objDoctor.getInt("idParent"));
							}
							if (!objDoctor.isNull("status")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setStatus(objDoctor.getString("status"));
							}
							if (!objDoctor.isNull("firstName")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setFirstName(objDoctor.getString("firstName"));
							}
							if (!objDoctor.isNull("lastName")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setLastName(objDoctor.getString("lastName"));
							}
							if (!objDoctor.isNull("isActive")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setActive(objDoctor.getBoolean("isActive"));
							}
							if (!objDoctor.isNull("gender")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setGender(objDoctor.getString("gender"));
							}
							if (!objDoctor.isNull("idDoctor")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setId(objDoctor.getInt("idDoctor"));
							}
							if (!objDoctor.isNull("image")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setImageURL(objDoctor.getString("image"));
							}
							if (!objDoctor.isNull("mobileNumber")) {
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"))
										.setMobileNumber(objDoctor.getString("mobileNumber"));
							}
							if (!objDoctor.isNull("objSalutation")) {
								Salutation salutation = new Salutation();
								JSONObject jsonSalutation = objDoctor.getJSONObject("objSalutation");

								if (!jsonSalutation.isNull("idSalutation")) {
									salutation.setId(jsonSalutation.getInt("idSalutation"));
								}
								if (!jsonSalutation.isNull("idDoctor")) {
									salutation.setIdDoctor(jsonSalutation.getInt("idDoctor"));
								}
								if (!jsonSalutation.isNull("maleSalutation")) {
									salutation.genderToValueHashMap.put("male", jsonSalutation.getString("maleSalutation"));
								}
								if (!jsonSalutation.isNull("femaleSalutation")) {
									salutation.genderToValueHashMap.put("female", jsonSalutation.getString("femaleSalutation"));
								}
								hashMapIdToDoctor.get(objDoctor.getInt("idDoctor")).setSalutation(salutation);
							}

							hashMapIdToDoctor.put(hashMapIdToDoctor.get(objDoctor.getInt("idDoctor")).getId(),
									hashMapIdToDoctor.get(objDoctor.getInt("idDoctor")));

							return hashMapIdToDoctor.get(objDoctor.getInt("idDoctor"));
						} else {
							Doctor doctor = new Doctor();

							Department department = new Department();

							doctor.setId(objDoctor.getInt("idDoctor"));

							if (!objDoctor.isNull("idDepartment")) {
								department.setDepartmentId(objDoctor.getInt("idDepartment"));
								JSONObject jsonDepartment = objDoctor.getJSONObject("objDepartment");
								if (!jsonDepartment.isNull("departmentId")) {
									department.setDepartmentId(jsonDepartment.getInt("departmentId"));
								}
								if (!jsonDepartment.isNull("departmentName")) {
									department.setDepartmentName(jsonDepartment.getString("departmentName"));

								}
							}
							doctor.setDepartment(department);

							if (!objDoctor.isNull("idParent")) {
								doctor.setParentId(objDoctor.getInt("idParent"));
							}
							if (!objDoctor.isNull("status")) {
								doctor.setStatus(objDoctor.getString("status"));
							}
							if (!objDoctor.isNull("firstName")) {
								doctor.setFirstName(objDoctor.getString("firstName"));
							}
							if (!objDoctor.isNull("lastName")) {
								doctor.setLastName(objDoctor.getString("lastName"));
							}
							if (!objDoctor.isNull("isActive")) {
								doctor.setActive(objDoctor.getBoolean("isActive"));
							}
							if (!objDoctor.isNull("gender")) {
								doctor.setGender(objDoctor.getString("gender"));
							}
							if (!objDoctor.isNull("idDoctor")) {
								doctor.setId(objDoctor.getInt("idDoctor"));
							}
							if (!objDoctor.isNull("image")) {
								doctor.setImageURL(objDoctor.getString("image"));
							}
							if (!objDoctor.isNull("mobileNumber")) {
								doctor.setMobileNumber(objDoctor.getString("mobileNumber"));
							}
							if (!objDoctor.isNull("objSalutation")) {
								Salutation salutation = new Salutation();
								JSONObject jsonSalutation = objDoctor.getJSONObject("objSalutation");

								if (!jsonSalutation.isNull("idSalutation")) {
									salutation.setId(jsonSalutation.getInt("idSalutation"));
								}
								if (!jsonSalutation.isNull("idDoctor")) {
									salutation.setIdDoctor(jsonSalutation.getInt("idDoctor"));
								}
								if (!jsonSalutation.isNull("maleSalutation")) {
									salutation.genderToValueHashMap.put("male", jsonSalutation.getString("maleSalutation"));
								}
								if (!jsonSalutation.isNull("femaleSalutation")) {
									salutation.genderToValueHashMap.put("female", jsonSalutation.getString("femaleSalutation"));
								}
								doctor.setSalutation(salutation);
							}

							hashMapIdToDoctor.put(doctor.getId(), doctor);

							return hashMapIdToDoctor.get(doctor.getId());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when neither id is present, after a caught JSONException, or when a staff record
		// has no linked doctor.
		return null;
	}

	/**
	 * Builds the update body from objUpdatedDoctor and sends it to "/doctor/" with the doctor's id
	 * under TAG_UPDATE_DOCTOR. Null department, status, names, image or gender are sent as empty
	 * strings rather than left out, so the server receives each of those keys; the reply is
	 * handled in networkInteractionDataChangedJsonObject.
	 */
	public void updateDoctorProfile(Activity activity, Doctor objUpdatedDoctor) {
		JSONObject jsonObject = new JSONObject();

		try {
			if (objUpdatedDoctor.getDepartment() != null) {
				jsonObject.put("idDepartment", objUpdatedDoctor.getDepartment().getDepartmentId());
			} else {
				jsonObject.put("idDepartment", "");
			}

			if (objUpdatedDoctor.getStatus() != null) {
				jsonObject.put("status", objUpdatedDoctor.getStatus());
			} else {
				jsonObject.put("status", "");
			}

			// idParent is the one key omitted instead of blanked: a negative parent id such as -1
			// sends no idParent at all, while 0 or above is sent.
			if (objUpdatedDoctor.getParentId() >= 0) {
				jsonObject.put("idParent", objUpdatedDoctor.getParentId());
			}

			if (objUpdatedDoctor.getFirstName() != null) {
				jsonObject.put("firstName", objUpdatedDoctor.getFirstName());
			} else {
				jsonObject.put("firstName", "");
			}

			if (objUpdatedDoctor.getLastName() != null) {
				jsonObject.put("lastName", objUpdatedDoctor.getLastName());
			} else {
				jsonObject.put("lastName", "");
			}

			// The bitmap is PNG-compressed, and Android ignores the quality value 70 for lossless
			// PNG, then Base64-encoded with NO_WRAP so the string carries no line breaks inside
			// the JSON.
			if (objUpdatedDoctor.getBitmap() != null) {
				Bitmap doctorImage = objUpdatedDoctor.getBitmap();
				ByteArrayOutputStream baoDoctorImage = new ByteArrayOutputStream();
				doctorImage.compress(Bitmap.CompressFormat.PNG, 70, baoDoctorImage);
				byte[] bytesDoctorImage = baoDoctorImage.toByteArray();
				jsonObject.put("image", Base64.encodeToString(bytesDoctorImage, Base64.NO_WRAP));
			} else {
				// No bitmap on the doctor means the image key is sent as an empty string.
				jsonObject.put("image", "");
			}

			if (objUpdatedDoctor.getGender() != null) {
				jsonObject.put("gender", objUpdatedDoctor.getGender());
			} else {
				jsonObject.put("gender", "");
			}

		} catch (JSONException e) {
			// A JSONException stops filling the body, but the request below is still sent with
			// whatever keys were put so far.
			e.printStackTrace();
		}

		// Registering this provider and setting the tag before updateData lets the reply reach the
		// object callback and be recognised as an update reply.
		NetworkInteraction network = new NetworkInteraction();
		network.addObserverJsonObject(this);
		network.tag = TAG_UPDATE_DOCTOR;

		network.updateData(activity, "/doctor/", objUpdatedDoctor.getId(), jsonObject, null);
	}

	/**
	 * Handles single-object replies by tag: an update reply triggers a reload of the current
	 * doctor, and a reload reply is parsed through makeDoctor.
	 */
	@Override
	public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction,
														Activity activity) {

		// The update reply is printed and its "Message" read; a reply without that key is logged
		// by the catch and the reload still runs.
		if (networkInteraction.tag == TAG_UPDATE_DOCTOR) {
			try {
				System.out.print(jsonObject);
				String message = jsonObject.getString("Message");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The reload uses the id of getObjCurrentDoctor, not the id of the doctor passed to
			// updateDoctorProfile.
			updateDoctorFetchDetails(activity, DoctorDataProvider.getInstance().getObjCurrentDoctor());
		}

		if (networkInteraction.tag == TAG_UPDATE_DOCTOR_FETCH_DETAILS) {
			// makeDoctor can return null; the current doctor is then kept.
			Doctor doctorLoggedIn = makeDoctor(jsonObject);

			if (doctorLoggedIn != null) {
				setObjCurrentDoctor(doctorLoggedIn);
			}
		}

	}

	/**
	 * Requests "/doctor/" followed by the given doctor's id and expects one JSON object back.
	 */
	private void updateDoctorFetchDetails(Activity activity, Doctor objCurrentDoctor) {
		NetworkInteraction network = new NetworkInteraction();
		network.addObserverJsonObject(this);
		network.tag = TAG_UPDATE_DOCTOR_FETCH_DETAILS;

		// The reply comes back under TAG_UPDATE_DOCTOR_FETCH_DETAILS and, when it parses, becomes
		// the new current doctor.
		network.getDataJsonObject(activity, "/doctor/" + objCurrentDoctor.getId());
	}

	/**
	 * Loads all parent doctors as a JSON array; a reply replaces arrayListParentDoctor and
	 * notifies the DoctorDataProviderObserver, and a failure goes to its error method.
	 */
	public void fetchParentDoctors(Activity activity) {
		NetworkInteraction network = new NetworkInteraction();
		network.tag = TAG_PARENT_DOCTOR;
		network.addObserverJsonArray(this);
		network.getDataJsonArray(activity, "/doctor/parentdoctors");

	}

	/**
	 * Loads the assistants of the given doctor by its id; the reply is attached to the provider's
	 * current doctor at the time it arrives, not to the argument.
	 */
	public void fetchAssistantDoctorsList(Activity activity, Doctor objCurrentDoctor) {

		NetworkInteraction network = new NetworkInteraction();
		network.tag = TAG_ASS_DOCTOR;
		network.addObserverJsonArray(this);
		network.getDataJsonArray(activity, "/doctortoassistant/assistantdoctors/" + objCurrentDoctor.getId());

	}

	/**
	 * Loads candidate assistants; a reply replaces arrayListProbableAssistant and notifies the
	 * probable-assistant observer, and a failure goes to its error method.
	 */
	public void fetchProbableAssistantDoctors(Activity activity) {
		NetworkInteraction network = new NetworkInteraction();
		network.tag = TAG_PROB_ASS_DOCTOR;
		network.addObserverJsonArray(this);
		network.getDataJsonArray(activity, "/doctortoassistant/probableassistants");
	}

	/**
	 * Routes array replies by tag. Each branch parses entries in array order through makeDoctor
	 * into a new list and then swaps it in whole, so readers see either the old list or the
	 * complete new one. An entry that cannot be read as a JSON object is skipped, while a null
	 * returned by makeDoctor is still appended.
	 */
	@Override
	public void networkInteractionDataChangedJsonArray(JSONArray jsonArray,
													   NetworkInteraction networkInteraction, Activity activity) {
		if (networkInteraction.tag == TAG_PARENT_DOCTOR) {
			ArrayList<Doctor> tempArrayListParentDoctor = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					Doctor doctor = makeDoctor(jsonArray.getJSONObject(i));
					tempArrayListParentDoctor.add(doctor);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The swap comes before notifyObserver so the observer reads the new list when called.
			arrayListParentDoctor = tempArrayListParentDoctor;

			notifyObserver();

		}
		if (networkInteraction.tag == TAG_ASS_DOCTOR) {

			ArrayList<Doctor> tempArrayListAssDocotr = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					Doctor doc = makeDoctor(jsonArray.getJSONObject(i));
					tempArrayListAssDocotr.add(doc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Stored on objCurrentDoctor as it is when the reply arrives, so if the current doctor
			// changed since the request, the new one receives this list.
			objCurrentDoctor.arrayListAssDoctors = tempArrayListAssDocotr;

			notifyAssistantDoctorObserver();
		}

		if (networkInteraction.tag == TAG_PROB_ASS_DOCTOR) {
			ArrayList<Doctor> tempArrayListProbAssDoctor = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					Doctor doctor = makeDoctor(jsonArray.getJSONObject(i));
					tempArrayListProbAssDoctor.add(doctor);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Replaces the previous candidate list as a whole before the observer is told.
			arrayListProbableAssistant = tempArrayListProbAssDoctor;

			notifyProbableAssistantDoctorObserver();
		}

	}

	/**
	 * Routes array-request failures by tag to the matching observer's error method; only
	 * parent-doctor and probable-assistant failures are forwarded, so a failed assistant list
	 * reaches no observer.
	 */
	@Override
	public void networkIneractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction,
														   VolleyError error) {

		if (networkInteraction.tag == TAG_PARENT_DOCTOR) {
			errorObserverParentDoctor(activity, error);
		} else if (networkInteraction.tag == TAG_PROB_ASS_DOCTOR) {
			errorObserverProbableAssistant(activity, error);
		}

	}

	/**
	 * Failures of the profile update and of the reload arrive here and are not acted on.
	 */
	@Override
	public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction,
												  VolleyError error) {

	}

	/**
	 * Each observer kind has a single slot, so adding replaces any earlier observer without
	 * notice.
	 */
	public void addObserver(DoctorDataProviderObserver observer) {
		doctorDataProviderObserver = observer;
	}

	/**
	 * Clears the slot only when the same instance is passed, so a screen removing itself cannot
	 * drop an observer registered later by another screen.
	 */
	public void removeObserver(DoctorDataProviderObserver observer) {
		if (doctorDataProviderObserver == observer) {
			doctorDataProviderObserver = null;
		}
	}

	/**
	 * Does nothing when no observer is registered; the new list has still been stored.
	 */
	public void notifyObserver() {
		if (doctorDataProviderObserver != null) {
			doctorDataProviderObserver.parentDoctorDataChanged();
		}
	}

	/**
	 * Passes the Volley error on together with the activity the failed request was made from.
	 */
	public void errorObserverParentDoctor(Activity activity, VolleyError error) {
		if (doctorDataProviderObserver != null) {
			doctorDataProviderObserver.errorDataChangedParentDoctor(error, activity);
		}
	}

	/**
	 * Same single-slot rule as addObserver.
	 */
	public void addObserverAssistantDoctor(AssistantDoctorDataObserver observer) {
		assistantDoctorDataObserver = observer;
	}

	/**
	 * Clears only when the registered observer is the one passed.
	 */
	public void removeObserverAssistantDoctor(AssistantDoctorDataObserver observer) {
		if (assistantDoctorDataObserver == observer) {
			assistantDoctorDataObserver = null;
		}
	}

	/**
	 * Called after the new list has been set on the current doctor.
	 */
	public void notifyAssistantDoctorObserver() {
		if (assistantDoctorDataObserver != null) {
			assistantDoctorDataObserver.assistantDoctorDataChanged();
		}
	}

	/**
	 * Same single-slot rule as addObserver.
	 */
	public void addObserverProbableAssistantDoctor(ProbableAssistantDoctorDataObserver observer) {
		probableAssistantDoctorDataObserver = observer;
	}

	/**
	 * Clears only when the registered observer is the one passed.
	 */
	public void removeObserverProbableAssistantDoctor(ProbableAssistantDoctorDataObserver observer) {
		if (probableAssistantDoctorDataObserver == observer) {
			probableAssistantDoctorDataObserver = null;
		}
	}

	/**
	 * Called after arrayListProbableAssistant has been replaced.
	 */
	public void notifyProbableAssistantDoctorObserver() {
		if (probableAssistantDoctorDataObserver != null) {
			probableAssistantDoctorDataObserver.probableAssistantDoctorDataChanged();
		}
	}

	/**
	 * Passes the Volley error of a failed candidate request on with its activity; does nothing if
	 * no observer is registered.
	 */
	public void errorObserverProbableAssistant(Activity activity, VolleyError error) {
		if (probableAssistantDoctorDataObserver != null) {
			probableAssistantDoctorDataObserver.errorDataChangedProbableAssistantDoctor(error, activity);
		}

	}

	/**
	 * Representation of the observer
	 *
	 */
	public interface DoctorDataProviderObserver {
		/**
		 * Called after arrayListParentDoctor has been replaced by a new reply.
		 */
		void parentDoctorDataChanged();

		/**
		 * Receives the Volley error of a failed parent-doctor request and the activity it was made
		 * from.
		 */
		void errorDataChangedParentDoctor(VolleyError error, Activity activity);
	}

	/**
	 * Told only of successful assistant-list replies; it has no error callback.
	 */
	public interface AssistantDoctorDataObserver {
		void assistantDoctorDataChanged();
	}

	/**
	 * Notified after arrayListProbableAssistant is replaced, or given the error of a failed
	 * candidate request.
	 */
	public interface ProbableAssistantDoctorDataObserver {
		void probableAssistantDoctorDataChanged();

		void errorDataChangedProbableAssistantDoctor(VolleyError error, Activity activity);
	}

}
