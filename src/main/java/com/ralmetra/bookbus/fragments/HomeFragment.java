/*
 * Runs the bus search screen: the user chooses origin and destination cities, a travel date and a
 * seat count, then the screen posts them to the getBuses endpoint and opens BusListing on success.
 * State moves through static fields on Consatant and AppConstants, which carry city names, ids,
 * dates, date labels and journey-mode flags across screens and view recreations. onCreateView
 * restores that state, wires every click handler, and switches to a locked return-leg search when
 * AppConstants.RETURN_BORADING_POINT_CLICKED is set. The date picker reports back through
 * onDateSet, and GetBusListAPI fetches and parses the reply in the background, filling the static
 * busListingModelArrayList before the listing opens.
 */
package com.ralmetra.bookbus.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.BusListingModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.BusListing;
import com.ralmetra.bookbus.activities.CitiesList;
import com.ralmetra.bookbus.activities.PassangerDetailsScreen;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.managers.WebViewActivity;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ActionSheetDialog;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.OnOperItemClickL;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date picker callback so onDateSet receives the chosen day; most fields are views
 * bound by find_reference or date strings shared by onCreateView, the click handlers and
 * onDateSet.
 */
public class HomeFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Replaced by a new list on each OK reply in GetBusListAPI.doInBackground, so every successful
	 * search drops the previous results; being static, it outlives this fragment.
	 */
	public static ArrayList<BusListingModel> busListingModelArrayList;
	/**
	 * Reused across loop passes in doInBackground; a new instance is assigned for each bus before
	 * it is filled.
	 */
	BusListingModel busListingModel;
	RelativeLayout relative_from_city, relative_to_city, relative_date_format;
	LinearLayout linear_count_people;
	TextView text_date, text_week, text_month, text_count_people,
			text_today, from_city, to_city;
	ImageView image_swip;
	Button image_next, btn_oneway, btn_return;
	/**
	 * Alternates between 0 and 1 on each swap tap, choosing which arrow icon to show.
	 */
	Integer count = 0;
	Integer city = 0;
	String temp = null;
	ConnectDetector cd;
	View rootView;
	String to_city_value, from_city_value, displayDate, final_date = "",
			return_final_date = "", selected_date, years;
	DbHelper db;
	/**
	 * Weekday number from dayIndex, 1 for Monday through 7 for Sunday, sent to the API as
	 * travelDayId.
	 */
	int day_Index = 1;

	/**
	 * Takes no arguments; all setup state comes from the static Consatant and AppConstants fields.
	 */
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// find_reference must run after this inflate, because every view lookup goes through
		// rootView.
		rootView = inflater.inflate(R.layout.activity_bus_listing, container,
				false);

		find_reference();
		cd = new ConnectDetector(getActivity());
		db = new DbHelper(getActivity());
		AppConstants.isOneWayJourneyClicked = true;

		/**************SET SELECTED CITY DETAIL***********/
		if (!TextUtils.isEmpty(Consatant.city_satatus)) {
			if (Consatant.TO_CITY_CLICKED) {
				from_city.setText(Consatant.selected_from_city_name);
				to_city.setText(Consatant.selected_to_city_name);
			} else if (Consatant.FROM_CITY_CLICKED) {
				to_city.setText(Consatant.selected_to_city_name);
				from_city.setText(Consatant.selected_from_city_name);
			}
		}
		/*****************************************/
		from_city_value = from_city.getText().toString();
		to_city_value = to_city.getText().toString();
		temp = null;

		Calendar c = Calendar.getInstance();
		Integer year = c.get(Calendar.YEAR);
		Integer month = c.get(Calendar.MONTH);
		Integer day = c.get(Calendar.DAY_OF_MONTH);

		// Calendar months are 0-based, so 1 is added; the string is not zero-padded, and the
		// dd/MM/yyyy parse below still accepts the shorter digit runs.
		displayDate = day + "/" + (month + 1) + "/" + year;

		SimpleDateFormat sdfOfCurrentDate = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat demoSdf = new SimpleDateFormat("dd-MM-yyyy");
		try {
			// Parsing a date-only string gives midnight of that day, so every millisecond value
			// taken from these dates compares whole days.
			Date dateOfCurrentDate = sdfOfCurrentDate.parse(displayDate);

			SimpleDateFormat demoSdfDay = new SimpleDateFormat("EEE",
					Locale.US);
			SimpleDateFormat demoSdfMonth = new SimpleDateFormat("MMMM",
					Locale.US);
			SimpleDateFormat demoSdfYear = new SimpleDateFormat("yyyy",
					Locale.US);
			SimpleDateFormat demoSdfDate = new SimpleDateFormat("dd",
					Locale.US);

			// text_week receives the full month name (MMMM) and text_month the short US weekday
			// (EEE), which is also the form dayIndex expects.
			String currentDay_final = demoSdfDay.format(dateOfCurrentDate);
			String currentMonth_final = demoSdfMonth
					.format(dateOfCurrentDate);
			String currentDate_final = demoSdfDate
					.format(dateOfCurrentDate);

			// Return-leg mode: the date defaults to the day after the onward date kept in
			// Consatant.DATE as dd-MM-yyyy.
			if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
				// These restored labels are overwritten a few lines below by the next-day values.
				text_date.setText(Consatant.TEXT_DATE);
				text_week.setText(Consatant.TEXT_WEEK);
				day_Index = dayIndex(String.valueOf(Consatant.DAY_INDEX));
				text_month.setText(Consatant.TEXT_MONTH);
				text_today.setVisibility(View.GONE);

				SimpleDateFormat onwardDateFormat = new SimpleDateFormat(
						"dd-MM-yyyy");
				Date onwardDate = null;
				try {
					onwardDate = onwardDateFormat
							.parse(Consatant.DATE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Return journey starts at least one day after the onward journey
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.setTime(onwardDate);
				myCalendar.add(Calendar.DAY_OF_MONTH, 1);

				// The default return date is the day after the onward date, shown and searched.
				dateOfCurrentDate = myCalendar.getTime();
				return_final_date = demoSdf.format(dateOfCurrentDate);
				Consatant.RETURN_JOURNEY_DATE = return_final_date;
				Consatant.TIME_IN_MILISECOND_RETURN_WAY = dateOfCurrentDate
						.getTime();
				text_date.setText(demoSdfDate.format(dateOfCurrentDate));
				text_week.setText(demoSdfMonth.format(dateOfCurrentDate));
				day_Index = dayIndex(demoSdfDay.format(dateOfCurrentDate));
				text_month.setText(demoSdfDay.format(dateOfCurrentDate));
				text_today.setVisibility(View.GONE);

			} else {
				// Restored labels keep the date they were picked for.
				if (Consatant.TEXT_DATE.trim().length() != 0) {
					// Consatant.DATE holds the dd-MM-yyyy string stored by an earlier onDateSet or
					// view creation, so a previously picked onward day survives the view being
					// created again.
					dateOfCurrentDate = demoSdf.parse(Consatant.DATE);
				}
				// Normalises to zero-padded dd-MM-yyyy and records the onward day and its midnight
				// milliseconds, which the return leg is later compared against.
				final_date = demoSdf.format(dateOfCurrentDate);
				Consatant.DATE = final_date;
				Consatant.TIME_IN_MILISECOND_ONE_WAY = dateOfCurrentDate
						.getTime();

				// If any stored label is blank, today's labels and the Today marker are shown;
				// otherwise the stored labels are reused.
				if (Consatant.TEXT_DATE.trim().length() == 0
						|| Consatant.TEXT_WEEK.trim().length() == 0
						|| Consatant.TEXT_MONTH.trim().length() == 0) {
					text_date.setText(currentDate_final);
					text_week.setText("" + currentMonth_final);
					day_Index = dayIndex(currentDay_final);
					text_month.setText(currentDay_final);
					text_today.setVisibility(View.VISIBLE);
				} else {
					text_date.setText(Consatant.TEXT_DATE);
					text_week.setText("" + Consatant.TEXT_WEEK);
					day_Index = dayIndex(Consatant.TEXT_MONTH);
					text_month.setText(Consatant.TEXT_MONTH);
					if (displayDate.compareTo(final_date) == 0) {
						text_today.setVisibility(View.VISIBLE);
					} else {
						text_today.setVisibility(View.GONE);
					}
				}

				// Writes the shown labels back so the next onCreateView can restore them.
				Consatant.TEXT_DATE = text_date.getText().toString();
				Consatant.TEXT_WEEK = text_week.getText().toString();
				Consatant.TEXT_MONTH = text_month.getText().toString();
				Consatant.DAY_INDEX = day_Index;
			}
			// Runs after both branches, so years follows the return date in return-leg mode and
			// the onward date otherwise.
			years = demoSdfYear.format(dateOfCurrentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Each city handler records which label the list is for and opens CitiesList; onCreateView
		// later reads Consatant.selected_from_city_name and selected_to_city_name whenever
		// city_satatus is non-empty.
		relative_from_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Consatant.FROM_CITY_CLICKED = true;
				Consatant.TO_CITY_CLICKED = false;
				Consatant.city_satatus = "from";
				startActivity(new Intent(getActivity(), CitiesList.class));
			}
		});
		relative_to_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Consatant.TO_CITY_CLICKED = true;
				Consatant.FROM_CITY_CLICKED = false;
				Consatant.city_satatus = "to";
				startActivity(new Intent(getActivity(), CitiesList.class));
			}
		});
		relative_date_format.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Upper bound is today plus 29 days, a 30-day window counting today.
				Calendar max = Calendar.getInstance();
				max.add(Calendar.DAY_OF_MONTH, 29);
				Calendar now = Calendar.getInstance();
				// The picker opens on today and reports the choice to this fragment's onDateSet.
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						HomeFragment.this, now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH));

				// In return-leg mode the earliest selectable day is the day after the onward date.
				// A failed parse leaves onwardDate null.
				if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
					SimpleDateFormat onwardDateFormat = new SimpleDateFormat(
							"dd-MM-yyyy");
					Date onwardDate = null;
					try {
						onwardDate = onwardDateFormat
								.parse(Consatant.DATE);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Return journey starts at least one day after the onward journey
					Calendar myCalendar = Calendar.getInstance();
					myCalendar.setTime(onwardDate);
					myCalendar.add(Calendar.DAY_OF_MONTH, 1);
					dpd.setMinDate(myCalendar);
				} else {
					dpd.setMinDate(now);
				}
				dpd.setMaxDate(max);
				dpd.show(getActivity().getFragmentManager(),
						"Datepickerdialog");
				dpd.setAccentColor(Color.parseColor("#CE3E74"));
			}
		});
		image_swip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches swap the names the same way; only the icon and the direction of
				// count differ. The swapped names also go to Consatant so a recreated view shows
				// them.
				if (count == 0) {
					image_swip.setImageResource(R.mipmap.swipe_arrow_1);

					temp = from_city_value;
					from_city_value = to_city_value;
					to_city_value = temp;
					from_city.setText(from_city_value);
					to_city.setText(to_city_value);
					Consatant.selected_from_city_name = from_city_value;
					Consatant.selected_to_city_name = to_city_value;
					count++;
				} else {
					image_swip.setImageResource(R.mipmap.swipe_arrow_2);

					temp = from_city_value;
					from_city_value = to_city_value;
					to_city_value = temp;
					from_city.setText(from_city_value);
					to_city.setText(to_city_value);
					Consatant.selected_from_city_name = from_city_value;
					Consatant.selected_to_city_name = to_city_value;
					count--;
				}
			}
		});
		linear_count_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPeopleCountDialog();
			}
		});

		image_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation, city lookups and the request all run only when ConnectDetector
				// reports a network.
				if (cd.isNetworkAvailable()) {
					String from_location_value = from_city.getText()
							.toString().trim();
					String to_location_value = to_city.getText().toString()
							.trim();

					// Enter City is the label text treated as the unselected placeholder; the
					// comparison ignores case.
					if (from_location_value != null
							&& from_location_value
									.equalsIgnoreCase("Enter City")) {
						Toast.makeText(getActivity(),
								"Please enter your boarding address",
								Toast.LENGTH_SHORT).show();
					} else if (to_location_value != null
							&& to_location_value.equalsIgnoreCase("Enter City")) {
						Toast.makeText(getActivity(),
								"Please enter your destination address",
								Toast.LENGTH_SHORT).show();
					} else {
						// All validation passed Now do next action

						String from_location = db
								.getCityId(from_location_value);
						// db.getCityId turns each shown city name into the id sent to the API; the
						// names themselves are kept in AppConstants for display.
						String to_location = db.getCityId(to_location_value);
						AppConstants.FROM_LOCATION_NAME = from_location_value;
						AppConstants.TO_LOCATION_NAME = to_location_value;
						Consatant.FROM_LOCATION = from_location;
						Consatant.TO_LOCATION = to_location;

						// In return-leg mode the ids become the return journey's ends; otherwise
						// they are the onward API ids.
						if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
							Consatant.RETURN_JOURNEY_TO_ID = to_location;
							Consatant.RETURN_JOURNEY_FROM_ID = from_location;
						} else {
							AppConstants.FROM_LOCATION_NAME_API = from_location;
							AppConstants.TO_LOCATION_NAME_API = to_location;
						}

						/** FOR RETURN JOURNEY **/
						if (AppConstants.isReturnJourneyClicked) {
							// onCreateView sets isReturnJourneyClicked false in return-leg mode,
							// so that mode reaches the return_final_date branch; a round trip's
							// onward search and a plain one-way search both use final_date.
							Consatant.DATE = final_date;
						} else {
							if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
								Consatant.RETURN_JOURNEY_DATE = return_final_date;
							} else {
								Consatant.DATE = final_date;
							}
						}

						// day_Index is the weekday last set by onCreateView or onDateSet.
						Consatant.TRAVEL_DAY_ID = day_Index;
					// The seat count is the number of people shown in text_count_people.
					Consatant.USER_SELECTED_SEAT_COUNT = Integer.parseInt(text_count_people.getText().toString());
						// Request body keys are From_location, to_location, date (dd-MM-yyyy) and
						// travelDayId; the date follows the same choice as the block above.
						JSONObject jobj = null;
						try {
							jobj = new JSONObject();
							jobj.put("From_location", from_location);
							jobj.put("to_location", to_location);
							if (AppConstants.isReturnJourneyClicked) {
								jobj.put("date", final_date);
							} else {
								if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
									jobj.put("date", return_final_date);
								} else {
									jobj.put("date", final_date);
								}
							}
							jobj.put("travelDayId", day_Index);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both millisecond values are midnights, so a return on the same day as
						// the onward trip is refused along with any earlier day.
						if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
							if (Consatant.TIME_IN_MILISECOND_RETURN_WAY <= Consatant.TIME_IN_MILISECOND_ONE_WAY) {
								Toast.makeText(getActivity(),"Return date cann't be less than journey date",Toast.LENGTH_LONG).show();	
							} else {
								new GetBusListAPI(jobj).execute();
							}
						} else {
							new GetBusListAPI(jobj).execute();
						}
					}
				} else {
					Toast.makeText(getActivity(),
							"Please Connect to a Working internet connection!!",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		// Marks a one-way search: highlights this button and clears the return flags, while
		// isOneWayJourneyClicked stays true.
		btn_oneway.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_oneway.setTextColor(Color.parseColor("#ffffff"));
				btn_oneway.setBackgroundColor(getResources().getColor(
						R.color.gray_dark));
				btn_return.setTextColor(Color.parseColor("#ffffff"));
				btn_return.setBackgroundResource(R.color.gray);

				AppConstants.isOneWayJourneyClicked = true;
				AppConstants.isReturnJourneyClicked = false;
				AppConstants.OnlyOneWayJourneyClicked = false;
				AppConstants.RETURN_JOURNEY_CLEICKED = false;
			}
		});
		// Marks a round trip by setting every journey flag true; isReturnJourneyClicked then makes
		// the search send final_date and makes onCreateView repaint this button as selected.
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_return.setTextColor((getResources()
						.getColor(R.color.white)));
				btn_return.setBackgroundColor((getResources()
						.getColor(R.color.gray_dark)));
				btn_oneway.setTextColor(Color.parseColor("#ffffff"));
				btn_oneway.setBackgroundResource(R.color.gray);

				AppConstants.isReturnJourneyClicked = true;
				AppConstants.isOneWayJourneyClicked = true;
				AppConstants.OnlyOneWayJourneyClicked = true;
				AppConstants.RETURN_JOURNEY_CLEICKED = true;
			}
		});
		// Return-leg mode swaps the stored names so the trip runs back from the onward
		// destination, and locks cities, seat count, mode buttons and swap so only the date can
		// change; the seat count shown is the one kept from the onward search.
		if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
			from_city.setText(AppConstants.TO_LOCATION_NAME);
			to_city.setText(AppConstants.FROM_LOCATION_NAME);
			relative_from_city.setEnabled(false);
			relative_from_city.setClickable(false);
			relative_to_city.setEnabled(false);
			relative_to_city.setClickable(false);
			linear_count_people.setEnabled(false);
			linear_count_people.setClickable(false);
			btn_oneway.setEnabled(false);
			btn_oneway.setClickable(false);
			btn_return.setEnabled(false);
			btn_return.setClickable(false);
			image_swip.setEnabled(false);
			image_swip.setClickable(false);
			image_swip.setVisibility(View.INVISIBLE);
			text_count_people.setText(String
					.valueOf(Consatant.USER_SELECTED_SEAT_COUNT));
			btn_return.setTextColor((getResources().getColor(R.color.white)));
			btn_return.setBackgroundColor((getResources().getColor(
					R.color.gray_dark)));
			btn_oneway.setTextColor(Color.parseColor("#ffffff"));
			btn_oneway.setBackgroundResource(R.color.gray);
			AppConstants.isOneWayJourneyClicked = true;
			AppConstants.isReturnJourneyClicked = false;

		} else {
			// Outside return-leg mode the return timestamp is cleared and every control is enabled
			// again.
			Consatant.TIME_IN_MILISECOND_RETURN_WAY = 0;
			relative_from_city.setEnabled(true);
			relative_from_city.setClickable(true);
			relative_to_city.setEnabled(true);
			relative_to_city.setClickable(true);
			linear_count_people.setEnabled(true);
			linear_count_people.setClickable(true);
			btn_oneway.setEnabled(true);
			btn_oneway.setClickable(true);
			btn_return.setEnabled(true);
			btn_return.setClickable(true);
			image_swip.setEnabled(true);
			image_swip.setClickable(true);

			// updateUi highlights one-way first, then resetButtonColor repaints return as selected
			// if a round trip was chosen; reversing the two calls would always show one-way.
			updateUi();
			if (AppConstants.isReturnJourneyClicked) {
				resetButtonColor();
			}

		}
		return rootView;

	}

	/**
	 * Highlights the return button and greys the one-way button, the inverse of updateUi.
	 */
	public void resetButtonColor() {
		btn_return.setTextColor((getResources().getColor(R.color.white)));
		btn_return.setBackgroundColor((getResources().getColor(
				R.color.gray_dark)));
		btn_oneway.setTextColor(Color.parseColor("#ffffff"));
		btn_oneway.setBackgroundResource(R.color.gray);
	}

	/**
	 * Highlights the one-way button and greys the return button.
	 */
	public void updateUi() {
		btn_oneway.setTextColor(Color.parseColor("#ffffff"));
		btn_oneway.setBackgroundColor(getResources().getColor(
				R.color.gray_dark));
		btn_return.setTextColor(Color.parseColor("#ffffff"));
		btn_return.setBackgroundResource(R.color.gray);
	}

	/**
	 * Offers one to six seats in an action sheet; the tapped position indexes stringItems, and the
	 * chosen text is later read by Integer.parseInt in the next-button handler, so entries must
	 * stay numeric.
	 */
	private void showPeopleCountDialog() {
		final String[] stringItems = { "1", "2", "3", "4", "5", "6" };
		final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(),
				stringItems, null);
		dialog.title("Select How many people:").titleTextSize_SP(15.5f).show();

		dialog.setOnOperItemClickL(new OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String peopleCount = stringItems[position];
				text_count_people.setText(peopleCount);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Binds every view from rootView, then resets the checkout timer values to ten minutes
	 * (10*60*1000 = 600000 ms) and cancels the countdown timers held statically by
	 * PassangerDetailsScreen and WebViewActivity, so a new search starts with no checkout timer
	 * running.
	 */
	public void find_reference() {
		relative_from_city = (RelativeLayout) rootView
				.findViewById(R.id.from_layout);
		relative_to_city = (RelativeLayout) rootView.findViewById(R.id.to_layout);
		relative_date_format = (RelativeLayout) rootView.findViewById(R.id.date_layout);
		linear_count_people = (LinearLayout) rootView
				.findViewById(R.id.people_layout);

		text_date = (TextView) rootView.findViewById(R.id.date_text);
		text_week = (TextView) rootView.findViewById(R.id.day_text);
		text_month = (TextView) rootView.findViewById(R.id.month_text);
		text_count_people = (TextView) rootView
				.findViewById(R.id.count_people);
		text_today = (TextView) rootView.findViewById(R.id.text_today);
		from_city = (TextView) rootView.findViewById(R.id.from_city_name);
		to_city = (TextView) rootView.findViewById(R.id.to_city_name);
		image_swip = (ImageView) rootView.findViewById(R.id.swip_icon);
		image_next = (Button) rootView.findViewById(R.id.view_next);

		btn_oneway = (Button) rootView.findViewById(R.id.select_oneway);
		btn_return = (Button) rootView.findViewById(R.id.select_return);

		AppConstants.TOTAL_ELAPSED_TIME_CHECKOUT = 10 * 60 * 1000;
		AppConstants.GET_ELAPSE_TIME = 0l;

		// Each timer is null-checked, and any exception here is only logged so view setup
		// continues.
		try {
			if (PassangerDetailsScreen.myCountDownTimer != null) {
				PassangerDetailsScreen.myCountDownTimer.cancel();
			}

			if (WebViewActivity.checkoutCountDownTimer != null) {
				WebViewActivity.checkoutCountDownTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives a 0-based month from the picker. In return-leg mode it keeps the day only if it
	 * falls after the onward day; otherwise it stores the onward day, refreshes the labels and
	 * saves them to Consatant for later restores.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Built like displayDate, unpadded d/M/yyyy, so the Today check below can compare the two
		// strings directly.
		selected_date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
		SimpleDateFormat demoSdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat demoSdfFinal = new SimpleDateFormat("dd-MM-yyyy");
		try {
			Date dateOfCurrentDate = demoSdf.parse(selected_date);
			SimpleDateFormat demoSdfDay = new SimpleDateFormat("EEE",
					Locale.US);
			SimpleDateFormat demoSdfMonth = new SimpleDateFormat("MMMM",
					Locale.US);
			SimpleDateFormat demoSdfYear = new SimpleDateFormat("yyyy",
					Locale.US);
			SimpleDateFormat demoSdfDate = new SimpleDateFormat("dd",
					Locale.US);

			String currentDay_final = demoSdfDay.format(dateOfCurrentDate);
			String currentMonth_final = demoSdfMonth
					.format(dateOfCurrentDate);
			String currentDate_final = demoSdfDate
					.format(dateOfCurrentDate);
			// return_final_date and the return timestamp are stored before the check, so a
			// rejected day is still held; the next-button handler repeats the comparison and
			// refuses that search.
			if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
				return_final_date = demoSdfFinal.format(dateOfCurrentDate);
				Consatant.TIME_IN_MILISECOND_RETURN_WAY = dateOfCurrentDate
						.getTime();

				if (Consatant.TIME_IN_MILISECOND_RETURN_WAY <= Consatant.TIME_IN_MILISECOND_ONE_WAY) {
					Toast.makeText(
							getActivity(),
							"Return date cann't be less or equal than journey date",
							Toast.LENGTH_LONG).show();
				} else {
					years = demoSdfYear.format(dateOfCurrentDate);
					text_week.setText("" + currentMonth_final);
					text_date.setText(currentDate_final);
					day_Index = dayIndex(currentDay_final);
					text_month.setText(currentDay_final);

					Consatant.RETURN_JOURNEY_DATE = return_final_date;
				}

			} else {

				final_date = demoSdfFinal.format(dateOfCurrentDate);
				Consatant.DATE = final_date;
				Consatant.TIME_IN_MILISECOND_ONE_WAY = dateOfCurrentDate
						.getTime();
				years = demoSdfYear.format(dateOfCurrentDate);
				text_week.setText("" + currentMonth_final);
				text_date.setText(currentDate_final);
				day_Index = dayIndex(currentDay_final);
				text_month.setText(currentDay_final);
				Consatant.TEXT_DATE = text_date.getText().toString();
				Consatant.TEXT_WEEK = text_week.getText().toString();
				Consatant.TEXT_MONTH = text_month.getText().toString();
				Consatant.DAY_INDEX = day_Index;
				// The Today marker shows only when the picked day is today.
				if (displayDate.compareTo(selected_date) == 0) {
					text_today.setVisibility(View.VISIBLE);
				} else {
					text_today.setVisibility(View.GONE);
				}
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Maps a short English weekday, ignoring case, to 1 for Mon through 7 for Sun; for example Sat
	 * gives 6. Any other string keeps the default 1, the same value as Monday.
	 */
	public static int dayIndex(String day) {
		int dayIndex = 1;

		if (day.equalsIgnoreCase("Mon")) {
			dayIndex = 1;
		}
		if (day.equalsIgnoreCase("Tue")) {
			dayIndex = 2;
		}
		if (day.equalsIgnoreCase("Wed")) {
			dayIndex = 3;
		}
		if (day.equalsIgnoreCase("Thu")) {
			dayIndex = 4;
		}
		if (day.equalsIgnoreCase("Fri")) {
			dayIndex = 5;
		}
		if (day.equalsIgnoreCase("Sat")) {
			dayIndex = 6;
		}
		if (day.equalsIgnoreCase("Sun")) {
			dayIndex = 7;
		}

		return dayIndex;
	}

	/**
	 * Clears both city labels; called just before opening the bus listing.
	 */
	public void resetView() {
		from_city.setText(null);
		to_city.setText(null);
	}

	/**
	 * Clears the pending city selection; with city_satatus null, onCreateView skips restoring city
	 * names.
	 */
	public static void resetAllData() {
		Consatant.city_satatus = null;
		Consatant.TO_CITY_CLICKED = false;
		Consatant.selected_from_city_name = null;
		Consatant.selected_to_city_name = null;
		Consatant.FROM_CITY_CLICKED = false;
	}

	public String MonthFormat(String month) {

		SimpleDateFormat inFormat = new SimpleDateFormat("MMM");
		SimpleDateFormat outFormat = new SimpleDateFormat("MMM");
		Date date = null;
		try {
			date = inFormat.parse(month);
		} catch (ParseException e) {
			e.printStackTrace();

		}

		String month_id = outFormat.format(date);
		return month_id;
	}

	/**
	 * Posts the search JSON to getBuses off the main thread. doInBackground fills str_json, json,
	 * status and message, and onPostExecute reads those fields, not the returned value, to choose
	 * between opening BusListing and showing a message.
	 */
	private class GetBusListAPI extends AsyncTask<String, Void, Boolean> {
		String message, status, str_json, code, opt;
		String busListURL = ApiConfigs.API_BASE_URL + "getBuses";
		JSONObject jsonObject, json = null;
		ProgressDialog dialog;

		public GetBusListAPI(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		protected void onPreExecute() {

			// The progress dialog cannot be cancelled and blocks the screen until onPostExecute
			// dismisses it.
			dialog = ProgressDialog.show(getActivity(), "", "Please wait...");
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
		
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {

				if (dialog != null) {
					dialog.dismiss();
				}

				// A null str_json means the request returned nothing or could not be read. status
				// and message are set only in doInBackground.
				if (str_json != null) {
					// has("status") is checked first, so status, left null when the key is
					// missing, is compared only when it was set.
					if (json.has("status") && status.equalsIgnoreCase("OK")) {
						resetView();
						Intent i = new Intent(getActivity(),
								BusListing.class);
						// text_week holds the month name; commas are removed before building
						// SLECTED_DATE as day label, month name and years joined by hyphens.
						String month = text_week.getText().toString().trim();
						if (month.contains(",")) {
							month = month.replaceAll("\\,", "");
						}
						Consatant.SLECTED_DATE = text_date.getText()
								.toString()
								+ "-" + month + "-" + years;

						startActivity(i);
						// Finishing the host activity and passing 0,0 to overridePendingTransition
						// switches to BusListing with no transition animation.
						getActivity().finish();
						getActivity().overridePendingTransition(0, 0);
					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"Network error!! please try after sometimes",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Boolean doInBackground(String... arg0) {
			try {
				// Any failure in the request or in parsing lands in the catches below, which set
				// str_json to null so onPostExecute reports a network error.
				str_json = new Jsonparsewithobject().postData(busListURL,
						jsonObject);
				json = new JSONObject(str_json);
				if (json != null) {
					if (json.has("status")) {
						status = json.getString("status");
						message = json.getString("status_message");

						if (status.equalsIgnoreCase("OK")) {
							// A new list per OK reply; each bus is parsed into a new
							// BusListingModel and appended.
							busListingModelArrayList = new ArrayList<BusListingModel>();
							ArrayList<String> pickup_list, drop_list;

							final JSONArray buses = json
									.getJSONArray("buses");
							for (int busesIndex = 0; busesIndex < buses
									.length(); busesIndex++) {
								busListingModel = new BusListingModel();
								// New stop lists per bus so one bus's stops never mix with
								// another's.
								pickup_list = new ArrayList<String>();
								drop_list = new ArrayList<String>();
								final JSONObject busesObj = buses
										.getJSONObject(busesIndex);
								String bus_id = busesObj.getString("id");
								String bus_name = busesObj
										.getString("bus_name");
								String sleeper_available = busesObj
										.getString("sleeper_available");
								String general_ticket_rate = busesObj
										.getString("general_ticket_rate");
								String total_seats = busesObj
										.getString("total_seats");
								String arrival_time = busesObj
										.getString("arrival_time");
								String departure_time = busesObj
										.getString("departure_time");
								String duration = busesObj
										.getString("duration");
								String overall_rating = busesObj
										.getString("overall_rating");
								String bus_type_id = busesObj
										.getString("bus_type_id");
								String total_reviews = busesObj
										.getString("total_reviews");
								String deoj = busesObj.getString("deoj");
								String partial_journey = busesObj
										.getString("partial_journey");

								busListingModel.setBus_id(bus_id);
								busListingModel.setBus_name(bus_name);
								busListingModel
										.setSleeper_available(sleeper_available);
								busListingModel
										.setGeneral_ticket_rate(general_ticket_rate);
								busListingModel.setTotal_seats(total_seats);
								busListingModel.setArrival_time(arrival_time);
								busListingModel
										.setDeparture_time(departure_time);
								busListingModel.setDuration(duration);
								busListingModel.setOverall_rating(overall_rating);
								busListingModel.setBus_type_id(bus_type_id);
								busListingModel.setTotal_reviews(total_reviews);
								busListingModel.setDeoj(deoj);
								busListingModel
										.setPartial_journey(partial_journey);

								// For seat_architecture
								JSONObject seat_architecture_obj = busesObj
										.getJSONObject("seat_architecture");
								String seat_arch_id = seat_architecture_obj
										.getString("id");
								String seat_arch_type = seat_architecture_obj
										.getString("seat_type");
								busListingModel
										.setSeat_arch_id(seat_arch_id);
								busListingModel
										.setSeat_arch_type(seat_arch_type);

								// For city
								JSONObject city_Obj = busesObj
										.getJSONObject("city");
								String city_id = city_Obj.getString("id");
								String city_name = city_Obj.getString("name");
								busListingModel.setCity_id(city_id);
								busListingModel.setCity_name(city_name);

								// For pickups and drop
								JSONObject bus_stop_obj = busesObj
										.getJSONObject("bus_stops");
								// For pickups
								JSONArray pickups = bus_stop_obj
										.getJSONArray("pickups");
								for (int pickupIndex = 0; pickupIndex < pickups
										.length(); pickupIndex++) {
									JSONObject pickupsObj = pickups
											.getJSONObject(pickupIndex);
									String pickup_place = pickupsObj
											.getString("place");
									String pickup_time = pickupsObj
											.getString("time");
									// Place and time go in as consecutive entries, so the list
									// alternates place, time: two pickups give four entries. The
									// same list is set on every pass; with no pickups the setter
									// is never called.
									pickup_list.add(pickup_place);
									pickup_list.add(pickup_time);
									busListingModel
											.setBus_stops_pickup_list(pickup_list);
								}
								// For drops

								if (bus_stop_obj.has("drops")) {
									JSONArray drops = bus_stop_obj
											.getJSONArray("drops");

									for (int dropIndex = 0; dropIndex < drops
											.length(); dropIndex++) {
										JSONObject dropsObj = drops
												.getJSONObject(dropIndex);
										String drop_place = dropsObj
												.getString("place");
										String drop_time = dropsObj
												.getString("time");
										drop_list.add(drop_place);
										drop_list.add(drop_time);
										busListingModel
												.setDrops_list(drop_list);
									}
								}

								// filters sits at the top level of the reply, so every pass reads
								// the same objects and db.insertFilterDetail receives them once
								// per bus.
								JSONObject filter = json
										.getJSONObject("filters");
								JSONObject operators = filter
										.getJSONObject("operators");
								JSONObject bus_types = filter
										.getJSONObject("bus_types");
								JSONObject amenities = filter
										.getJSONObject("amenities");
								JSONObject pickups1 = filter
										.getJSONObject("pickups");
								JSONObject drops = filter
										.getJSONObject("drops");
								JSONObject ratings = filter
										.getJSONObject("ratings");
								// Copies bus_types into a map keyed by type id so this bus's
								// bus_type_id can look up its name.
								Iterator<String> keys = bus_types.keys();

								HashMap<String, String> hashmap = new HashMap<String, String>();
								while (keys.hasNext()) {
									String key = keys.next();
									String value = bus_types
											.getString(key);
									hashmap.put(key, value);
								}

								String bus_type_name = hashmap
										.get(bus_type_id);
								String sleper_value = "Non Sleeper";
								if (sleeper_available
										.equalsIgnoreCase("true")) {
									sleper_value = "Sleeper";
								}

								// Example: a bus_types name AC for this bus's id,
								// sleeper_available true and seat_type 2+1 give AC Sleeper (2+1);
								// any sleeper_available other than true, ignoring case, gives Non
								// Sleeper.
								String bus_type_full_desc = bus_type_name
										+ " " + sleper_value + " (" + seat_arch_type + ")";
								busListingModel
										.setBus_type(bus_type_full_desc);

								db.insertFilterDetail(
										operators.toString(),
										bus_types.toString(),
										amenities.toString(),
										pickups1.toString(), drops.toString(),
										ratings.toString());

								busListingModelArrayList
										.add(busListingModel);
							}

						}
					} else {
						// With no status key, status_message becomes the message; if that key is
						// missing too, the throw leads to the network-error case.
						message = json.getString("status_message");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				str_json = null;
			} catch (Exception e) {
				e.printStackTrace();
				str_json = null;
			}
			return null;
		}
	}
}
