// Replacement for the app's server, written for this project: sign-in, sign-up, app info, pictures and the old login.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import static stubserver.StubServer.NONE;
import static stubserver.StubServer.SESSION;
import static stubserver.StubServer.USER;
import static stubserver.StubServer.error;
import static stubserver.StubServer.msg;

class AuthHandlers {

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AuthHandlers(Store store) {
        this.store = store;
    }

    void routes(StubServer s) {
        s.route("POST", "/v1/anonymoususer", NONE, this::anonymousUser);
        s.route("POST", "/v0/generate_otp", SESSION, r -> generateOtp(r, true));
        s.route("POST", "/v0/send_otp_to_verify_mobile_number", SESSION, r -> generateOtp(r, false));
        s.route("POST", "/v1/submit_otp", SESSION, r -> submitOtp(r, true));
        s.route("POST", "/v0/submit_otp_to_verify_mobile_number", SESSION, r -> submitOtp(r, false));
        s.route("POST", "/v0/doctor_signup_for_new_hospital", SESSION, this::signUp);
        s.route("POST", "/v0/logout", NONE, this::logout);
        s.route("POST", "/v0/notification_token", SESSION, this::notificationToken);
        s.route("GET", "/v0/appdetail/([^/]+)/([^/]+)", USER, this::appDetail);
        s.route("GET", "/v0/appbenefit", USER, this::appBenefits);
        s.route("POST", "/v0/profile_pic_upload", USER, r -> upload(r, r.query.get("userId"), "imageUrl"));
        s.route("POST", "/v0/cover_pic_upload/([^/]+)", USER, r -> upload(r, r.group(1), "coverImageUrl"));
        s.route("GET", "/images/([^/]+)", NONE, this::image);
        s.route("POST", "/login", NONE, this::legacyLogin);
        s.route("GET", "/login", USER, r -> store.legacyUser(r.user));
        s.route("POST", "/logout", NONE, this::logout);
        s.route("POST", "/changepassword", USER, this::changePassword);
    }

    private Object anonymousUser(StubServer.Req r) throws Exception {
        Store.Session s = new Store.Session();
        s.token = UUID.randomUUID().toString();
        s.deviceId = r.headers.get("devicetoken");
        s.role = store.roleOf(r.headers.get("secretkey"));
        s.mobile = store.devices.get(s.deviceId + "|" + s.role);
        store.sessions.put(s.token, s);
        JSONArray list = s.mobile == null ? new JSONArray() : store.hospitalList(s.mobile, s.role);
        StubServer.Res res = new StubServer.Res(200, list.length() > 0 ? list : msg("Please verify your mobile number."));
        res.token = s.token;
        return res;
    }

    private Object generateOtp(StubServer.Req r, boolean forLogin) throws Exception {
        String mobile = r.headers.get("mobilenumber");
        if (mobile == null || mobile.isEmpty()) {
            return error(400, "Mobile number is missing.");
        }
        if (forLogin && store.records(mobile, r.session.role).isEmpty()) {
            return error(401, "This mobile number is not registered with any hospital.");
        }
        r.session.pendingMobile = mobile;
        r.session.pendingOtp = String.format("%04d", random.nextInt(10000));
        store.lastOtp.put(mobile, r.session.pendingOtp);
        System.out.println("OTP for " + mobile + ": " + r.session.pendingOtp);
        return msg("OTP sent to " + mobile);
    }

    private Object submitOtp(StubServer.Req r, boolean forLogin) throws Exception {
        Store.Session s = r.session;
        if (s.pendingOtp == null || !s.pendingOtp.equals(r.headers.get("onetimepassword"))) {
            return new StubServer.Res(502, msg("Invalid OTP"));
        }
        s.mobile = s.pendingMobile;
        s.pendingOtp = null;
        String role = store.roleOf(r.headers.get("secretkey"));
        s.role = role != null ? role : s.role;
        if (forLogin && s.role == null) {
            // The old screens' OTP login, with no role key: the mobile's first record, in the old shape.
            JSONObject p = store.records(s.mobile, null).get(0);
            s.legacyUserId = Store.str(p, p.has("doctorId") ? "doctorId" : "staffId");
            return store.legacyUser(p);
        }
        store.devices.put(s.deviceId + "|" + s.role, s.mobile);
        return forLogin ? store.hospitalList(s.mobile, s.role) : msg("Mobile number verified.");
    }

    private Object signUp(StubServer.Req r) throws Exception {
        if (r.session.mobile == null) {
            return error(408, "Please verify your mobile number first.");
        }
        JSONObject b = r.json();
        String hospitalId = Store.nextId(store.hospitals), doctorId = Store.nextId(store.doctors, store.staff);
        store.hospitals.put(hospitalId, new JSONObject().put("idHospital", Store.toInt(hospitalId))
                .put("hospitalName", b.opt("hospitalName")).put("hospitalAddress", b.opt("hospitalAddress"))
                .put("hospitalContactNumber", b.opt("hospitalContactNumber")).put("hospitalImageUrl", store.base + "/images/hospital.png")
                .put("active", false).put("deleted", false));
        store.doctors.put(doctorId, new JSONObject().put("doctorId", doctorId).put("idHospital", Store.toInt(hospitalId))
                .put("firstName", b.opt("firstName")).put("lastName", b.opt("lastName")).put("gender", b.opt("gender"))
                .put("mobileNumber", r.session.mobile).put("defaultSalutation", "Dr.").put("maleSalutation", "Mr.").put("femaleSalutation", "Ms.")
                .put("queueClearingTimeInSec", store.settings.getInt("queueClearingTimeInSec"))
                .put("active", true).put("admin", true).put("deleted", false));
        r.session.role = Store.DOCTOR;
        store.devices.put(r.session.deviceId + "|" + Store.DOCTOR, r.session.mobile);
        return store.hospitalList(r.session.mobile, Store.DOCTOR);
    }

    private Object logout(StubServer.Req r) {
        Store.Session s = store.sessions.remove(r.token);
        if (s != null) {
            store.devices.remove(s.deviceId + "|" + s.role);
        }
        return msg("Logged out.");
    }

    private Object notificationToken(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        r.session.notificationToken = Store.str(b, "notificationToken");
        r.session.osType = Store.str(b, "osType");
        return msg("Notification token saved.");
    }

    private Object appDetail(StubServer.Req r) {
        for (JSONObject a : store.appDetails) {
            if (r.group(1).equals(a.optString("packageName")) && r.group(2).equals(a.optString("os"))) {
                return a;
            }
        }
        return error(404, "No app detail for " + r.group(1));
    }

    private Object appBenefits(StubServer.Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject a : store.appBenefits) {
            if (a.optInt("hospitalId") == r.hospital && (r.query.get("app") == null || r.query.get("app").equals(a.optString("app")))) {
                out.put(a);
            }
        }
        return out;
    }

    /** A raw Base64 picture: kept and served at an absolute URL, which becomes the person's picture. */
    private Object upload(StubServer.Req r, String personId, String key) throws Exception {
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(r.text().trim());
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length == 0) {
            return error(400, "No picture was sent.");
        }
        String name = "upload" + (store.images.size() + 1) + ".png";
        store.images.put(name, png);
        String url = store.base + "/images/" + name;
        JSONObject p = personId == null ? null : store.doctors.containsKey(personId) ? store.doctors.get(personId) : store.staff.get(personId);
        if (p != null) {
            p.put(key, url);
        }
        return new JSONObject().put("uploadedImageUrl", url).put("Message", "Picture uploaded.");
    }

    private Object image(StubServer.Req r) {
        byte[] png = store.images.get(r.group(1));
        if (png == null) {
            return error(404, "No such picture.");
        }
        StubServer.Res res = new StubServer.Res(200, png);
        res.type = "image/png";
        return res;
    }

    private Object legacyLogin(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        for (JSONObject l : store.legacyLogins) {
            if (l.getString("userName").equalsIgnoreCase(b.optString("userName")) && l.getString("password").equals(b.optString("password"))) {
                Store.Session s = store.sessions.computeIfAbsent(r.token, t -> new Store.Session());
                s.token = r.token;
                s.legacyUserId = l.getString("userId");
                JSONObject p = store.doctors.containsKey(s.legacyUserId) ? store.doctors.get(s.legacyUserId) : store.staff.get(s.legacyUserId);
                return store.legacyUser(p);
            }
        }
        return error(406, "Wrong user name or password.");
    }

    private Object changePassword(StubServer.Req r) throws Exception {
        JSONObject b = r.json();
        for (JSONObject l : store.legacyLogins) {
            if (l.getString("userId").equals(r.session.legacyUserId)) {
                if (!l.getString("password").equals(b.optString("oldPassword"))) {
                    return error(406, "The old password is wrong.");
                }
                if (b.optString("newPassword").isEmpty() || !b.optString("newPassword").equals(b.optString("confirmPassword"))) {
                    return error(400, "The new passwords do not match.");
                }
                l.put("password", b.getString("newPassword"));
                return msg("Password changed.");
            }
        }
        return error(406, "This account has no password.");
    }
}
