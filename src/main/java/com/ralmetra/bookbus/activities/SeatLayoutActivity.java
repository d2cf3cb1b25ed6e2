/*
 * Lets the user pick seats and a boarding point for one leg of a bus trip, then holds those seats
 * on the backend before moving on. onCreate reads AppConstants flags to decide between the onward
 * and return leg, picks the matching bus id and date, and starts GetSeatLayout, whose result fills
 * both decks, the boarding and dropping lists and the photo list. Seat taps update selectedSeats
 * and the fare until continueBooking checks the choice and runs BlockSeats. On success
 * onSeatsBlocked stores the leg in static fields here, in AppConstants and in Consatant, and on
 * the onward leg it starts the booking countdown. Reviews and amenities load when their tab is
 * first opened, and RemovedBlockSeats releases held seats on discard or when the countdown ends.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.Adapter.AminityDeatilsAdapter;
import com.ralmetra.bookbus.Adapter.BoardingPointAdapter;
import com.ralmetra.bookbus.Adapter.DroppingPointAdapter;
import com.ralmetra.bookbus.Adapter.ReviewDeatilsAdapter;
import com.ralmetra.bookbus.Model.AllAmenitieModel;
import com.ralmetra.bookbus.Model.AllReviewsModel;
import com.ralmetra.bookbus.Model.BusImageModel;
import com.ralmetra.bookbus.Model.OverAllReviewModel;
import com.ralmetra.bookbus.Model.SeatDetail;
import com.ralmetra.bookbus.Model.SeatLayoutDetail;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Seat choice for one leg: the seat plan (lower seater deck, upper sleeper deck), boarding and
 * dropping points, photos, reviews and amenities of the bus Adapter_buslist picked. Continue holds
 * the seats on the backend and hands the leg to the later screens through the statics below.
 */
public class SeatLayoutActivity extends AppCompatActivity {

    // JSON array text of the blocked seat ids, e.g. "[101,102]".
    public static String BLOCKED_SEAT_IDS = null;
    /**
     * Set only when the onward leg is held, together with user_selected_seats and seat_total_amt;
     * they keep that leg's boarding id, comma-joined seat numbers and two-decimal total for later
     * screens.
     */
    public static String boarding_point_id = null;
    /**
     * Date of the leg held on the onward pass; return_date_if_journey gets the date when the
     * return leg is held.
     */
    public static String date_if_journey = null;
    public static String return_date_if_journey = null;
    public static String seat_total_amt = null;
    public static String user_selected_seats = null;

    /**
     * Replaced by the photos of each successful layout load, so it holds the current bus's images
     * when busPhotos opens BusImageGallery.
     */
    public static ArrayList<BusImageModel> busimageArray = new ArrayList<>();
    /**
     * Seat numbers chosen on this screen, in tap order; because it is static, onCreate and every
     * layout load start it empty rather than carry seats over from another bus or leg.
     */
    public static ArrayList<String> selectedSeats = new ArrayList<>();

    // The later screens cancel this before starting their own countdown, so it is never null.
    public static CountDownTimer myCountDownTimer = new CountDownTimer(AppConstants.TOTAL_ELAPSED_TIME, AppConstants.ELAPSED_TIME_INTERVAL) {
        // Both callbacks are empty and this instance is never started here; it exists so that
        // cancel can always be called on the field.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Keeps only digits and the decimal point, so "1,250.00" gives "1250.00".
     */
    public static String removeSpecialCharacters(String amount) {
        // The class also drops a minus sign, so "-50" gives "50", and keeps repeated points, so
        // "1.2.3" stays "1.2.3".
        return amount.replaceAll("[^0-9.]", "");
    }

    // Seat colours: free, chosen, booked, held by someone else.
    static final int FREE = Color.WHITE, CHOSEN = Color.parseColor("#388E3C"), BOOKED = Color.parseColor("#939393"), BLOCKED = Color.parseColor("#FF8F00");

    ImageView backBtn, busPhotos;
    TextView destination_txt, journey_date_txt, bus_name, bus_type, upper_deck_txt;
    TextView boarding_point_txt, dropping_point_txt, selected_seats_txt, total_fare_txt;
    TextView overall_rating, total_reviews, busquality, punctuality, staff_beheviour;
    /**
     * lower_deck holds the seater rows and upper_deck the sleeper rows; drawDeck clears and
     * refills both on every layout load.
     */
    LinearLayout lower_deck, upper_deck, review_lay;
    /**
     * seat_layout_scroll, review_lay and amenities_list are the three tab bodies; the three views
     * ending in _tb_hg are the indicators paired with them in showTab.
     */
    View seat_layout_scroll, seats_tb_hg, review_tb_hg, amenities_tb_hg;
    ListView review_list, amenities_list;

    // The onward leg of a round trip keeps the onward slots, as BoardingPointAdapter does.
    boolean returnLeg;
    /**
     * Leg-specific bus id and date chosen in onCreate; every request body built afterwards reads
     * these rather than the AppConstants or Consatant values.
     */
    String busId, journeyDate;
    /**
     * Lower seats followed by upper sleepers of the current layout; getTotalFare looks up each
     * chosen seat's Amount here.
     */
    ArrayList<SeatDetail> seatDetails = new ArrayList<>();
    /**
     * Null until the layout loads, which keeps the boarding point label inert until there is a
     * list to show.
     */
    BoardingPointAdapter boardingPointAdapter;
    /**
     * Kept in a field so the button callbacks can dismiss the dialog themselves, since autoDismiss
     * is off.
     */
    MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_layout);
        AboutUs.setFontForPage();
        getSupportActionBar().hide();
        StatusBarUtils.changeStatusBarColor(this);
        // Views must be bound before the leg-specific text below is set on them.
        initView();

        // returnLeg is true only when the return journey flag is off while the return boarding
        // flag is on; onSeatsBlocked raises the latter before it opens TabActivity for a return
        // search.
        returnLeg = !AppConstants.isReturnJourneyClicked && AppConstants.RETURN_BORADING_POINT_CLICKED;
        busId = returnLeg ? AppConstants.RETURN_BUS_ID : AppConstants.BUS_ID;
        journeyDate = returnLeg ? Consatant.RETURN_JOURNEY_DATE : Consatant.DATE;
        selectedSeats = new ArrayList<>();
        // The return leg runs the other way, so the city pair is shown reversed.
        if (returnLeg) {
            destination_txt.setText(Consatant.selected_to_city_name + " - " + Consatant.selected_from_city_name);
        } else {
            destination_txt.setText(Consatant.selected_from_city_name + " - " + Consatant.selected_to_city_name);
        }
        journey_date_txt.setText(Consatant.SLECTED_DATE);
        bus_type.setText(Consatant.BUSTYPE);
        // Opens on the seat tab; the fetch below fills it behind a progress dialog.
        showSeatSelection();
        new GetSeatLayout().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Binds the views and wires every click handler; the tabs, the point pickers and Continue all
     * act on data that GetSeatLayout fills in later.
     */
    public void initView() {
        backBtn = (ImageView) findViewById(R.id.back);
        busPhotos = (ImageView) findViewById(R.id.bus_photos);
        destination_txt = (TextView) findViewById(R.id.destination_txt);
        journey_date_txt = (TextView) findViewById(R.id.journey_date_txt);
        bus_name = (TextView) findViewById(R.id.bus_name);
        bus_type = (TextView) findViewById(R.id.bus_type);
        upper_deck_txt = (TextView) findViewById(R.id.upper_deck_txt);
        boarding_point_txt = (TextView) findViewById(R.id.boarding_point_txt);
        dropping_point_txt = (TextView) findViewById(R.id.dropping_point_txt);
        selected_seats_txt = (TextView) findViewById(R.id.selected_seats_txt);
        total_fare_txt = (TextView) findViewById(R.id.total_fare_txt);
        overall_rating = (TextView) findViewById(R.id.overall_rating);
        total_reviews = (TextView) findViewById(R.id.total_reviews);
        busquality = (TextView) findViewById(R.id.busquality);
        punctuality = (TextView) findViewById(R.id.punctuality);
        staff_beheviour = (TextView) findViewById(R.id.staff_beheviour);
        lower_deck = (LinearLayout) findViewById(R.id.lower_deck);
        upper_deck = (LinearLayout) findViewById(R.id.upper_deck);
        review_lay = (LinearLayout) findViewById(R.id.review_lay);
        seat_layout_scroll = findViewById(R.id.seat_layout_scroll);
        seats_tb_hg = findViewById(R.id.seats_tb_hg);
        review_tb_hg = findViewById(R.id.review_tb_hg);
        amenities_tb_hg = findViewById(R.id.amenities_tb_hg);
        review_list = (ListView) findViewById(R.id.review_list);
        amenities_list = (ListView) findViewById(R.id.amenities_list);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        busPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SeatLayoutActivity.this, BusImageGallery.class));
            }
        });
        findViewById(R.id.seats_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeatSelection();
            }
        });
        findViewById(R.id.review_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(review_lay, review_tb_hg);
                // The adapter is set only after a successful fetch, so reviews load once per
                // screen and a failed load is retried on the next tap.
                if (review_list.getAdapter() == null) {
                    new GetBusReviews().execute();
                }
            }
        });
        findViewById(R.id.amenities_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(amenities_list, amenities_tb_hg);
                // Same pattern as the review tab: a missing adapter means the amenities have not
                // loaded yet.
                if (amenities_list.getAdapter() == null) {
                    new GetBusAmenities().execute();
                }
            }
        });
        boarding_point_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (boardingPointAdapter != null) {
                    showPointsDialog("Boarding point", boardingPointAdapter);
                }
            }
        });
        dropping_point_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows once a dropping list exists in Consatant; GetSeatLayout replaces that list
                // with this bus's points.
                if (Consatant.dropping_point_name_list != null) {
                    showPointsDialog("Dropping points", new DroppingPointAdapter(SeatLayoutActivity.this, Consatant.dropping_point_name_list));
                }
            }
        });
        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueBooking();
            }
        });
    }

    public void showSeatSelection() {
        showTab(seat_layout_scroll, seats_tb_hg);
    }

    /**
     * Shows one tab body and hides the other two with GONE, so they take no room; the indicators
     * use INVISIBLE, which keeps their space so the tab strip does not shift. A view that is none
     * of the three bodies hides them all.
     */
    public void showTab(View content, View indicator) {
        seat_layout_scroll.setVisibility(content == seat_layout_scroll ? View.VISIBLE : View.GONE);
        review_lay.setVisibility(content == review_lay ? View.VISIBLE : View.GONE);
        amenities_list.setVisibility(content == amenities_list ? View.VISIBLE : View.GONE);
        seats_tb_hg.setVisibility(indicator == seats_tb_hg ? View.VISIBLE : View.INVISIBLE);
        review_tb_hg.setVisibility(indicator == review_tb_hg ? View.VISIBLE : View.INVISIBLE);
        amenities_tb_hg.setVisibility(indicator == amenities_tb_hg ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the adapter's rows in a plain dialog; the pick itself is stored by the adapter, and
     * this dialog only reads it back when it closes.
     */
    public void showPointsDialog(String title, BaseAdapter adapter) {
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        new AlertDialog.Builder(this).setTitle(title).setView(listView).setPositiveButton("Done", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Whichever list was shown, closing the dialog refreshes only the boarding
                        // label, and only when a pick exists, so the placeholder text stays until
                        // one is made.
                        String chosen = chosenBoardingPoint();
                        if (chosen != null) {
                            boarding_point_txt.setText("Boarding point: " + chosen);
                        }
                    }
                }).show();
    }

    /**
     * The "name - time" entry BoardingPointAdapter stored for this leg, or null.
     */
    public String chosenBoardingPoint() {
        // Reads the check list for the current leg and uses only its first entry; for example
        // ["Central - 21:30"] gives "Central - 21:30".
        ArrayList<String> checked = returnLeg ? Consatant.return_boarding_check_list : Consatant.boarding_check_list;
        return checked == null || checked.isEmpty() ? null : checked.get(0);
    }

    /**
     * Draws one deck as rows of cells; a place without a seat stays empty.
     */
    public void drawDeck(LinearLayout deck, ArrayList<SeatDetail> seats, String maxRow, String maxColumn, boolean sleeper) {
        // Clearing first lets a reload after a failed hold redraw the deck without duplicating
        // rows.
        deck.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // An empty size gives zero rows or columns and so an empty deck; a size that is not a
        // number throws NumberFormatException.
        int rows = TextUtils.isEmpty(maxRow) ? 0 : Integer.parseInt(maxRow);
        int columns = TextUtils.isEmpty(maxColumn) ? 0 : Integer.parseInt(maxColumn);
        // Rows and columns are 1-based and compared as strings with the backend's row_no and
        // column_no. With max_row "3" and max_column "5" the deck gets 15 cells, and the seat with
        // row_no "2", column_no "4" lands in the fourth cell of the second row.
        for (int r = 1; r <= rows; r++) {
            LinearLayout row = new LinearLayout(this);
            for (int c = 1; c <= columns; c++) {
                TextView cell = new TextView(this);
                // Seats are 40 by 40 dp and sleepers 40 by 72 dp, converted with the display
                // density; the margins are raw pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (40 * density), (int) ((sleeper ? 72 : 40) * density));
                params.setMargins(4, 4, 4, 4);
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(Color.BLACK);
                // Each cell scans the whole seat list, so the work grows with rows times columns
                // times seats; a cell with no matching seat keeps no text, no background and no
                // listener.
                for (final SeatDetail seat : seats) {
                    if (seat.getRow_no().equals(String.valueOf(r)) && seat.getColumn_no().equals(String.valueOf(c))) {
                        cell.setText(seat.getSeat_no());
                        // Booked takes precedence, so a seat both booked and blocked shows grey. A
                        // seat that is blocked or not sold online shows amber and is disabled;
                        // only the remaining seats get a click listener.
                        if (seat.getBooking_status().equals("1")) {
                            cell.setBackgroundColor(BOOKED);
                            cell.setEnabled(false);
                        } else if (seat.getBlocking_status().equals("1") || !seat.getIs_available_online().equals("1")) {
                            cell.setBackgroundColor(BLOCKED);
                            cell.setEnabled(false);
                        } else {
                            cell.setBackgroundColor(FREE);
                            cell.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onSeatClicked((TextView) view, seat);
                                }
                            });
                        }
                    }
                }
                row.addView(cell, params);
            }
            deck.addView(row);
        }
    }

    /**
     * Toggles a seat by its number: a chosen seat is always released, but a new one is added only
     * while the count is below Consatant.USER_SELECTED_SEAT_COUNT. With a limit of 6, a seventh
     * tap shows the toast and changes nothing. The labels refresh in every case.
     */
    public void onSeatClicked(TextView cell, SeatDetail seat) {
        if (selectedSeats.contains(seat.getSeat_no())) {
            selectedSeats.remove(seat.getSeat_no());
            cell.setBackgroundColor(FREE);
        } else if (selectedSeats.size() >= Consatant.USER_SELECTED_SEAT_COUNT) {
            Toast.makeText(this, "You can select maximum " + Consatant.USER_SELECTED_SEAT_COUNT + " seats", Toast.LENGTH_SHORT).show();
        } else {
            selectedSeats.add(seat.getSeat_no());
            cell.setBackgroundColor(CHOSEN);
        }
        showSelection();
    }

    public void showSelection() {
        // Seat numbers appear in tap order, for example "Seats: A1, A2", or a dash when none is
        // chosen.
        selected_seats_txt.setText("Seats: " + (selectedSeats.isEmpty() ? "-" : TextUtils.join(", ", selectedSeats)));
        double total = getTotalFare();
        // A zero total prints "0" instead of going through AppConstants.getConvertedCurrensy.
        total_fare_txt.setText("\u20B9" + (total == 0 ? "0" : AppConstants.getConvertedCurrensy(total)));
    }

    /**
     * Sum of the chosen seats' Amount (fare with service charge and tax).
     */
    public double getTotalFare() {
        // Example: chosen seats A1 and A2 with Amount "550.00" each give 1100.0. An Amount that is
        // not a number makes parseDouble throw NumberFormatException.
        double total = 0;
        for (SeatDetail seat : seatDetails) {
            if (selectedSeats.contains(seat.getSeat_no())) {
                total += Double.parseDouble(seat.getAmount());
            }
        }
        return total;
    }

    /**
     * The checks run in order: at least one seat, then on the return leg the same seat count as
     * the onward leg, then a boarding point. The first failing check shows its toast and nothing
     * is sent.
     */
    public void continueBooking() {
        String boarding = chosenBoardingPoint();
        if (selectedSeats.isEmpty()) {
            Toast.makeText(this, "Please select at least one seat", Toast.LENGTH_SHORT).show();
        } else if (returnLeg && selectedSeats.size() != Consatant.ONE_JOURNEY_SEATS_ARRAY.size()) {
            Toast.makeText(this, "Please select " + Consatant.ONE_JOURNEY_SEATS_ARRAY.size() + " seat(s), as for the onward journey", Toast.LENGTH_SHORT).show();
        } else if (boarding == null) {
            Toast.makeText(this, "Please select a boarding point", Toast.LENGTH_SHORT).show();
        } else {
            // Names and ids were filled as parallel lists in one loop, so the chosen name's index
            // gives its id; a name missing from the current list makes indexOf return -1, and get
            // then throws.
            String boardingId = Consatant.boarding_point_name_list_id.get(Consatant.boarding_point_name_list.indexOf(boarding));
            // The hold request is sent only after every check passes, using this leg's busId and
            // journeyDate.
            new BlockSeats(boardingId).execute();
        }
    }

    /**
     * Hands the held leg to the later screens and moves on.
     */
    public void onSeatsBlocked(JSONArray blockedIds, String boardingId) {
        // On the return leg the onward leg's held ids are copied first, so the combined array
        // covers both legs; on the onward leg this loop does not run and the array starts afresh.
        // Example: onward [101,102] plus return [205,206] gives [101,102,205,206].
        JSONArray ids = new JSONArray();
        for (int i = 0; returnLeg && i < AppConstants.BLOCKED_SEAT_IDS_ARRAY.length(); i++) {
            ids.put(AppConstants.BLOCKED_SEAT_IDS_ARRAY.opt(i));
        }
        for (int i = 0; i < blockedIds.length(); i++) {
            ids.put(blockedIds.opt(i));
        }
        // Both forms are kept: RemovedBlockSeats sends the array, and the string is its JSON text.
        AppConstants.BLOCKED_SEAT_IDS_ARRAY = ids;
        BLOCKED_SEAT_IDS = ids.toString();

        String seats = TextUtils.join(",", selectedSeats);
        // Locale.US keeps a dot as the decimal separator on any device, so 1100.0 becomes
        // "1100.00".
        String total = String.format(Locale.US, "%.2f", getTotalFare());
        if (returnLeg) {
            AppConstants.RETURN_BOARDING_POINT_ID = boardingId;
            AppConstants.RETURN_SELECTED_SEAT = seats;
            AppConstants.RETURN_SEAT_TOTAL_AMOUNT = total;
            // The copy keeps the stored leg unchanged when selectedSeats is reset on a later
            // visit.
            Consatant.RETURN_JOURNEY_SEATS_ARRAY = new ArrayList<>(selectedSeats);
            return_date_if_journey = journeyDate;
        } else {
            AppConstants.BOARDING_POINT_ID = boardingId;
            AppConstants.ONE_WAY_SELECTED_SEAT = seats;
            AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT = total;
            // continueBooking compares the return leg's seat count against this list.
            Consatant.ONE_JOURNEY_SEATS_ARRAY = new ArrayList<>(selectedSeats);
            boarding_point_id = boardingId;
            user_selected_seats = seats;
            seat_total_amt = total;
            date_if_journey = journeyDate;
            // One countdown per booking: the return leg goes on with the onward one.
            myCountDownTimer.cancel();
            // GET_ELAPSE_TIME starts at the full period, so a screen opened before the first tick
            // reads the whole time.
            AppConstants.GET_ELAPSE_TIME = AppConstants.TOTAL_ELAPSED_TIME;
            // The timer lives in a static field, so it keeps running after this activity finishes
            // below.
            myCountDownTimer = new BookingCountDownTimer(AppConstants.TOTAL_ELAPSED_TIME, AppConstants.ELAPSED_TIME_INTERVAL).start();
        }

        // Finishing before the next screen starts removes this plan from the back stack.
        finish();
        // With a return journey chosen, the return boarding flag is raised and TabActivity opens
        // for the return search. Otherwise a Login_Status entry in the default preferences leads
        // to passenger details; without it the user goes to login with the flag set that marks
        // login before payment.
        if (AppConstants.isReturnJourneyClicked) {
            AppConstants.RETURN_BORADING_POINT_CLICKED = true;
            startActivity(new Intent(this, TabActivity.class));
        } else if (PreferenceManager.getDefaultSharedPreferences(this).contains("Login_Status")) {
            startActivity(new Intent(this, PassangerDetailsScreen.class));
        } else {
            AppConstants.isUserLoggedinbeforePaymentChecked = true;
            startActivity(new Intent(this, LoginScreen.class));
        }
    }

    /**
     * On the return leg the onward seats are held: back asks to discard them.
     */
    @Override
    public void onBackPressed() {
        if (returnLeg) {
            DiscardDialog();
        } else {
            finish();
        }
    }

    public void DiscardDialog() {
        // Reuses the logintopay_layout view with its text replaced and passes its user_name_layout
        // as the custom view. The dialog can't be cancelled by touch or back, and autoDismiss is
        // off, so each button dismisses it through mMaterialDialog.
        View view = LayoutInflater.from(this).inflate(R.layout.logintopay_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) view.findViewById(R.id.logout_text);
        logout_text.setText("Do you want to discard?");
        mMaterialDialog = new MaterialDialog.Builder(this)
                .cancelable(false).autoDismiss(false)
                .customView(relativeLayout, true).positiveText("OK")
                .negativeText("Cancel")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                        // Cancelling first keeps the timer from firing its own release later; then
                        // every held id, onward and return, is released with discard set, so the
                        // reply leads back to TabActivity.
                        myCountDownTimer.cancel();
                        new RemovedBlockSeats(AppConstants.BLOCKED_SEAT_IDS_ARRAY, true).execute();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Writes the time left into GET_ELAPSE_TIME, where the login and passenger screens start
     * theirs; at the end the held seats are released.
     */
    public class BookingCountDownTimer extends CountDownTimer {
        public BookingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AppConstants.GET_ELAPSE_TIME = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            AppConstants.GET_ELAPSE_TIME = 0;
            // The application context is used because this activity finished right after it
            // started the timer.
            Toast.makeText(getApplicationContext(), "The Alloted Time for Booking a ticket has been Expired", Toast.LENGTH_LONG).show();
            // With discard false the release reply is ignored and no screen is opened.
            new RemovedBlockSeats(AppConstants.BLOCKED_SEAT_IDS_ARRAY, false).execute();
        }
    }

    /**
     * Fetches the seat plan for busId and journeyDate. doInBackground always returns null; the
     * results travel in the task's fields, which onPostExecute reads on the UI thread.
     */
    private class GetSeatLayout extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        String getSeatLayoutAPI = ApiConfigs.API_BASE_URL + "getSeatlayout";
        JSONObject jsonObject, response_object;
        String status_code, message, busName;
        SeatLayoutDetail seatLayoutDetail = new SeatLayoutDetail();
        ArrayList<SeatDetail> seats = new ArrayList<>(), sleepers = new ArrayList<>();
        ArrayList<String> boardings = new ArrayList<>(), boardingIds = new ArrayList<>(), droppings = new ArrayList<>();
        ArrayList<BusImageModel> images = new ArrayList<>();

        /**
         * The request body is built when the task is created, on the UI thread, from the leg's bus
         * id and date and the Consatant route locations.
         */
        GetSeatLayout() {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("bus_id", busId);
                jsonObject.put("date", journeyDate);
                jsonObject.put("From_location", Consatant.FROM_LOCATION);
                jsonObject.put("to_location", Consatant.TO_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog can't be cancelled, so the user waits for the reply before
            // touching the plan.
            dialog = ProgressDialog.show(SeatLayoutActivity.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Any exception, whether from the network call or a missing key, is caught below
                // and leaves the later fields unset; response_object stays null only when no
                // parseable JSON arrived.
                response_object = new JSONObject(new Jsonparsewithobject().postData(getSeatLayoutAPI, jsonObject));
                status_code = response_object.getString("status_code");
                message = response_object.getString("status_message");
                // Only a 200 status is parsed; any other code leaves busName null, so
                // onPostExecute shows the server message.
                if (status_code.equals("200")) {
                    JSONObject detail = response_object.getJSONObject("seat_layout_detail");
                    seatLayoutDetail.setBus_detail_id(detail.getString("bus_detail_id"));
                    seatLayoutDetail.setMax_row(detail.getString("max_row"));
                    seatLayoutDetail.setMax_column(detail.getString("max_column"));
                    seatLayoutDetail.setMax_row_sleeper(detail.getString("max_row_sleeper"));
                    seatLayoutDetail.setMax_column_sleeper(detail.getString("max_column_sleeper"));
                    parseSeats(response_object.getJSONArray("seats"), seats);
                    parseSeats(response_object.getJSONArray("sleepers"), sleepers);
                    JSONArray points = response_object.getJSONArray("boarding_points");
                    for (int i = 0; i < points.length(); i++) {
                        // Each point is shown as "name - time", for example name "Central" and
                        // time "21:30" give "Central - 21:30". Its id goes into boardingIds at the
                        // same index, which continueBooking relies on.
                        boardings.add(points.getJSONObject(i).getString("name") + " - " + points.getJSONObject(i).getString("time"));
                        boardingIds.add(points.getJSONObject(i).getString("id"));
                    }
                    points = response_object.getJSONArray("dropping_points");
                    for (int i = 0; i < points.length(); i++) {
                        droppings.add(points.getJSONObject(i).getString("name") + " - " + points.getJSONObject(i).getString("time"));
                    }
                    JSONArray pictures = response_object.getJSONArray("bus_images");
                    for (int i = 0; i < pictures.length(); i++) {
                        images.add(new BusImageModel(pictures.getJSONObject(i).getString("image_url"), pictures.getJSONObject(i).getInt("is_logo")));
                    }
                    // busName is read last, so it is non-null only when every earlier step
                    // succeeded; onPostExecute treats it as the sign of a complete parse.
                    busName = response_object.getString("bus_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies each seat's position, status flags and fare fields as strings; a missing key
         * throws and ends the whole parse.
         */
        void parseSeats(JSONArray array, ArrayList<SeatDetail> into) throws Exception {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                SeatDetail seat = new SeatDetail();
                seat.setSeat_no(json.getString("seat_no"));
                seat.setRow_no(json.getString("row_no"));
                seat.setColumn_no(json.getString("column_no"));
                seat.setIs_available_online(json.getString("is_available_online"));
                seat.setFare(json.getString("Fare"));
                seat.setAmount(json.getString("Amount"));
                seat.setNetfare(json.getString("Netfare"));
                seat.setServiceCharge(json.getString("serviceCharge"));
                seat.setTax(json.getString("Tax"));
                seat.setServiceChargeAmount(json.getString("serviceChargeAmount"));
                seat.setServiceTaxAmount(json.getString("serviceTaxAmount"));
                seat.setBooking_status(json.getString("booking_status"));
                seat.setBlocking_status(json.getString("blocking_status"));
                into.add(seat);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed first so the error paths also free the screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Three outcomes: no JSON reply, a reply that was not 200 or did not fully parse (the
            // server message is shown), or a full layout.
            if (response_object == null) {
                Toast.makeText(SeatLayoutActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            } else if (busName == null) {
                Toast.makeText(SeatLayoutActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                Consatant.BUSNAME = busName;
                bus_name.setText(busName);
                busimageArray = images;
                // The point lists go to Consatant, where continueBooking and the dropping dialog
                // read them, replacing any lists from an earlier bus.
                Consatant.boarding_point_name_list = boardings;
                Consatant.boarding_point_name_list_id = boardingIds;
                Consatant.dropping_point_name_list = droppings;
                boardingPointAdapter = new BoardingPointAdapter(SeatLayoutActivity.this, boardings);
                // The label resets because an earlier pick may not belong to this list.
                boarding_point_txt.setText("Select boarding point");
                // Lower seats come first and sleepers after; fares are looked up by seat number
                // across both.
                seatDetails = new ArrayList<>(seats);
                seatDetails.addAll(sleepers);
                // The selection is cleared because the decks are redrawn with no chosen cells, for
                // example after a failed hold reloads the plan.
                selectedSeats = new ArrayList<>();
                showSelection();
                drawDeck(lower_deck, seats, seatLayoutDetail.getMax_row(), seatLayoutDetail.getMax_column(), false);
                drawDeck(upper_deck, sleepers, seatLayoutDetail.getMax_row_sleeper(), seatLayoutDetail.getMax_column_sleeper(), true);
                // The upper deck heading shows only when the bus has sleepers.
                upper_deck_txt.setVisibility(sleepers.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Asks the backend to hold the chosen seats for this leg; boardingId is only carried through
     * to onSeatsBlocked.
     */
    private class BlockSeats extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        String blockSeatAPI = ApiConfigs.API_BASE_URL + "blockSeat";
        JSONObject jsonObject, response_object;
        String status_code, message, boardingId;

        BlockSeats(String boardingId) {
            this.boardingId = boardingId;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SeatLayoutActivity.this);
            try {
                jsonObject = new JSONObject();
                // With no saved user_id the value is null, and org.json's put then leaves the key
                // out of the body.
                jsonObject.put("user_id", prefs.getString("user_id", null));
                jsonObject.put("bus_id", busId);
                jsonObject.put("date", journeyDate);
                // The seat array is taken from selectedSeats at construction, so taps after
                // Continue don't change the request.
                jsonObject.put("seats", new JSONArray(selectedSeats));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(SeatLayoutActivity.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                response_object = new JSONObject(new Jsonparsewithobject().postData(blockSeatAPI, jsonObject));
                status_code = response_object.getString("status_code");
                message = response_object.getString("status_message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response_object == null) {
                Toast.makeText(SeatLayoutActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            } else if ("200".equals(status_code)) {
                onSeatsBlocked(response_object.optJSONArray("blocked_ids"), boardingId);
            } else {
                // Someone took a seat meanwhile: say so and show the plan as it is now.
                Toast.makeText(SeatLayoutActivity.this, message, Toast.LENGTH_LONG).show();
                new GetSeatLayout().execute();
            }
        }
    }

    /**
     * Releases held seats by id, without a progress dialog. discard is true from the discard
     * dialog and false from timer expiry, and only the first case acts on the reply.
     */
    private class RemovedBlockSeats extends AsyncTask<String, Void, Boolean> {
        String removeSeatBlockAPI = ApiConfigs.API_BASE_URL + "removeSeatblock";
        JSONObject jsonObject, response_object;
        boolean discard;

        RemovedBlockSeats(JSONArray ids, boolean discard) {
            this.discard = discard;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("ids", ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                response_object = new JSONObject(new Jsonparsewithobject().postData(removeSeatBlockAPI, jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!discard) {
                return;
            }
            // Any JSON reply leads to the cancel path: the shared booking state in Consatant is
            // cleared, this screen finishes and the user returns to TabActivity.
            if (response_object == null) {
                Toast.makeText(SeatLayoutActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SeatLayoutActivity.this, "Transation Cancelled Successfully", Toast.LENGTH_LONG).show();
                Consatant.ClearConstantVariables();
                finish();
                startActivity(new Intent(SeatLayoutActivity.this, TabActivity.class));
            }
        }
    }

    /**
     * Loads the bus's rating summary and review list for busId; success is judged by whether the
     * overall_review block parsed, not by a status code.
     */
    private class GetBusReviews extends AsyncTask<String, Void, Boolean> {
        String getBusReviewsAPI = ApiConfigs.API_BASE_URL + "getBusreviews";
        JSONObject jsonObject, response_object;
        String message, count;
        OverAllReviewModel overAllReviewModel;
        ArrayList<AllReviewsModel> allReviewsModel = new ArrayList<>();

        GetBusReviews() {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("bus_id", busId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                response_object = new JSONObject(new Jsonparsewithobject().postData(getBusReviewsAPI, jsonObject));
                message = response_object.getString("status_message");
                // overAllReviewModel is assigned only after all nine overall fields parse; a later
                // failure inside the reviews array still leaves it set, so the reviews parsed up
                // to that point are shown.
                JSONObject overall = response_object.getJSONObject("overall_review");
                overAllReviewModel = new OverAllReviewModel(overall.getString("total_avg_quality"), overall.getString("total_avg_punctulaity"),
                        overall.getString("total_avg_behaviour"), overall.getString("overall_rating"), overall.getString("travels_from"), overall.getString("travels_to"),
                        overall.getString("bus_name"), overall.getString("departure_time"), overall.getString("arrival_time"));
                count = response_object.getString("total_reviews");
                JSONArray reviews = response_object.getJSONArray("reviews");
                for (int i = 0; i < reviews.length(); i++) {
                    JSONObject review = reviews.getJSONObject(i);
                    allReviewsModel.add(new AllReviewsModel(review.getInt("pnr_number"), review.getString("user_id"), review.getString("user_name"),
                            review.getString("journey_date"), review.getString("comment"), review.getString("bus_name"), review.getString("departure_time"),
                            review.getString("arrival_time"), review.getString("fromCity"), review.getString("toCity"), review.getString("quality"),
                            review.getString("punctuality"), review.getString("behaviour"), review.getString("average")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (response_object == null) {
                Toast.makeText(SeatLayoutActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            } else if (overAllReviewModel == null) {
                Toast.makeText(SeatLayoutActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                // Each score also gets its background colour through setScore.
                setScore(overall_rating, overAllReviewModel.getOverall_rating());
                setScore(busquality, overAllReviewModel.getTotal_avg_quality());
                setScore(punctuality, overAllReviewModel.getTotal_avg_punctulaity());
                setScore(staff_beheviour, overAllReviewModel.getTotal_avg_behaviour());
                total_reviews.setText(count + " review(s)");
                // Setting the adapter marks the tab as loaded for the review tab's null check.
                review_list.setAdapter(new ReviewDeatilsAdapter(SeatLayoutActivity.this, allReviewsModel,
                        overAllReviewModel.getTravels_from(), overAllReviewModel.getTravels_to()));
            }
        }
    }

    /**
     * The colour resource comes from AppConstants.getButtonBackGroundColor for the numeric score,
     * for example "4.2" is passed as 4.2; a score that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    public void setScore(TextView view, String score) {
        view.setText(score);
        view.setBackgroundColor(getResources().getColor(AppConstants.getButtonBackGroundColor(Double.valueOf(score))));
    }

    /**
     * Loads the amenity list for busId; unlike the reviews task, it requires status 200 before
     * showing anything.
     */
    private class GetBusAmenities extends AsyncTask<String, Void, Boolean> {
        String getBusAmenitiesAPI = ApiConfigs.API_BASE_URL + "getBusamenities";
        JSONObject jsonObject, response_object;
        String status_code, message;
        ArrayList<AllAmenitieModel> allAmenitiesModel = new ArrayList<>();

        GetBusAmenities() {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("bus_id", busId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                response_object = new JSONObject(new Jsonparsewithobject().postData(getBusAmenitiesAPI, jsonObject));
                status_code = response_object.getString("status_code");
                message = response_object.getString("status_message");
                JSONArray amenities = response_object.getJSONArray("bus_amenities");
                for (int i = 0; i < amenities.length(); i++) {
                    JSONObject amenity = amenities.getJSONObject(i);
                    // The amenity's name sits in a nested amenity object, while its id is at the
                    // top level of each entry.
                    allAmenitiesModel.add(new AllAmenitieModel(amenity.getInt("amenity_id"), amenity.getJSONObject("amenity").getString("name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (response_object == null) {
                Toast.makeText(SeatLayoutActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            } else if (!"200".equals(status_code)) {
                Toast.makeText(SeatLayoutActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                // As with reviews, once the adapter is set the tab stops fetching again.
                amenities_list.setAdapter(new AminityDeatilsAdapter(SeatLayoutActivity.this, allAmenitiesModel));
            }
        }
    }
}
