/*
 * Covers the support screens: the Settings tab's links, the Contact Us, Write to Us, feedback and
 * cancelled-ticket forms, the navigation drawer in both login states, and the payment and My Trips
 * screens. Forms are driven by typing into fields, tapping submit and reading the error on the
 * field or in a toast or snackbar. Sessions are written straight into the default shared
 * preferences. setUp snapshots the server's contact_messages and support_requests arrays as text,
 * and restore puts back fresh copies after a test adds to them.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;
import com.ralmetra.bookbus.Adapter.Adapter_tab_mytrip;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ActionSheetDialog;
import com.ralmetra.bookbus.utils.ApiConfigs;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings tab, contact us, about us, write to us, feedback, the drawer and the legacy screens. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * Text of the two server arrays that the forms append to, taken before each test.
     */
    private String contacts, requests;

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        contacts = TestHost.server.data().getJSONArray("contact_messages").toString();
        requests = TestHost.server.data().getJSONArray("support_requests").toString();
        AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "PUSH_NOTIFICATION_NOT_RECIEVED";
    }

    @After
    public void restore() throws Exception {
        // Parsing the saved text gives new arrays, so entries added during the test are dropped.
        TestHost.server.data().put("contact_messages", new JSONArray(contacts)).put("support_requests", new JSONArray(requests));
    }

    /** Stores the session the way LoginScreen does after a login. */
    private static void loggedIn(String id, String name, String email, String mobile) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Login_Status", true).putString("user_id", id).putString("user_fullname", name)
                .putString("user_email", email).putString("user_mobile", mobile).commit();
    }

    /**
     * Class name of the next started screen.
     */
    private static String started() {
        return TestHost.nextStarted().getComponent().getClassName();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the button and returns the error the field then shows. */
    private static String submit(Activity a, int button, int field) {
        a.findViewById(button).performClick();
        View v = a.findViewById(field);
        // Wrapped fields carry the error on their TextInputLayout, others on the EditText.
        // String.valueOf turns a cleared error into the text "null".
        return String.valueOf(v instanceof TextInputLayout ? ((TextInputLayout) v).getError() : ((EditText) v).getError());
    }

    /**
     * Sends only ACTION_DOWN; the selector fields open their sheets on this touch.
     */
    private static void touch(Activity a, int id) {
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Picks the row with this text in the open ActionSheetDialog. */
    private static void pick(String row) {
        // The sheet's root is the first child of the dialog content, and its list is the second
        // child of that root.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) sheet.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails when no row matches, so a renamed option is caught here.
        throw new AssertionError("no row " + row);
    }

    /** Waits until the screen's loading dialog closes, that is until its task has finished. */
    private static void loaded() {
        // Must run right after the screen starts, while the latest dialog is still the loading
        // one.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestHost.waitFor(() -> !loading.isShowing());
    }

    /**
     * The last entry the server stored under key; throws when the array is empty.
     */
    private static JSONObject last(String key) throws Exception {
        JSONArray a = TestHost.server.data().getJSONArray(key);
        return a.getJSONObject(a.length() - 1);
    }

    @Test
    public void settingsTabOpensBookingsContactAndAboutAndBackReturnsToTheTabs() {
        // A 0 marks the back-key round instead of a row.
        int[] rows = {R.id.mybooking_lay, R.id.contact_lay, R.id.about_us_lay, 0};
        Class<?>[] screens = {MyTrip.class, ContactUs.class, AboutUs.class, TabActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // A fresh tab each round, because every step below finishes the tab.
            TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
            tab.findViewById(R.id.setting_img).performClick();
            // Lets the Settings fragment's transaction finish before its rows are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            if (rows[i] != 0) {
                tab.findViewById(rows[i]).performClick();
            } else {
                View settings = tab.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
                // Back is sent as a key-up event to the Settings view, which then starts a new
                // TabActivity.
                settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertEquals(screens[i].getName(), started());
            assertTrue(tab.isFinishing());
        }
    }

    @Test
    public void contactUsChecksItsFieldsThenSendsTheMessageWithTheLoggedInUser() throws Exception {
        loggedIn("5", "Karan Mehta", "karan@example.com", "9000000001");
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("karan@example.com", ((EditText) contact.findViewById(R.id.input_email)).getText().toString());
        // Each step types its (field, text) pairs, then expects its last value as the error on the
        // last field typed. For example, the third step types a name and "karan@localhost" and
        // expects "Invalid Email ID!" on input_email, since s.length - 3 is index 2.
        Object[][] steps = {
                {R.id.input_name, "", "Enter your name!!!"}, {R.id.input_name, "Jean-Luc", "Enter valid name!!!"},
                {R.id.input_name, "Karan Mehta", R.id.input_email, "karan@localhost", "Invalid Email ID!"},
                {R.id.input_email, "karan@example.com", R.id.input_subject, "", "Enter your subject!!!"},
                {R.id.input_subject, "Lost bag", R.id.input_description, " ", "Enter your description!"}};
        for (Object[] s : steps) {
            // Text from earlier steps stays in the fields, so each step fixes the previous field
            // and leaves the next one wrong.
            for (int i = 0; i + 1 < s.length; i += 2) type(contact, (Integer) s[i], (String) s[i + 1]);
            assertEquals(s[s.length - 1], submit(contact, R.id.submit_query, (Integer) s[s.length - 3]));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The array is unchanged, so no invalid form was sent.
        assertEquals(contacts, TestHost.server.data().getJSONArray("contact_messages").toString());

        type(contact, R.id.input_description, "I left a blue bag on bus 3");
        contact.findViewById(R.id.submit_query).performClick();
        // Sending is asynchronous; the screen closes once the server has answered.
        TestHost.waitFor(contact::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for contacting us"));
        JSONObject stored = last("contact_messages");
        // The message is stored with the session's user id.
        assertEquals("5", stored.getString("user_id"));
        assertEquals("Karan Mehta|karan@example.com|Lost bag|I left a blue bag on bus 3", stored.getString("name") + "|"
                + stored.getString("email") + "|" + stored.getString("subject") + "|" + stored.getString("description"));
    }

    @Test
    public void aboutUsShowsItsPageAndItsIconOpensCancelTicket() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The map icon starts the cancel-ticket screen.
        about.findViewById(R.id.showMap).performClick();
        assertEquals(CancelTicketScreen.class.getName(), started());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void writeToUsFillsItsSheetsFromTheCasesAndFilesTheCase() throws Exception {
        loggedIn("2", "Priya Nair", "priya@example.com", "9123456780");
        Write_to_us write = Robolectric.buildActivity(Write_to_us.class).setup().get();
        // The issue list loads first, behind a loading dialog.
        loaded();
        // With no issue chosen yet, touching category shows a toast instead of a sheet.
        touch(write, R.id.select_category);
        assertEquals("Please select a issue first", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        type(write, R.id.input_email, "priya.example.com");
        // Submit checks the email first, then the issue, the category, the PNR when its field is
        // shown, and the help text.
        assertEquals("Please enter a valid email", submit(write, R.id.submit, R.id.input_email));
        type(write, R.id.input_email, "priya@example.com");
        assertEquals("Please select a issue", submit(write, R.id.submit, R.id.select_issue));

        touch(write, R.id.select_issue);
        pick("Offers and promotions");
        // This issue needs no PNR, so the PNR field is hidden.
        assertEquals(View.GONE, write.findViewById(R.id.layout_pnrnumber).getVisibility());
        assertEquals("Please select a category", submit(write, R.id.submit, R.id.select_category));
        touch(write, R.id.select_issue);
        pick("Bus operator");
        // Bus operator issues ask for a PNR.
        assertEquals(View.VISIBLE, write.findViewById(R.id.layout_pnrnumber).getVisibility());
        touch(write, R.id.select_category);
        pick("Bus delayed");
        assertEquals("Enter your pnr number", submit(write, R.id.submit, R.id.layout_pnrnumber));
        // A PNR that the server does not accept.
        type(write, R.id.layout_pnrnumber, "41999999");
        assertEquals("Enter how to help you", submit(write, R.id.submit, R.id.input_help));
        type(write, R.id.input_help, "The bus came two hours late");
        // Dismissing any earlier snackbar lets the wait below see only the new one.
        SnackbarManager.dismiss();
        write.findViewById(R.id.submit).performClick();
        TestHost.waitFor(() -> SnackbarManager.getCurrentSnackbar() != null);
        assertEquals("Please enter a valid PNR number", SnackbarManager.getCurrentSnackbar().getText().toString());
        // A refused PNR files nothing.
        assertEquals(requests, TestHost.server.data().getJSONArray("support_requests").toString());

        // A PNR the server knows; the case is then filed and the screen closes.
        type(write, R.id.layout_pnrnumber, "41000003");
        write.findViewById(R.id.submit).performClick();
        TestHost.waitFor(write::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("has been registered"));
        JSONObject stored = last("support_requests");
        // The case carries the chosen issue, category id 302, the PNR, and the session's user id
        // and mobile number.
        assertEquals("Bus operator|302|41000003|2|9123456780", stored.getString("issue") + "|" + stored.getString("issue_category_id")
                + "|" + stored.getString("pnr_number") + "|" + stored.getString("user_id") + "|" + stored.getString("phone"));
    }

    @Test
    public void feedbackAndCancelledTicketFormsCheckTheirFields() {
        FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
        // Each step types its (field, text) pairs, where field 0 means type nothing, then expects
        // the last value as the error on the field id just before it. For example, the first step
        // submits the empty form and expects "Enter your name!!!" on input_layout_name.
        Object[][] steps = {{0, "", R.id.input_layout_name, "Enter your name!!!"},
                {R.id.input_name, "Ravi Kumar", R.id.input_layout_email, "Enter your email!!!"},
                {R.id.input_email, "ravi@example.com", R.id.input_mobileno, "98765", R.id.input_layout_mobileno, "Enter valid phone number"}};
        for (Object[] s : steps) {
            // i + 3 < s.length keeps the loop away from the field id and error at the end of the
            // step.
            for (int i = 0; i + 3 < s.length; i += 2) if ((Integer) s[i] != 0) type(feedback, (Integer) s[i], (String) s[i + 1]);
            assertEquals(s[s.length - 1], submit(feedback, R.id.submit_feedback, (Integer) s[s.length - 2]));
        }
        type(feedback, R.id.input_mobileno, "9876543210");
        feedback.findViewById(R.id.submit_feedback).performClick();
        // Once the fields are valid, a missing feedback type is reported in a toast.
        assertEquals("Chose your feedback type!!!", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.feed_back).performClick();
        pick("Operator");
        assertEquals("Enter your feedback", submit(feedback, R.id.submit_feedback, R.id.input_layout_feedback));
        // Back from feedback starts the tabs.
        feedback.findViewById(R.id.back).performClick();
        assertEquals(TabActivity.class.getName(), started());

        CancelledTicket cancelled = Robolectric.buildActivity(CancelledTicket.class).setup().get();
        assertEquals("Enter your PNR number!", submit(cancelled, R.id.submit_canceled, R.id.input_layout_number));
        type(cancelled, R.id.input_number, "41000003");
        assertEquals("Enter your email!!!", submit(cancelled, R.id.submit_canceled, R.id.input_layout_email));
        type(cancelled, R.id.input_email, "rahul@example");
        // rahul@example is refused with the same message Contact Us gave for karan@localhost.
        assertEquals("Invalid Email ID!", submit(cancelled, R.id.submit_canceled, R.id.input_layout_email));
    }

    @Test
    public void writeToUsAsksForACategoryAgainAfterTheIssueChanges() throws Exception {
        loggedIn("2", "Priya Nair", "priya@example.com", "9123456780");
        Write_to_us write = Robolectric.buildActivity(Write_to_us.class).setup().get();
        loaded();
        type(write, R.id.input_email, "priya@example.com");
        type(write, R.id.input_help, "The offer was not applied");
        touch(write, R.id.select_issue);
        pick("Bus operator");
        touch(write, R.id.select_category);
        pick("Bus delayed");
        // Changing the issue after a category was picked drops that category.
        touch(write, R.id.select_issue);
        pick("Offers and promotions");
        assertEquals("Please select a category", submit(write, R.id.submit, R.id.select_category));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is filed while the category is missing.
        assertEquals(requests, TestHost.server.data().getJSONArray("support_requests").toString());
    }

    @Test
    public void cancelledTicketFormClearsAnEarlierErrorOnceTheFieldsAreRight() {
        CancelledTicket cancelled = Robolectric.buildActivity(CancelledTicket.class).setup().get();
        assertEquals("Enter your PNR number!", submit(cancelled, R.id.submit_canceled, R.id.input_layout_number));
        type(cancelled, R.id.input_number, "41000003");
        type(cancelled, R.id.input_email, "rahul@example.com");
        // "null" means the earlier error on the PNR layout was cleared.
        assertEquals("null", submit(cancelled, R.id.submit_canceled, R.id.input_layout_number));
    }

    /** Taps the drawer entry with this title (0 = the header) and returns the screen it starts. */
    private static String open(BaseActivity base, String title) {
        // Rows are built from the adapter. The header is tapped directly and other entries through
        // the list's item click.
        ListView list = base.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row 0 is the header and is matched only by a null title; rows from 1 on are matched
            // by their title text.
            if (i == 0 && title == null) {
                row.performClick();
                return started();
            } else if (i > 0 && title != null && title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, i);
                return started();
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndFollowTheLoginState() throws Exception {
        // Both flags are cleared so the drawer is built for a logged-out user.
        AppConstants.isDrawerUiUPdatedAfterLogin = false;
        AppConstants.isUserLoggedinbeforePaymentChecked = false;
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity base = controller.get();
        ListView drawer = base.findViewById(R.id.left_drawer);
        // The drawer is checked once Home is in the content frame.
        TestHost.waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        // Logged out, the drawer has 6 rows, header included.
        assertEquals(6, drawer.getCount());
        String[] titles = {"Write To Us", "About Us", "Contact Us", null};
        Class<?>[] screens = {Write_to_us.class, AboutUs.class, ContactUs.class, LoginScreen.class};
        // The logged-out header leads to login.
        for (int i = 0; i < titles.length; i++) assertEquals(screens[i].getName(), open(base, titles[i]));

        // Cancel Ticket asks for a login first, which then leads on to the cancel screen.
        assertEquals(LoginScreen.class.getName(), open(base, "Cancel Ticket"));
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, R.id.input_email, "priya@example.com");
        type(login, R.id.input_password, "priya123");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(CancelTicketScreen.class.getName(), started());

        // Pausing and resuming rebuilds the drawer for the session that the login stored.
        controller.pause().resume();
        // Logged in, the drawer has 9 rows and shows the user's name in the header.
        assertEquals(9, drawer.getCount());
        assertEquals("Priya Nair", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.tv_email)).getText().toString());
        // Logout comes last because it finishes this screen and clears the session; the header now
        // opens the profile.
        titles = new String[]{"My Trips", "Cancel Ticket", "Print/SMS Ticket", "Write To Us", "About Us", "Contact Us", null, "Logout"};
        screens = new Class<?>[]{MyTrip.class, CancelTicketScreen.class, PrintSmsTickets.class, Write_to_us.class, AboutUs.class,
                ContactUs.class, UserProfileActivity.class, TabActivity.class};
        for (int i = 0; i < titles.length; i++) assertEquals(screens[i].getName(), open(base, titles[i]));
        assertTrue(base.isFinishing());
        assertEquals("Successfully Logged out", ShadowToast.getTextOfLatestToast());
        // Logout removes the Login_Status key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(base).contains("Login_Status"));
    }

    @Test
    public void legacyScreensShowTheirContent() throws Exception {
        // Booking request for the userInfo endpoint, posted directly from the test; the reply is
        // the payment page's HTML.
        JSONObject request = new JSONObject().put("auth_token", "tok-rahul-1").put("busDetails", "1")
                .put("boardingPoints", "101").put("selected_seats", "21").put("totalfare", "520").put("doj", "10-01-2030");
        Consatant.PAYMENT_HTML = new Jsonparsewithobject().postData(ApiConfigs.API_BASE_URL + "userInfo", request);
        assertTrue(Consatant.PAYMENT_HTML.contains("Rahul Sharma"));
        Payment_Activity payment = Robolectric.buildActivity(Payment_Activity.class).setup().get();
        // The payment screen loads exactly that HTML into its WebView.
        assertEquals(Consatant.PAYMENT_HTML, shadowOf((android.webkit.WebView) payment.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        payment.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(TabActivity.class.getName(), started());
        assertTrue(payment.isFinishing());
        // EditProfile is only started, to check that it opens without error.
        Robolectric.buildActivity(EditProfile.class).setup();

        loggedIn("1", "Rahul Sharma", "rahul@example.com", "9876543210");
        // MyTrip needs the auth token as well as the session.
        PreferenceManager.getDefaultSharedPreferences(payment).edit().putString("auth_token", "tok-rahul-1").commit();
        MyTrip trips = Robolectric.buildActivity(MyTrip.class).setup().get();
        loaded();
        // A ViewPager with a generated id is added to the screen to give the trip tab adapter a
        // container for its fragments.
        ViewPager pager = new ViewPager(trips);
        pager.setId(View.generateViewId());
        trips.addContentView(pager, new ViewGroup.LayoutParams(480, 800));
        Adapter_tab_mytrip tabs = new Adapter_tab_mytrip(trips.getSupportFragmentManager());
        pager.setAdapter(tabs);
        String[] kinds = {"Upcoming", "Past", "Cancelled"};
        for (int i = 0; i < kinds.length; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(kinds[i], tabs.getPageTitle(i));
            ListView list = ((Fragment) tabs.instantiateItem(pager, i)).getView().findViewById(R.id.list_ticket);
            // Expected row count: the trips whose filter text equals the tab title.
            int expected = 0;
            for (int t = 0; t < MyTrip.mytripmodel_array.size(); t++) {
                expected += kinds[i].equals(MyTrip.mytripmodel_array.get(t).getFilterText()) ? 1 : 0;
            }
            // Every tab must have at least one trip, so an empty list cannot pass.
            assertTrue(expected > 0);
            // A list with no adapter counts as empty.
            assertEquals(expected, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        }
    }
}
