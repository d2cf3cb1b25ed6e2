/*
 * Drives the seat screen end to end under Robolectric against the backend reached through
 * TestHost. Each test searches Mumbai to Pune on the Home tab, opens a bus from BusListing, then
 * picks seats and a boarding point on SeatLayoutActivity and follows the next started intent.
 * Helpers find seat cells by their label across both deck containers, and read the server's
 * "blocks" array to see which seats are held and by whom. The booking moves between screens
 * through static fields in Consatant and AppConstants. For that reason setUp clears them, and
 * restore puts back the server's blocks and users and cancels the shared countdown.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.ralmetra.bookbus.Model.AllAmenitieModel;
import com.ralmetra.bookbus.Model.BusListingModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.Consatant;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The seat screen, from a bus row of the search result to the next screen of the booking. */
@RunWith(RobolectricTestRunner.class)
public class SeatLayoutTest {
    /**
     * Bus names as they appear in the listing rows; search clicks every row whose name equals the
     * one given.
     */
    private static final String SLEEPER = "Konkan Kings Sleeper", VOLVO = "Shivneri Volvo 305";
    /**
     * Copy of the server data taken before each test. The text round trip yields a freshly parsed
     * object, so later edits to the live data do not reach it.
     */
    private JSONObject saved;

    @Before
    public void setUp() throws Exception {
        // Runs first, so TestHost.server exists before the snapshot reads it.
        TestHost.backend();
        saved = new JSONObject(TestHost.server.data().toString());
        // Earlier tests may have filled the static booking fields, so they are cleared to start
        // each test from an empty booking.
        Consatant.ClearConstantVariables();
        Context app = RuntimeEnvironment.getApplication();
        // Launches the app through its launcher intent so the splash start-up runs before any
        // search.
        Robolectric.buildActivity(SplashScreen.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Takes the splash's own start off the queue, so the next nextStarted call in a test sees
        // that test's screen.
        TestHost.nextStarted();
    }

    @After
    public void restore() throws Exception {
        // The countdown is a static field shared by every SeatLayoutActivity. Left running, it
        // could fire during a later test and release that test's holds.
        SeatLayoutActivity.myCountDownTimer.cancel();
        // Only blocks and users are restored, the two arrays that these tests change through holds
        // and logins.
        TestHost.server.data().put("blocks", saved.getJSONArray("blocks")).put("users", saved.getJSONArray("users"));
    }

    /**
     * Today shifted by plus days and formatted in the US locale. For example, day(7, "dd-MM-yyyy")
     * is the fromBusList journey date, which hold uses so its block lands on the same trip.
     */
    private static String day(int plus, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** The Home tab's search as the user makes it: cities as CitiesList leaves them, the date from the picker. */
    private SeatLayoutActivity search(Intent tabIntent, boolean roundTrip, int plusDays, String bus) {
        // A null tabIntent builds a fresh Home tab; a non-null one resumes the tab that the onward
        // leg returned to.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, tabIntent).setup().get();
        TestHost.waitFor(() -> tab.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        HomeFragment home = (HomeFragment) tab.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // select_return turns the search into a round trip before the date is set.
        if (roundTrip) {
            tab.findViewById(R.id.select_return).performClick();
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        // Calls the picker callback directly; Calendar.MONTH is zero-based, which is the form the
        // callback expects.
        home.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Only a fresh search picks the passenger count, taking row 5 of the people dialog. The
        // return search keeps what the onward search set.
        if (tabIntent == null) {
            tab.findViewById(R.id.people_layout).performClick();
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 5, 5);
        }
        tab.findViewById(R.id.view_next).performClick();
        Intent list = TestHost.nextStarted();
        assertEquals(BusListing.class.getName(), list.getComponent().getClassName());
        // BusListing is built from the exact intent the Home tab started, so it sees the search
        // extras.
        ListView rows = Robolectric.buildActivity(BusListing.class, list).setup().get().findViewById(R.id.buslist_view);
        // Clicks each row whose bus name matches, on a fresh view from the adapter.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((BusListingModel) rows.getAdapter().getItem(i)).getBus_name().equals(bus)) {
                rows.getAdapter().getView(i, null, rows).performClick();
            }
        }
        Intent next = TestHost.nextStarted();
        assertEquals(SeatLayoutActivity.class.getName(), next.getComponent().getClassName());
        SeatLayoutActivity seats = Robolectric.buildActivity(SeatLayoutActivity.class, next).setup().get();
        // The deck rows are filled after the layout arrives, so seat lookups would find nothing
        // until the lower deck has children.
        TestHost.waitFor(() -> ((ViewGroup) seats.findViewById(R.id.lower_deck)).getChildCount() > 0);
        return seats;
    }

    private SeatLayoutActivity fromBusList(boolean roundTrip, String bus) {
        // Sets the city fields the way CitiesList leaves them once a destination is picked; the
        // search date is seven days ahead.
        Consatant.city_satatus = "to";
        Consatant.TO_CITY_CLICKED = true;
        Consatant.selected_from_city_name = "Mumbai";
        Consatant.selected_to_city_name = "Pune";
        return search(null, roundTrip, 7, bus);
    }

    /**
     * Marks the session as user 6, so heldSeats shows this user's holds as, for example, "L14/6".
     */
    private static void login() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Login_Status", true).putString("user_id", "6").commit();
    }

    /**
     * Scans the lower deck and then the upper deck, row by row, for a cell whose text equals no;
     * every cell is read as a TextView. Returns null when no cell has that label, and pick then
     * fails with a NullPointerException.
     */
    private static TextView seat(Activity a, String no) {
        for (int deck : new int[]{R.id.lower_deck, R.id.upper_deck}) {
            ViewGroup rows = a.findViewById(deck);
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) {
                    if (no.equals(((TextView) row.getChildAt(c)).getText().toString())) {
                        return (TextView) row.getChildAt(c);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clicks each label in turn. Clicking a selected seat again deselects it, and a seventh pick
     * is refused, as the tests below assert.
     */
    private static void pick(Activity a, String... seats) {
        for (String s : seats) {
            seat(a, s).performClick();
        }
    }

    /**
     * Seat cells must have a ColorDrawable background, or the cast throws.
     */
    private static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search in child order, starting with v itself; returns the first view of the
     * given type, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a points dialog and returns its list. */
    private static ListView points(Activity a, int id) {
        // The dialog is read as the latest one shown, so any earlier dialog must be dismissed or
        // replaced first.
        a.findViewById(id).performClick();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Ticks the checkbox in row index of the boarding dialog and confirms. Row 1 is Dadar at
     * 20:00, with id 302.
     */
    private static void board(Activity a, int index) {
        ListView list = points(a, R.id.boarding_point_txt);
        list.getAdapter().getView(index, null, list).findViewById(R.id.checkbox_boarding).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the confirmed choice is on screen before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent carryOn(Activity a) {
        a.findViewById(R.id.continue_btn).performClick();
        return TestHost.nextStarted();
    }

    /**
     * Lists each block as its seat and user id joined by "/". optString gives an empty user for a
     * guest, so a guest hold reads "U15/".
     */
    private static List<String> heldSeats() throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray blocks = TestHost.server.data().getJSONArray("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            out.add(blocks.getJSONObject(i).getString("seat_no") + "/" + blocks.getJSONObject(i).optString("user_id"));
        }
        return out;
    }

    /**
     * Adds a block for bus "3" on the fromBusList journey date. ageMillis backdates its created
     * time, and the id includes the array length so each added block gets a new one.
     */
    private static void hold(String seat, String user, long ageMillis) throws Exception {
        JSONArray blocks = TestHost.server.data().getJSONArray("blocks");
        blocks.put(new JSONObject().put("id", "900" + blocks.length()).put("user_id", user)
                .put("bus_id", "3").put("date", day(7, "dd-MM-yyyy")).put("seat_no", seat).put("created", System.currentTimeMillis() - ageMillis));
    }

    @Test
    public void seatPlanShowsBothDecksWithTakenSeatsApartAndTheFareFollowsThePick() throws Exception {
        // A fresh hold on L9 by user 2; L7 is already taken in the server data.
        hold("L9", "2", 0);
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        assertEquals("Mumbai - Pune", text(s, R.id.destination_txt));
        assertEquals(SLEEPER, text(s, R.id.bus_name));
        for (String no : new String[]{"L1", "L18", "U1", "U18"}) {
            assertNotNull(no, seat(s, no));
        }
        // Colour of a free seat, the reference for checking taken and selected seats.
        int free = colour(seat(s, "L10"));
        assertTrue(seat(s, "L10").isEnabled());
        for (String taken : new String[]{"L7", "L9"}) {
            assertFalse(taken, seat(s, taken).isEnabled());
            assertNotEquals(taken, free, colour(seat(s, taken)));
        }
        // A taken seat and a held seat must be drawn in different colours.
        assertNotEquals(colour(seat(s, "L7")), colour(seat(s, "L9")));

        // L7 is disabled, so only L13 and U13 are selected, and 2,205.00 is the sum of their two
        // fares.
        pick(s, "L7", "L13", "U13");
        assertEquals("Seats: L13, U13", text(s, R.id.selected_seats_txt));
        assertEquals("\u20B92,205.00", text(s, R.id.total_fare_txt));
        assertNotEquals(free, colour(seat(s, "U13")));
        // Picking L13 again deselects it. The total drops to 1,260.00 for U13 alone, which puts
        // L13 at 945.00, and L13 gets the free colour back.
        pick(s, "L13");
        assertEquals("\u20B91,260.00", text(s, R.id.total_fare_txt));
        assertEquals(free, colour(seat(s, "L13")));
    }

    @Test
    public void boardingPointIsChosenInItsDialogAndDroppingPointsAreListed() {
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        // The dropping dialog is only read here; dismissing it lets board find the boarding dialog
        // as the latest one.
        ListView list = points(s, R.id.dropping_point_txt);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hinjewadi", text(list.getAdapter().getView(0, null, list), R.id.boarding_point_name_new));
        ShadowDialog.getLatestDialog().dismiss();

        board(s, 1);
        assertEquals("Boarding point: Dadar - 20:00", text(s, R.id.boarding_point_txt));
        // The chosen point's time is also kept for the one-way leg.
        assertEquals("20:00", Consatant.ONE_WAY_BOARDING_TIME);
    }

    /**
     * Reads text inside a given view, such as a list row built from an adapter.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void continueHoldsTheSeatsAndHandsTheLegToPassengerDetails() throws Exception {
        login();
        // A leftover id in the blocked list. The later length of 2 shows that the one-way Continue
        // drops it.
        AppConstants.BLOCKED_SEAT_IDS_ARRAY.put(999);
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        // Continue checks the seats first, then the boarding point; neither failing tap starts a
        // screen.
        s.findViewById(R.id.continue_btn).performClick();
        assertEquals("Please select at least one seat", ShadowToast.getTextOfLatestToast());
        pick(s, "L14", "U14");
        s.findViewById(R.id.continue_btn).performClick();
        assertEquals("Please select a boarding point", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        board(s, 1);

        assertEquals(PassangerDetailsScreen.class.getName(), carryOn(s).getComponent().getClassName());
        // With user 6 logged in, each picked seat is held on the server under that id.
        assertEquals(Arrays.asList("L14/6", "U14/6"), heldSeats());
        JSONArray ids = AppConstants.BLOCKED_SEAT_IDS_ARRAY;
        assertEquals(2, ids.length());
        // The blocked ids are also kept as the array's JSON text.
        assertEquals(ids.toString(), SeatLayoutActivity.BLOCKED_SEAT_IDS);
        assertEquals(Arrays.asList("L14", "U14"), SeatLayoutActivity.selectedSeats);
        assertEquals(Arrays.asList("L14", "U14"), Consatant.ONE_JOURNEY_SEATS_ARRAY);
        assertEquals("L14,U14", AppConstants.ONE_WAY_SELECTED_SEAT);
        // Stored as plain digits, while the screen shows the same total as ₹2,205.00.
        assertEquals("2205.00", AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT);
        assertEquals("302", AppConstants.BOARDING_POINT_ID);
        assertEquals(SLEEPER, Consatant.BUSNAME);
        // After five seconds of main looper time, the remaining countdown must be above 590000 ms
        // and at most 595000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppConstants.GET_ELAPSE_TIME <= 595000 && AppConstants.GET_ELAPSE_TIME > 590000);
    }

    @Test
    public void guestLogsInAndLandsOnPassengerDetailsForTheOneWayTrip() throws Exception {
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        pick(s, "U15");
        board(s, 0);
        // With no session, Continue leads to login and flags that the login comes from a booking.
        // The seat is already held, with an empty user.
        Intent login = carryOn(s);
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        assertTrue(AppConstants.isUserLoggedinbeforePaymentChecked);
        assertEquals(Arrays.asList("U15/"), heldSeats());

        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.input_email)).setText("kavya@example.com");
        ((EditText) screen.findViewById(R.id.input_password)).setText("kavya123");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(PassangerDetailsScreen.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        // A successful login goes on to passenger details and clears the flag.
        assertFalse(AppConstants.isUserLoggedinbeforePaymentChecked);
    }

    /** Onward leg of a round trip (L16, L17), back Home in return-leg mode, then the return bus's seat screen. */
    private SeatLayoutActivity returnLeg() {
        // Logged in, so the holds carry user 6 in the assertions that follow.
        login();
        SeatLayoutActivity onward = fromBusList(true, SLEEPER);
        pick(onward, "L16", "L17");
        board(onward, 0);
        // On a round trip the onward Continue returns to the Home tab and marks that the return
        // leg is being chosen.
        Intent home = carryOn(onward);
        assertEquals(TabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(AppConstants.RETURN_BORADING_POINT_CLICKED);
        // The return search reuses that Home tab's intent, with no passenger step, one day after
        // the onward date.
        return search(home, false, 8, VOLVO);
    }

    @Test
    public void returnLegShowsItsOwnBusTakesAsManySeatsAsTheOnwardLegAndKeepsBothHolds() throws Exception {
        SeatLayoutActivity s = returnLeg();
        assertEquals("Pune - Mumbai", text(s, R.id.destination_txt));
        assertEquals(VOLVO, text(s, R.id.bus_name));
        // Photos and then the route icon start the route map; the title of its start point is kept
        // in AppConstants.
        s.findViewById(R.id.bus_photos).performClick();
        BusImageGallery gallery = Robolectric.buildActivity(BusImageGallery.class, shadowOf(s).getNextStartedActivity()).setup().get();
        gallery.findViewById(R.id.bus_route_image).performClick();
        assertEquals(ShowBusRouteMap.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        assertEquals("Shivajinagar", AppConstants.JRNY_START_TITLE);
        // This bus labels its seats with plain numbers.
        pick(s, "37");
        board(s, 0);
        s.findViewById(R.id.continue_btn).performClick();
        // The return leg must take exactly as many seats as the onward leg, here 2.
        assertEquals("Please select 2 seat(s), as for the onward journey", ShadowToast.getTextOfLatestToast());
        pick(s, "38");
        assertEquals(PassangerDetailsScreen.class.getName(), carryOn(s).getComponent().getClassName());

        // Both legs' holds stay on the server, with the onward seats first.
        assertEquals(Arrays.asList("L16/6", "L17/6", "37/6", "38/6"), heldSeats());
        assertEquals(4, AppConstants.BLOCKED_SEAT_IDS_ARRAY.length());
        assertEquals("L16,L17", AppConstants.ONE_WAY_SELECTED_SEAT);
        assertEquals("37,38", AppConstants.RETURN_SELECTED_SEAT);
        assertEquals(Arrays.asList("37", "38"), Consatant.RETURN_JOURNEY_SEATS_ARRAY);
        assertEquals("1092.00", AppConstants.RETURN_SEAT_TOTAL_AMOUNT);
        assertEquals("801", AppConstants.RETURN_BOARDING_POINT_ID);
    }

    @Test
    public void backOnTheReturnLegDiscardsTheHeldOnwardSeats() throws Exception {
        SeatLayoutActivity s = returnLeg();
        s.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        // Leaving the return leg releases every hold of the trip, the onward seats included, and
        // resets the return-leg flag.
        assertEquals(new ArrayList<String>(), heldSeats());
        assertFalse(AppConstants.RETURN_BORADING_POINT_CLICKED);
        assertTrue(s.isFinishing());
    }

    @Test
    public void photosPageTheBusImagesAndShowRouteDrawsTheBusRoute() {
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        s.findViewById(R.id.bus_photos).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        BusImageGallery gallery = Robolectric.buildActivity(BusImageGallery.class, next).setup().get();
        // One pager page per bus image.
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(SLEEPER, text(gallery, R.id.bus_name));

        gallery.findViewById(R.id.bus_route_image).performClick();
        Intent route = TestHost.nextStarted();
        ShowBusRouteMap map = Robolectric.buildActivity(ShowBusRouteMap.class, route).setup().get();
        // A one-slot array lets the callback lambda store the map.
        GoogleMap[] drawn = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.mapView_routes)).getMapAsync(m -> drawn[0] = m);
        // Markers and route line arrive separately, so the test waits until a polyline is drawn.
        TestHost.waitFor(() -> drawn[0] != null && !drawn[0].getPolylines().isEmpty());
        assertEquals("Borivali", drawn[0].getMarkers().get(0).getTitle());
        assertEquals("Margao", drawn[0].getMarkers().get(1).getTitle());
        assertTrue(drawn[0].getPolylines().get(0).getPoints().size() >= 9);
    }

    @Test
    public void theMapIsShownWhileTheRouteIsStillOnItsWay() {
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        s.findViewById(R.id.bus_photos).performClick();
        BusImageGallery gallery = Robolectric.buildActivity(BusImageGallery.class, shadowOf(s).getNextStartedActivity()).setup().get();
        gallery.findViewById(R.id.bus_route_image).performClick();
        Intent route = TestHost.nextStarted();
        GoogleMap[] drawn = new GoogleMap[1];
        // Holds the monitor of the server data object while the map starts. Inside the block the
        // two markers must already be shown with no route line yet; the line is awaited only after
        // the block ends.
        synchronized (TestHost.server.data()) {
            ShowBusRouteMap map = Robolectric.buildActivity(ShowBusRouteMap.class, route).setup().get();
            ((MapFragment) map.getFragmentManager().findFragmentById(R.id.mapView_routes)).getMapAsync(m -> drawn[0] = m);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, drawn[0].getMarkers().size());
            assertTrue(drawn[0].getPolylines().isEmpty());
        }
        TestHost.waitFor(() -> !drawn[0].getPolylines().isEmpty());
        assertTrue(drawn[0].getPolylines().get(0).getPoints().size() >= 9);
    }

    @Test
    public void reviewsAndAmenitiesOfTheBusAreShownInTheirTabs() {
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        s.findViewById(R.id.review_tab).performClick();
        ListView reviews = s.findViewById(R.id.review_list);
        // Each tab fills its list asynchronously, so the adapter is awaited before anything is
        // read.
        TestHost.waitFor(() -> reviews.getAdapter() != null);
        assertEquals("4.7", text(s, R.id.overall_rating));
        assertEquals("5.0", text(s, R.id.busquality));
        assertEquals(1, reviews.getAdapter().getCount());
        assertEquals("Priya Nair", text(reviews.getAdapter().getView(0, null, reviews), R.id.name));

        s.findViewById(R.id.amenities_tab).performClick();
        ListView amenities = s.findViewById(R.id.amenities_list);
        TestHost.waitFor(() -> amenities.getAdapter() != null);
        // Opening the amenities tab hides the reviews panel.
        assertEquals(View.GONE, s.findViewById(R.id.review_lay).getVisibility());
        assertEquals(6, amenities.getAdapter().getCount());
        assertEquals("Pillow", ((AllAmenitieModel) amenities.getAdapter().getItem(5)).getAmenities_name());
    }

    @Test
    public void atMostSixSeatsAndASeatHeldByAnotherGuestIsRefused() throws Exception {
        // User 2's hold on L17 is 601000 ms old; the pick below still takes L17.
        hold("L17", "2", 601000);
        SeatLayoutActivity s = fromBusList(false, SLEEPER);
        pick(s, "L13", "L14", "L15", "L16", "L17", "L18", "U13");
        // The seventh pick, U13, is refused with a toast and leaves six seats selected.
        assertEquals("You can select maximum 6 seats", ShadowToast.getTextOfLatestToast());
        assertEquals("Seats: L13, L14, L15, L16, L17, L18", text(s, R.id.selected_seats_txt));
        // 5,670.00 equals 6 × 945.00, L13's fare.
        assertEquals("\u20B95,670.00", text(s, R.id.total_fare_txt));

        // A guest takes L16 after it was selected but before Continue.
        hold("L16", "", 0);
        board(s, 0);
        s.findViewById(R.id.continue_btn).performClick();
        // The server refuses the hold. The screen names the seat, disables it and clears the whole
        // selection.
        TestHost.waitFor(() -> "Seat L16 is held by another traveller".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> !seat(s, "L16").isEnabled());
        assertEquals("Seats: -", text(s, R.id.selected_seats_txt));
        assertNull(shadowOf(s).getNextStartedActivity());
        // None of this pick stays held, and the old L17 block is gone as well.
        assertEquals(Arrays.asList("L16/"), heldSeats());
    }

    @Test
    public void countdownExpiryReleasesTheHeldSeats() throws Exception {
        SeatLayoutActivity s = fromBusList(true, SLEEPER);
        // A guest's one-seat pick, held once Continue is tapped.
        pick(s, "U16");
        board(s, 0);
        carryOn(s);
        assertEquals(Arrays.asList("U16/"), heldSeats());
        // Runs 601 seconds of main looper time, past the countdown, which then releases the hold
        // on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        TestHost.waitFor(() -> heldSeats().isEmpty());
        // The remaining time reads 0 once the countdown has expired.
        assertEquals(0, AppConstants.GET_ELAPSE_TIME);
    }
}
