package com.ralmetra.bookbus.activities;

import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.ralmetra.bookbus.Model.BusImageModel;
import com.ralmetra.bookbus.utils.AppConstants;

import java.util.ArrayList;

/**
 * Seat selection. For now it holds only the static state the later screens read; the screen
 * itself is still to be written.
 */
public class SeatLayoutActivity extends AppCompatActivity {

    // JSON array text of the blocked seat ids, e.g. "[101,102]".
    public static String BLOCKED_SEAT_IDS = null;
    public static String boarding_point_id = null;
    public static String date_if_journey = null;
    public static String return_date_if_journey = null;
    public static String seat_total_amt = null;
    public static String user_selected_seats = null;

    public static ArrayList<BusImageModel> busimageArray = new ArrayList<>();
    public static ArrayList<String> selectedSeats = new ArrayList<>();

    // The later screens cancel this before starting their own countdown, so it is never null.
    public static CountDownTimer myCountDownTimer = new CountDownTimer(AppConstants.TOTAL_ELAPSED_TIME, AppConstants.ELAPSED_TIME_INTERVAL) {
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
        return amount.replaceAll("[^0-9.]", "");
    }
}
