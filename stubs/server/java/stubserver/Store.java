// Replacement for the app's server, written for this project: its in-memory state, loaded from seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    public static final String DOCTOR = "doctor", STAFF = "staff";
    static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd-MM-yyyy", "dd-MMMM-yyyy", "dd-MMM-yyyy", "dd/MM/yyyy"};
    /** A 1x1 PNG served for every seeded picture. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A token's session: its device and role, the OTP it waits for, and the mobile it has verified. */
    public static class Session {
        public String token, deviceId, role, pendingMobile, pendingOtp, mobile, legacyUserId, notificationToken, osType;
    }

    public final JSONObject settings;
    public final Map<String, JSONObject> hospitals = new LinkedHashMap<>(), departments = new LinkedHashMap<>(),
            doctors = new LinkedHashMap<>(), staff = new LinkedHashMap<>(), reasons = new LinkedHashMap<>(),
            slots = new LinkedHashMap<>(), patients = new LinkedHashMap<>(), intents = new LinkedHashMap<>(),
            meetings = new LinkedHashMap<>(), notifications = new LinkedHashMap<>();
    public final List<JSONObject> appDetails = new ArrayList<>(), appBenefits = new ArrayList<>(),
            notificationEvents = new ArrayList<>(), legacyLogins = new ArrayList<>();
    /** doctorId to the reason ids and to the staff ids linked with that doctor. */
    public final Map<String, Set<String>> doctorReasons = new HashMap<>(), doctorStaff = new HashMap<>();
    /** person id to {idNotificationEvent: allowed} for the events that person changed. */
    public final Map<String, JSONObject> notificationSettings = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** deviceId + "|" + role to the mobile that device verified. */
    public final Map<String, String> devices = new HashMap<>();
    public final Map<String, String> lastOtp = new HashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    final String base;

    Store(String base) throws IOException {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base));
            settings = seed.getJSONObject("settings");
            JSONArray pictures = settings.getJSONArray("images");
            for (int i = 0; i < pictures.length(); i++) {
                images.put(pictures.getString(i), Base64.getDecoder().decode(PNG));
            }
            index(seed, "hospitals", "idHospital", hospitals);
            index(seed, "departments", "departmentId", departments);
            index(seed, "doctors", "doctorId", doctors);
            index(seed, "staff", "staffId", staff);
            index(seed, "reasons", "idReason", reasons);
            index(seed, "patients", "patientId", patients);
            index(seed, "notifications", "notificationHistoryId", notifications);
            list(seed, "appDetails", appDetails);
            list(seed, "appBenefits", appBenefits);
            list(seed, "notificationEvents", notificationEvents);
            list(seed, "legacyLogins", legacyLogins);
            links(seed.getJSONObject("doctorReasons"), doctorReasons);
            links(seed.getJSONObject("doctorStaff"), doctorStaff);
            for (JSONObject n : notifications.values()) {
                n.put("createdAt", relative(n.getString("createdAt")));
            }
            JSONArray hours = seed.getJSONArray("officeHours");
            for (int i = 0; i < hours.length(); i++) {
                JSONObject h = hours.getJSONObject(i);
                JSONArray days = h.getJSONArray("days");
                for (int d = 0; d < days.length(); d++) {
                    LocalDate day = today().plusDays(days.getInt(d));
                    JSONObject slot = new JSONObject().put("idTimeSlot", toInt(nextId(slots)))
                            .put("doctorId", str(h, "doctorId"))
                            .put("startTime", fmt(day.atTime(LocalTime.parse(h.getString("start")))))
                            .put("endTime", fmt(day.atTime(LocalTime.parse(h.getString("end")))))
                            .put("averageMeetTimeInSec", h.getInt("averageMeetTimeInSec"))
                            .put("delayTimeInMinutes", h.getInt("delayTimeInMinutes"))
                            .put("oneTime", h.getBoolean("oneTime")).put("cancelled", false).put("permanentalyCancelled", false);
                    slots.put(str(slot, "idTimeSlot"), slot);
                }
            }
            JSONArray bookings = seed.getJSONArray("bookings");
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject b = bookings.getJSONObject(i);
                LocalDate day = today().plusDays(b.getInt("day"));
                JSONObject slot = slotsOn(str(b, "doctorId"), day, day).get(0);
                b.put("timeslotId", slot.getInt("idTimeSlot"));
                b.remove("day");
                b.put("createdAt", relative(b.getString("createdAt")));
                b.put("appPatientArrived", !b.isNull("appPatientArrivedAt"));
                if (!b.isNull("appPatientArrivedAt")) {
                    b.put("appPatientArrivedAt", relative(b.getString("appPatientArrivedAt")));
                }
                b.put("done", !b.isNull("doneAt"));
                if (!b.isNull("doneAt")) {
                    b.put("doneAt", relative(b.getString("doneAt")));
                }
                intents.put(str(b, "idPatientIntent"), b);
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed.json", e);
        }
    }

    private static void index(JSONObject seed, String name, String idKey, Map<String, JSONObject> into) throws JSONException {
        JSONArray a = seed.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            into.put(str(a.getJSONObject(i), idKey), a.getJSONObject(i));
        }
    }

    private static void list(JSONObject seed, String name, List<JSONObject> into) throws JSONException {
        JSONArray a = seed.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            into.add(a.getJSONObject(i));
        }
    }

    private static void links(JSONObject from, Map<String, Set<String>> into) throws JSONException {
        for (String key : from.keySet()) {
            into.put(key, strings(from.getJSONArray(key)));
        }
    }

    static Set<String> strings(JSONArray a) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(String.valueOf(a.get(i)));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- ids, people, sessions

    /** One past the largest id in the maps given, so doctors and staff never share an id. */
    @SafeVarargs
    static String nextId(Map<String, JSONObject>... maps) {
        int max = 0;
        for (Map<String, JSONObject> m : maps) {
            for (String k : m.keySet()) {
                max = Math.max(max, toInt(k));
            }
        }
        return String.valueOf(max + 1);
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : String.valueOf(o.get(key));
    }

    String roleOf(String secretKey) throws JSONException {
        if (settings.getString("doctorSecretKey").equals(secretKey)) {
            return DOCTOR;
        }
        return settings.getString("staffSecretKey").equals(secretKey) ? STAFF : null;
    }

    /** The live records with this mobile: of one role, or of both when the role is null. */
    List<JSONObject> records(String mobile, String role) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : doctors.values()) {
            if (!STAFF.equals(role) && mobile.equals(str(p, "mobileNumber")) && !p.optBoolean("deleted")) {
                out.add(p);
            }
        }
        for (JSONObject p : staff.values()) {
            if (!DOCTOR.equals(role) && mobile.equals(str(p, "mobileNumber")) && !p.optBoolean("deleted")) {
                out.add(p);
            }
        }
        return out;
    }

    JSONObject person(String role, String mobile, int hospital) throws JSONException {
        for (JSONObject p : records(mobile, role)) {
            if (p.getInt("idHospital") == hospital) {
                return p;
            }
        }
        return null;
    }

    /** HOSPITAL-LIST: one element per hospital where this mobile has a record of this role. */
    JSONArray hospitalList(String mobile, String role) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject h : hospitals.values()) {
            JSONObject p = role == null ? null : person(role, mobile, h.getInt("idHospital"));
            if (p != null) {
                out.put(new JSONObject().put("objHospital", h).put("userIdInHostital", str(p, DOCTOR.equals(role) ? "doctorId" : "staffId")));
            }
        }
        return out;
    }

    static String name(JSONObject p) throws JSONException {
        return (p.optString("firstName") + " " + p.optString("lastName")).trim();
    }

    // ---- time

    static LocalDateTime now() {
        return LocalDateTime.now(IST).truncatedTo(ChronoUnit.MILLIS);
    }

    static LocalDate today() {
        return LocalDate.now(IST);
    }

    static String fmt(LocalDateTime t) {
        return t == null ? null : TIME.format(t);
    }

    static LocalDateTime time(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : parseTime(o.getString(key));
    }

    /** Reads the app's IST wall-clock format (literal Z); also plain ISO date-times. */
    static LocalDateTime parseTime(String s) {
        try {
            return LocalDateTime.parse(s, TIME);
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(s.replace("Z", ""));
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /** Query dates: several day formats, ISO date-times and epoch milliseconds. */
    static LocalDate parseDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        for (String f : DATE_FORMATS) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(f, Locale.US));
            } catch (RuntimeException ignored) {
            }
        }
        if (parseTime(s) != null) {
            return parseTime(s).toLocalDate();
        }
        try {
            return java.time.Instant.ofEpochMilli(Long.parseLong(s)).atZone(IST).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Seed times "D-1 10:20": a day relative to today and a wall-clock time. */
    static String relative(String s) {
        Matcher m = Pattern.compile("D([+-]?\\d+) (\\d\\d:\\d\\d)").matcher(s);
        return m.matches() ? fmt(today().plusDays(Integer.parseInt(m.group(1))).atTime(LocalTime.parse(m.group(2)))) : s;
    }

    static long seconds(LocalDateTime from, LocalDateTime to) {
        return Math.max(0, Duration.between(from, to).getSeconds());
    }

    // ---- office hours

    static boolean isTemplate(JSONObject slot) {
        return !slot.optBoolean("oneTime") && slot.isNull("parentTimeSlotId");
    }

    /** The doctor's dated slots in [from, to] (either order), making each weekly template's instance for a date the first time it is asked for. */
    List<JSONObject> slotsOn(String doctorId, LocalDate from, LocalDate to) throws JSONException {
        if (from.isAfter(to)) {
            LocalDate t = from;
            from = to;
            to = t;
        }
        for (JSONObject t : new ArrayList<>(slots.values())) {
            if (!isTemplate(t) || (doctorId != null && !doctorId.equals(str(t, "doctorId")))) {
                continue;
            }
            LocalDateTime start = time(t, "startTime"), end = time(t, "endTime");
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                long weeks = ChronoUnit.DAYS.between(start.toLocalDate(), d);
                if (weeks >= 0 && weeks % 7 == 0 && instance(t, d) == null) {
                    JSONObject s = new JSONObject(t.toString()).put("idTimeSlot", toInt(nextId(slots)))
                            .put("parentTimeSlotId", t.getInt("idTimeSlot")).put("instanceDate", d.toString())
                            .put("startTime", fmt(d.atTime(start.toLocalTime()))).put("endTime", fmt(d.atTime(end.toLocalTime())))
                            .put("cancelled", false);
                    slots.put(str(s, "idTimeSlot"), s);
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : slots.values()) {
            LocalDate d = time(s, "startTime").toLocalDate();
            if (!isTemplate(s) && (doctorId == null || doctorId.equals(str(s, "doctorId"))) && !d.isBefore(from) && !d.isAfter(to)) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparing(s -> s.optString("startTime")));
        return out;
    }

    private JSONObject instance(JSONObject template, LocalDate d) throws JSONException {
        for (JSONObject s : slots.values()) {
            if (template.getInt("idTimeSlot") == s.optInt("parentTimeSlotId", -1) && d.toString().equals(s.getString("instanceDate"))) {
                return s;
            }
        }
        return null;
    }

    /** TIMESLOT; an instance shows its template's permanent cancel. */
    JSONObject slotJson(JSONObject s) throws JSONException {
        JSONObject o = new JSONObject(s.toString());
        JSONObject t = s.isNull("parentTimeSlotId") ? null : slots.get(str(s, "parentTimeSlotId"));
        if (t != null) {
            o.put("permanentalyCancelled", t.optBoolean("permanentalyCancelled"));
        }
        return o;
    }

    // ---- JSON of the app's shapes

    JSONObject doctorJson(JSONObject d) throws JSONException {
        JSONObject o = new JSONObject(d.toString());
        JSONObject dep = departments.get(str(d, "idDepartment"));
        if (dep != null) {
            o.put("objDepartment", dep);
        }
        return o;
    }

    JSONObject staffJson(JSONObject s) throws JSONException {
        JSONObject o = new JSONObject(s.toString());
        JSONObject d = doctors.get(str(s, "primaryDoctorId"));
        if (d != null) {
            o.put("objDoctorForStaff", doctorJson(d));
        }
        return o;
    }

    JSONObject patientJson(JSONObject p) throws JSONException {
        return new JSONObject(p.toString()).put("idPatient", toInt(str(p, "patientId")));
    }

    /** Intents of one slot in queue order. */
    List<JSONObject> queue(String slotId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : intents.values()) {
            if (slotId.equals(str(i, "timeslotId"))) {
                out.add(i);
            }
        }
        out.sort(Comparator.comparing((JSONObject i) -> i.optString("createdAt")).thenComparing(i -> i.optInt("idPatientIntent")));
        return out;
    }

    /** Slot start + delay + queue position x average meeting time. */
    LocalDateTime estimated(JSONObject i) throws JSONException {
        JSONObject s = slots.get(str(i, "timeslotId"));
        int position = queue(str(i, "timeslotId")).indexOf(i);
        return time(s, "startTime").plusMinutes(s.optInt("delayTimeInMinutes")).plusSeconds((long) position * s.optInt("averageMeetTimeInSec"));
    }

    /** doneAt less the arrival (App) or the registration (Walkin); an App patient never marked in waits from the slot start. */
    int waiting(JSONObject i) throws JSONException {
        LocalDateTime done = time(i, "doneAt");
        if (!i.optBoolean("done") || done == null) {
            return 0;
        }
        LocalDateTime from = "App".equals(i.optString("appointmentType"))
                ? (time(i, "appPatientArrivedAt") != null ? time(i, "appPatientArrivedAt") : time(slots.get(str(i, "timeslotId")), "startTime"))
                : time(i, "createdAt");
        return (int) seconds(from, done);
    }

    private int visits(String patientId, boolean appOnly) throws JSONException {
        int n = 0;
        for (JSONObject i : intents.values()) {
            if (patientId.equals(str(i, "patientId")) && i.optBoolean("done") && (!appOnly || "App".equals(i.optString("appointmentType")))) {
                n++;
            }
        }
        return n;
    }

    /** PATIENT-INTENT, flat, with the patient, doctor, reason and slot fields and the computed times and counts. */
    JSONObject intentJson(JSONObject i) throws JSONException {
        JSONObject o = new JSONObject(i.toString());
        JSONObject p = patients.get(str(i, "patientId")), d = doctors.get(str(i, "doctorId"));
        JSONObject r = reasons.get(str(i, "reasonId")), s = slots.get(str(i, "timeslotId"));
        if (p != null) {
            o.put("patientFirstName", p.opt("firstName")).put("patientLastName", p.opt("lastName"))
                    .put("patientMobileNumber", p.opt("mobileNumber")).put("patientSpouseName", p.opt("spouseName"))
                    .put("patientHospitalId", p.opt("hospitalId")).put("patientGender", p.opt("gender")).put("patientImageUrl", p.opt("imageUrl"));
        }
        if (d != null) {
            o.put("doctorFirstName", d.opt("firstName")).put("doctorLastName", d.opt("lastName"))
                    .put("doctorMobileNumber", d.opt("mobileNumber")).put("doctorImageUrl", d.opt("imageUrl"))
                    .put("doctorDefaultSalutation", d.opt("defaultSalutation")).put("doctorSalutationForFemale", d.opt("femaleSalutation"))
                    .put("doctorSalutationForMale", d.opt("maleSalutation"));
        }
        if (r != null) {
            o.put("reasonName", r.opt("reason")).put("reasonNickName", r.opt("nickName"));
        }
        o.put("timeSlotStartTime", s.opt("startTime")).put("timeSlotEndTime", s.opt("endTime"))
                .put("estimatedMeetingTime", fmt(estimated(i))).put("waitingTimeInSecond", waiting(i))
                .put("countArrivalByAppForPatient", visits(str(i, "patientId"), true))
                .put("totalArrivalCountForPatient", visits(str(i, "patientId"), false));
        return o;
    }

    // ---- the older screens' shapes

    JSONObject legacyDoctor(JSONObject d) throws JSONException {
        int id = d.getInt("doctorId");
        JSONObject o = new JSONObject().put("idDoctor", id).put("status", d.opt("status")).put("firstName", d.opt("firstName"))
                .put("lastName", d.opt("lastName")).put("isActive", d.optBoolean("active")).put("gender", d.opt("gender"))
                .put("image", d.opt("imageUrl")).put("mobileNumber", d.opt("mobileNumber"))
                .put("objSalutation", new JSONObject().put("idSalutation", id).put("idDoctor", id)
                        .put("maleSalutation", d.opt("maleSalutation")).put("femaleSalutation", d.opt("femaleSalutation")));
        if (!d.isNull("parentDoctorId")) {
            o.put("idParent", d.getInt("parentDoctorId"));
        }
        JSONObject dep = departments.get(str(d, "idDepartment"));
        if (dep != null) {
            o.put("idDepartment", dep.getInt("departmentId")).put("objDepartment", dep);
        }
        return o;
    }

    JSONObject legacyUser(JSONObject p) throws JSONException {
        if (p.has("doctorId")) {
            return legacyDoctor(p);
        }
        JSONObject o = new JSONObject().put("idStaff", p.getInt("staffId")).put("mobileNumber", p.opt("mobileNumber"))
                .put("firstName", p.opt("firstName")).put("lastName", p.opt("lastName")).put("gender", p.opt("gender")).put("image", p.opt("imageUrl"));
        JSONObject d = doctors.get(str(p, "primaryDoctorId"));
        return d == null ? o : o.put("objDoctorForStaff", legacyDoctor(d));
    }

    JSONObject legacyReason(JSONObject r) throws JSONException {
        return new JSONObject().put("idReason", r.getInt("idReason")).put("reason", r.opt("reason")).put("nickName", r.opt("nickName"));
    }

    JSONObject legacyMeeting(JSONObject m) throws JSONException {
        JSONObject o = new JSONObject(m.toString());
        JSONObject d = doctors.get(str(m, "idDoctor")), r = reasons.get(str(m, "idReason"));
        o.put("objDoctor", d == null ? null : legacyDoctor(d));
        return o.put("objReason", r == null ? null : legacyReason(r));
    }

    /** The old queue entry (idPatientToTimeSlot, objPatient, objReason, isDone…) with its meetings. */
    JSONObject legacyIntent(JSONObject i) throws JSONException {
        JSONObject p = patients.get(str(i, "patientId")), r = reasons.get(str(i, "reasonId")), s = slots.get(str(i, "timeslotId"));
        JSONArray meetingList = new JSONArray();
        String first = null;
        for (JSONObject m : meetings.values()) {
            if (str(m, "idPatientToTimeSlot").equals(str(i, "idPatientIntent"))) {
                meetingList.put(legacyMeeting(m));
            }
            JSONObject mi = intents.get(str(m, "idPatientToTimeSlot"));
            if (mi != null && str(mi, "timeslotId").equals(str(i, "timeslotId")) && (first == null || m.getString("startTime").compareTo(first) < 0)) {
                first = m.getString("startTime");
            }
        }
        JSONObject o = new JSONObject().put("idPatientToTimeSlot", i.getInt("idPatientIntent")).put("idDoctorToTimeSlot", i.getInt("timeslotId"))
                .put("isDone", i.optBoolean("done")).put("isDoneAt", i.isNull("doneAt") ? JSONObject.NULL : i.get("doneAt"))
                .put("patientArrived", i.optBoolean("appPatientArrived")).put("patientArrivedAt", i.opt("appPatientArrivedAt"))
                .put("markedInBySystem", i.optBoolean("markedInBySystem")).put("estimatedMeetingTime", fmt(estimated(i)))
                .put("averageMeetingTimeInSecond", s.optInt("averageMeetTimeInSec")).put("firstMeetingStartTime", first)
                .put("countArrivalByAppForPatient", visits(str(i, "patientId"), true)).put("waitingTimeInSecond", waiting(i))
                .put("listMeetingsDetails", meetingList).put("createdAt", i.get("createdAt"))
                .put("objDoctorToTimeSlots", new JSONObject().put("idDoctorToTimeSlot", s.getInt("idTimeSlot"))
                        .put("startTime", s.get("startTime")).put("endTime", s.get("endTime"))
                        .put("objDoctor", legacyDoctor(doctors.get(str(s, "doctorId")))));
        if (r != null) {
            o.put("objReason", legacyReason(r));
        }
        if (p != null) {
            o.put("objPatient", new JSONObject().put("patientId", toInt(str(p, "patientId"))).put("idUserFromAuthSystem", p.opt("idUserFromAuthSystem"))
                    .put("firstName", p.opt("firstName")).put("lastName", p.opt("lastName")).put("image", p.opt("imageUrl"))
                    .put("gender", p.opt("gender")).put("spouseName", p.opt("spouseName")).put("parentName", p.opt("fatherName"))
                    .put("hospitalId", p.opt("hospitalId")).put("mobileNumber", p.opt("mobileNumber")));
        }
        return o;
    }
}
