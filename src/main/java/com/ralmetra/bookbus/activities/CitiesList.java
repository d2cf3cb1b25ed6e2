/*
 * An Android screen that lists city names in a grid and a search box and lets the user pick one
 * for a bus search. A picked name goes into Consatant.selected_from_city_name or
 * Consatant.selected_to_city_name, depending on which Consatant flag is set, and the screen then
 * closes and opens TabActivity. City names come from the local DbHelper through shared static
 * lists in AppConstants. Each onResume redraws the grid from the database. It then syncs with the
 * server: a full download when the city table is empty, otherwise a version check that downloads
 * again only when the server's version number is higher.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.model_buslist;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.JSONParser;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.ralmetra.bookbus.views.StatusBar;
import com.ralmetra.bookbus.views.adapters.Adapter_cityname;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 
 *UI to display all cities and search city for available bus list
 */
public class CitiesList extends Activity {

	GridView city_grid;
	AutoCompleteTextView searchCity;
	ImageView img_back;
	/**
	 * Rebuilt on every showCities call, so the grid adapter always gets a fresh list.
	 */
	ArrayList<model_buslist> myList = new ArrayList<model_buslist>();
	TextView tv_title_top_cities;
	DbHelper db;
	ProgressBar mProgressLoader;
	StatusBar statusBar;

	String city_status,city_to;
	ConnectDetector cd;

	/**
	 * initView must run before the listeners are attached, because it assigns img_back and
	 * searchCity. db must exist before the search adapter is built, because the fallback branch
	 * reads from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cities_list);
		AboutUs.setFontForPage();
		cd = new ConnectDetector(this);
		
		initView();

		db = new DbHelper(this);
		
		  StatusBarUtils.changeStatusBarColor(this);

		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		
		// If neither flag is set, nothing is stored, but the screen still closes and TabActivity
		// is opened.
		searchCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selected_city = (String) parent.getItemAtPosition(position);
				if(Consatant.FROM_CITY_CLICKED){
					Consatant.selected_from_city_name = selected_city;
				}else if(Consatant.TO_CITY_CLICKED){
					Consatant.selected_to_city_name = selected_city;
				}
				finish();
				Intent intent = new Intent(getApplicationContext(),TabActivity.class);
				startActivity(intent);
			}
		});

		
		// Reuses the shared name array when it is already filled; otherwise db.getAllCities() runs
		// first and the adapter is built over the same shared list.
		if(AppConstants.allcityname_arr.size() != 0){
			ArrayAdapter<String> adapter 	= new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,AppConstants.allcityname_arr);
			searchCity.setAdapter(adapter);
		}else{

			db.getAllCities();
			ArrayAdapter<String> adapter 	= new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,AppConstants.allcityname_arr);
			searchCity.setAdapter(adapter);
		}
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * city_grid is looked up here, not in initView, and it must be assigned before showCities,
	 * which sets its adapter. Every return to this screen starts a new network sync.
	 */
	@Override
	protected void onResume() {
		super.onResume ();
		city_grid = (GridView)findViewById(R.id.gridView);


		showCities();
		handledAPI_ForCity();

		city_grid.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {
						// The name is read from the tapped cell's city_name TextView, not from
						// myList.
						String selected_city = ((TextView)view.findViewById(R.id.city_name)).getText().toString() ;

						if(Consatant.FROM_CITY_CLICKED){
							Consatant.selected_from_city_name  = selected_city;
						}else if(Consatant.TO_CITY_CLICKED){
							Consatant.selected_to_city_name  = selected_city;

						}
						finish();
						Intent intent = new Intent(getApplicationContext(),TabActivity.class);
						startActivity(intent);
					}		 
				});

	}

	public void initView() {
		mProgressLoader = (ProgressBar) findViewById(R.id.progressBar);
		mProgressLoader.setVisibility(View.GONE);

		img_back = (ImageView)findViewById(R.id.back_icon);

		tv_title_top_cities = (TextView)findViewById(R.id.tv_title_top_cities);


		searchCity = (AutoCompleteTextView)findViewById(R.id.search_city);

		searchCity.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		hideSoftKeyboard();

		hideSoftKeyboard();

		 


	}


	/**
	 * Chooses the sync path by how many rows the city table holds. With 0 rows it fetches every
	 * city; with more than 0 it only checks the version first. When offline, a snackbar is shown
	 * and the grid keeps the local data that showCities already drew.
	 */
	public void handledAPI_ForCity(){
		if(db.getCityTableRowCount() == 0){
			if(cd.isNetworkAvailable()){
				new GetAllCity().execute();
			}else{
				setSnackBarMessage("Please Connect to a Working internet connection!!");
			}

		}else if(db.getCityTableRowCount() > 0){
			if(cd.isNetworkAvailable()){
				new GetAllCityApiCallVersion().execute();
			}else{
				setSnackBarMessage("Please Connect to a Working internet connection!!");
			}
		}else{
			showCities();
		}		
	}



	/**
	 * Lists all the locally stored cities in the grid
	 */
	public void showCities(){

		// The grid is built from whatever AppConstants.allCityName_List holds after
		// db.getAllCitiesName() runs. The list is emptied first so names from an earlier call are
		// not shown twice.
		try{
			AppConstants.allCityName_List.clear();
			AppConstants.allCityName_List = new ArrayList<String>();
			myList = new ArrayList<model_buslist>();

			db.getAllCitiesName();

			for (int i = 0; i < AppConstants.allCityName_List.size(); i++){
				model_buslist city = new model_buslist();
				city.setName(AppConstants.allCityName_List.get(i));
				myList.add(city);
			}

			// When no names are found, the grid gets no new adapter, and the top-cities title is
			// hidden.
			if(myList.size() > 0){
				Adapter_cityname adapter = new Adapter_cityname(CitiesList.this, myList);
				city_grid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				city_grid.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(this, "No Cities are available", Toast.LENGTH_LONG).show();
				tv_title_top_cities.setVisibility(View.GONE);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * GetAllCity empties AppConstants.allcityname_arr before calling this. That forces the else
	 * branch, which reloads the names from the database just downloaded.
	 */
	public void setUpAutoCompleteView() {
		if(AppConstants.allcityname_arr.size() != 0){
			ArrayAdapter<String> adapter 	= new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,AppConstants.allcityname_arr);
			searchCity.setAdapter(adapter);
		}else{

			db.getAllCities();
			ArrayAdapter<String> adapter 	= new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,AppConstants.allcityname_arr);
			searchCity.setAdapter(adapter);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Changes the window's soft-input mode instead of going through InputMethodManager, so no view
	 * or focus is needed.
	 */
	public void hideSoftKeyboard() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}
	/**
	 * Toggles the inline ProgressBar from the layout; the ProgressDialog fields in the tasks are
	 * never created.
	 */
	public void setProgressDialogVisibility(boolean flag) {
		if (flag) {
			mProgressLoader.setVisibility(View.VISIBLE);
		} else {
			mProgressLoader.setVisibility(View.GONE);
		}
	}

	/**
	 * The action listener has an empty body, so tapping OK runs no app code.
	 */
	public void setSnackBarMessage(String message) {
		SnackbarManager.show(
				Snackbar.with(CitiesList.this)
				.text(message) 
				.actionLabel("OK")
				.color(Color.parseColor("#19212C"))
				.actionColor(Color.RED)
				.duration(Snackbar.SnackbarDuration.LENGTH_LONG)
				.type(SnackbarType.MULTI_LINE)
				.swipeToDismiss(true)
				.actionListener(new ActionClickListener() {
					@Override
					public void onActionClicked(Snackbar snackbarFirst) {
					}
				}), CitiesList.this);


	}

	/**
	 * This async task fetches all cities from the API and stores them in the local db
	 *
	 */
	private class GetAllCity extends AsyncTask < String ,Void ,Boolean>
	{
		String status,api_ver;
		String status_code;
		String message;
		JSONObject jsonObject,json;
		/**
		 * POSTs with an empty parameter list. The reply must carry status, status_code,
		 * status_message and version, plus a cities array whose objects give the id as value and
		 * the name as label.
		 */
		String getAllCitiesAPI = ApiConfigs.API_BASE_URL+"getCities";
		ProgressDialog dialog;
		DbHelper db ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			json = null;
			// Uses its own DbHelper instance, separate from the activity's db field.
			db = new DbHelper(CitiesList.this);
			setProgressDialogVisibility(true);

		}

		@Override
		public Boolean doInBackground(String... params) 
		{
			try 
			{
				JSONParser jsonParser = new JSONParser();

				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				json = jsonParser.makeHttpRequest(getAllCitiesAPI, "POST", nameValuePair);


				if(json != null && json.has("status")){
					status = json.getString("status");
					status_code = json.getString("status_code");
					message = json.getString("status_message");
					api_ver = json.getString("version");

					// Only the status value OK triggers the inserts. Rows are only added here;
					// when a newer version is found, GetAllCityApiCallVersion clears the old
					// cities before starting this task.
					if(status != null && status.equalsIgnoreCase("OK")){

						JSONArray cities = json.getJSONArray("cities");

						for(int i = 0; i < cities.length(); i++){
							JSONObject city = cities.getJSONObject(i);
							String cityId = city.getString("value");
							String cityName = city.getString("label");

							db.insertAllCities(cityId, cityName);

						}
					}
				}else{
					message = json.getString("status_message");
				}


			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// The loader is hidden before any branch runs, so it also disappears when the reply is
			// missing or failed.
			if(mProgressLoader != null)
				setProgressDialogVisibility(false);
			try
			{
				if(json != null){

					if(status != null && status.equalsIgnoreCase("OK")){
						// The new cities were already inserted in doInBackground, so only the
						// stored version is swapped here before the grid and the search box are
						// redrawn from the database.
						db.deleteCityAPiData();
						db.insertCityApiCallStatus(api_ver);
						showCities();
						// Emptying the shared array makes setUpAutoCompleteView reload the search
						// suggestions from the database instead of keeping stale names.
						AppConstants.allcityname_arr.clear();
						setUpAutoCompleteView();
					}else if(status.equalsIgnoreCase("failure")){
						// The status value failure gets a generic message; any other non-OK status
						// shows the server's own status_message.
						setSnackBarMessage("Network error!! please try after sometimes");

					}else{
						setSnackBarMessage(message);
					}
				}else{
					setSnackBarMessage("Network error!! please try after sometimes");
				}


			}catch(Exception e){
				e.printStackTrace();
			} 
		}
	}

	/**
	 * This async task makes API call and compares the api version with the local data version 
	 * according to which takes call backs to API and fetches data and recreates db
	 *
	 */
	private class GetAllCityApiCallVersion extends AsyncTask < String ,Void ,Boolean>
	{
		String status,api_ver,status_code;
		String message;
		JSONObject jsonObject;
		JSONObject json;
		/**
		 * Only asks the server for the current city data version; the cities themselves are
		 * downloaded by GetAllCity.
		 */
		String getCityVersionAPI = ApiConfigs.API_BASE_URL+"getCityversion";
		ProgressDialog dialog;
		DbHelper db ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			json = null;
			db = new DbHelper(CitiesList.this);
			setProgressDialogVisibility(true);

		}

		@Override
		public Boolean doInBackground(String... params) 
		{
			try 
			{
				JSONParser jsonParser = new JSONParser();

				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				json = jsonParser.makeHttpRequest(getCityVersionAPI, "POST", nameValuePair);


				if(json != null && json.has("status")){
					status = json.getString("status");
					status_code = json.getString("status_code");
					message = json.getString("status_message");

					// The version is read only when status_code is 200, which is the same
					// condition onPostExecute uses before parsing it.
					if(status != null && status_code.equalsIgnoreCase("200")){
						api_ver = json.getString("version");
					}
				}else{
					message = json.getString("status_message");
				}


			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(mProgressLoader != null)
				setProgressDialogVisibility(false);
			try
			{
				if(json != null){


					if(status != null && status_code.equalsIgnoreCase("200")){
						// Both versions are parsed as integers and compared. For example, a server
						// version of 5 against a stored 3 clears the data and downloads again,
						// while 3 against 3 just redraws the grid.
						int new_ver_key = Integer.valueOf(api_ver) ;
						int present_ver_key = Integer.valueOf(db.getCityApiCalledVersion()) ;
						if(new_ver_key > present_ver_key){
							// The old version record and the city rows are deleted before the new
							// version is stored. GetAllCity then downloads the cities again, and
							// on success it deletes and rewrites the version record itself.
							db.deleteCityAPiData();
							db.deleteCity();
							db.insertCityApiCallStatus(api_ver);
							new GetAllCity().execute();
						}else{
							showCities();
						}



					}else if(status_code.equalsIgnoreCase("201")){
						setSnackBarMessage("Network error!! please try after sometimes");
					}else{
						setSnackBarMessage(message);
					}
				}else{

					setSnackBarMessage("Network error!! please try after sometimes");
				}


			}catch(Exception e){
				e.printStackTrace();
			} 
		}
	}
}
