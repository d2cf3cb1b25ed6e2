/*
 * Stores signed-in user details, the city list, saved filter choices and the last city API version
 * in a local SQLite database, and copies city rows into static lists in AppConstants. The four
 * tables are created together in onCreate and dropped together by onUpgrade. Each method opens the
 * database through getReadableDatabase or getWritableDatabase itself. The filter getters hand back
 * open cursors, one row per stored filter record, for the caller to read and close.
 */
package com.ralmetra.bookbus.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralmetra.bookbus.utils.AppConstants;

public class DbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "bookbus.db";
	public static final String USER_TABLE = "user_table";
	public static final String FILTER_TABLE = "filter_table";
	public static final String CITY_TABLE = "city_table";
	public static final String CITY_API_VERSION_STATUS = "city_api_version_status";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which wipes all
	 * four tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// email is the primary key, so a second user with the same email is rejected; _id is not a
		// key and is never written, so it stays null.
		db.execSQL("create table " + USER_TABLE
				+ "(_id integer,auth_token text,user_id text,phone_number text,name text,"
				+ "email text primary key,login_status text,gender text)");
		// city_id is the key here, so a repeated city id is rejected while repeated city names are
		// allowed.
		db.execSQL("create table " + CITY_TABLE
				+ "(_id integer,city_id text primary key,city_name text)");
		// Filter_table
		db.execSQL("create table " + FILTER_TABLE
				+ "(_id integer,operators text,bus_types text,amenities text,pickups text,drops text,ratings text)");
		// City api version status table
		db.execSQL("create table " + CITY_API_VERSION_STATUS
				+ "(_id integer, api_ver text)");

	}

	/**
	 * Rebuilds the user, city, filter and API-version tables, so stored users, cities and filters
	 * are lost on any version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CITY_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CITY_API_VERSION_STATUS);
		db.execSQL("DROP TABLE IF EXISTS " + FILTER_TABLE);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Clears users, cities and the API version but leaves filter rows in place, then closes the
	 * handle it opened.
	 */
	public void deleteAllRecord() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete FROM " + USER_TABLE);
		db.execSQL("delete FROM " + CITY_TABLE);
		db.execSQL("delete FROM " + CITY_API_VERSION_STATUS);
		db.close();
	}

	/******* Inserting a city **********/

	public boolean insertAllCities(String cityId, String cityName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("city_id", cityId);
		contentValues.put("city_name", cityName);

		// The row id returned by insert is not checked, so true comes back even when a duplicate
		// city_id is refused.
		db.insert(CITY_TABLE, null, contentValues);
		return true;
	}

	/******* Inserting last city api call version status **********/

	public boolean insertCityApiCallStatus(String api_versionStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("api_ver", api_versionStatus);

		// The table has no key, so each call adds a row; it holds a single version only if
		// deleteCityAPiData runs first.
		db.insert(CITY_API_VERSION_STATUS, null, contentValues);
		return true;
	}

	public boolean insertUserDetail(String authToken, String userId,
			String phoneNumber, String name, String email, String gender) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("auth_token", authToken);
		contentValues.put("user_id", userId);
		contentValues.put("phone_number", phoneNumber);
		contentValues.put("name", name);
		contentValues.put("email", email);
		// login_status is always stored as the text "true"; no method here changes it.
		contentValues.put("login_status", "true");
		contentValues.put("gender", gender);
		db.insert(USER_TABLE, null, contentValues);
		return true;
	}

	public boolean insertFilterDetail(String operators, String bus_types,
			String amenities, String pickups, String drops, String ratings) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("operators", operators);
		contentValues.put("bus_types", bus_types);
		contentValues.put("amenities", amenities);
		contentValues.put("pickups", pickups);
		contentValues.put("drops", drops);
		contentValues.put("ratings", ratings);

		// Each call appends a row, and the getters below return one column from every such row.
		db.insert(FILTER_TABLE, null, contentValues);

		return true;
	}

	public Cursor getBusType() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor bus_type_cursor = db.rawQuery("SELECT bus_types FROM "
				+ FILTER_TABLE, null);
		// The cursor comes back open and positioned before the first row; the caller must move and
		// close it, as with every filter getter here.
		return bus_type_cursor;
	}

	public Cursor getOperator() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor operator_cursor = db.rawQuery("SELECT operators FROM "
				+ FILTER_TABLE, null);
		return operator_cursor;
	}

	public Cursor getAmentities() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor amentities_cursor = db.rawQuery("SELECT amenities FROM "
				+ FILTER_TABLE, null);
		return amentities_cursor;
	}

	public Cursor getPickUP() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor pickups_cursor = db.rawQuery("SELECT pickups FROM "
				+ FILTER_TABLE, null);
		return pickups_cursor;
	}

	public Cursor getDrops() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor drops_cursor = db.rawQuery("SELECT drops FROM " + FILTER_TABLE,
				null);
		return drops_cursor;
	}

	public Cursor getRating() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor ratings_cursor = db.rawQuery("SELECT ratings FROM "
				+ FILTER_TABLE, null);
		return ratings_cursor;
	}

	public int getCityTableRowCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + CITY_TABLE, null);
		// The count comes from loading every row, and is 0 when the table is empty.
		int numRows = cur.getCount();
		return numRows;
	}

	public String getCityId(String cityName) {
		SQLiteDatabase db = this.getReadableDatabase();
		String city_id = null;
		String select_city_query = "SELECT city_id FROM "
				+ CITY_TABLE + " WHERE city_name" + "=?";
		// String.valueOf turns a null name into the text "null", so a null argument searches for
		// that literal name instead of failing.
		Cursor cursor = db.rawQuery(select_city_query,
				new String[]{String.valueOf(cityName)});
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				// city_name is not unique, so the loop overwrites city_id on each match and
				// returns the last one the cursor yields; null means no row matched. For rows
				// (7,"A") and (9,"A"), the result is whichever of "7" or "9" comes last, since the
				// query has no ORDER BY.
				do {
					city_id = cursor.getString(cursor.getColumnIndex("city_id"));
				} while (cursor.moveToNext());
			}
		}
		return city_id;
	}

	public void getAllCities() {
		SQLiteDatabase db = this.getReadableDatabase();
		String select_city_query = "SELECT * FROM " + CITY_TABLE;
		Cursor cursor = db.rawQuery(select_city_query, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					String city_name = cursor.getString(cursor
							.getColumnIndex("city_name"));
					String city_id = cursor.getString(cursor
							.getColumnIndex("city_id"));
					// Names and ids are appended in the same step, so both lists stay
					// index-aligned; nothing clears them first, so a second call appends every
					// city again.
					AppConstants.allcityname_arr.add(city_name);
					AppConstants.allcityid_arr.add(city_id);
				} while (cursor.moveToNext());
			}
		}
	}

	/*** Getting api version code from table **/

	public String getCityApiCalledVersion() {
		SQLiteDatabase db = this.getReadableDatabase();
		String api_version_status = null;
		String select_city_api_Version_query = "SELECT api_ver FROM "
				+ CITY_API_VERSION_STATUS;
		Cursor cursor = db.rawQuery(select_city_api_Version_query, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				// When several version rows exist, the value from the last row read wins; null
				// comes back when the table is empty.
				do {
					api_version_status = cursor.getString(cursor
							.getColumnIndex("api_ver"));
				} while (cursor.moveToNext());
			}
		}
		return api_version_status;
	}

	/*** Deleting city api versions status **/

	public void deleteCityAPiData() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Unlike deleteAllRecord, this and deleteCity leave the database handle open.
		db.execSQL("delete FROM " + CITY_API_VERSION_STATUS);
	}
	/*** Deleting city list **/

	public void deleteCity() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete FROM " + CITY_TABLE);
	}
	/*** Getting all city from table ***/

	public void getAllCitiesName() {
		SQLiteDatabase db = this.getReadableDatabase();
		String select_city_query = "SELECT * FROM " + CITY_TABLE;
		Cursor cursor = db.rawQuery(select_city_query, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					String city_name = cursor.getString(cursor
							.getColumnIndex("city_name"));
					// Only names are appended, to a different list from getAllCities, again
					// without clearing it first.
					AppConstants.allCityName_List.add(city_name);

				} while (cursor.moveToNext());
			}
		}

	}
}
