// Replacement for the app's server, written for this project: statistics, marketing messages and notifications.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.USER;
import static stubserver.StubServer.error;
import static stubserver.StubServer.msg;

class ReportHandlers {

    private final Store store;

    ReportHandlers(Store store) {
        this.store = store;
    }

    void routes(StubServer s) {
        s.route("GET", "/v0/over_all_statistics", USER, r -> stats(done(r, null)));
        s.route("GET", "/v0/statistics_for_doctors", USER, this::statisticsForDoctors);
        s.route("GET", "/v0/daywise_statistics_for_doctor_id/([^/]+)", USER, this::dayWise);
        s.route("GET", "/v0/total_patient_count", USER, this::patientCount);
        s.route("POST", "/v0/send_notification", USER, this::send);
        s.route("GET", "/v0/notification_history", USER, this::history);
        s.route("GET", "/v0/extra_info_for_notification/([^/]+)", USER, this::extraInfo);
        s.route("PUT", "/v0/mark_as_seen/([^/]+)", USER, this::seen);
        s.route("GET", "/v0/notification_setting", USER, this::settings);
        s.route("POST", "/v0/notification_setting", USER, this::saveSettings);
    }

    /** Done bookings of the hospital (or one doctor) whose doneAt falls on the startDate..endDate days, in either order. */
    private List<JSONObject> done(StubServer.Req r, String doctorId) throws Exception {
        LocalDate a = Store.parseDate(r.query.get("startDate")), b = Store.parseDate(r.query.get("endDate"));
        a = a == null ? b : a;
        b = b == null ? a : b;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : store.intents.values()) {
            LocalDate day = i.optBoolean("done") && Store.time(i, "doneAt") != null ? Store.time(i, "doneAt").toLocalDate() : null;
            boolean inRange = a == null || (day != null && !day.isBefore(a.isBefore(b) ? a : b) && !day.isAfter(a.isBefore(b) ? b : a));
            if (day != null && inRange && PeopleHandlers.mine(store.doctors, r, Store.str(i, "doctorId")) != null
                    && (doctorId == null || doctorId.equals(Store.str(i, "doctorId")))) {
                out.add(i);
            }
        }
        return out;
    }

    /** STATISTICS: counts and mean waits by appointment type, and the time App patients saved. */
    private JSONObject stats(List<JSONObject> done) throws Exception {
        int app = 0, walkin = 0;
        long appWait = 0, walkinWait = 0;
        for (JSONObject i : done) {
            if ("App".equals(i.optString("appointmentType"))) {
                app++;
                appWait += store.waiting(i);
            } else {
                walkin++;
                walkinWait += store.waiting(i);
            }
        }
        long appAvg = app == 0 ? 0 : appWait / app, walkinAvg = walkin == 0 ? 0 : walkinWait / walkin;
        return new JSONObject().put("totalPatientSeenCount", app + walkin).put("appPatientSeenCount", app).put("walkinPatientSeenCount", walkin)
                .put("appPatientAverageWaitTimeInSec", appAvg).put("walkinPatientAverageWaitTimeInSec", walkinAvg)
                .put("totalTimeSaveForAppPatientsInSec", Math.max(0, (walkinAvg - appAvg) * app));
    }

    private Object statisticsForDoctors(StubServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject d : PeopleHandlers.inHospital(store.doctors, r)) {
            List<JSONObject> done = done(r, Store.str(d, "doctorId"));
            if (!done.isEmpty()) {
                out.put(stats(done).put("doctorId", Store.str(d, "doctorId")).put("doctorName", Store.name(d)));
            }
        }
        return out;
    }

    private Object dayWise(StubServer.Req r) throws Exception {
        JSONObject d = PeopleHandlers.mine(store.doctors, r, r.group(1));
        if (d == null) {
            return error(404, "No such doctor.");
        }
        Map<String, List<JSONObject>> byDay = new LinkedHashMap<>();
        List<JSONObject> done = done(r, r.group(1));
        done.sort(Comparator.comparing(i -> i.optString("doneAt")));
        for (JSONObject i : done) {
            byDay.computeIfAbsent(i.optString("doneAt").substring(0, 10), k -> new ArrayList<>()).add(i);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : byDay.entrySet()) {
            list.put(stats(e.getValue()).put("date", e.getKey()).put("doctorId", r.group(1)).put("doctorName", Store.name(d)));
        }
        return new JSONObject().put("listDayWiseDetails", list);
    }

    /** The hospital's patients, or those with a booking with this doctor. */
    private List<JSONObject> audience(StubServer.Req r, String doctorId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : PeopleHandlers.inHospital(store.patients, r)) {
            boolean booked = doctorId == null;
            for (JSONObject i : store.intents.values()) {
                booked |= doctorId != null && doctorId.equals(Store.str(i, "doctorId")) && Store.str(p, "patientId").equals(Store.str(i, "patientId"));
            }
            if (booked) {
                out.add(p);
            }
        }
        return out;
    }

    private static int appUsers(List<JSONObject> patients) {
        int n = 0;
        for (JSONObject p : patients) {
            n += p.isNull("idUserFromAuthSystem") ? 0 : 1;
        }
        return n;
    }

    private Object patientCount(StubServer.Req r) throws Exception {
        List<JSONObject> patients = audience(r, r.query.get("doctorId"));
        int app = appUsers(patients);
        return new JSONObject().put("total_patient", patients.size()).put("patient_with_app", app).put("patient_without_app", patients.size() - app);
    }

    /** Push to app users (or to staff only), SMS to the others when textMessage is set; kept in the history with its counts. */
    private Object send(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        String doctorId = r.query.get("doctorId");
        boolean staffOnly = Boolean.parseBoolean(r.query.get("staffOnly")), text = Boolean.parseBoolean(r.query.get("textMessage"));
        int push, sms = 0;
        if (staffOnly) {
            push = PeopleHandlers.inHospital(store.staff, r).size();
        } else {
            List<JSONObject> patients = audience(r, doctorId);
            push = appUsers(patients);
            sms = text ? patients.size() - push : 0;
        }
        String id = Store.nextId(store.notifications);
        store.notifications.put(id, new JSONObject().put("notificationHistoryId", Store.toInt(id)).put("notificationId", Store.toInt(id))
                .put("notification", b.optString("notification")).put("notificationEventType", "Marketing")
                .put("previewImageUrl", b.optString("previewImageUrl")).put("sendingMode", text ? "NotificationAndText" : "Notification")
                .put("senderName", Store.name(r.user)).put("delivered", true).put("seen", false).put("createdAt", Store.fmt(Store.now()))
                .put("sendAsNotificationCount", push).put("sendAsTextCount", sms).put("totalSeenCount", 0).put("idHospital", r.hospital)
                .put("doctorId", doctorId).put("staffOnly", staffOnly).put("textMessage", text));
        return msg("Sent as notification to " + push + " and as text message to " + sms + ".");
    }

    private Object history(StubServer.Req r) throws Exception {
        String search = r.query.getOrDefault("search", "");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : PeopleHandlers.inHospital(store.notifications, r)) {
            boolean all = true;
            for (String w : search.toLowerCase(Locale.US).trim().split("\\s+")) {
                all &= n.optString("notification").toLowerCase(Locale.US).contains(w);
            }
            if (all) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((JSONObject n) -> n.optString("createdAt")).reversed());
        int offset = Store.toInt(r.query.getOrDefault("offset", "0")), count = Store.toInt(r.query.getOrDefault("count", String.valueOf(list.size())));
        JSONArray page = new JSONArray();
        for (int k = Math.max(0, offset); k < Math.min(list.size(), offset + count); k++) {
            page.put(list.get(k));
        }
        return new JSONObject().put("search", search).put("list_notification_history", page);
    }

    private Object extraInfo(StubServer.Req r) throws Exception {
        JSONObject n = PeopleHandlers.mine(store.notifications, r, r.group(1));
        if (n == null) {
            return error(404, "No such notification.");
        }
        return new JSONObject().put("sendAsNotificationCount", n.getInt("sendAsNotificationCount"))
                .put("sendAsTextCount", n.getInt("sendAsTextCount")).put("totalSeenCount", n.getInt("totalSeenCount"));
    }

    private Object seen(StubServer.Req r) throws Exception {
        JSONObject n = PeopleHandlers.mine(store.notifications, r, r.group(1));
        if (n == null) {
            return error(404, "No such notification.");
        }
        if (!n.optBoolean("seen")) {
            n.put("seen", true).put("totalSeenCount", n.getInt("totalSeenCount") + 1);
        }
        return msg("Marked as seen.");
    }

    private static String personId(StubServer.Req r) {
        return r.user.has("doctorId") ? r.user.optString("doctorId") : r.user.optString("staffId");
    }

    private Object settings(StubServer.Req r) throws Exception {
        JSONObject mine = store.notificationSettings.getOrDefault(personId(r), new JSONObject());
        JSONArray out = new JSONArray();
        for (JSONObject e : store.notificationEvents) {
            JSONObject o = new JSONObject(e.toString());
            out.put(o.put("allowed", mine.optBoolean(Store.str(e, "idNotificationEvent"), e.getBoolean("allowed"))));
        }
        return out;
    }

    private Object saveSettings(StubServer.Req r) throws Exception {
        JSONArray body = new JSONArray(r.text());
        JSONObject mine = store.notificationSettings.computeIfAbsent(personId(r), k -> new JSONObject());
        for (int k = 0; k < body.length(); k++) {
            JSONObject s = body.getJSONObject(k);
            mine.put(Store.str(s, "idNotificationEvent"), s.getBoolean("allowed"));
        }
        return msg("Notification settings saved.");
    }
}
