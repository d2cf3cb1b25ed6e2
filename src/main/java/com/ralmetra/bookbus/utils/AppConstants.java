/*
 * Holds app-wide mutable state in public static fields that every screen shares, plus fixed API
 * and payment strings. The state covers journey endpoints and coordinates, seats and boarding
 * points for the one-way and return legs, filter lists with their checked flags, insurance
 * choices, and a countdown timer with its limits. Because the fields are plain statics, any class
 * can read or overwrite them, and values last until the process ends or code resets them. The
 * helper methods format a countdown, format amounts, map a rating to a color resource, toggle
 * password masking and build an HTTP client.
 */
package com.ralmetra.bookbus.utils;

import android.text.InputType;
import android.widget.EditText;

import com.ralmetra.bookbus.Model.AmenitiesFilterModel;
import com.ralmetra.bookbus.Model.model_location_travels;
import com.ralmetra.bookbus.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConstants {

    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
    public static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";

    public static final String PAYMENT_AMOUNT = "1000";
    public static final String PAYMENT_CURRENCY = "INR";


    /**
     * Starts empty and stays mutable, unlike the two provider names below, so it can hold
     * whichever of them is assigned at runtime.
     */
    public static String DATA_PROVIDER = "";
    public static final String DATA_PROVIDER_FACEBOOK = "Facebook";
    public static final String DATA_PROVIDER_GOOGLE = "Google";
    public static String USER_SIGNUP_TUPE;
    public static String USER_SOCIAL_ID_FACEBOOK = "";
    public static String USER_SOCIAL_ID_GOOGLE = "";

    public static ArrayList<String>allcityname_arr = new ArrayList<>();
    public static ArrayList<String>allcityid_arr = new ArrayList<>();

    public static JSONObject USER_SIGNUP_DATA = null;

    public static double JRNY_START_LAT = 0.0;
    public static double JRNY_START_LNG = 0.0;

    public static double JRNY_DEST_LAT = 0.0;
    public static double JRNY_DEST_LNG = 0.0;

    public static String JRNY_START_TITLE = null;
    public static String JRNY_DEST_TITLE = null;

    public static String BUSID = "48";

    public static ArrayList<String> TRIP_TYPE_ARRAY = new ArrayList<>();

    public static boolean isUserLoggedinbeforePaymentChecked = false;

    public static boolean isDrawerUiUPdatedAfterLogin = false;

    public static boolean isDrawerUiUPdatedAfterProfileEdit = false;

    public static boolean isReturnJourneyClicked = false;

    public static boolean isProfileUpdated = false;

    public static boolean isOneWayJourneyClicked = false;

    public static boolean OnlyOneWayJourneyClicked = false;

    public static String BOARDING_POINT_ID = "";

    public static String RETURN_BOARDING_POINT_ID = "";

    public static String ONE_WAY_SELECTED_SEAT = "";

    public static String RETURN_SELECTED_SEAT = "";

    public static String ONE_WAY_SEAT_TOTAL_AMOUNT = "";

    public static String RETURN_SEAT_TOTAL_AMOUNT = "";

    public static boolean RETURN_BORADING_POINT_CLICKED = false;

    public static String FROM_LOCATION_NAME = "";

    public static String TO_LOCATION_NAME = "";


    public static boolean isCancelTicketClicked = false;

    public static String FROM_LOCATION_NAME_API = null;
    public static String TO_LOCATION_NAME_API = null;

    public static String GET_PUSH_NOTIFICATION_RECIEVER = "PUSH_NOTIFICATION_NOT_RECIEVED";
    public static boolean HOME_NEED_TO_REFRESH  = false;

    public static boolean RETURN_JOURNEY_CLEICKED = false;

    public static String deoj = null;

    public static String partial_journey = null;

    public static String rdeoj = null;

    public static String rpartial_journey = null;

    public static String BUS_ID= null;

    public static String RETURN_BUS_ID = null;

    public static String SHARED_PREFERANCE_NAME = "retuenTripData";

    public static String FROM_LOC = null;

    public static String TO_LOC = null;

    public static String TRAVELL_DATE = null;

    public static String TRAVELL_DATE_ID = null;

    public static ArrayList<model_location_travels> travels_array = new ArrayList<>();

    public static ArrayList<model_location_travels> boarding_pont_array = new ArrayList<>();

    public static ArrayList<model_location_travels> dropping_point_array = new ArrayList<>();

    public static ArrayList<AmenitiesFilterModel> amenities_array = new ArrayList<>();

    public static ArrayList<String> travel_point_array = new ArrayList<>();

    public static ArrayList<String> pick_up_point_array = new ArrayList<>();

    public static ArrayList<String> drop_point_array = new ArrayList<>();

    public static ArrayList<String> amenies_array = new ArrayList<>();

    public static boolean isTravelsChecked = false;

    public static boolean isPickupPointChecked = false;

    public static boolean isDroppingPointChecked = false;

    public static boolean isAmenitiesChecked = false;

    /**
     * Created once when the class loads and then shared. A java.util.Timer rejects new tasks with
     * IllegalStateException after cancel(), so reusing it after a cancel needs a new instance
     * assigned here.
     */
    public static Timer elapse_timer = new Timer();

    public static long GET_ELAPSE_TIME = 0;

    /**
     * 600000 ms is ten minutes, and the checkout limit below has the same value.
     */
    public static long TOTAL_ELAPSED_TIME = 600000;

    public static long TOTAL_ELAPSED_TIME_CHECKOUT = 600000 ;

    /**
     * A one-second tick, so a full limit counts down in 600 steps.
     */
    public static long ELAPSED_TIME_INTERVAL= 1000;

    public static String BLOCKED_SEAT_IDS_APP_CONSTANT = null;

    /**
     * Starts empty and is shared, so entries added for one booking remain until code clears or
     * replaces the array.
     */
    public static JSONArray BLOCKED_SEAT_IDS_ARRAY = new JSONArray();

    public static String ORDER_ID = null;

    /**
     * Insurance values are kept as strings, so any arithmetic on price or passenger count needs
     * parsing first.
     */
    public static String Insurance_Status = "N";

    public static String Insurance_Price = "5";

    public static String Insurance_Accident = "";

    public static String Insurance_Hospital = "";

    public static String Insurance_Bag = "";



    public static String No_Passenger = "0";

    public static String Total_Payment_Insurance_Price = "1";

    public static String isurance_selected = "0";


    public static boolean isUserenteredToPaymentDetailsPage = false;


    public static ArrayList<String> allCityName_List = new ArrayList<>();

    // Formats a duration in milliseconds as "m:ss"
    public String getSecondsInMinute(long totalMillis) {

        int millis = (int) totalMillis;
        // Minutes are not wrapped into hours: 600000 ms gives "10:00", and 125000 ms gives 2
        // minutes with 125 % 60 = 5 seconds, so "2:05". The method is not static, so it needs an
        // instance.
        int minutes = millis / 60000;
        int seconds = (millis / 1000) % 60;
        return String.format("%d:%02d", minutes, seconds);
    }


    /**
     * Returns null for exactly 0, so callers must handle null. Otherwise it groups thousands and
     * forces two decimals: 1234.5 gives "1,234.50", and 0.5 gives ".50" because the pattern
     * requires no integer digit. Separators follow the default locale.
     */
    public static String getConvertedCurrensy(double currencyTobeFormatted) {
        String formattedCurrency = null;
        if (currencyTobeFormatted != 0) {
            try {
                DecimalFormat formatter = new DecimalFormat("#,###.00");
                formattedCurrency = formatter.format(currencyTobeFormatted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formattedCurrency;
    }


    /**
     * Returns a color resource id, not a resolved color. For example, 2.5 maps to colorReview1,
     * 3.0 to colorReview2 and 4.5 to colorReview3, and NaN falls through to colorReview3 because
     * every comparison is false.
     */
    public static int getButtonBackGroundColor(double ratingsobtained) {
        int color;
        if (ratingsobtained <= 2.5) {
            color = R.color.colorReview1;
        } else if ((ratingsobtained > 2.5) && (ratingsobtained <= 4.0)) {
            color = R.color.colorReview2;
        } else {
            color = R.color.colorReview3;
        }
        return color;
    }

    /**
     * A checked value of true shows the characters as plain text, while false adds the password
     * variation so they are masked.
     */
    public static void setPasswordVisibility(EditText passwordHolder, boolean checked) {
        if (checked) {
            passwordHolder.setInputType(InputType.TYPE_CLASS_TEXT);

        } else {
            passwordHolder.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public static final String ERROR_MESSAGE_NETWORK = "Network error!! please try after sometimes";
    public static final String ERROR_MESSAGE_NETWORK_UNAVAILABLE = "Please Connect to a Working internet connection!!";

    public static final String DEVICE_TYPE = "1";
    public static final String API_STATUS = "status";
    public static final String API_STATUS_CODE = "status_code";
    public static final String API_STATUS_MESSAGE = "status_message";
    public static final String API_STATUS_CODE_SUCCESS = "200";
    public static final String API_STATUS_CODE_FAILURE = "201";
    public static final String ERROR_PARSING_MESSAGE_NETWORK = "Something went wrong!! please try after sometimes";

    /**
     * Builds a new client on every call, each with its own connection pool. Connect and write wait
     * up to 10 seconds, and reads wait up to 60.
     */
    public static OkHttpClient okHttpClientBuilder()  {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }
}
