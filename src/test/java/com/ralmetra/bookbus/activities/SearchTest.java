/*
 * Robolectric tests that drive the bus search flow through real activities against a fake backend
 * held in TestHost, from the splash screen through city and date choice to the results page, its
 * filter and the seat screen. Each screen change is followed by reading the next started intent
 * with TestHost.nextStarted and building that activity from it, so helper calls must follow the
 * order in which screens are launched. setUp snapshots the server data and clears static state
 * kept in HomeFragment, Consatant and Filter. restore cancels the seat screen's static timer and
 * puts back the five data keys that tests edit. Assertions read visible rows, toasts, dialogs and
 * the static fields the screens share.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.model_buslist;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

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
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** Search: cities, one-way and return searches, the results page's dates, filter and sort. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Pattern of the strings held in Consatant.DATE and Consatant.RETURN_JOURNEY_DATE, as the
     * assertions compare them; day 5 of month 3 gives "05-03-" followed by the four-digit year.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Read once when the class loads, and every day used in the tests is an offset from it, so the
     * expected labels follow the real clock rather than fixed dates.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Deep copy of the server data, made by round-tripping through a string, so edits to the live
     * object during a test do not reach it.
     */
    private JSONObject saved;

    @Before
    public void setUp() throws Exception {
        // Runs before the snapshot so that saved reflects the backend's starting data.
        TestHost.backend();
        saved = new JSONObject(TestHost.server.data().toString());
        // These lists and constants are static and outlive each test in the same JVM, so clearing
        // them stops one test's results from leaking into the next.
        HomeFragment.resetAllData();
        Consatant.ClearConstantVariables();
        Filter.resetAllData();
    }

    @After
    public void restore() throws Exception {
        // The timer is a static field, so it is cancelled here to keep it from firing during a
        // later test.
        SeatLayoutActivity.myCountDownTimer.cancel();
        // Only these five keys are put back, so tests may change server data only under them.
        for (String k : new String[]{"buses", "cities", "city_version", "blocks", "ratings"}) TestHost.server.data().put(k, saved.get(k));
    }

    /** The bus runs on that day of the week only. */
    private void runsOnlyOn(String busId, LocalDate day) throws Exception {
        // getValue numbers the days 1 for Monday to 7 for Sunday, and the new array replaces the
        // bus's whole schedule; a Wednesday gives [3].
        bus(busId).put("days", new JSONArray().put(day.getDayOfWeek().getValue()));
    }

    private JSONObject bus(String id) throws Exception {
        JSONArray buses = TestHost.server.data().getJSONArray("buses");
        // The loop has no bound, so an unknown id runs past the end of the array and getJSONObject
        // throws, failing the test. The live object is returned, so edits change what the server
        // serves.
        for (int i = 0; ; i++) if (buses.getJSONObject(i).getString("id").equals(id)) return buses.getJSONObject(i);
    }

    private TabActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // Launches through the package's launcher intent as a real start would; the screen the
        // splash starts next is read by tab.
        Robolectric.buildActivity(SplashScreen.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return tab(TestHost.nextStarted());
    }

    private TabActivity tab(Intent i) {
        // Checking the class name makes a wrong screen fail here instead of at a later view
        // lookup.
        assertEquals(TabActivity.class.getName(), i.getComponent().getClassName());
        TabActivity t = Robolectric.buildActivity(TabActivity.class, i).setup().get();
        // Polls until the search form's city field exists, since setup alone may not have shown it
        // yet.
        TestHost.waitFor(() -> t.findViewById(R.id.from_city_name) != null);
        return t;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Consumes the next started intent, so each call must match the next screen that was
        // launched.
        Intent i = TestHost.nextStarted();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static CitiesList cities(TabActivity tab, int row) {
        tab.findViewById(row).performClick();
        CitiesList list = open(CitiesList.class);
        // Waits for the progress bar to hide, after which the city list has loaded.
        TestHost.waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list;
    }

    /** Taps the row, then the city's cell in the grid. */
    private TabActivity pick(TabActivity tab, int row, String city) {
        CitiesList list = cities(tab, row);
        GridView grid = list.findViewById(R.id.gridView);
        // Scans the adapter in order and clicks the first cell whose name matches exactly;
        // performItemClick is handed a freshly built view for that position.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (((model_buslist) grid.getAdapter().getItem(p)).getName().equals(city)) {
                grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
                // Choosing a city starts a new TabActivity, and the test goes on with that
                // instance instead of the one passed in.
                return tab(TestHost.nextStarted());
            }
        }
        throw new AssertionError(city + " not in the grid");
    }

    private static void pickDate(TabActivity tab, LocalDate day) {
        tab.findViewById(R.id.date_layout).performClick();
        // Idling the main looper attaches the dialog fragment so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dpd = (DatePickerDialog) tab.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker takes zero-based months, so March, with month value 3, is passed as 2.
        dpd.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Pressing OK is what hands the selected day back to the activity.
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    private static BusListing search(TabActivity tab) {
        tab.findViewById(R.id.view_next).performClick();
        return open(BusListing.class);
    }

    /** Each row as the user reads it: name, departure, arrival, seats, fare, type. */
    private static List<String> rows(BusListing page) {
        ListView list = page.findViewById(R.id.buslist_view);
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            StringBuilder b = new StringBuilder();
            // The order of these ids fixes the row string, for example "Shivneri Ordinary 204 |
            // 14:00 | 17:30 | 40 Seats | ₹300.00 | Non AC Non Sleeper (2+2)".
            for (int id : new int[]{R.id.bus_name, R.id.deparature_time, R.id.arrival_time, R.id.seats_available, R.id.ticket_rate, R.id.bus_type}) {
                // The separator is added only once the builder holds a field, so no row starts
                // with " | ".
                b.append(b.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
            }
            out.add(b.toString());
        }
        return out;
    }

    private static void tapRow(BusListing page, int p) {
        ListView list = page.findViewById(R.id.buslist_view);
        // Builds a fresh row view and clicks it, so only a click listener set on that row view
        // fires, not the ListView's item listener.
        list.getAdapter().getView(p, null, list).performClick();
    }

    /** Taps an arrow on the results page and waits for the new list or a toast. */
    private static void arrow(BusListing page, int id) {
        // Clearing toasts first keeps an earlier toast from ending the wait at once.
        ShadowToast.reset();
        // The wait ends when the list holds a different adapter object or when any toast appears,
        // such as the no-results message.
        Object before = ((ListView) page.findViewById(R.id.buslist_view)).getAdapter();
        page.findViewById(id).performClick();
        TestHost.waitFor(() -> ((ListView) page.findViewById(R.id.buslist_view)).getAdapter() != before || ShadowToast.getLatestToast() != null);
    }

    private static String shown(BusListing page) {
        return text(page, R.id.date_format);
    }

    private static String label(LocalDate d, String pattern) {
        // Locale.US keeps month and weekday names in English whatever the default locale, so
        // "MMMM" yields "March".
        return d.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    @Test
    public void citiesArePickedFromTheGridOrTheSearchBoxAndSwapped() throws Exception {
        TabActivity home = pick(start(), R.id.from_layout, "Mumbai");
        assertEquals("Mumbai", text(home, R.id.from_city_name));

        // Adding an eleventh city and changing city_version makes the next list open reload; the
        // grid count of 11 confirms the new data arrived.
        TestHost.server.data().getJSONArray("cities").put(new JSONObject().put("id", "11").put("name", "Kochi"));
        TestHost.server.data().put("city_version", "7");
        CitiesList list = cities(home, R.id.to_layout);
        TestHost.waitFor(() -> ((GridView) list.findViewById(R.id.gridView)).getAdapter().getCount() == 11);
        AutoCompleteTextView box = list.findViewById(R.id.search_city);
        box.setText("Pu");
        TestHost.waitFor(() -> box.getAdapter().getCount() > 0);
        box.showDropDown();
        // The dropdown's ListView is reached through the private mPopup field by reflection, since
        // the text view offers no public getter for it.
        ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
        home = tab(TestHost.nextStarted());
        assertEquals("Mumbai", text(home, R.id.from_city_name));
        assertEquals("Pune", text(home, R.id.to_city_name));

        home.findViewById(R.id.swip_icon).performClick();
        assertEquals("Pune", text(home, R.id.from_city_name));
        assertEquals("Mumbai", text(home, R.id.to_city_name));
        // Swapping also updates the shared constant, not only the two labels.
        assertEquals("Pune", Consatant.selected_from_city_name);
    }

    @Test
    public void searchBoxSuggestsTheCitiesDownloadedOnTheFirstOpen() throws Exception {
        // Emptying the static name list means the suggestions must come from a fresh download.
        AppConstants.allcityname_arr.clear();
        // Built without an intent, so the splash screen is skipped.
        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        TestHost.waitFor(() -> home.findViewById(R.id.from_layout) != null);
        AutoCompleteTextView box = cities(home, R.id.from_layout).findViewById(R.id.search_city);
        box.setText("Pu");
        TestHost.waitFor(() -> box.getAdapter().getCount() > 0);
        assertEquals("Pune", box.getAdapter().getItem(0));

        TestHost.server.data().getJSONArray("cities").put(new JSONObject().put("id", "11").put("name", "Kochi"));
        TestHost.server.data().put("city_version", "7");
        AutoCompleteTextView again = cities(home, R.id.to_layout).findViewById(R.id.search_city);
        again.setText("Ko");
        // After the reload "Ko" must match two names, with the new Kochi at position 1.
        TestHost.waitFor(() -> again.getAdapter().getCount() == 2);
        assertEquals("Kochi", again.getAdapter().getItem(1));
    }

    @Test
    public void theChosenNumberOfPeopleIsTheSeatLimit() {
        TabActivity home = pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune");
        home.findViewById(R.id.people_layout).performClick();
        // Searches the latest dialog's views for the first ListView; position 1 is the second
        // choice, which must give a seat limit of 2.
        ListView people = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        people.performItemClick(null, 1, 1);
        search(home);
        assertEquals(2, Consatant.USER_SELECTED_SEAT_COUNT);
    }

    @Test
    public void oneWaySearchListsTheBusesOfThePickedDate() throws Exception {
        LocalDate day = TODAY.plusDays(1);
        // Only bus 2's schedule is narrowed; other buses keep theirs, and three rows are expected
        // on that day.
        runsOnlyOn("2", day);
        TabActivity home = start();
        pickDate(home, day);
        home = pick(pick(home, R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune");
        assertEquals(label(day, "dd"), text(home, R.id.date_text));
        assertEquals(label(day, "MMMM"), text(home, R.id.day_text));

        BusListing page = search(home);
        assertEquals("Mumbai to Pune", text(page, R.id.departure_to_arrival_text));
        // The label uses the full month name right after the search, while the arrows show the
        // short form, as the next-day test asserts.
        assertEquals(label(day, "dd-MMMM-yyyy"), shown(page));
        List<String> rows = rows(page);
        assertEquals(3, rows.size());
        assertEquals("Shivneri Ordinary 204 | 14:00 | 17:30 | 40 Seats | \u20B9300.00 | Non AC Non Sleeper (2+2)", rows.get(1));
        assertTrue(rows.get(0), rows.get(0).startsWith("Shivneri Volvo 101 | 06:00 | 09:15 |"));
        assertTrue(rows.get(2), rows.get(2).endsWith("AC Sleeper (2+1)"));
        // The pickup list alternates stop name and time, so two stops give four entries.
        assertEquals(Arrays.asList("Dadar", "14:00", "Chembur", "14:30"), HomeFragment.busListingModelArrayList.get(1).getBus_stops_pickup_list());
        assertEquals(day.format(DMY), Consatant.DATE);
        arrow(page, R.id.date_next);
        // After the next-day arrow the page's own static list holds the new day's buses, so index
        // 1 is now a bus with three stops.
        assertEquals(Arrays.asList("Borivali", "19:00", "Dadar", "20:00", "Vashi", "20:40"), BusListing.busListingModelArrayList.get(1).getBus_stops_pickup_list());
    }

    @Test
    public void searchWithoutCitiesTheSameCityOrNoBusSaysSo() throws Exception {
        TabActivity home = start();
        // No city is chosen yet, so only a toast is expected.
        home.findViewById(R.id.view_next).performClick();
        assertEquals("Please enter your boarding address", ShadowToast.getTextOfLatestToast());
        home = pick(home, R.id.from_layout, "Mumbai");
        home.findViewById(R.id.view_next).performClick();
        assertEquals("Please enter your destination address", ShadowToast.getTextOfLatestToast());

        home = pick(home, R.id.to_layout, "Mumbai");
        home.findViewById(R.id.view_next).performClick();
        TestHost.waitFor(() -> "Please choose two different cities".equals(ShadowToast.getTextOfLatestToast()));
        // No screen may be started when both cities are the same.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        home = pick(home, R.id.to_layout, "Ahmedabad");
        // A route with no buses still opens the results page, with an empty list.
        assertTrue(rows(search(home)).isEmpty());
    }

    @Test
    public void resultsPageArrowsSearchTheNextAndPreviousDays() throws Exception {
        LocalDate day = TODAY.plusDays(1);
        // Bus 4 runs only tomorrow while the search date is today, so the first page is empty.
        runsOnlyOn("4", day);
        BusListing page = search(pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Nashik"));
        assertTrue(rows(page).isEmpty());

        // A plain click without waiting: going back from today stays on today and changes only the
        // label to the short month form.
        page.findViewById(R.id.date_prev).performClick();
        assertEquals(label(TODAY, "dd-MMM-yyyy"), shown(page));
        assertEquals(TODAY.format(DMY), Consatant.DATE);

        arrow(page, R.id.date_next);
        assertEquals(label(day, "dd-MMM-yyyy"), shown(page));
        assertEquals(Arrays.asList("Deccan Nashik Link | 07:00 | 11:30 | 40 Seats | \u20B9280.00 | Non AC Non Sleeper (2+2)"), rows(page));
        arrow(page, R.id.date_next);
        // The day after tomorrow has no bus, so the toast appears and the list empties.
        assertEquals("No Results Found", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(page).isEmpty());
        arrow(page, R.id.date_prev);
        assertEquals(1, rows(page).size());
        assertEquals(day.format(DMY), Consatant.DATE);
        // The travel day uses the same 1 to 7 numbering as the schedule set by runsOnlyOn.
        assertEquals(day.getDayOfWeek().getValue(), Consatant.TRAVEL_DAY_ID);

        tapRow(page, 0);
        assertEquals(SeatLayoutActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        assertEquals("4", AppConstants.BUS_ID);
        assertEquals("Deccan Nashik Link", Consatant.BUSNAME);
        // These values come from bus 4's server data and must reach the static fields when its row
        // is tapped.
        assertEquals("7", AppConstants.deoj);
        assertEquals("0", AppConstants.partial_journey);
    }

    @Test
    public void roundTripSearchesTheWayBackFromTheDayAfter() throws Exception {
        // Only bus 8 is narrowed to tomorrow, the first date the return leg searches.
        LocalDate back = TODAY.plusDays(1);
        runsOnlyOn("8", back);
        TabActivity home = pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune");
        home.findViewById(R.id.select_return).performClick();
        tapRow(search(home), 0);
        assertEquals("1", AppConstants.BUS_ID);
        // Booking seat 33 on bus 1 sends the user back to the search form with the cities swapped,
        // the origin row disabled and the date set to the day after the journey.
        home = tab(chooseSeat(open(SeatLayoutActivity.class), "33"));
        assertEquals("Pune", text(home, R.id.from_city_name));
        assertEquals("Mumbai", text(home, R.id.to_city_name));
        assertFalse(home.findViewById(R.id.from_layout).isEnabled());
        assertEquals(label(back, "dd"), text(home, R.id.date_text));
        assertEquals(label(back, "MMMM"), text(home, R.id.day_text));
        assertEquals(label(back, "EEE"), text(home, R.id.month_text));

        BusListing page = search(home);
        assertEquals("Pune to Mumbai", text(page, R.id.departure_to_arrival_text));
        assertEquals(1, rows(page).size());
        // Going back would put the return on the journey day, so it is refused with a toast and
        // the label stays on tomorrow.
        arrow(page, R.id.date_prev);
        assertEquals("Return date cann't be less or equal than journey date", ShadowToast.getTextOfLatestToast());
        assertEquals(label(back, "dd-MMMM-yyyy"), shown(page));

        page.findViewById(R.id.filter).performClick();
        // Applying the filter unchanged starts a new results page.
        open(Filter.class).findViewById(R.id.apply_txt).performClick();
        page = open(BusListing.class);
        assertEquals(1, rows(page).size());
        assertTrue(rows(page).get(0).startsWith("Shivneri Volvo 305 | 17:00 | 20:00 |"));
        // On the return leg the arrows move only the return date; the journey date stays today.
        arrow(page, R.id.date_next);
        assertEquals(TODAY.format(DMY), Consatant.DATE);
        assertEquals(back.plusDays(1).format(DMY), Consatant.RETURN_JOURNEY_DATE);
        // Moving back to tomorrow brings bus 8's row back before it is tapped.
        arrow(page, R.id.date_prev);
        tapRow(page, 0);
        assertEquals("8", AppConstants.RETURN_BUS_ID);
        assertEquals("1", AppConstants.rdeoj);
    }

    @Test
    public void filterSortsByFareAsNumbersAndKeepsTheLogin() throws Exception {
        // A fare of 1300 would sort before 300 if fares were compared as text.
        bus("3").getJSONObject("fares").put("seat", 1300);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Login data is stored first so the test can check that applying and resetting the filter
        // leave user_id alone.
        prefs.edit().putBoolean("Login_Status", true).putString("user_id", "3").commit();
        BusListing page = search(pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune"));
        page.findViewById(R.id.filter).performClick();
        Filter filter = open(Filter.class);
        filter.findViewById(R.id.btn_fare).performClick();
        filter.findViewById(R.id.btn_ac).performClick();
        tick(filter, R.id.boardingpoint_layout, "Dadar");
        tick(filter, R.id.amenities_lay, "Charging Point");
        assertEquals("3", prefs.getString("user_id", null));
        filter.findViewById(R.id.apply_txt).performClick();

        Intent sorted = TestHost.nextStarted();
        assertEquals("Fare", sorted.getStringExtra("SORT_BY_NAME"));
        page = Robolectric.buildActivity(BusListing.class, sorted).setup().get();
        List<String> rows = rows(page);
        // Two buses pass the AC, Dadar and charging point choices, and fares are shown with
        // grouping, as in "₹1,200.00".
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Shivneri Volvo 101 |"));
        assertTrue(rows.get(1), rows.get(1).contains("\u20B91,200.00"));
        assertEquals(Arrays.asList("Borivali", "19:00", "Dadar", "20:00", "Vashi", "20:40"), Filter.busListingModelArrayList.get(1).getBus_stops_pickup_list());

        page.findViewById(R.id.filter).performClick();
        open(Filter.class).findViewById(R.id.btn_Reset).performClick();
        assertEquals("3", prefs.getString("user_id", null));
        // Reset removes the stored "pickups" set while the login entries stay.
        assertNull(prefs.getStringSet("pickups", null));
    }

    @Test
    public void highRatedIsDroppedByOffersAndByReset() throws Exception {
        BusListing page = search(pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune"));
        int all = rows(page).size();
        page.findViewById(R.id.filter).performClick();
        Filter filter = open(Filter.class);
        // Whatever these taps toggle, the count must match the unfiltered list, so no rating
        // filter may be left applied after choosing offers.
        filter.findViewById(R.id.btn_high_rate).performClick();
        filter.findViewById(R.id.btn_high_rate).performClick();
        filter.findViewById(R.id.btn_offer).performClick();
        filter.findViewById(R.id.apply_txt).performClick();
        page = open(BusListing.class);
        assertEquals(all, rows(page).size());

        page.findViewById(R.id.filter).performClick();
        filter = open(Filter.class);
        filter.findViewById(R.id.btn_high_rate).performClick();
        filter.findViewById(R.id.btn_Reset).performClick();
        filter.findViewById(R.id.apply_txt).performClick();
        assertEquals(all, rows(open(BusListing.class)).size());
    }

    @Test
    public void filterOpensWhenTheServerOffersNoRatings() throws Exception {
        // An empty ratings object must not stop the filter screen from opening or applying.
        TestHost.server.data().put("ratings", new JSONObject());
        BusListing page = search(pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune"));
        int all = rows(page).size();
        page.findViewById(R.id.filter).performClick();
        Filter filter = open(Filter.class);
        filter.findViewById(R.id.btn_high_rate).performClick();
        filter.findViewById(R.id.apply_txt).performClick();
        assertEquals(all, rows(open(BusListing.class)).size());
    }

    @Test
    public void pickerRowsKeepTheirOwnTicksWhenReusedOrShownAgain() throws Exception {
        BusListing page = search(pick(pick(start(), R.id.from_layout, "Mumbai"), R.id.to_layout, "Pune"));
        page.findViewById(R.id.filter).performClick();
        Filter filter = open(Filter.class);
        filter.findViewById(R.id.boardingpoint_layout).performClick();
        LocationAndTravels picker = open(LocationAndTravels.class);
        ListView list = picker.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        String first = ((TextView) row.findViewById(R.id.ListItem)).getText().toString();
        row.findViewById(R.id.checkBox_ac).performClick();
        // Reusing the same row view for position 1 must not add that position's entry, so the list
        // still holds only the first name.
        list.getAdapter().getView(1, row, list);
        assertEquals(Arrays.asList(first), AppConstants.pick_up_point_array);
        picker.findViewById(R.id.done_btn).performClick();

        filter.findViewById(R.id.boardingpoint_layout).performClick();
        ListView again = open(LocationAndTravels.class).findViewById(R.id.listview);
        // Ticking position 1 in a fresh picker and rebuilding its row shows it checked, so the
        // tick is kept per position, not in the row view.
        again.getAdapter().getView(1, null, again).findViewById(R.id.checkBox_ac).performClick();
        assertTrue(((CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.checkBox_ac)).isChecked());
    }

    /**
     * Depth-first search in pre-order, returning the first match or null when nothing in the tree
     * matches.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** On the seat screen: the seat, the first boarding point, Continue; returns the next screen. */
    private static Intent chooseSeat(SeatLayoutActivity s, String no) {
        // Waits until the seat views have been laid out in the lower deck.
        TestHost.waitFor(() -> ((ViewGroup) s.findViewById(R.id.lower_deck)).getChildCount() > 0);
        find(s.findViewById(R.id.lower_deck), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(no)).performClick();
        s.findViewById(R.id.boarding_point_txt).performClick();
        ListView points = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Ticks the first boarding point and confirms; idling then lets the dialog's callbacks run
        // before Continue is pressed.
        points.getAdapter().getView(0, null, points).findViewById(R.id.checkbox_boarding).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.continue_btn).performClick();
        return TestHost.nextStarted();
    }

    /** Opens a picker row of Filter, ticks the named entry and presses Done. */
    private static void tick(Filter filter, int row, String name) {
        // Clicking the filter row launches the picker, which open then builds from its intent.
        filter.findViewById(row).performClick();
        LocationAndTravels picker = open(LocationAndTravels.class);
        ListView list = picker.findViewById(R.id.listview);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View v = list.getAdapter().getView(p, null, list);
            if (((TextView) v.findViewById(R.id.ListItem)).getText().toString().equals(name)) {
                ((CheckBox) v.findViewById(R.id.checkBox_ac)).performClick();
                picker.findViewById(R.id.done_btn).performClick();
                // Done must finish the picker, returning control to the filter screen.
                assertTrue(picker.isFinishing());
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }
}
