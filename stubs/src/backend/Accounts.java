// Stand-in for the BookBus backend: accounts, login, OTPs (printed to the log as the SMS would
// carry them, and kept on the user record) and profiles. Part of the stub server in BackendServer.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;

import static backend.BackendServer.*;

class Accounts {
    private final BackendServer s;

    Accounts(BackendServer s) {
        this.s = s;
        s.apis.put("login", this::login);
        s.apis.put("socialUsercheck", this::socialUsercheck);
        s.apis.put("signup", this::signup);
        s.apis.put("verifyOtp", (r, b) -> verify(r));
        s.apis.put("verifyMobileOtp", (r, b) -> verify(r));
        s.apis.put("resendOtp", (r, b) -> resend(r, "otp"));
        s.apis.put("resendPasswordOtp", (r, b) -> resend(r, "reset_otp"));
        s.apis.put("updateMobile", (r, b) -> setMobile(known(s.user(r)), str(r, "Mobile")));
        s.apis.put("updateApiMobile", (r, b) -> setMobile(known(byEmail(str(r, "user_email"))), str(r, "mobile")));
        s.apis.put("forgotPassword", (r, b) -> forgotPassword(r));
        s.apis.put("resetNewPassword", (r, b) -> resetNewPassword(r));
        s.apis.put("changePassword", (r, b) -> changePassword(r));
        s.apis.put("userInformation", this::userInformation);
        s.apis.put("profile", this::profile);
        s.apis.put("verifyUser", (r, b) -> byEmail(str(r, "email")) == null ? ok("Email is available") : fail("Email already registered"));
    }

    JSONObject byEmail(String email) throws JSONException {
        return s.find("users", "email", email);
    }

    static JSONObject known(JSONObject user) {
        if (user == null) throw refuse("User not found");
        return user;
    }

    static String token(JSONObject u) throws JSONException {
        if (u.optString("auth_token").isEmpty()) u.put("auth_token", UUID.randomUUID().toString());
        return u.getString("auth_token");
    }

    /** The user_details shape login and signup return (uniq_id is the auth token). */
    static JSONObject details(JSONObject u, String base) throws JSONException {
        return new JSONObject().put("id", u.getString("id")).put("email", u.optString("email")).put("name", u.optString("name"))
                .put("mobile", u.optString("mobile")).put("gender", u.optString("gender")).put("alternate_mobile", u.optString("alternate_mobile"))
                .put("profile_image", url(base, u.optString("profile_image"))).put("uniq_id", token(u));
    }

    static void issue(JSONObject u, String field) throws JSONException {
        String code = String.format(java.util.Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        u.put(field, code);
        System.out.println("SMS to " + u.optString("mobile") + ": OTP " + code + " (" + field + " of user " + u.getString("id") + ")");
    }

    JSONObject login(JSONObject r, String base) throws JSONException {
        JSONObject u = byEmail(str(r, "Email_Id"));
        if (u == null || str(r, "Password").isEmpty() || !str(r, "Password").equals(u.optString("password"))) throw refuse("Invalid email or password");
        JSONObject o;
        String multi = "0";
        if (u.optString("mobile").isEmpty()) {
            o = fail("Update your mobile no.");
        } else if (!u.optBoolean("mobile_verified")) {
            JSONArray users = s.arr("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject other = users.getJSONObject(i);
                if (other != u && other.optString("mobile").equals(u.optString("mobile"))) multi = "1";
            }
            o = fail(multi.equals("1") ? "This mobile no. belongs to more than one account" : "Verify your mobile no.");
        } else {
            o = ok("Login successful");
        }
        return o.put("is_multi_mobile", multi).put("auth_token", token(u)).put("user_details", details(u, base));
    }

    JSONObject socialUsercheck(JSONObject r, String base) throws JSONException {
        JSONObject u = s.find("users", "google_id", str(r, "google_id"));
        if (u == null) u = s.find("users", "fb_id", str(r, "fb_id"));
        if (u == null) u = byEmail(str(r, "email"));
        if (u == null) throw refuse("User not registered");
        for (String k : new String[]{"google_id", "fb_id"}) if (!str(r, k).isEmpty()) u.put(k, str(r, k));
        return ok("Login successful").put("user_details", details(u, base));
    }

    // signup: request name, email, mobile, password, gender ("M"/"F"), provider ("Normal",
    // "Google" or "Facebook"; a Normal account needs a password), google_id, fb_id. Refuses an
    // e-mail already registered. Sends an OTP to the mobile (check it with verifyOtp {User_Id, Otp}).
    // Response: auth_token and user_details{id, email, name, mobile, gender, alternate_mobile,
    // profile_image, uniq_id}, as login returns them.
    JSONObject signup(JSONObject r, String base) throws JSONException {
        String email = str(r, "email"), provider = str(r, "provider").isEmpty() ? "Normal" : str(r, "provider");
        if (str(r, "name").isEmpty() || email.isEmpty() || str(r, "mobile").isEmpty()) throw refuse("Please enter your name, email and mobile no.");
        if (provider.equals("Normal") && str(r, "password").isEmpty()) throw refuse("Please enter a password");
        if (byEmail(email) != null) throw refuse("Email already registered");
        JSONArray users = s.arr("users");
        JSONObject u = new JSONObject().put("id", String.valueOf(nextId(users, "id"))).put("name", str(r, "name")).put("email", email)
                .put("password", str(r, "password")).put("mobile", str(r, "mobile")).put("mobile_verified", false).put("alternate_mobile", "")
                .put("gender", str(r, "gender")).put("provider", provider).put("google_id", str(r, "google_id")).put("fb_id", str(r, "fb_id"));
        users.put(u);
        issue(u, "otp");
        return ok("Registered. Please enter the OTP sent to your mobile no.").put("auth_token", token(u)).put("user_details", details(u, base));
    }

    JSONObject verify(JSONObject r) throws JSONException {
        JSONObject u = known(s.user(r));
        if (str(r, "Otp").isEmpty() || !str(r, "Otp").equals(u.optString("otp"))) throw refuse("Invalid OTP");
        u.remove("otp");
        u.put("mobile_verified", true);
        return ok("Mobile no. verified");
    }

    JSONObject resend(JSONObject r, String field) throws JSONException {
        JSONObject u = known(s.user(r));
        if (u.optString("mobile").isEmpty()) throw refuse("No mobile no. on this account");
        issue(u, field);
        return ok("OTP sent to your mobile no.");
    }

    JSONObject setMobile(JSONObject u, String mobile) throws JSONException {
        if (mobile.isEmpty()) throw refuse("Please enter your mobile no.");
        u.put("mobile", mobile).put("mobile_verified", false);
        issue(u, "otp");
        return ok("OTP sent to " + mobile).put("user_id", u.getString("id"));
    }

    JSONObject forgotPassword(JSONObject r) throws JSONException {
        JSONObject u = byEmail(str(r, "email"));
        if (u == null) throw refuse("No account with this email");
        if (u.optString("mobile").isEmpty()) throw refuse("No mobile no. on this account");
        issue(u, "reset_otp");
        return ok("OTP sent to your registered mobile no.").put("user_id", u.getString("id"));
    }

    JSONObject resetNewPassword(JSONObject r) throws JSONException {
        JSONObject u = known(s.user(r));
        if (str(r, "otp").isEmpty() || !str(r, "otp").equals(u.optString("reset_otp"))) throw refuse("Invalid OTP");
        if (str(r, "password").isEmpty()) throw refuse("Please enter a new password");
        u.remove("reset_otp");
        u.put("password", str(r, "password"));
        return ok("Password changed, please log in");
    }

    // changePassword: request user_id, cur_password, password, confirm_password.
    JSONObject changePassword(JSONObject r) throws JSONException {
        JSONObject u = known(s.user(r));
        if (!str(r, "cur_password").equals(u.optString("password"))) throw refuse("Current password is wrong");
        if (str(r, "password").isEmpty() || !str(r, "password").equals(str(r, "confirm_password"))) throw refuse("New passwords do not match");
        u.put("password", str(r, "password"));
        return ok("Password changed");
    }

    JSONObject userInformation(JSONObject r, String base) throws JSONException {
        JSONObject u = known(s.user(r));
        return ok("User information").put("user_info", new JSONObject().put("name", u.optString("name")).put("email", u.optString("email"))
                .put("mobile", u.optString("mobile")).put("alternate_mobile", u.optString("alternate_mobile"))
                .put("gender", u.optString("gender")).put("profile_image", url(base, u.optString("profile_image"))));
    }

    /** Updates the profile; a Base64 profile_image is kept in the store and served at /images/. */
    JSONObject profile(JSONObject r, String base) throws JSONException {
        JSONObject u = known(s.user(r)), other = byEmail(str(r, "email"));
        if (other != null && other != u) throw refuse("Email already registered");
        for (String k : new String[]{"name", "email", "gender", "alternate_mobile"}) if (r.has(k)) u.put(k, str(r, k));
        if (!str(r, "mobile").isEmpty() && !str(r, "mobile").equals(u.optString("mobile"))) u.put("mobile", str(r, "mobile")).put("mobile_verified", false);
        if (!str(r, "profile_image").isEmpty()) {
            String name = "profile_" + u.getString("id") + ".jpg";
            s.data.getJSONObject("images").put(name, Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(str(r, "profile_image"))));
            u.put("profile_image", "/images/" + name);
        }
        return ok("Profile updated").put("image_url", url(base, u.optString("profile_image")));
    }
}
