/*
 * Drives the account screens end to end under Robolectric against the shared test backend. Each
 * test opens activities, types into fields, clicks, and follows the intents the app starts, then
 * checks field errors, toasts, the default shared preferences, the local user table and the
 * backend's own users data. setUp snapshots the backend's users and restore puts them back,
 * removing any uploaded profile image too, so tests that register or change users do not affect
 * one another. Static AppConstants flags are reset around each test because the booking checks
 * read them.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Base64;

/** Accounts: log in, mobile verification, sign up, social login, passwords, profile, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
    /**
     * The users as they stood before the test; restore puts them back.
     */
    private JSONArray savedUsers;

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        // Round-tripping through a string makes a deep copy, so the test's edits to the live array
        // do not reach the snapshot.
        savedUsers = new JSONArray(TestHost.server.data().getJSONArray("users").toString());
        // The booking flags are static and outlive a test, so each test starts with them false and
        // sets them itself when needed.
        AppConstants.isUserLoggedinbeforePaymentChecked = false;
        AppConstants.isCancelTicketClicked = false;
    }

    @After
    public void restore() throws Exception {
        // Replacing the whole array undoes sign-ups, verified mobiles, changed numbers and changed
        // passwords in one step.
        TestHost.server.data().put("users", savedUsers);
        // The profile edit test uploads this image; removing it means a later test never sees an
        // upload it did not make.
        TestHost.server.data().getJSONObject("images").remove("profile_2.jpg");
        AppConstants.isUserLoggedinbeforePaymentChecked = false;
        // Set by the booking login test; cleared so the next test starts without a chosen bus.
        AppConstants.BUS_ID = null;
    }

    /**
     * Checks the intent's target before building, so a wrong navigation fails here with both class
     * names instead of later with a cast error. setup takes the activity through create, start and
     * resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Consumes the next started intent and checks only its target; that activity is not built.
     */
    private static void started(Class<?> type) {
        assertEquals(type.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    /**
     * Waits for the next started intent, checks it and builds that activity.
     */
    private static <T extends Activity> T next(Class<T> type) {
        return open(type, TestHost.nextStarted());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into the text null, so a failed assertion still shows a
     * readable value.
     */
    private static String error(Activity a, int id) {
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    /**
     * Polls, because the message may follow a backend reply handled on the main looper.
     * ShadowToast keeps only the latest text, so a later toast hides an earlier one.
     */
    private static void toast(String expected) {
        TestHost.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The app keeps its session here, as the tests' reads show: Login_Status, user_id, auth_token,
     * provider type and user fields.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Looks up a user in the live backend data by exact e-mail, returning null when none matches.
     * The object returned is the live one, so reading it after an action sees the backend's
     * changes.
     */
    private static JSONObject user(String email) throws Exception {
        JSONArray users = TestHost.server.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) return users.getJSONObject(i);
        }
        return null;
    }

    /** The Profile tab of a new TabActivity. */
    private static UserProfileActivity profileTab() {
        // A fresh TabActivity each time, opened with an explicit intent.
        TabActivity tab = open(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
        click(tab, R.id.profile_img);
        return next(UserProfileActivity.class);
    }

    /** Profile tab while logged out, tap the name: the login screen. */
    private static LoginScreen loginScreen() {
        UserProfileActivity profile = profileTab();
        // INVISIBLE is the logged-out look, so this also checks that no session leaked in from an
        // earlier test.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.user_bassic_info_lay).getVisibility());
        click(profile, R.id.user_name_full_txt);
        return next(LoginScreen.class);
    }

    private static void submitLogin(LoginScreen login, String email, String password) {
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        click(login, R.id.btnLogin);
    }

    private static UserProfileActivity loggedInProfile(String email, String password) {
        submitLogin(loginScreen(), email, password);
        // Discards the activity started after login before opening a new profile tab.
        TestHost.nextStarted();
        UserProfileActivity profile = profileTab();
        // The menu turns visible only once the profile has loaded, so this wait marks the load as
        // done.
        TestHost.waitFor(() -> profile.findViewById(R.id.profile_menu).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void loginFromProfileTabStoresTheSessionAndTheProfileShowsTheUser() throws Exception {
        LoginScreen login = loginScreen();
        // The error is read at once, with no wait, so an empty form is refused before any request
        // is sent.
        click(login, R.id.btnLogin);
        assertEquals("Please enter your email", error(login, R.id.input_email));

        submitLogin(login, "priya@example.com", "wrong");
        toast("Invalid email or password");
        // A wrong password leaves no session and keeps the screen open.
        assertFalse(prefs().contains("Login_Status"));
        assertFalse(login.isFinishing());

        submitLogin(login, "priya@example.com", "priya123");
        started(TabActivity.class);
        assertTrue(login.isFinishing());
        // These are the id and token the backend holds for this user.
        assertEquals("2", prefs().getString("user_id", null));
        assertEquals("tok-priya-2", prefs().getString("auth_token", null));
        // A successful login also stores the user in the local database, as exactly one row.
        try (Cursor c = new DbHelper(login).getReadableDatabase().rawQuery("SELECT * FROM user_table", null)) {
            assertEquals(1, c.getCount());
        }

        UserProfileActivity profile = profileTab();
        // The change-password item stays for an e-mail user once the profile has loaded.
        TestHost.waitFor(() -> profile.findViewById(R.id.profile_menu).getVisibility() == View.VISIBLE);
        assertEquals("Priya Nair", text(profile, R.id.name_txt_val));
        assertEquals("9123456780", text(profile, R.id.phone_txt_val));
        assertEquals("Female", text(profile, R.id.gender_txt_val));
        // An e-mail login is recorded with the provider type Normal; social logins store their own
        // type.
        assertEquals("Normal", prefs().getString("data_provider_type", null));
    }

    @Test
    public void loginAsksToVerifyTheMobileAndTheOtpLogsIn() throws Exception {
        submitLogin(loginScreen(), "sneha@example.com", "sneha123");
        // This user's mobile is unverified, so login leads to the verify screen, which is
        // prefilled with the stored number.
        VerifyMobileScreen verify = next(VerifyMobileScreen.class);
        assertEquals("9988776655", text(verify, R.id.input_otp));
        // A single space is refused with the invalid-number error.
        type(verify, R.id.input_otp, " ");
        click(verify, R.id.btn_verify);
        assertEquals("Please enter valid mobile no.", error(verify, R.id.input_otp));
        type(verify, R.id.input_otp, "9988776600");
        click(verify, R.id.btn_verify);

        OTPScreen otp = next(OTPScreen.class);
        JSONObject sneha = user("sneha@example.com");
        // The changed number was stored by the backend before the OTP screen opened.
        assertEquals("9988776600", sneha.getString("mobile"));
        // Picks a code certain to differ from the real OTP: 000001 if the real one is 000000,
        // otherwise 000000.
        type(otp, R.id.input_otp, sneha.getString("otp").equals("000000") ? "000001" : "000000");
        click(otp, R.id.btn_verify);
        toast("Invalid OTP");
        assertFalse(otp.isFinishing());
        click(otp, R.id.resendTv);
        toast("OTP sent to your mobile no.");
        // The OTP is read from the live user after the resend, so any newly issued code is the one
        // typed.
        type(otp, R.id.input_otp, sneha.getString("otp"));
        click(otp, R.id.btn_verify);
        started(TabActivity.class);
        // Verification marks the mobile as verified in the backend and stores a logged-in session.
        assertTrue(sneha.getBoolean("mobile_verified"));
        assertTrue(prefs().getBoolean("Login_Status", false));
    }

    @Test
    public void aMobileSharedByTwoAccountsIsVerifiedOnItsOwnScreenThenLoginWorks() throws Exception {
        LoginScreen login = loginScreen();
        submitLogin(login, "karan@example.com", "karan123");
        VerifyMultiMobileScreen multi = next(VerifyMultiMobileScreen.class);
        // An account whose mobile another account also uses gets its own screen, and no session is
        // stored yet.
        assertFalse(prefs().contains("Login_Status"));

        click(multi, R.id.resendTv);
        toast("Please verify your mobile no");
        // An address without a domain suffix is refused locally, before any OTP is sent.
        type(multi, R.id.email_edt, "karan@example");
        click(multi, R.id.get_otp);
        assertEquals("Please enter valid email", error(multi, R.id.email_edt));
        type(multi, R.id.email_edt, "karan@example.com");
        type(multi, R.id.mobile_edt, "9000000009");
        click(multi, R.id.get_otp);
        toast("OTP sent to 9000000009");
        type(multi, R.id.otp_edt, user("karan@example.com").getString("otp").equals("000000") ? "000001" : "000000");
        click(multi, R.id.btn_verify);
        toast("Invalid OTP");
        assertFalse(multi.isFinishing());
        type(multi, R.id.otp_edt, user("karan@example.com").getString("otp"));
        click(multi, R.id.btn_verify);
        // The screen closes itself after a good OTP; the method reference lets waitFor poll
        // isFinishing.
        TestHost.waitFor(multi::isFinishing);
        assertTrue(user("karan@example.com").getBoolean("mobile_verified"));

        // The original login screen is still open underneath, with its fields filled. Pressing
        // login again now succeeds and stores the new number.
        click(login, R.id.btnLogin);
        started(TabActivity.class);
        assertEquals("9000000009", prefs().getString("user_mobile", null));
    }

    @Test
    public void emailLoginDuringABookingFetchesThePaymentPage() throws Exception {
        // Starts empty, so finding the user's first name in it afterwards proves a fresh fetch.
        Consatant.PAYMENT_HTML = "";
        AppConstants.isUserLoggedinbeforePaymentChecked = true;
        // Static booking state that the login reads; it is set explicitly because other tests may
        // have changed it.
        AppConstants.isOneWayJourneyClicked = false;
        AppConstants.RETURN_BORADING_POINT_CLICKED = false;
        AppConstants.GET_ELAPSE_TIME = 60000;
        AppConstants.BUS_ID = "6";
        // The login screen is built directly, with no launching intent.
        submitLogin(Robolectric.buildActivity(LoginScreen.class).setup().get(), "kavya@example.com", "kavya123");
        started(TabActivity.class);
        assertTrue(Consatant.PAYMENT_HTML.contains("Kavya"));
    }

    @Test
    public void closingTheLoginScreenDuringABookingStopsItsTimer() {
        AppConstants.isUserLoggedinbeforePaymentChecked = true;
        AppConstants.GET_ELAPSE_TIME = 60000;
        // Runs the whole lifecycle, so destroy happens while the booking timer would still be
        // pending.
        Robolectric.buildActivity(LoginScreen.class).setup().pause().stop().destroy();
        // Advances the main looper two minutes of virtual time, so anything still posted runs; no
        // dialog may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A stored login that the server no longer knows: user 99 with an old token. */
    private static void storedLogin(String altMobile) {
        // altMobile fills user_alt_mobile, which the edit form validates. An empty value passes,
        // so the submit reaches the backend.
        prefs().edit().putBoolean("Login_Status", true).putString("user_id", "99").putString("auth_token", "tok-old")
                .putString("user_fullname", "Priya Nair").putString("user_email", "priya@example.com")
                .putString("user_mobile", "9123456780").putString("user_alt_mobile", altMobile).commit();
    }

    @Test
    public void refusedMobileUpdateStaysOnTheVerifyScreen() {
        storedLogin("");
        VerifyMobileScreen verify = Robolectric.buildActivity(VerifyMobileScreen.class).setup().get();
        // Verifying with the stored number sends an update, which the backend refuses.
        click(verify, R.id.btn_verify);
        toast("User not found");
        assertFalse(verify.isFinishing());
        // Nothing may be started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedProfileEditKeepsTheStoredProfileAndTheScreen() {
        storedLogin("");
        EditUserProfile edit = Robolectric.buildActivity(EditUserProfile.class).setup().get();
        type(edit, R.id.user_full_name_lay, "Priya N. Menon");
        click(edit, R.id.submit_btn);
        toast("User not found");
        assertFalse(edit.isFinishing());
        // The stored name changes only after the backend accepts the edit.
        assertEquals("Priya Nair", prefs().getString("user_fullname", null));
    }

    @Test
    public void aShortStoredAlternateNumberShowsItsFieldWithTheError() {
        storedLogin("12345");
        EditUserProfile edit = Robolectric.buildActivity(EditUserProfile.class).setup().get();
        // A five-digit alternate number reveals the field and puts the error on it.
        click(edit, R.id.submit_btn);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.user_altername_phone_lay).getVisibility());
        assertEquals("Please enter a valid phone number", error(edit, R.id.user_altername_phone_lay));
    }

    @Test
    public void theDrawerListsEachEntryOnceAfterALoginRefresh() {
        storedLogin("");
        ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class).setup();
        // Set after setup, so only the resume refresh sees it. Pausing and resuming must rebuild
        // the drawer list rather than append to it, leaving 8 rows.
        AppConstants.isDrawerUiUPdatedAfterLogin = true;
        base.pause().resume();
        assertEquals(8, base.get().adapter.getCount());
    }

    @Test
    public void signUpChecksTheFormRegistersAndTheOtpLogsIn() throws Exception {
        click(loginScreen(), R.id.create_account);
        Signup signup = next(Signup.class);
        // Each submit stops at the first invalid field, in this order: name, e-mail, e-mail
        // format, mobile, password. An already registered e-mail is then refused by the backend.
        click(signup, R.id.submit_btn);
        assertEquals("Please Enter your full name", error(signup, R.id.input_name));
        type(signup, R.id.input_name, "Asha Rao");
        click(signup, R.id.submit_btn);
        assertEquals("Please Enter your Email", error(signup, R.id.input_email));
        type(signup, R.id.input_email, "asha.rao@example");
        click(signup, R.id.submit_btn);
        assertEquals("Please Enter a Valid Email", error(signup, R.id.input_email));
        type(signup, R.id.input_email, "priya@example.com");
        type(signup, R.id.input_mobile, "97000");
        click(signup, R.id.submit_btn);
        assertEquals("Please enter a valid phone number", error(signup, R.id.input_mobile));
        type(signup, R.id.input_mobile, "9700000005");
        click(signup, R.id.submit_btn);
        assertEquals("Please enter password", error(signup, R.id.input_password));
        type(signup, R.id.input_password, "asha123");
        // This choice is stored by the backend as gender F.
        click(signup, R.id.radioButton2);
        click(signup, R.id.submit_btn);
        toast("Email already registered");
        type(signup, R.id.input_email, "asha.rao@example.com");
        click(signup, R.id.submit_btn);

        SignupOTPScreen otp = next(SignupOTPScreen.class);
        JSONObject asha = user("asha.rao@example.com");
        assertEquals("F", asha.getString("gender"));
        // The new id is stored right after registration, but the logged-in flag waits until the
        // OTP passes.
        assertEquals(asha.getString("id"), prefs().getString("user_id", null));
        assertTrue(text(otp, R.id.otpTv).contains("9700000005"));
        type(otp, R.id.input_otp, asha.getString("otp").equals("000000") ? "000001" : "000000");
        click(otp, R.id.btn_verify);
        toast("Invalid OTP");
        assertFalse(prefs().contains("Login_Status"));
        type(otp, R.id.input_otp, asha.getString("otp"));
        click(otp, R.id.btn_verify);
        started(TabActivity.class);
        // Read without waiting, since started has already run the looper through the verification.
        assertEquals("Account Successfully Created", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("Login_Status", false));
        assertTrue(asha.getBoolean("mobile_verified"));
    }

    @Test
    public void facebookOpensAPrefilledSignupForANewAccountAndGoogleLogsInAKnownOne() throws Exception {
        LoginScreen login = loginScreen();
        click(login, R.id.googleplus);
        Intent google = TestHost.nextStarted();
        // An OK result with no extras carries no account data, so login reports that it cannot get
        // the user.
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent());
        toast("Unable to get user information");

        click(login, R.id.login_button);
        Intent facebook = TestHost.nextStarted();
        // The extras carry the account id, name, token and e-mail. An unknown e-mail opens sign-up
        // prefilled, with no password field.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("id", "fb-5005")
                .putExtra("name", "Dev Kapoor").putExtra("token", "t-5005").putExtra("email", "dev.k@example.com"));
        Signup signup = next(Signup.class);
        assertEquals("Dev Kapoor", text(signup, R.id.input_name));
        assertEquals("dev.k@example.com", text(signup, R.id.input_email));
        assertEquals(View.GONE, signup.findViewById(R.id.input_password).getVisibility());
        type(signup, R.id.input_mobile, "9700000006");
        click(signup, R.id.radioButton);
        click(signup, R.id.submit_btn);
        next(SignupOTPScreen.class);
        JSONObject dev = user("dev.k@example.com");
        // The new user keeps the social id and provider, and the session records that provider
        // type.
        assertEquals("fb-5005", dev.getString("fb_id"));
        assertEquals("Facebook", dev.getString("provider"));
        assertEquals("Facebook", prefs().getString("data_provider_type", null));

        // The same login screen handles a second provider. This id belongs to a known user, id 7,
        // so login goes straight to the tabs.
        click(login, R.id.googleplus);
        google = TestHost.nextStarted();
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("id", "g-1001")
                .putExtra("email", "neha.g@example.com").putExtra("displayName", "Neha Gupta"));
        started(TabActivity.class);
        assertEquals("7", prefs().getString("user_id", null));
        assertEquals("Google", prefs().getString("data_provider_type", null));
    }

    @Test
    public void forgotPasswordResetsItWithTheOtpAndTheNewPasswordLogsIn() throws Exception {
        LoginScreen login = loginScreen();
        click(login, R.id.forgot_password_text);
        Forgot_password forgot = next(Forgot_password.class);
        // An empty e-mail is refused before any request is sent.
        click(forgot, R.id.reset_password);
        assertEquals("Enter your email!!!", error(forgot, R.id.input_email));
        type(forgot, R.id.input_email, "kavya@example.com");
        click(forgot, R.id.reset_password);
        // The reset dialog appears after the backend replies; waiting for done_btn makes sure it
        // is that dialog and not an earlier one.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.done_btn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.password_edt)).setText("kavya456");
        ((EditText) dialog.findViewById(R.id.confirm_password_edt)).setText("kavya457");
        ((EditText) dialog.findViewById(R.id.otp_edt)).setText("123");
        dialog.findViewById(R.id.done_btn).performClick();
        // The mismatch is reported before the OTP is checked, so the wrong OTP 123 is reported
        // only once the passwords agree.
        toast("Password does not match");
        ((EditText) dialog.findViewById(R.id.confirm_password_edt)).setText("kavya456");
        dialog.findViewById(R.id.done_btn).performClick();
        toast("Invalid OTP");
        dialog.findViewById(R.id.resendOTP).performClick();
        toast("OTP sent to your mobile no.");
        ((EditText) dialog.findViewById(R.id.otp_edt)).setText(user("kavya@example.com").getString("reset_otp"));
        dialog.findViewById(R.id.done_btn).performClick();
        toast("Password changed, please log in");
        assertTrue(forgot.isFinishing());

        // The earlier login screen is reused, and now only the new password works for it.
        submitLogin(login, "kavya@example.com", "kavya456");
        started(TabActivity.class);
        assertEquals("6", prefs().getString("user_id", null));
    }

    @Test
    public void changePasswordFromTheProfileMenuNeedsTheCurrentOne() throws Exception {
        UserProfileActivity profile = loggedInProfile("kavya@example.com", "kavya123");
        click(profile, R.id.profile_menu);
        ChangePassword change = next(ChangePassword.class);
        type(change, R.id.etOldPassword, "kavya123");
        type(change, R.id.etnewPassword, "kavya789");
        type(change, R.id.etConfirmnewPassword, "kavya780");
        click(change, R.id.submit_btn);
        // Read without waiting, so the mismatch is caught before any request is sent.
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        type(change, R.id.etOldPassword, "kavya000");
        type(change, R.id.etConfirmnewPassword, "kavya789");
        click(change, R.id.submit_btn);
        // A wrong current password is refused by the backend, and the screen stays open.
        toast("Current password is wrong");
        assertFalse(change.isFinishing());
        type(change, R.id.etOldPassword, "kavya123");
        click(change, R.id.submit_btn);
        toast("Password changed");
        assertTrue(change.isFinishing());
        // The backend now stores the new password.
        assertEquals("kavya789", user("kavya@example.com").getString("password"));
    }

    @Test
    public void profileShowsPastTripsAndAnEditWithAGalleryPhotoComesBack() throws Exception {
        UserProfileActivity profile = loggedInProfile("priya@example.com", "priya123");
        click(profile, R.id.btnTripHistory);
        ListView trips = (ListView) profile.findViewById(R.id.my_trip_list);
        TestHost.waitFor(() -> trips.getAdapter() != null);
        // The backend holds two past trips for this user.
        assertEquals(2, trips.getAdapter().getCount());
        // Showing trips hides the basic info; the basic-info button swaps the two back.
        assertEquals(View.GONE, profile.findViewById(R.id.user_bassic_info_lay).getVisibility());
        click(profile, R.id.btn_user_basic_info);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_bassic_info_lay).getVisibility());
        assertEquals(View.GONE, trips.getVisibility());

        // Storage permissions are granted before the edit screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile, R.id.edit_profile_btn);
        EditUserProfile edit = next(EditUserProfile.class);
        assertEquals("priya@example.com", text(edit, R.id.user_email_lay));
        // Puts a real 8 by 8 JPEG into the media store, so the picked URI can be opened and read.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = edit.getContentResolver().openOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(edit, R.id.profile_image);
        // The photo dialog's gallery choice starts a pick intent; its result hands back the
        // inserted URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_edit).performClick();
        Intent gallery = TestHost.nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        type(edit, R.id.user_full_name_lay, "Priya N. Menon");
        click(edit, R.id.submit_btn);

        UserProfileActivity updated = next(UserProfileActivity.class);
        TestHost.waitFor(() -> updated.findViewById(R.id.profile_menu).getVisibility() == View.VISIBLE);
        assertEquals("Priya N. Menon", text(updated, R.id.name_txt_val));
        assertEquals("Priya N. Menon", user("priya@example.com").getString("name"));
        // The upload is stored base64-encoded under the user's id; once decoded, it must begin
        // with the two bytes every JPEG file starts with.
        byte[] stored = Base64.getDecoder().decode(TestHost.server.data().getJSONObject("images").getString("profile_2.jpg"));
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // The stored profile image URL points at that upload.
        assertTrue(prefs().getString("user_profile_img", "").endsWith("/images/profile_2.jpg"));
    }

    @Test
    public void logoutClearsTheSessionAndTheProfileTabIsLoggedOutAgain() throws Exception {
        UserProfileActivity profile = loggedInProfile("priya@example.com", "priya123");
        click(profile, R.id.logout_txt);
        started(TabActivity.class);
        assertEquals("Successfully Logged out", ShadowToast.getTextOfLatestToast());
        // Logout clears every preference, not only the session keys.
        assertTrue(prefs().getAll().isEmpty());

        UserProfileActivity out = profileTab();
        // A fresh profile tab shows the logged-out state.
        assertEquals(View.INVISIBLE, out.findViewById(R.id.logout_txt).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.profile_menu).getVisibility());
        // Trip history while logged out reports no trips instead of crashing.
        click(out, R.id.btnTripHistory);
        toast("No trips found");
        click(out, R.id.user_name_full_txt);
        started(LoginScreen.class);
        // Even after the login screen opens, no user id is stored.
        assertNull(prefs().getString("user_id", null));
    }
}
