/*
 * Robolectric tests that drive the bus booking flow screen by screen against the in-process
 * backend kept by TestHost, whose JSON data() the tests both read and edit. Each step finds the
 * next started intent with next(), which checks its target class, and then builds that activity
 * from the intent so its extras carry over. The helpers chain as login, book, passengers, review,
 * then coupon or pay, then redirect. App statics are reset before each test, and the orders,
 * bookings and blocks lists are restored after it, so tests do not see each other's bookings.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.Model.BusListingModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.WebViewActivity;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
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

import java.time.Duration;
import java.time.LocalDate;

/** Booking and pay: passenger details, order review, coupon, checkout, the gateway, the result page, seat-hold expiry. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Copy of the backend data taken before each test. It is serialised through toString and
     * parsed again, so later put calls on the live data do not reach it.
     */
    private JSONObject saved;
    /**
     * The passenger screen behind the review screen, set by review(), so the countdown test can
     * check it after the review has opened.
     */
    private PassangerDetailsScreen form;
    /**
     * Controller of the review screen, kept so a test can run lifecycle steps such as pause and
     * resume on it.
     */
    private ActivityController<CouponCodeApply> reviewing;

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        // The snapshot is taken after TestHost.backend(), so restore() returns the lists to this
        // state and not to an empty one.
        saved = new JSONObject(TestHost.server.data().toString());
        // The app keeps its own statics for the whole process: a new Application starts each test.
        PassangerDetailsScreen.prefs = null;
        // Run before the splash launch, because book() writes Consatant fields directly and would
        // otherwise see the previous test's values.
        Consatant.ClearConstantVariables();
        // The splash is started through the launcher intent, and setup() takes it through the full
        // create, start and resume lifecycle.
        Robolectric.buildActivity(SplashScreen.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        // Drains the intent the splash starts, so the first next() in a test sees only intents the
        // test itself caused.
        TestHost.nextStarted();
    }

    @After
    public void restore() throws Exception {
        // Only these three lists are put back, each as the array from the snapshot. Other keys
        // that a test changes stay changed.
        for (String k : new String[]{"orders", "bookings", "blocks"}) TestHost.server.data().put(k, saved.getJSONArray(k));
    }

    private static void login() {
        // User id "6" is the id the pay and guest tests expect on the backend's orders and blocks.
        // commit() writes at once, so screens built right after read the login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Login_Status", true)
                .putString("user_id", "6").putString("user_fullname", "Kavya Mehta").putString("user_email", "kavya@example.com")
                .putString("user_mobile", "9000000001").commit();
    }

    /** Search Bengaluru to Mysuru, tap the bus, pick the seats and the first boarding point, Continue: the next screen. */
    private static void book(String... seats) {
        // The city choice is set straight in the statics, which skips the city picker screens.
        Consatant.city_satatus = "to";
        Consatant.TO_CITY_CLICKED = true;
        Consatant.selected_from_city_name = "Bengaluru";
        Consatant.selected_to_city_name = "Mysuru";
        // The home fragment is attached asynchronously, so the test waits for it before calling
        // its date callback.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        TestHost.waitFor(() -> tab.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        // Travel is five days ahead. The month is passed zero-based, as in DatePickerDialog's
        // callback: for June, getMonthValue() is 6 and 5 is passed.
        LocalDate day = LocalDate.now().plusDays(5);
        ((HomeFragment) tab.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        tab.findViewById(R.id.people_layout).performClick();
        // Picks passenger-count row seats.length - 1. One seat picks row 0 and two seats pick row
        // 1, so the count matches the number of seats given.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, seats.length - 1, 0);
        tab.findViewById(R.id.view_next).performClick();
        // view_next must have started BusListing. Every row is scanned, and only the one named
        // Southern Star Express is clicked.
        ListView rows = start(BusListing.class).findViewById(R.id.buslist_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row view, and clicking it runs that
            // row's click handler.
            if (((BusListingModel) rows.getAdapter().getItem(i)).getBus_name().equals("Southern Star Express")) rows.getAdapter().getView(i, null, rows).performClick();
        }
        SeatLayoutActivity plan = start(SeatLayoutActivity.class);
        // The deck is filled after the screen opens, so the test waits until it has children
        // before looking up seats.
        TestHost.waitFor(() -> ((ViewGroup) plan.findViewById(R.id.lower_deck)).getChildCount() > 0);
        // Seats are found by their label text in the lower deck only. A number that is not there
        // makes find return null, and the click then throws.
        for (String no : seats) find(plan.findViewById(R.id.lower_deck), TextView.class, no).performClick();
        plan.findViewById(R.id.boarding_point_txt).performClick();
        ListView points = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // Ticks the first boarding point in the dialog's list and confirms it with the positive
        // button. The review test later shows this point as "Majestic".
        points.getAdapter().getView(0, null, points).findViewById(R.id.checkbox_boarding).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        plan.findViewById(R.id.continue_btn).performClick();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Depth-first, parent before children, and returns the first match. A null text matches
        // any view of the type. A non-null text needs the type to be a TextView, because of the
        // cast.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static PassangerDetailsScreen passengers(String... seats) {
        book(seats);
        return start(PassangerDetailsScreen.class);
    }

    /**
     * One row per passenger card, with card 0 the first passenger and card 1 the co-passenger. The
     * columns are name field, age field, then the radio that fill() uses for male (index 2) and
     * for female (index 3).
     */
    private static final int[][] CARD = {{R.id.pass_name_field, R.id.pass_age_field, R.id.radio_pirates, R.id.radio_ninjas},
            {R.id.co_pass_name_field, R.id.co_pass_age_field, R.id.co_radio_pirates, R.id.co_radio_ninjas}};

    private static void fill(Activity a, int card, String name, String age, boolean female) {
        ((EditText) a.findViewById(CARD[card][0])).setText(name);
        ((EditText) a.findViewById(CARD[card][1])).setText(age);
        // Picks the gender radio. The first test shows female saved as "1" and male as "0".
        a.findViewById(CARD[card][female ? 3 : 2]).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // next() checks that the screen is the expected one, and the activity is built from that
        // intent so its extras reach onCreate.
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** Two passengers submitted: the review screen with orderReview loaded. */
    private CouponCodeApply review(String... seats) throws Exception {
        // The login comes first, so the passenger form opens for user 6 rather than sending the
        // user to the login screen.
        login();
        PassangerDetailsScreen p = form = passengers(seats);
        fill(p, 0, "Kavya Mehta", "29", true);
        fill(p, 1, "Rohan Mehta", "31", false);
        p.findViewById(R.id.btnSubmit).performClick();
        // The controller is kept in reviewing and the passenger screen in form, for tests that
        // need either later.
        CouponCodeApply c = (reviewing = Robolectric.buildActivity(CouponCodeApply.class, next(CouponCodeApply.class)).setup()).get();
        // The bus name fills in only when the order review data has loaded, so an empty name means
        // the screen is still waiting.
        TestHost.waitFor(() -> !text(c, R.id.onward_bus_name).isEmpty());
        return c;
    }

    private static void coupon(CouponCodeApply c, String code) {
        // The code entry panel is opened only when it is hidden. A second call after a refusal
        // finds it already open.
        if (c.findViewById(R.id.coupon_code_apply_layout).getVisibility() != View.VISIBLE) c.findViewById(R.id.coupon_code_title).performClick();
        ((EditText) c.findViewById(R.id.et_coupon_Code)).setText(code);
        c.findViewById(R.id.btn_coupon_apply).performClick();
        // Either outcome ends the wait: the apply button showing again after a refusal, or the
        // applied-coupon layout after success.
        TestHost.waitFor(() -> c.findViewById(R.id.btn_coupon_apply).getVisibility() == View.VISIBLE
                || c.findViewById(R.id.coupon_code_final_result_layout).getVisibility() == View.VISIBLE);
    }

    private static void press(DialogAction action) {
        // The dialog is shown asynchronously, so this waits for a showing MaterialDialog before
        // clicking its button.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    /** The backend's record in data()[list] whose field holds value. */
    private static JSONObject record(String list, String field, String value) throws Exception {
        JSONArray all = TestHost.server.data().getJSONArray(list);
        // Returns the first match or null. optString gives an empty string for a missing field, so
        // records without that field match only an empty value.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString(field).equals(value)) return all.getJSONObject(i);
        return null;
    }

    private static int held(String... seats) throws Exception {
        int n = 0;
        // Counts the seats that have any block record, whoever holds it. 0 means all listed seats
        // were released.
        for (String no : seats) if (record("blocks", "seat_no", no) != null) n++;
        return n;
    }

    /** Pay on the review screen: checkout, updateSeatblock, then the gateway page. */
    private static WebViewActivity pay(CouponCodeApply c) {
        // The pay button runs the checkout and must open the gateway screen, which is taken from
        // the next intent.
        c.findViewById(R.id.btnPay_coupon).performClick();
        WebViewActivity w = start(WebViewActivity.class);
        // The gateway screen sets its WebViewClient only after its own setup request, so the test
        // waits for it.
        TestHost.waitFor(() -> shadowOf((WebView) w.findViewById(R.id.webview)).getWebViewClient() != null);
        return w;
    }

    /** The gateway redirects the browser back to the redirect page: the result page opens. */
    private static ThankYouPage redirect(WebViewActivity w) {
        WebView web = w.findViewById(R.id.webview);
        // Fakes the gateway finishing on the redirect URL the screen was given, which makes the
        // screen close and open the result page.
        shadowOf(web).getWebViewClient().onPageFinished(web, w.getIntent().getStringExtra("redirect_url"));
        assertTrue(w.isFinishing());
        ThankYouPage t = start(ThankYouPage.class);
        // The result text fills in after the order status lookup, so an empty text means it is
        // still loading.
        TestHost.waitFor(() -> !text(t, R.id.success_txt).isEmpty());
        return t;
    }

    @Test
    public void passengerDetailsAreCheckedAndOpenTheReview() throws Exception {
        login();
        PassangerDetailsScreen p = passengers("21", "22");
        // With two seats the second passenger card is shown, while the extra co-passenger card
        // stays hidden.
        assertEquals(View.VISIBLE, p.findViewById(R.id.passanger_details_card_two).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.co_passanger_details_card_two).getVisibility());
        assertEquals("Seat No: 22", text(p, R.id.co_seat_number_txt));
        assertEquals("Bengaluru - Mysuru", text(p, R.id.destination_txt));
        assertTrue(text(p, R.id.bus_type_txt).startsWith("Southern Star Express("));
        assertEquals("kavya@example.com", text(p, R.id.email_id_field));
        // Two seconds after opening, the seat-hold countdown reads in the 9:5x range, which shows
        // it starts just under ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(p, R.id.timer_display_lay).contains("9:5"));

        p.findViewById(R.id.btnSubmit).performClick();
        // Submitting an empty form flags the first name field, and an age of "0" is refused in the
        // same way.
        assertNotNull(((EditText) p.findViewById(R.id.pass_name_field)).getError());
        fill(p, 0, "Kavya Mehta", "0", true);
        p.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(((EditText) p.findViewById(R.id.pass_age_field)).getError());
        ((EditText) p.findViewById(R.id.pass_age_field)).setText("29");
        ((EditText) p.findViewById(R.id.co_pass_name_field)).setText("Rohan Mehta");
        ((EditText) p.findViewById(R.id.co_pass_age_field)).setText("31");
        p.findViewById(R.id.btnSubmit).performClick();
        // With both names and ages given but no second gender, the form shows a toast and starts
        // no screen.
        assertEquals("Please choose second passenger gender", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        p.findViewById(R.id.co_radio_pirates).performClick();
        p.findViewById(R.id.btnSubmit).performClick();
        start(CouponCodeApply.class);
        // The booking payload is kept in a static field of the passenger screen. Names and genders
        // are in seat order, and the seats are joined with a comma.
        JSONObject booking = PassangerDetailsScreen.jsonObject_buslist_data;
        assertEquals("[\"Kavya Mehta\",\"Rohan Mehta\"]", booking.getJSONArray("traveller").toString());
        assertEquals("[\"1\",\"0\"]", booking.getJSONArray("gender").toString());
        assertEquals("21,22", booking.getString("onwardSeats"));
        // The blocked ids sent are the same ones kept in the app-wide AppConstants array.
        assertEquals(AppConstants.BLOCKED_SEAT_IDS_ARRAY.toString(), booking.getJSONArray("blocked_ids").toString());
    }

    @Test
    public void orderReviewShowsTheJourneyThePassengersAndTheFare() throws Exception {
        CouponCodeApply c = review("23", "24");
        assertEquals("Southern Star Express ( Bengaluru to Mysuru )", text(c, R.id.onward_bus_name));
        // Consatant.DATE is the journey date set through the home screen's date callback, and
        // 07:00 is the bus's departure.
        assertEquals(Consatant.DATE + " at 07:00", text(c, R.id.onward_bus_date_time));
        assertEquals("Majestic", text(c, R.id.onward_bus_boading_point));
        LinearLayout rows = c.findViewById(R.id.passenger_detail_one_way_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("F, 29 years", ((TextView) rows.getChildAt(0).findViewById(R.id.passenger_age)).getText().toString());
        assertEquals("24", ((TextView) rows.getChildAt(1).findViewById(R.id.passenger_seat_no)).getText().toString());
        // Two seats give a total of ₹714.00, with no return journey shown.
        assertEquals("\u20B9714.00", text(c, R.id.total_payble));
        assertEquals(View.GONE, c.findViewById(R.id.return_journey_layout).getVisibility());
    }

    @Test
    public void couponShowsTheDiscountOrTheServersRefusalAndUntickingRestoresTheTotal() throws Exception {
        CouponCodeApply c = review("25", "26");
        // Each refusal shows the server's message and leaves the form open for the next code.
        coupon(c, "NOPE");
        assertEquals("Invalid coupon code", text(c, R.id.tv_coupon_error_msg));
        coupon(c, "OLD50");
        assertEquals("This coupon has expired", text(c, R.id.tv_coupon_error_msg));
        coupon(c, "FLAT100");
        assertTrue(text(c, R.id.tv_coupon_error_msg).startsWith("This coupon needs a booking of at least"));
        // The code is sent lower case but is shown upper case once applied.
        coupon(c, "first10");
        assertEquals("FIRST10", text(c, R.id.coupon_code_final));
        // A tenth of 714.00 is 71.40, so the total becomes 714.00 − 71.40 = 642.60, and the pay
        // button shows the same figure.
        assertEquals("\u20B9 71.40", text(c, R.id.discount_fare));
        assertEquals("\u20B9 642.60", text(c, R.id.total_payble));
        assertEquals("Pay \u20B9 642.60", ((TextView) c.findViewById(R.id.btnPay_coupon)).getText().toString());

        ((android.widget.CheckBox) c.findViewById(R.id.coupon_checkbox)).setChecked(false);
        // Unticking takes the discount off. The order created next is for the full 714.
        assertEquals("\u20B9 714.00", text(c, R.id.total_payble));
        WebViewActivity w = pay(c);
        assertEquals(714, record("orders", "id", w.getIntent().getStringExtra("order_id")).getInt("amount"));
    }

    @Test
    public void payCreatesTheOrderSellsTheSeatsAndSendsTheBillingEncrypted() throws Exception {
        CouponCodeApply c = review("27", "28");
        coupon(c, "FIRST10");
        WebViewActivity w = pay(c);
        String id = w.getIntent().getStringExtra("order_id");
        // The order is stored with the discounted 642.6, and the same amount goes to the gateway
        // screen as a string.
        assertEquals(642.6, record("orders", "id", id).getDouble("amount"), 0);
        assertEquals("642.6", w.getIntent().getStringExtra("amount"));
        JSONArray blocks = TestHost.server.data().getJSONArray("blocks");
        // Every block held by user 6 is tied to the new order id after checkout.
        for (int i = 0; i < blocks.length(); i++) if (blocks.getJSONObject(i).optString("user_id").equals("6")) assertEquals(id, blocks.getJSONObject(i).optString("order_id"));
        // The encrypted billing string is a private field, read by reflection and decrypted by the
        // test backend to check its plain fields.
        java.lang.reflect.Field enc = WebViewActivity.class.getDeclaredField("encVal");
        enc.setAccessible(true);
        assertEquals("billing_name=Kavya Mehta&billing_email=kavya@example.com&billing_tel=9000000001&billing_country=India&amount=642.6&currency=INR",
                TestHost.server.decrypt((String) enc.get(w)));

        // The order is still unpaid when the redirect comes, so the result is Failure with no
        // ticket button, and the held seats are released.
        ThankYouPage t = redirect(w);
        assertEquals("Failure", text(t, R.id.success_txt));
        assertEquals(View.INVISIBLE, t.findViewById(R.id.view_ticket_btn).getVisibility());
        assertEquals("Failure", record("orders", "id", id).getString("payment_status"));
        assertEquals(0, held("27", "28"));
    }

    @Test
    public void paidOrderShowsSuccessWithItsPnrAndOpensTheTicket() throws Exception {
        WebViewActivity w = pay(review("29", "30"));
        String id = w.getIntent().getStringExtra("order_id");
        // Marks the order paid on the backend before the redirect, as the gateway would.
        record("orders", "id", id).put("payment_status", "Success");
        ThankYouPage t = redirect(w);
        assertEquals("Success", text(t, R.id.success_txt));
        // The tracking id is "BR" followed by the order id, and the amount is shown as the whole
        // 714.
        assertEquals("BR" + id, text(t, R.id.tracking_id_val));
        assertEquals("714", text(t, R.id.payment_amt_val));
        String pnr = record("bookings", "order_id", id).getString("pnr");

        t.findViewById(R.id.view_ticket_btn).performClick();
        // Each follow-up button starts its screen with the PNR of the booking made for this order.
        assertEquals(pnr, next(TicketDetailsPage.class).getStringExtra("Pnr_Number"));
        t.findViewById(R.id.take_a_printout).performClick();
        // In the printout dialog this option leads to the SMS ticket screen with by_sms set.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_edit).performClick();
        Intent sms = next(PrintSmsTickets.class);
        assertEquals(pnr, sms.getStringExtra("Pnr_Number"));
        assertTrue(sms.getBooleanExtra("by_sms", false));
        t.findViewById(R.id.btn_cancel_ticket).performClick();
        assertEquals(pnr, next(CancelTicketScreen.class).getStringExtra("pnr_number"));
    }

    @Test
    public void couponStaysAppliedWhenTheReviewResumes() throws Exception {
        CouponCodeApply c = review("1", "2");
        coupon(c, "FIRST10");
        // Pausing and resuming the review makes it load again. The test waits until the loading
        // dialog and the progress bar are gone.
        reviewing.pause().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestHost.waitFor(() -> !loading.isShowing() && c.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals("\u20B9 642.60", text(c, R.id.total_payble));
        assertEquals("FIRST10", text(c, R.id.coupon_code_final));
    }

    @Test
    public void refusedGatewayKeyStillEndsTheWaitOnThePaymentPage() {
        // Builds the gateway screen directly with order id "0", without going through checkout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("order_id", "0")
                .putExtra("amount", "714").putExtra("redirect_url", ApiConfigs.CCAVENUE_GET_REDIRECT_URL);
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog still closes on this path, and the WebViewClient is still set.
        TestHost.waitFor(() -> !wait.isShowing());
        assertNotNull(shadowOf((WebView) w.findViewById(R.id.webview)).getWebViewClient());
    }

    @Test
    public void reopenedResultPageLooksUpTheSamePaidOrder() throws Exception {
        WebViewActivity w = pay(review("3", "4"));
        record("orders", "id", w.getIntent().getStringExtra("order_id")).put("payment_status", "Success");
        ThankYouPage first = redirect(w);
        // A second result page built from the first one's intent must look up the same order and
        // show Success as well.
        ThankYouPage again = Robolectric.buildActivity(ThankYouPage.class, first.getIntent()).setup().get();
        TestHost.waitFor(() -> !text(again, R.id.success_txt).isEmpty());
        assertEquals("Success", text(again, R.id.success_txt));
    }

    @Test
    public void passengerFormClosedWithoutDiscardShowsNoExpiryLater() {
        login();
        book("5");
        ActivityController<PassangerDetailsScreen> p = Robolectric.buildActivity(PassangerDetailsScreen.class, next(PassangerDetailsScreen.class)).setup();
        // The passenger screen is destroyed before the hold runs out. Eleven minutes later it has
        // no expiry dialog.
        p.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNull(p.get().mMaterialDialog);
    }

    @Test
    public void paymentPageClosedWithoutPayingShowsNoExpiryLater() throws Exception {
        review("6", "7").findViewById(R.id.btnPay_coupon).performClick();
        ActivityController<WebViewActivity> w = Robolectric.buildActivity(WebViewActivity.class, next(WebViewActivity.class)).setup();
        TestHost.waitFor(() -> shadowOf((WebView) w.get().findViewById(R.id.webview)).getWebViewClient() != null);
        // The gateway screen is destroyed without paying. After eleven minutes no newer dialog has
        // been shown.
        w.pause().stop().destroy();
        Dialog last = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void discardFreesTheHeldSeatsAndTheNextBookingStartsAfresh() throws Exception {
        CouponCodeApply c = review("31", "32");
        // Back on the review asks for confirmation. The positive button cancels the booking,
        // returns to the tab screen and frees both seats.
        c.onBackPressed();
        press(DialogAction.POSITIVE);
        next(TabActivity.class);
        assertEquals("Transation Cancelled Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, held("31", "32"));

        PassangerDetailsScreen p = passengers("33");
        assertEquals("Seat No: 33", text(p, R.id.seat_number_txt));
        // A new one-seat booking shows only the first card and seat 33, with nothing left over
        // from the cancelled one.
        assertEquals(View.GONE, p.findViewById(R.id.passanger_details_card_two).getVisibility());
        p.onBackPressed();
        // The negative button keeps the hold, while the back arrow followed by the positive button
        // frees it once the screen finishes.
        press(DialogAction.NEGATIVE);
        assertEquals(1, held("33"));
        p.findViewById(R.id.back_passenger_page).performClick();
        press(DialogAction.POSITIVE);
        TestHost.waitFor(p::isFinishing);
        assertEquals(0, held("33"));
    }

    @Test
    public void guestLogsInDuringTheBookingAndCarriesOnToPay() throws Exception {
        // Without login(), the booking opens the login screen before the passenger form.
        book("37");
        LoginScreen l = start(LoginScreen.class);
        ((EditText) l.findViewById(R.id.input_email)).setText("kavya@example.com");
        ((EditText) l.findViewById(R.id.input_password)).setText("kavya123");
        l.findViewById(R.id.btnLogin).performClick();
        PassangerDetailsScreen p = start(PassangerDetailsScreen.class);
        assertEquals("Seat No: 37", text(p, R.id.seat_number_txt));
        assertEquals("Bengaluru - Mysuru", text(p, R.id.destination_txt));
        // After login the form takes the phone number from the account, and the order is recorded
        // for user 6.
        assertEquals("9000000001", text(p, R.id.phone_number_field));
        fill(p, 0, "Kavya Mehta", "27", true);
        p.findViewById(R.id.btnSubmit).performClick();
        CouponCodeApply c = start(CouponCodeApply.class);
        TestHost.waitFor(() -> !text(c, R.id.onward_bus_name).isEmpty());
        WebViewActivity w = pay(c);
        assertEquals("6", record("orders", "id", w.getIntent().getStringExtra("order_id")).getString("user_id"));
    }

    @Test
    public void countdownExpiresOnlyOnTheScreenInFrontAndFreesTheSeats() throws Exception {
        CouponCodeApply c = review("33", "34");
        // Eleven minutes passes the hold. Only the review screen in front shows the expiry dialog,
        // and the passenger form behind it shows none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNull(form.mMaterialDialog);
        // Confirming the expiry returns to the tab screen, and both seats are no longer held.
        press(DialogAction.POSITIVE);
        next(TabActivity.class);
        assertEquals(0, held("33", "34"));
    }

    @Test
    public void refusedCheckoutKeepsTheOneWayBooking() throws Exception {
        CouponCodeApply c = review("35", "36");
        coupon(c, "FIRST10");
        JSONArray blocks = TestHost.server.data().getJSONArray("blocks");
        // Sets the created value of the hold on seat 36 to 0, then posts a blockSeat for the same
        // seat as user 2 straight through the API.
        for (int i = 0; i < blocks.length(); i++) if (blocks.getJSONObject(i).getString("seat_no").equals("36")) blocks.getJSONObject(i).put("created", 0L);
        new Jsonparsewithobject().postData(ApiConfigs.API_BASE_URL + "blockSeat", new JSONObject().put("user_id", "2").put("bus_id", "6").put("date", Consatant.DATE).put("seats", new JSONArray().put("36")));
        int orders = TestHost.server.data().getJSONArray("orders").length();
        c.findViewById(R.id.btnPay_coupon).performClick();
        // The checkout is refused with a network toast, no order is added, and the booking stays
        // one-way.
        TestHost.waitFor(() -> "Network error!! please try after sometimes".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, TestHost.server.data().getJSONArray("orders").length());
        assertFalse(AppConstants.RETURN_JOURNEY_CLEICKED);
        ((android.widget.CheckBox) c.findViewById(R.id.coupon_checkbox)).setChecked(false);
        // The review stays usable after the refusal: unticking the coupon still restores 714.00,
        // and no screen is started.
        assertEquals("\u20B9 714.00", text(c, R.id.total_payble));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Intent next(Class<?> type) {
        // Takes the next started intent and checks that it targets the expected class. A null
        // intent fails here.
        Intent next = TestHost.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
