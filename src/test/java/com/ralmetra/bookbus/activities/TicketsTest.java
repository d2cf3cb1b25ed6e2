/*
 * Robolectric tests that drive the trip-history, ticket, SMS, cancel and rating screens against
 * the in-process backend data reached through TestHost.server. Each test logs in through the real
 * login screen and then moves from screen to screen by checking the next started intent and
 * building that activity from it. Helpers read a list row as the visible texts of its views joined
 * with "|". setUp snapshots the backend arrays these tests modify and resets static AppConstants
 * flags, and restore writes the snapshots back so one test's bookings, reviews or messages never
 * reach another.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Trip history, a ticket, print/SMS/e-mail, cancel and refund, rate and review. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    /**
     * Backend arrays that these tests add to or edit; each one must exist, because setUp copies it
     * and restore puts the copy back.
     */
    private static final String[] TOUCHED = {"users", "bookings", "reviews", "messages"};
    /**
     * Snapshot of the arrays, keyed by the same names; JUnit makes a new instance per test, so
     * each test fills its own.
     */
    private final JSONObject saved = new JSONObject();

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        // Serialising and re-parsing makes a deep copy, so later edits to the live arrays leave
        // the snapshot as it was; a missing key gives null from optJSONArray and the toString call
        // then throws.
        for (String k : TOUCHED) saved.put(k, new JSONArray(TestHost.server.data().optJSONArray(k).toString()));
        // a login outside a booking, with no push pending, as in a fresh process
        AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "PUSH_NOTIFICATION_NOT_RECIEVED";
        // Static fields outlive a single test in the same JVM, so both flags are cleared before
        // every test.
        AppConstants.isUserLoggedinbeforePaymentChecked = false;
        AppConstants.isCancelTicketClicked = false;
    }

    @After
    public void restore() throws Exception {
        // Replacing each array whole also removes rows a test appended, such as the extra user
        // added in the trip-history test.
        for (String k : TOUCHED) TestHost.server.data().put(k, saved.getJSONArray(k));
    }

    /** Logs in through LoginScreen, which stores the session in prefs and user_table. */
    private void login(String email, String password) {
        // setup() takes the activity through create, start and resume so its views and click
        // listeners exist before the fields are typed.
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        // Any login that does not open TabActivity, such as a wrong password, fails the test here.
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    /**
     * Checks that the next started intent targets the given screen, then builds that screen from
     * the same intent so its extras reach it.
     */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = TestHost.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The shown texts of a row, in layout order, joined with "|". */
    private static String shown(View v) {
        // Hidden views add nothing, so a GONE button drops out of the row string; the past Goa row
        // ends in "Review" while the past Pune row does not.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons and EditTexts are TextViews too, so their labels and contents count as shown
        // text.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        // Views that are neither TextViews nor ViewGroups, such as a RatingBar, fail the loop
        // condition and yield "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = shown(((ViewGroup) v).getChildAt(i));
            // Empty children are skipped so no "||" appears; a row reads, for example, "Konkan
            // Kings Sleeper|Mumbai - Pune|<date>|Rating : 0/5|Cancel Ticket".
            if (!s.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(s);
        }
        return out.toString();
    }

    private static List<View> rows(ListView list) {
        // populateItems lays out the adapter's rows as children of the ListView, so getChildAt can
        // return them without a real layout pass.
        shadowOf(list).populateItems();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static List<String> shownRows(ListView list) {
        List<String> out = new ArrayList<>();
        // A hidden list yields an empty result, so a contains() assertion fails instead of reading
        // rows that are not on screen.
        if (list.getVisibility() == View.VISIBLE) for (View r : rows(list)) out.add(shown(r));
        return out;
    }

    private static View row(ListView list, String starting) {
        // Matching is by prefix and the first matching row wins; the error lists every row to show
        // what was there.
        for (View r : rows(list)) if (shown(r).startsWith(starting)) return r;
        throw new AssertionError("no row " + starting + " in " + shownRows(list));
    }

    private static String day(int offset) {
        // Formatted like the trip dates in the list, counted in days from the current local date.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd - MMM"));
    }

    private static MyTrip myTrips() {
        MyTrip trips = Robolectric.buildActivity(MyTrip.class).setup().get();
        // Waits for either outcome: the list hidden for an account with no trips, or the list
        // given its adapter once the trips arrive.
        TestHost.waitFor(() -> !trips.findViewById(R.id.busTicketList).isShown() || ((ListView) trips.findViewById(R.id.busTicketList)).getAdapter() != null);
        return trips;
    }

    private static TicketDetailsScreen lookUp(String pnr) {
        // The email field is left as the screen fills it, so the lookup only succeeds for a PNR
        // owned by the logged-in account.
        CancelTicketScreen lookup = Robolectric.buildActivity(CancelTicketScreen.class).setup().get();
        type(lookup, R.id.et_pnrNumber, pnr);
        lookup.findViewById(R.id.btnSubmit).performClick();
        return next(TicketDetailsScreen.class);
    }

    /**
     * Sets the three rating bars and the comment, then submits; the activity is returned so
     * callers can check whether it finished.
     */
    private static BusRatingAndReviewActivity rate(Intent review, float quality, float punctuality, float behaviour, String comment) {
        BusRatingAndReviewActivity rate = Robolectric.buildActivity(BusRatingAndReviewActivity.class, review).setup().get();
        ((RatingBar) rate.findViewById(R.id.quality_rating_lay)).setRating(quality);
        ((RatingBar) rate.findViewById(R.id.punctiality_rating_lay)).setRating(punctuality);
        ((RatingBar) rate.findViewById(R.id.behaviour_rating_lay)).setRating(behaviour);
        type(rate, R.id.input_help, comment);
        rate.findViewById(R.id.submit_query).performClick();
        return rate;
    }

    /**
     * Searches the tickets of every booking by id and returns the live object, so a put on it
     * changes the backend data; null when no ticket has that id.
     */
    private static JSONObject ticket(int id) throws Exception {
        JSONArray all = TestHost.server.data().getJSONArray("bookings");
        for (int i = 0; i < all.length(); i++) {
            JSONArray t = all.getJSONObject(i).getJSONArray("tickets");
            for (int j = 0; j < t.length(); j++) if (t.getJSONObject(j).getInt("id") == id) return t.getJSONObject(j);
        }
        return null;
    }

    /**
     * Same search over bookings by PNR, returning the live booking or null.
     */
    private static JSONObject booking(int pnr) throws Exception {
        JSONArray all = TestHost.server.data().getJSONArray("bookings");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("pnr") == pnr) return all.getJSONObject(i);
        return null;
    }

    @Test
    public void myBookingsShowsUpcomingPastAndCancelledTripsOrEmptyStates() throws Exception {
        login("rahul@example.com", "rahul123");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.findViewById(R.id.setting_img).performClick();
        // Runs pending main-looper work so the settings panel is ready before its my-booking entry
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.mybooking_lay).performClick();
        MyTrip trips = next(MyTrip.class);
        TestHost.waitFor(() -> ((ListView) trips.findViewById(R.id.busTicketList)).getAdapter() != null);
        ListView list = trips.findViewById(R.id.busTicketList);
        List<String> upcoming = shownRows(list);
        // The upcoming tab holds the trip seven days ahead with a cancel button and leaves out the
        // past Goa trip.
        assertTrue(upcoming.toString(), upcoming.contains("Konkan Kings Sleeper|Mumbai - Pune|" + day(7) + "|Rating : 0/5|Cancel Ticket"));
        assertFalse(upcoming.toString().contains("Goa"));

        trips.findViewById(R.id.btn_past).performClick();
        List<String> past = shownRows(list);
        assertTrue(past.toString(), past.contains("Shivneri Volvo 101|Mumbai - Pune|" + day(-20) + "|Rating : 4/5|Book Again"));
        // Only the Goa trip, rated 0, offers Review; the Pune trip already rated 4 shows Book
        // Again alone.
        assertTrue(past.toString(), past.contains("Konkan Kings Sleeper|Mumbai - Goa|" + day(-5) + "|Rating : 0/5|Book Again|Review"));

        trips.findViewById(R.id.btn_cancelled).performClick();
        // A trip three days ahead sits under the cancelled tab, not under upcoming.
        assertTrue(shownRows(list).contains("Shivneri Volvo 101|Mumbai - Pune|" + day(3) + "|Rating : 0/5|Book Again"));

        // A user with no bookings, used to check the empty state of each tab.
        TestHost.server.data().getJSONArray("users").put(new JSONObject().put("id", "tk-1").put("name", "Tara Kulkarni")
                .put("email", "tara.k@example.com").put("password", "tara123").put("mobile", "9000000077").put("mobile_verified", true));
        login("tara.k@example.com", "tara123");
        MyTrip none = myTrips();
        assertEquals("No Upcoming Trips Found", text(none, R.id.ticket_booking_title));
        none.findViewById(R.id.btn_past).performClick();
        assertEquals("No Completed Trips Found", text(none, R.id.ticket_booking_title));
        none.findViewById(R.id.btn_cancelled).performClick();
        assertEquals("No Cancelled Trips Found", text(none, R.id.ticket_booking_title));
        // With nothing to list, each tab changes only the title text and the list stays hidden.
        assertFalse(none.findViewById(R.id.busTicketList).isShown());
    }

    @Test
    public void upcomingTripOpensItsTicketWithBusSeatsBoardingPassengersAndPayment() {
        login("rahul@example.com", "rahul123");
        MyTrip trips = myTrips();
        row(trips.findViewById(R.id.busTicketList), "Konkan Kings Sleeper|Mumbai - Pune|" + day(7)).performClick();
        // Tapping a trip row opens a dialog, and its view-details entry leads to the full ticket
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_ticket_details).performClick();
        TicketDetailsPage page = next(TicketDetailsPage.class);
        // The ticket page fills its fields after loading, so the test waits for the bus name
        // before reading the rest.
        TestHost.waitFor(() -> text(page, R.id.busname_txt).equals("Konkan Kings Sleeper"));
        assertEquals("Borivali", text(page, R.id.boarding_point_txt));
        assertEquals("19:00", text(page, R.id.boarding_time));
        assertEquals("Mumbai", text(page, R.id.from_txt));
        assertEquals("Pune", text(page, R.id.to_txt));
        assertEquals("Confirmed", text(page, R.id.confirmed_txt));
        assertEquals("Debit Card", text(page, R.id.text_payment_from));
        assertEquals("MasterCard", text(page, R.id.text_card_details));
        assertEquals("1890", text(page, R.id.text_amount_details));
        // One name, seat and "No" per passenger, for the two passengers of PNR 41000003.
        assertEquals("Rahul Sharma|L7|No|Anita Sharma|L8|No", shown(page.findViewById(R.id.passenger_info)));
    }

    @Test
    public void ticketGoesBySmsForAHeldPnrAndAnUnknownPnrIsRefused() throws Exception {
        login("rahul@example.com", "rahul123");
        MyTrip trips = myTrips();
        row(trips.findViewById(R.id.busTicketList), "Konkan Kings Sleeper|Mumbai - Pune|" + day(7)).performClick();
        // This dialog entry opens the SMS/print screen with the trip's PNR already filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_edit).performClick();
        PrintSmsTickets sms = next(PrintSmsTickets.class);
        assertEquals("41000003", text(sms, R.id.input_name));
        sms.findViewById(R.id.submit_data).performClick();
        TestHost.waitFor(sms::isFinishing);
        // The ticket goes to the mobile number of the logged-in account, and the backend records
        // it in its messages array.
        assertEquals("Ticket sent by SMS to 9876543210", ShadowToast.getTextOfLatestToast());
        JSONArray sent = TestHost.server.data().getJSONArray("messages");
        JSONObject last = sent.getJSONObject(sent.length() - 1);
        assertEquals("9876543210", last.getString("to"));
        assertTrue(last.getString("text"), last.getString("text").contains("PNR 41000003: Konkan Kings Sleeper") && last.getString("text").contains("seats L7,L8"));

        PrintSmsTickets print = Robolectric.buildActivity(PrintSmsTickets.class).setup().get();
        type(print, R.id.input_name, "41999999");
        // An unknown PNR is refused even with the print option chosen: a snackbar appears and the
        // screen stays open.
        print.findViewById(R.id.radioButton_print_ticket).performClick();
        print.findViewById(R.id.submit_data).performClick();
        TestHost.waitFor(() -> SnackbarManager.getCurrentSnackbar() != null
                && "No ticket with this PNR number".equals(SnackbarManager.getCurrentSnackbar().getText().toString()));
        assertFalse(print.isFinishing());
        assertEquals(sent.length(), TestHost.server.data().getJSONArray("messages").length());
    }

    @Test
    public void cancellingOnePassengerRefundsTheFareLessTheChargeAndListsTheTripAsCancelled() throws Exception {
        login("rahul@example.com", "rahul123");
        MyTrip trips = myTrips();
        View trip = row(trips.findViewById(R.id.busTicketList), "Konkan Kings Sleeper|Mumbai - Pune|" + day(7));
        trip.findViewById(R.id.cancel_ticket).performClick();
        CancelTicketScreen lookup = next(CancelTicketScreen.class);
        assertEquals("41000003", text(lookup, R.id.et_pnrNumber));
        assertEquals("rahul@example.com", text(lookup, R.id.et_email));
        lookup.findViewById(R.id.btnSubmit).performClick();
        TicketDetailsScreen pick = next(TicketDetailsScreen.class);
        ListView list = pick.findViewById(R.id.ticket_details_list);
        View anita = row(list, "#41000003|Anita Sharma");
        // Tickets 4 and 5 belong to Rahul (seat L7) and Anita (seat L8) on PNR 41000003.
        assertEquals("#41000003|Anita Sharma|FeMale ,30|Seat no: L8", shown(anita));
        assertTrue(shownRows(list).contains("#41000003|Rahul Sharma|Male ,32|Seat no: L7"));
        anita.findViewById(R.id.checkseat).performClick();
        pick.findViewById(R.id.done).performClick();

        CancelTicketConfirmationScreen confirm = next(CancelTicketConfirmationScreen.class);
        // The selected fare is 945, half of the 1890 paid; the charge at seven days out is 10%,
        // 94.50, leaving a refund of 850.50.
        assertEquals("₹ 945.00", text(confirm, R.id.total_amt_lay_val));
        assertEquals("₹ 94.50", text(confirm, R.id.cancellation_charge_val));
        assertEquals("₹ 850.50", text(confirm, R.id.refund_amt_val));
        confirm.findViewById(R.id.btnConfirm).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MyTrip after = next(MyTrip.class);
        assertEquals("Ticket cancelled. Rs 850.50 will be refunded to your account.", ShadowToast.getTextOfLatestToast());

        // Only ticket 5 changes status and records the refund; ticket 4 stays booked.
        assertEquals("Cancelled", ticket(5).getString("status"));
        assertEquals(850.5, ticket(5).getDouble("refund_amount"), 0.001);
        assertEquals("Booked", ticket(4).getString("status"));
        TestHost.waitFor(() -> ((ListView) after.findViewById(R.id.busTicketList)).getAdapter() != null);
        // The trip list shown after cancelling carries the trip with Book Again, while the
        // upcoming tab still lists it because Rahul's ticket remains booked.
        assertTrue(shownRows(after.findViewById(R.id.busTicketList)).contains("Konkan Kings Sleeper|Mumbai - Pune|" + day(7) + "|Rating : 0/5|Book Again"));
        after.findViewById(R.id.btn_upcoming).performClick();
        assertTrue(shownRows(after.findViewById(R.id.busTicketList)).contains("Konkan Kings Sleeper|Mumbai - Pune|" + day(7) + "|Rating : 0/5|Cancel Ticket"));
    }

    @Test
    public void aRecycledTicketRowLeavesTheOtherTicketSelected() throws Exception {
        login("rahul@example.com", "rahul123");
        TicketDetailsScreen pick = lookUp("41000003");
        ListView list = pick.findViewById(R.id.ticket_details_list);
        View rahul = row(list, "#41000003|Rahul Sharma");
        rahul.findViewById(R.id.checkseat).performClick();
        // Passing Rahul's checked view as convertView for the other position copies how ListView
        // reuses rows; the expected tids show the check stays with ticket 4, not with the reused
        // view.
        list.getAdapter().getView(list.getPositionForView(rahul) == 0 ? 1 : 0, rahul, list);
        pick.findViewById(R.id.done).performClick();
        CancelTicketConfirmationScreen confirm = next(CancelTicketConfirmationScreen.class);
        // The chosen ticket ids travel to the confirmation screen as strings inside the
        // confirm_cancel JSON extra.
        assertEquals("[\"4\"]", new JSONObject(confirm.getIntent().getStringExtra("confirm_cancel")).getJSONArray("tids").toString());
    }

    @Test
    public void aFareWithPaiseKeepsThemInTheCancelTotal() throws Exception {
        login("rahul@example.com", "rahul123");
        // Edits the live backend fare of ticket 5 so the total has paise: 945.5 must show as
        // "945.50", not "945.00".
        ticket(5).put("net_price", 945.5);
        TicketDetailsScreen pick = lookUp("41000003");
        row(pick.findViewById(R.id.ticket_details_list), "#41000003|Anita Sharma").findViewById(R.id.checkseat).performClick();
        pick.findViewById(R.id.done).performClick();
        assertEquals("₹ 945.50", text(next(CancelTicketConfirmationScreen.class), R.id.total_amt_lay_val));
    }

    @Test
    public void cancelLookupRefusesAnUnknownPnrAndAnEmailThatDoesNotOwnThePnr() {
        login("rahul@example.com", "rahul123");
        CancelTicketScreen lookup = Robolectric.buildActivity(CancelTicketScreen.class).setup().get();
        type(lookup, R.id.et_pnrNumber, "41999999");
        lookup.findViewById(R.id.btnSubmit).performClick();
        TestHost.waitFor(() -> "No ticket with this PNR number".equals(ShadowToast.getTextOfLatestToast()));
        type(lookup, R.id.et_pnrNumber, "41000005");
        // PNR 41000005 exists but belongs to another account, so the error changes from an unknown
        // PNR to an email mismatch.
        lookup.findViewById(R.id.btnSubmit).performClick();
        TestHost.waitFor(() -> "PNR number and email do not match".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal opens the ticket list.
        assertNull(shadowOf(lookup).getNextStartedActivity());
    }

    @Test
    public void cancelChargeFollowsTheTimeLeftAndAStartedJourneyIsRefused() throws Exception {
        login("rahul@example.com", "rahul123");
        // Booking dates use dd-MM-yyyy; moving the trip to tomorrow changes the charge band.
        booking(41000003).put("date", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        TicketDetailsScreen pick = lookUp("41000003");
        row(pick.findViewById(R.id.ticket_details_list), "#41000003|Rahul Sharma").findViewById(R.id.checkseat).performClick();
        pick.findViewById(R.id.done).performClick();
        CancelTicketConfirmationScreen confirm = next(CancelTicketConfirmationScreen.class);
        // One day out the charge is 25% of 945, 236.25, leaving 708.75 to refund.
        assertEquals("₹ 236.25", text(confirm, R.id.cancellation_charge_val));
        assertEquals("₹ 708.75", text(confirm, R.id.refund_amt_val));

        // A trip dated yesterday has started, so cancelling is refused before any confirmation
        // screen opens.
        booking(41000003).put("date", LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        TicketDetailsScreen late = lookUp("41000003");
        row(late.findViewById(R.id.ticket_details_list), "#41000003|Rahul Sharma").findViewById(R.id.checkseat).performClick();
        late.findViewById(R.id.done).performClick();
        TestHost.waitFor(() -> "This journey has already started".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(late).getNextStartedActivity());
        // The refused attempt leaves ticket 4 unchanged.
        assertEquals("Booked", ticket(4).getString("status"));
    }

    @Test
    public void ratingAPastTripStoresItShowsItRatedAndASecondRatingIsRefused() throws Exception {
        login("rahul@example.com", "rahul123");
        MyTrip trips = myTrips();
        trips.findViewById(R.id.btn_past).performClick();
        row(trips.findViewById(R.id.busTicketList), "Konkan Kings Sleeper|Mumbai - Goa").findViewById(R.id.Review).performClick();
        // The review intent is kept so the same trip can be rated a second time below.
        Intent review = TestHost.nextStarted();
        rate(review, 4, 3, 5, "Clean bus, late by 10 min & cold AC");
        MyTrip after = next(MyTrip.class);
        assertEquals("Thank you for rating your trip", ShadowToast.getTextOfLatestToast());
        JSONArray reviews = TestHost.server.data().getJSONArray("reviews");
        JSONObject mine = reviews.getJSONObject(reviews.length() - 1);
        // The review is tied to the Goa trip's PNR 41000002 and bus 3 and stored with the account
        // holder's name.
        assertEquals(41000002, mine.getInt("pnr_number"));
        assertEquals("3", mine.getString("bus_id"));
        assertEquals("Clean bus, late by 10 min & cold AC", mine.getString("comment"));
        assertEquals("Rahul Sharma", mine.getString("user_name"));
        assertEquals(4.0, mine.getDouble("quality"), 0);

        TestHost.waitFor(() -> ((ListView) after.findViewById(R.id.busTicketList)).getAdapter() != null);
        after.findViewById(R.id.btn_past).performClick();
        // Once rated, the row shows 4/5 and loses its Review button.
        assertTrue(shownRows(after.findViewById(R.id.busTicketList)).contains("Konkan Kings Sleeper|Mumbai - Goa|" + day(-5) + "|Rating : 4/5|Book Again"));

        // The second rating of the same trip shows a snackbar, adds no review and leaves the
        // activity open.
        BusRatingAndReviewActivity twice = rate(review, 1, 1, 1, "");
        TestHost.waitFor(() -> SnackbarManager.getCurrentSnackbar() != null
                && "You have already rated this trip".equals(SnackbarManager.getCurrentSnackbar().getText().toString()));
        assertEquals(reviews.length(), TestHost.server.data().getJSONArray("reviews").length());
        assertFalse(twice.isFinishing());
    }
}
