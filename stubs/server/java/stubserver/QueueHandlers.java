// Replacement for the app's server, written for this project: office hours, the queue, patients and meetings.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.StubServer.USER;
import static stubserver.StubServer.error;
import static stubserver.StubServer.msg;

class QueueHandlers {

    private final Store store;

    QueueHandlers(Store store) {
        this.store = store;
    }

    void routes(StubServer s) {
        s.route("GET", "/v0/timeslot", USER, this::timeSlots);
        s.route("GET", "/v0/todays_time_slots", USER, this::todaysTimeSlots);
        s.route("POST", "/v0/timeslot", USER, this::addTimeSlot);
        s.route("PUT", "/v0/timeslot/([^/]+)", USER, this::updateTimeSlot);
        s.route("GET", "/v0/patient_intents_for_time_slot_id/([^/]+)", USER, this::slotQueue);
        s.route("GET", "/v0/all_future_app_patient_intents", USER, r -> future(r, false));
        s.route("GET", "/v0/meeting_history_for_patient_id/([^/]+)", USER, this::history);
        s.route("PUT", "/v0/app_patient_arrival/([^/]+)", USER, this::arrival);
        s.route("PUT", "/v0/mark_as_done_or_undone/([^/]+)", USER, this::done);
        s.route("DELETE", "/v0/patient_intent/([^/]+)", USER, this::deleteIntent);
        s.route("PUT", "/v0/patient_intent/([^/]+)", USER, this::updateIntent);
        s.route("GET", "/v0/patient", USER, this::search);
        s.route("GET", "/v0/patient_for_hospital_id/([^/]+)", USER, this::byRegistration);
        s.route("PUT", "/patient/([^/]+)", USER, this::updatePatient);
        s.route("GET", "/patienttotimeslot/all_patient_intent_for_patient/([^/]+)", USER, this::legacyPatientIntents);
        s.route("GET", "/patienttotimeslot/all_future_patient_intents", USER, r -> future(r, true));
        s.route("POST", "/patienttotimeslot", USER, this::addWalkIn);
        s.route("POST", "/meeting/start", USER, this::startMeeting);
        s.route("PUT", "/meeting/end/([^/]+)", USER, this::endMeeting);
        s.route("POST", "/meeting/end/([^/]+)", USER, this::endMeeting);
    }

    /** Doctors whose queues the caller sees: a doctor's own and its assistants'; all for admin staff; linked ones for other staff. */
    Set<String> visibleDoctors(StubServer.Req r) throws Exception {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject d : PeopleHandlers.inHospital(store.doctors, r)) {
            String id = Store.str(d, "doctorId");
            boolean mine = Store.DOCTOR.equals(r.role)
                    ? id.equals(Store.str(r.user, "doctorId")) || Store.str(r.user, "doctorId").equals(Store.str(d, "parentDoctorId"))
                    : r.user.optBoolean("admin") || id.equals(Store.str(r.user, "primaryDoctorId"))
                    || store.doctorStaff.getOrDefault(id, Set.of()).contains(Store.str(r.user, "staffId"));
            if (mine) {
                out.add(id);
            }
        }
        return out;
    }

    private JSONObject slot(StubServer.Req r, String id) throws Exception {
        JSONObject s = store.slots.get(id);
        return s != null && PeopleHandlers.mine(store.doctors, r, Store.str(s, "doctorId")) != null ? s : null;
    }

    private JSONObject intent(StubServer.Req r, String id) throws Exception {
        JSONObject i = store.intents.get(id);
        return i != null && PeopleHandlers.mine(store.doctors, r, Store.str(i, "doctorId")) != null ? i : null;
    }

    private Object timeSlots(StubServer.Req r) throws Exception {
        LocalDate from = Store.parseDate(r.query.get("startDate")), to = Store.parseDate(r.query.get("endDate"));
        from = from == null ? Store.today() : from;
        String doctorId = r.query.get("doctorId");
        JSONArray out = new JSONArray();
        for (JSONObject d : PeopleHandlers.inHospital(store.doctors, r)) {
            if (doctorId == null || doctorId.equals(Store.str(d, "doctorId"))) {
                for (JSONObject s : store.slotsOn(Store.str(d, "doctorId"), from, to == null ? from : to)) {
                    out.put(store.slotJson(s));
                }
            }
        }
        return out;
    }

    private Object todaysTimeSlots(StubServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (String id : visibleDoctors(r)) {
            JSONArray list = new JSONArray();
            for (JSONObject s : store.slotsOn(id, Store.today(), Store.today())) {
                list.put(store.slotJson(s));
            }
            out.put(new JSONObject().put("doctorId", id).put("listTodaysTimeSlots", list));
        }
        return out;
    }

    private void setSlotTimes(JSONObject slot, JSONObject b) throws Exception {
        for (String k : new String[]{"startTime", "endTime"}) {
            if (b.has(k) && Store.parseTime(b.getString(k)) != null) {
                slot.put(k, Store.fmt(Store.parseTime(b.getString(k))));
            }
        }
        for (String k : new String[]{"averageMeetTimeInSec", "delayTimeInMinutes", "cancelled"}) {
            if (b.has(k)) {
                slot.put(k, b.get(k));
            }
        }
    }

    private Object addTimeSlot(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        if (PeopleHandlers.mine(store.doctors, r, b.optString("doctorId")) == null) {
            return error(404, "No such doctor.");
        }
        if (b.isNull("startTime") || b.isNull("endTime") || Store.parseTime(b.getString("startTime")) == null || Store.parseTime(b.getString("endTime")) == null) {
            return error(400, "Start and end times are needed.");
        }
        String id = Store.nextId(store.slots);
        JSONObject slot = new JSONObject().put("idTimeSlot", Store.toInt(id)).put("doctorId", Store.str(b, "doctorId"))
                .put("averageMeetTimeInSec", 600).put("delayTimeInMinutes", 0).put("cancelled", false)
                .put("oneTime", b.optBoolean("oneTime")).put("permanentalyCancelled", b.optBoolean("permanentalyCancelled"));
        setSlotTimes(slot, b);
        store.slots.put(id, slot);
        return msg("Office hours added.").put("idTimeSlot", slot.getInt("idTimeSlot"));
    }

    /** Edits one dated slot; a permanent cancel goes to the weekly template it came from. */
    private Object updateTimeSlot(StubServer.Req r) throws Exception {
        JSONObject slot = slot(r, r.group(1)), b = r.json();
        if (slot == null) {
            return error(404, "No such office hours.");
        }
        setSlotTimes(slot, b);
        if (b.has("permanentalyCancelled")) {
            JSONObject template = slot.isNull("parentTimeSlotId") ? slot : store.slots.get(Store.str(slot, "parentTimeSlotId"));
            template.put("permanentalyCancelled", b.getBoolean("permanentalyCancelled"));
        }
        return msg("Office hours updated.");
    }

    private Object slotQueue(StubServer.Req r) throws Exception {
        if (slot(r, r.group(1)) == null) {
            return error(404, "No such office hours.");
        }
        boolean legacy = "all".equals(r.query.get("status"));
        JSONArray out = new JSONArray();
        for (JSONObject i : store.queue(r.group(1))) {
            out.put(legacy ? store.legacyIntent(i) : store.intentJson(i));
        }
        return out;
    }

    /** Not-done bookings of slots that have not ended; the new screens get only App bookings, and the done ones of slots from today on. */
    private Object future(StubServer.Req r, boolean legacy) throws Exception {
        Set<String> doctors = visibleDoctors(r);
        LocalDateTime now = Store.now();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject i : store.intents.values()) {
            JSONObject s = store.slots.get(Store.str(i, "timeslotId"));
            boolean doneFromToday = !legacy && i.optBoolean("done") && !Store.time(s, "startTime").toLocalDate().isBefore(Store.today());
            if (doctors.contains(Store.str(i, "doctorId")) && (legacy || "App".equals(i.optString("appointmentType")))
                    && (doneFromToday || !i.optBoolean("done") && !Store.time(s, "endTime").isBefore(now))) {
                list.add(i);
            }
        }
        list.sort(Comparator.comparing((JSONObject i) -> store.slots.get(i.optString("timeslotId")).optString("startTime")).thenComparing(i -> i.optString("createdAt")));
        JSONArray out = new JSONArray();
        for (JSONObject i : list) {
            out.put(legacy ? store.legacyIntent(i) : store.intentJson(i));
        }
        return out;
    }

    private List<JSONObject> intentsOf(StubServer.Req r, String patientId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : store.intents.values()) {
            if (patientId.equals(Store.str(i, "patientId")) && intent(r, Store.str(i, "idPatientIntent")) != null) {
                out.add(i);
            }
        }
        return out;
    }

    private Object history(StubServer.Req r) throws Exception {
        boolean done = !"false".equals(r.query.get("done"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject i : intentsOf(r, r.group(1))) {
            if (i.optBoolean("done") == done) {
                list.add(i);
            }
        }
        list.sort(Comparator.comparing((JSONObject i) -> i.optString(done ? "doneAt" : "createdAt")).reversed());
        int offset = Store.toInt(r.query.getOrDefault("offset", "0")), count = Store.toInt(r.query.getOrDefault("count", "10"));
        JSONArray items = new JSONArray();
        for (int k = Math.max(0, offset); k < Math.min(list.size(), offset + count); k++) {
            items.put(store.intentJson(list.get(k)));
        }
        return new JSONObject().put("listItems", items).put("totalRows", list.size());
    }

    private Object arrival(StubServer.Req r) throws Exception {
        JSONObject i = intent(r, r.group(1));
        if (i == null) {
            return error(404, "No such booking.");
        }
        boolean arrived = Boolean.parseBoolean(r.query.get("arrived"));
        LocalDateTime at = Store.now().minusMinutes(Store.toInt(r.query.getOrDefault("arrivedBeforeMinutes", "0")));
        i.put("appPatientArrived", arrived).put("appPatientArrivedAt", arrived ? Store.fmt(at) : JSONObject.NULL).put("markedInBySystem", false);
        return msg(arrived ? "Patient marked in." : "Patient marked out.");
    }

    private Object done(StubServer.Req r) throws Exception {
        JSONObject i = intent(r, r.group(1));
        if (i == null) {
            return error(404, "No such booking.");
        }
        boolean done = Boolean.parseBoolean(r.query.get("done"));
        i.put("done", done).put("doneAt", done ? Store.fmt(Store.now()) : JSONObject.NULL);
        return msg(done ? "Marked as done." : "Marked as not done.");
    }

    private Object deleteIntent(StubServer.Req r) throws Exception {
        if (intent(r, r.group(1)) == null) {
            return error(404, "No such booking.");
        }
        store.intents.remove(r.group(1));
        store.meetings.values().removeIf(m -> r.group(1).equals(m.optString("idPatientToTimeSlot")));
        return msg("Booking deleted.");
    }

    /** The new body {patientId, reasonId, timeslotId} or the old one {patientId, idReason, idDoctorToTimeSlot, isDone}. */
    private Object updateIntent(StubServer.Req r) throws Exception {
        JSONObject i = intent(r, r.group(1)), b = r.json();
        if (i == null) {
            return error(404, "No such booking.");
        }
        String reason = b.has("reasonId") ? Store.str(b, "reasonId") : Store.str(b, "idReason");
        if (reason != null) {
            i.put("reasonId", store.reasons.containsKey(reason) ? Store.toInt(reason) : JSONObject.NULL);
        }
        String slot = b.has("timeslotId") ? Store.str(b, "timeslotId") : Store.str(b, "idDoctorToTimeSlot");
        if (slot != null && slot(r, slot) != null) {
            i.put("timeslotId", Store.toInt(slot)).put("doctorId", Store.str(store.slots.get(slot), "doctorId"));
        }
        if (b.has("isDone") && b.getBoolean("isDone") != i.optBoolean("done")) {
            i.put("done", b.getBoolean("isDone")).put("doneAt", b.getBoolean("isDone") ? Store.fmt(Store.now()) : JSONObject.NULL);
        }
        return msg("Booking updated.");
    }

    /** Every word must appear in the name, mobile number or registration number. */
    private Object search(StubServer.Req r) throws Exception {
        String[] words = r.query.getOrDefault("search", "").toLowerCase(Locale.US).trim().split("\\s+");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : PeopleHandlers.inHospital(store.patients, r)) {
            String text = (p.optString("firstName") + " " + p.optString("lastName") + " " + p.optString("mobileNumber") + " " + p.optString("hospitalId")).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                hits.add(p);
            }
        }
        int offset = Store.toInt(r.query.getOrDefault("offset", "0")), count = Store.toInt(r.query.getOrDefault("count", "10"));
        JSONArray items = new JSONArray();
        for (int k = Math.max(0, offset); k < Math.min(hits.size(), offset + count); k++) {
            items.put(store.patientJson(hits.get(k)));
        }
        return new JSONObject().put("filteredRows", hits.size()).put("listItems", items);
    }

    private Object byRegistration(StubServer.Req r) throws Exception {
        for (JSONObject p : PeopleHandlers.inHospital(store.patients, r)) {
            if (r.group(1).equalsIgnoreCase(p.optString("hospitalId"))) {
                return store.patientJson(p);
            }
        }
        return error(404, "No patient with hospital id " + r.group(1) + ".");
    }

    private static void mergePatient(JSONObject p, JSONObject b) throws Exception {
        for (String k : new String[]{"firstName", "lastName", "gender", "hospitalId", "mobileNumber", "spouseName"}) {
            if (!b.optString(k).isEmpty()) {
                p.put(k, b.getString(k));
            }
        }
    }

    private Object updatePatient(StubServer.Req r) throws Exception {
        JSONObject p = PeopleHandlers.mine(store.patients, r, r.group(1));
        if (p == null) {
            return error(404, "No such patient.");
        }
        mergePatient(p, r.json());
        return msg("Patient updated.");
    }

    private Object legacyPatientIntents(StubServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject i : intentsOf(r, r.group(1))) {
            out.put(store.legacyIntent(i));
        }
        return out;
    }

    /** The old reception form: finds the patient by registration number or registers a walk-in, then queues them in the slot. */
    private Object addWalkIn(StubServer.Req r) throws Exception {
        JSONObject b = r.json(), s = slot(r, b.optString("idDoctorToTimeSlot"));
        if (s == null) {
            return error(404, "No such office hours.");
        }
        if ("VHJ-".equalsIgnoreCase(b.optString("hospitalId"))) {
            b.remove("hospitalId"); // only the form's prefix: no id was typed
        }
        JSONObject p = null;
        for (JSONObject q : PeopleHandlers.inHospital(store.patients, r)) {
            if (!b.optString("hospitalId").isEmpty() && b.getString("hospitalId").equalsIgnoreCase(q.optString("hospitalId"))) {
                p = q;
            }
        }
        if (p == null) {
            String id = Store.nextId(store.patients);
            p = new JSONObject().put("patientId", id).put("idHospital", r.hospital).put("hospitalId", "VHJ-" + (Store.toInt(id) - 100))
                    .put("active", true).put("deleted", false);
            mergePatient(p, b);
            store.patients.put(id, p);
        }
        String id = Store.nextId(store.intents);
        store.intents.put(id, new JSONObject().put("idPatientIntent", Store.toInt(id)).put("patientId", Store.str(p, "patientId"))
                .put("doctorId", Store.str(s, "doctorId")).put("timeslotId", s.getInt("idTimeSlot"))
                .put("reasonId", store.reasons.containsKey(b.optString("idReason")) ? b.getInt("idReason") : JSONObject.NULL)
                .put("appointmentType", "Walkin").put("createdAt", Store.fmt(Store.now())).put("appPatientArrived", false)
                .put("markedInBySystem", false).put("done", false));
        return msg("Patient added.").put("idPatientToTimeSlot", Store.toInt(id)).put("patientId", Store.toInt(Store.str(p, "patientId")));
    }

    private static String first(JSONObject b, String... keys) throws Exception {
        for (String k : keys) {
            if (!b.isNull(k)) {
                return Store.str(b, k);
            }
        }
        return null;
    }

    private Object startMeeting(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        String intentId = first(b, "idPatientToTimeSlot", "idPatientIntent"), doctorId = first(b, "idDoctor", "doctorId");
        String reasonId = first(b, "idReason", "reasonId"), start = first(b, "startTime");
        if (intentId == null || intent(r, intentId) == null) {
            return error(404, "No such booking.");
        }
        String id = Store.nextId(store.meetings);
        JSONObject m = new JSONObject().put("idMeeting", Store.toInt(id)).put("idPatientToTimeSlot", Store.toInt(intentId))
                .put("idDoctor", Store.toInt(doctorId != null ? doctorId : Store.str(store.intents.get(intentId), "doctorId")))
                .put("idReason", reasonId != null && store.reasons.containsKey(reasonId) ? Store.toInt(reasonId) : JSONObject.NULL)
                .put("startTime", Store.fmt(start != null && Store.parseTime(start) != null ? Store.parseTime(start) : Store.now()))
                .put("endTime", JSONObject.NULL);
        store.meetings.put(id, m);
        return store.legacyMeeting(m).put("Message", "Meeting started.");
    }

    private Object endMeeting(StubServer.Req r) throws Exception {
        JSONObject m = store.meetings.get(r.group(1)), b = r.json();
        if (m == null || intent(r, Store.str(m, "idPatientToTimeSlot")) == null) {
            return error(404, "No such meeting.");
        }
        String end = first(b, "endTime");
        m.put("endTime", Store.fmt(end != null && Store.parseTime(end) != null ? Store.parseTime(end) : Store.now()));
        return store.legacyMeeting(m).put("Message", "Meeting ended.");
    }
}
