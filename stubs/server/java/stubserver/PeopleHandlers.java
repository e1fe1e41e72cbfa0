// Replacement for the app's server, written for this project: doctors, staff, reasons and departments.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.USER;
import static stubserver.StubServer.array;
import static stubserver.StubServer.error;
import static stubserver.StubServer.msg;

class PeopleHandlers {

    private static final String[] DOCTOR_FIELDS = {"firstName", "lastName", "gender", "mobileNumber", "publicContactNumber", "imageUrl",
            "coverImageUrl", "status", "parentDoctorId", "defaultSalutation", "maleSalutation", "femaleSalutation", "queueClearingTimeInSec",
            "admin", "active", "deleted", "userIdFromAuthSystem", "aboutDoctor"};
    private static final String[] STAFF_FIELDS = {"firstName", "lastName", "gender", "mobileNumber", "imageUrl", "active", "admin"};

    private final Store store;

    PeopleHandlers(Store store) {
        this.store = store;
    }

    void routes(StubServer s) {
        s.route("GET", "/v0/doctor", USER, r -> array(doctorsJson(inHospital(store.doctors, r))));
        s.route("GET", "/v0/doctor/([^/]+)", USER, r -> found(doctor(r, r.group(1)), store::doctorJson, "doctor"));
        s.route("POST", "/v0/doctor", USER, this::addDoctor);
        s.route("PUT", "/v0/doctor/([^/]+)", USER, this::updateDoctor);
        s.route("GET", "/v0/doctors_for_staff_id/([^/]+)", USER, r -> array(doctorsJson(doctorsOfStaff(r, r.group(1)))));
        s.route("POST", "/v0/add_update_reasons_for_doctor", USER, this::reasonsForDoctor);
        s.route("POST", "/v0/add_update_assistants_for_doctor", USER, this::assistants);
        s.route("PUT", "/v0/mark_active_or_inactive/([^/]+)", USER, r -> flag(r, "active"));
        s.route("PUT", "/v0/mark_as_admin_or_user/([^/]+)", USER, r -> flag(r, "admin"));
        s.route("GET", "/v0/staff", USER, r -> array(staffJson(inHospital(store.staff, r))));
        s.route("GET", "/v0/staff/([^/]+)", USER, r -> found(staff(r, r.group(1)), store::staffJson, "staff member"));
        s.route("POST", "/v0/staff", USER, this::addStaff);
        s.route("PUT", "/v0/staff/([^/]+)", USER, this::updateStaff);
        s.route("GET", "/v0/staff_for_doctor_id/([^/]+)", USER, r -> array(staffJson(staffOfDoctor(r, r.group(1)))));
        s.route("POST", "/v0/add_update_staffs_for_doctor", USER, this::staffForDoctor);
        s.route("DELETE", "/v0/staff_to_doctor/([^/]+)/([^/]+)", USER, this::unlinkStaff);
        s.route("GET", "/v0/reason", USER, r -> array(inHospital(store.reasons, r)));
        s.route("POST", "/v0/reason", USER, this::saveReason);
        s.route("PUT", "/v0/reason/([^/]+)", USER, this::saveReason);
        s.route("DELETE", "/v0/reason/([^/]+)", USER, this::deleteReason);
        s.route("GET", "/v0/reasons_for_doctor/([^/]+)", USER, this::reasonsOfDoctor);
        s.route("GET", "/v0/department", USER, r -> array(inHospital(store.departments, r)));
        s.route("POST", "/v0/department", USER, this::saveDepartment);
        s.route("PUT", "/v0/department/([^/]+)", USER, this::saveDepartment);
        s.route("DELETE", "/v0/department/([^/]+)", USER, this::deleteDepartment);
        s.route("GET", "/doctor/parentdoctors", USER, r -> legacyDoctors(r, null));
        s.route("GET", "/doctor/([^/]+)", USER, r -> found(doctor(r, r.group(1)), store::legacyDoctor, "doctor"));
        s.route("PUT", "/doctor/([^/]+)", USER, this::legacyUpdateDoctor);
        s.route("GET", "/doctortoassistant/assistantdoctors/([^/]+)", USER, r -> legacyDoctors(r, r.group(1)));
        s.route("GET", "/doctortoassistant/probableassistants", USER, this::probableAssistants);
        s.route("POST", "/doctortoassistant", USER, this::legacyAssistants);
    }

    interface Render {
        JSONObject apply(JSONObject o) throws Exception;
    }

    private static Object found(JSONObject o, Render render, String what) throws Exception {
        return o == null ? error(404, "No such " + what + ".") : render.apply(o);
    }

    /** The hospital's records, leaving out deleted ones. */
    static List<JSONObject> inHospital(Map<String, JSONObject> map, StubServer.Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : map.values()) {
            if (o.optInt("idHospital") == r.hospital && !o.optBoolean("deleted")) {
                out.add(o);
            }
        }
        return out;
    }

    /** The record with this id if it belongs to the caller's hospital. */
    static JSONObject mine(Map<String, JSONObject> map, StubServer.Req r, String id) {
        JSONObject o = id == null ? null : map.get(id);
        return o != null && o.optInt("idHospital") == r.hospital ? o : null;
    }

    JSONObject doctor(StubServer.Req r, String id) {
        return mine(store.doctors, r, id);
    }

    private JSONObject staff(StubServer.Req r, String id) {
        return mine(store.staff, r, id);
    }

    private List<JSONObject> doctorsJson(List<JSONObject> doctors) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : doctors) {
            out.add(store.doctorJson(d));
        }
        return out;
    }

    private List<JSONObject> staffJson(List<JSONObject> staff) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : staff) {
            out.add(store.staffJson(s));
        }
        return out;
    }

    private List<JSONObject> doctorsOfStaff(StubServer.Req r, String staffId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : inHospital(store.doctors, r)) {
            if (store.doctorStaff.getOrDefault(d.optString("doctorId"), Set.of()).contains(staffId)) {
                out.add(d);
            }
        }
        return out;
    }

    private List<JSONObject> staffOfDoctor(StubServer.Req r, String doctorId) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : store.doctorStaff.getOrDefault(doctorId, Set.of())) {
            if (staff(r, id) != null) {
                out.add(staff(r, id));
            }
        }
        return out;
    }

    private static void merge(JSONObject into, JSONObject from, String[] keys) throws Exception {
        for (String k : keys) {
            if (from.has(k)) {
                into.put(k, from.get(k));
            }
        }
    }

    /** Doctor.toJson: the plain fields, and objDepartment as the department link. */
    private void mergeDoctor(JSONObject d, JSONObject b) throws Exception {
        merge(d, b, DOCTOR_FIELDS);
        JSONObject dep = b.optJSONObject("objDepartment");
        if (dep != null && dep.has("departmentId")) {
            d.put("idDepartment", dep.getInt("departmentId"));
        }
    }

    private Object addDoctor(StubServer.Req r) throws Exception {
        String id = Store.nextId(store.doctors, store.staff);
        JSONObject d = new JSONObject().put("doctorId", id).put("idHospital", r.hospital).put("active", true).put("admin", false)
                .put("deleted", false).put("queueClearingTimeInSec", store.settings.getInt("queueClearingTimeInSec"));
        mergeDoctor(d, r.json());
        store.doctors.put(id, d);
        return store.doctorJson(d).put("Message", "Doctor added.");
    }

    private Object updateDoctor(StubServer.Req r) throws Exception {
        JSONObject d = doctor(r, r.group(1));
        if (d == null) {
            return error(404, "No such doctor.");
        }
        mergeDoctor(d, r.json());
        return msg("Doctor updated.");
    }

    private Object reasonsForDoctor(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        if (doctor(r, b.optString("doctorId")) == null) {
            return error(404, "No such doctor.");
        }
        store.doctorReasons.put(Store.str(b, "doctorId"), Store.strings(b.optJSONArray("listReasonsIdsForDoctor")));
        return msg("Reasons saved.");
    }

    private Object assistants(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        String parent = b.has("doctorId") ? Store.str(b, "doctorId") : b.has("idParentDoctor") ? Store.str(b, "idParentDoctor") : Store.str(b, "parentDoctorId");
        JSONArray list = b.has("listIdAssistants") ? b.getJSONArray("listIdAssistants") : b.optJSONArray("listAssistantDoctorsIds");
        return setAssistants(r, parent, Store.strings(list));
    }

    /** Makes exactly these doctors the parent's assistants. */
    private Object setAssistants(StubServer.Req r, String parent, Set<String> ids) throws Exception {
        if (doctor(r, parent) == null) {
            return error(404, "No such doctor.");
        }
        for (JSONObject d : inHospital(store.doctors, r)) {
            if (ids.contains(Store.str(d, "doctorId"))) {
                d.put("parentDoctorId", parent);
            } else if (parent.equals(Store.str(d, "parentDoctorId"))) {
                d.remove("parentDoctorId");
            }
        }
        return msg("Assistants saved.");
    }

    private Object flag(StubServer.Req r, String key) throws Exception {
        JSONObject p = doctor(r, r.group(1)) != null ? doctor(r, r.group(1)) : staff(r, r.group(1));
        if (p == null) {
            return error(404, "No such doctor or staff member.");
        }
        p.put(key, Boolean.parseBoolean(r.query.get(key)));
        return msg("Saved.");
    }

    private void mergeStaff(JSONObject s, JSONObject b) throws Exception {
        merge(s, b, STAFF_FIELDS);
        JSONObject d = b.optJSONObject("objDoctorForStaff");
        if (d != null && d.has("doctorId")) {
            s.put("primaryDoctorId", Store.str(d, "doctorId"));
        }
    }

    private Object addStaff(StubServer.Req r) throws Exception {
        String id = Store.nextId(store.doctors, store.staff);
        JSONObject s = new JSONObject().put("staffId", id).put("idHospital", r.hospital).put("active", true).put("admin", false).put("deleted", false);
        mergeStaff(s, r.json());
        store.staff.put(id, s);
        return store.staffJson(s).put("Message", "Staff member added.");
    }

    private Object updateStaff(StubServer.Req r) throws Exception {
        JSONObject s = staff(r, r.group(1));
        if (s == null) {
            return error(404, "No such staff member.");
        }
        mergeStaff(s, r.json());
        return msg("Profile updated.");
    }

    private Object staffForDoctor(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        if (doctor(r, b.optString("doctorId")) == null) {
            return error(404, "No such doctor.");
        }
        store.doctorStaff.put(Store.str(b, "doctorId"), Store.strings(b.optJSONArray("listStaffIds")));
        return msg("Staff saved.");
    }

    private Object unlinkStaff(StubServer.Req r) {
        store.doctorStaff.getOrDefault(r.group(2), new LinkedHashSet<>()).remove(r.group(1));
        return msg("Staff member removed from the doctor.");
    }

    private Object saveReason(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        String id = r.matcher.groupCount() > 0 ? r.group(1) : Store.nextId(store.reasons);
        JSONObject reason = r.matcher.groupCount() > 0 ? mine(store.reasons, r, id)
                : new JSONObject().put("idReason", Store.toInt(id)).put("idHospital", r.hospital);
        if (reason == null) {
            return error(404, "No such reason.");
        }
        store.reasons.put(id, reason.put("reason", b.opt("reason")).put("nickName", b.opt("nickName")));
        return msg("Reason saved.").put("idReason", reason.getInt("idReason"));
    }

    private Object deleteReason(StubServer.Req r) {
        if (mine(store.reasons, r, r.group(1)) == null) {
            return error(404, "No such reason.");
        }
        store.reasons.remove(r.group(1));
        store.doctorReasons.values().forEach(ids -> ids.remove(r.group(1)));
        return msg("Reason deleted.");
    }

    private Object reasonsOfDoctor(StubServer.Req r) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : store.doctorReasons.getOrDefault(r.group(1), Set.of())) {
            if (store.reasons.containsKey(id)) {
                list.put(store.reasons.get(id));
            }
        }
        return new JSONObject().put("doctorId", r.group(1)).put("listReasonsForDoctor", list);
    }

    private Object saveDepartment(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        String id = r.matcher.groupCount() > 0 ? r.group(1) : Store.nextId(store.departments);
        JSONObject dep = r.matcher.groupCount() > 0 ? mine(store.departments, r, id)
                : new JSONObject().put("departmentId", Store.toInt(id)).put("idHospital", r.hospital);
        if (dep == null) {
            return error(404, "No such department.");
        }
        store.departments.put(id, dep.put("departmentName", b.has("departmentName") ? b.opt("departmentName") : b.opt("name")));
        return msg("Department saved.").put("departmentId", dep.getInt("departmentId"));
    }

    private Object deleteDepartment(StubServer.Req r) {
        if (mine(store.departments, r, r.group(1)) == null) {
            return error(404, "No such department.");
        }
        store.departments.remove(r.group(1));
        for (JSONObject d : store.doctors.values()) {
            if (r.group(1).equals(d.optString("idDepartment"))) {
                d.remove("idDepartment");
            }
        }
        return msg("Department deleted.");
    }

    // ---- the older screens

    /** Parent doctors (parent null) or the assistants of one doctor, in the old shape. */
    private Object legacyDoctors(StubServer.Req r, String parent) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject d : inHospital(store.doctors, r)) {
            if (parent == null ? d.isNull("parentDoctorId") : parent.equals(Store.str(d, "parentDoctorId"))) {
                out.put(store.legacyDoctor(d));
            }
        }
        return out;
    }

    /** Doctors who could assist the signed-in doctor: not themselves parents, and free or already theirs. */
    private Object probableAssistants(StubServer.Req r) throws Exception {
        String me = r.user.optString("doctorId");
        JSONArray out = new JSONArray();
        for (JSONObject d : inHospital(store.doctors, r)) {
            String id = Store.str(d, "doctorId"), parent = Store.str(d, "parentDoctorId");
            boolean isParent = false;
            for (JSONObject other : store.doctors.values()) {
                isParent |= id.equals(Store.str(other, "parentDoctorId"));
            }
            if (!id.equals(me) && !isParent && (parent == null || parent.equals(me))) {
                out.put(store.legacyDoctor(d));
            }
        }
        return out;
    }

    private Object legacyAssistants(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        return setAssistants(r, Store.str(b, "idParentDoctor"), Store.strings(b.optJSONArray("listIdAssistants")));
    }

    /** The old profile form: department id, status, parent, names, gender and a Base64 PNG. */
    private Object legacyUpdateDoctor(StubServer.Req r) throws Exception {
        JSONObject d = doctor(r, r.group(1)), b = r.json();
        if (d == null) {
            return error(404, "No such doctor.");
        }
        for (String k : new String[]{"status", "firstName", "lastName", "gender"}) {
            if (!b.optString(k).isEmpty()) {
                d.put(k, b.getString(k));
            }
        }
        if (store.departments.containsKey(b.optString("idDepartment"))) {
            d.put("idDepartment", b.getInt("idDepartment"));
        }
        if (b.has("idParent") && b.optInt("idParent") > 0 && store.doctors.containsKey(Store.str(b, "idParent"))) {
            d.put("parentDoctorId", Store.str(b, "idParent"));
        }
        if (!b.optString("image").isEmpty()) {
            String name = "upload" + (store.images.size() + 1) + ".png";
            store.images.put(name, java.util.Base64.getMimeDecoder().decode(b.getString("image")));
            d.put("imageUrl", store.base + "/images/" + name);
        }
        return msg("Profile updated.");
    }
}
