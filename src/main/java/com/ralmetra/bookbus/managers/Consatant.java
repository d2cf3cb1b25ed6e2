/*
 * Holds process-wide mutable static fields that carry the bus search and booking selection between
 * screens, with no locking, so every reader and writer shares one copy. ClearConstantVariables
 * returns part of that state, along with related flags in AppConstants, to starting values.
 */
package com.ralmetra.bookbus.managers;

import com.ralmetra.bookbus.utils.AppConstants;

import org.json.JSONArray;

import java.util.ArrayList;

public class Consatant {
	/**
	 * Lists declared without an initializer stay null until some other code assigns them; the
	 * reset method never touches them, so a reader cannot assume they exist.
	 */
	public static ArrayList<String> boarding_point_name_list;
	public static boolean FROM_CITY_CLICKED;
	public static boolean TO_CITY_CLICKED;
	public static String city_satatus = "";
	public static String selected_from_city_name = "Enter City";
	public static String selected_to_city_name = "Enter City";
	public static ArrayList<String> boarding_point_name_list_id;
	public static ArrayList<String> dropping_point_name_list;
	public static ArrayList<String> dropping_point_name_list_id;
	public static ArrayList<String> checkbox_item_array = new ArrayList<String>();
	public static ArrayList<String> checkbox_amenities_id_item_array = new ArrayList<String>();
	public static ArrayList<String> boarding_check_list;
	public static ArrayList<String> return_boarding_check_list;
	public static String FROM_LOCATION = "";
	public static String TO_LOCATION = "";
	public static String DATE = "";
	public static int TRAVEL_DAY_ID = 0;
	public static boolean FILTER_CLICKED = false;
	public static String SLECTED_DATE = "";
	public static String PAYMENT_HTML = "";
	public static String BUSTYPE = "";
	public static String BUSNAME = "";
	public static ArrayList<String> final_boarding_check_list = new ArrayList<String>();
	public static String RETURN_JOURNEY_DATE = "";
	/**
	 * The return ids start as null, not "", so a null test and an empty-string test are not
	 * interchangeable for them.
	 */
	public static String RETURN_JOURNEY_TO_ID = null;
	public static String RETURN_JOURNEY_FROM_ID = null;
	public static int USER_SELECTED_SEAT_COUNT = 0;
	public static long TIME_IN_MILISECOND_ONE_WAY = 0;
	public static long TIME_IN_MILISECOND_RETURN_WAY = 0;
	public static String TEXT_DATE = "";
	public static String TEXT_WEEK = "";
	public static String TEXT_MONTH = "";
	public static int DAY_INDEX = 0;
	public static String ONE_WAY_BOARDING_TIME = null;
	public static String RETURN_BOARDING_TIME = null;
	public static ArrayList<String> RETURN_JOURNEY_SEATS_ARRAY = new ArrayList<String>();
	public static ArrayList<String> ONE_JOURNEY_SEATS_ARRAY = new ArrayList<String>();
	/**
	 * Resets the journey selection: flags go false, location names go empty, both city labels go
	 * back to "Enter City", both bus ids go null, and both seat lists and the blocked seat ids are
	 * emptied.
	 */
	public static void ClearConstantVariables() {

		AppConstants.RETURN_JOURNEY_CLEICKED = false;
		AppConstants.RETURN_BORADING_POINT_CLICKED = false;
		AppConstants.isOneWayJourneyClicked = false;
		AppConstants.isReturnJourneyClicked = false;
		AppConstants.OnlyOneWayJourneyClicked = false;
		AppConstants.RETURN_JOURNEY_CLEICKED = false;
		AppConstants.TO_LOCATION_NAME = "";
		AppConstants.FROM_LOCATION_NAME = "";
		Consatant.selected_from_city_name = "Enter City";
		Consatant.selected_to_city_name = "Enter City";
		AppConstants.BUS_ID = null;
		AppConstants.RETURN_BUS_ID = null;
		Consatant.TEXT_DATE = "";
		Consatant.TEXT_WEEK = "";
		Consatant.TEXT_MONTH = "";
		Consatant.DAY_INDEX = 0;
		// clear() empties these lists in place, so any code already holding a reference to them
		// sees them empty too.
		Consatant.RETURN_JOURNEY_SEATS_ARRAY.clear();
		Consatant.ONE_JOURNEY_SEATS_ARRAY.clear();
		// The blocked seat ids get a new, empty JSONArray instead of being cleared, so a reference
		// taken before the reset still holds the old ids.
		AppConstants.BLOCKED_SEAT_IDS_ARRAY = new JSONArray();
		// The checkout total goes back to a fixed nonzero amount rather than zero, while the
		// elapsed counter below restarts at 0.
		AppConstants.TOTAL_ELAPSED_TIME_CHECKOUT = 600000L;
		AppConstants.GET_ELAPSE_TIME = 0L;

	}

}
