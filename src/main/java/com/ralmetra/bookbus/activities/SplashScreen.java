/*
 * Launch screen that checks the server's app version, may force or offer an update, then makes
 * sure the local city table is filled before opening TabActivity. onCreate sets up crash
 * reporting, Stetho inspection, the database helper and the preferences that remember a dismissed
 * update. onResume starts the version request whenever the network is available. The OkHttp
 * callback stores status_code, status and the three version fields in activity fields, then on the
 * UI thread chooses a forced update, the update dialog or handledAPI_PageRedirection.
 * handledAPI_PageRedirection runs GetAllCity for an empty city table, otherwise
 * GetAllCityApiCallVersion, which reloads cities only when the server's city version is higher
 * than the stored one.
 */
package com.ralmetra.bookbus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.AppStatusBarManager;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.JSONParser;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * Delay in milliseconds for the postDelayed branch of handledAPI_PageRedirection.
     */
    private static int SPLASH_TIME_OUT = 2000;
    DbHelper db;
    private FirebaseAnalytics mFirebaseAnalytics;
    ConnectDetector cd;
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;

    private AVLoadingIndicatorView avi;
    ProgressBar mProgressLoader;
    /**
     * These five fields are written by onResponse on the OkHttp thread and read on the UI thread.
     * Nothing resets them, so when onResume repeats the request and a key is missing from the new
     * response, the value from the earlier response stays in use.
     */
    String android_version = "";
    String status_code = "";
    String status = "";
    int android_forceble_update = 0;
    int android_recomended_update = 0;

    AppStatusBarManager statusBarManager;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Fabric.with(this, new Crashlytics());
        AboutUs.setFontForPage();
        // Logs the signing certificate hashes on every launch.
        getHashKey();

        Stetho.InitializerBuilder builder = Stetho.newInitializerBuilder(this);
        builder.enableWebKitInspector(
                Stetho.defaultInspectorModulesProvider(this)
        );

        builder.enableDumpapp(
                Stetho.defaultDumperPluginsProvider(this)
        );
        Stetho.initialize(builder.build());


        db = new DbHelper(this);
        // This file holds the dismissal flag and the dismissed version. The cancel button in
        // checkAppUpdate writes them and the recommended-update branch reads them. logoutUser
        // clears only the default preferences, so these survive a logout.
        sharedpreferences = getSharedPreferences("App_Update_Cancel", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        getSupportActionBar().hide();
        cd = new ConnectDetector(SplashScreen.this);
        // Must run before any call to showClick, because avi is assigned only here.
        initView();
        StatusBarUtils.changeStatusBarColor(this);
    }

    public void hideClick() {

        avi.hide();
    }

    public void showClick() {
        avi.show();
    }

    public void initView() {
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
    }

    /**
     * Showing goes through the loading indicator avi, while hiding goes through mProgressLoader.
     */
    public void setProgressDialogVisibility(boolean show) {
        if (show) {
            showClick();
        } else {
            mProgressLoader.setVisibility(View.GONE);
        }
    }

    public void changeStatusBarColor() {
        // setStatusBarColor exists only from Lollipop on, so older versions keep the theme's
        // status bar. onCreate uses StatusBarUtils rather than this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.splash_screen_bg));
        }
    }

    /**
     * Shows a long, multi-line snackbar. It can be swiped away and its OK action has an empty
     * listener. It is used for offline and server error messages, and the screen then stays where
     * it is.
     */
    public void setSnackBarMessage(String messages) {
        SnackbarManager.show(
                Snackbar.with(SplashScreen.this) // context

                        .text(messages) // text to display
                        .actionLabel("OK") // action button label
                        .color(Color.parseColor("#19212C"))
                        .actionColor(Color.RED)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .type(SnackbarType.MULTI_LINE)
                        .swipeToDismiss(true)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {

                            }
                        })

                , SplashScreen.this); // activity where it is displayed


    }

    // Logs the Base64 SHA hash of each signing certificate of the app
    public void getHashKey() {
        // A missing package or digest algorithm is ignored silently. Any other exception prints a
        // stack trace.
        try {
            PackageInfo info = getPackageManager()
                    .getPackageInfo("com.ralmetra.bookbus", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made for each signature, so the hashes do not mix.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void GetAppVersionUpdate() {

        // FirebasePerfOkHttpClient.enqueue runs the call asynchronously with performance tracing.
        // Both callbacks arrive off the main thread, so every view or navigation step is posted
        // through runOnUiThread.
        Call call = AppConstants.okHttpClientBuilder().newCall(appVersionApiRequestBody());
        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the version check is skipped and the city check still runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handledAPI_PageRedirection();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that does not parse is caught below and only printed. The UI step then
                // still runs with whatever values the fields already hold.
                String responseData = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(responseData);
                    if (json.has("status_code") && !json.isNull("status_code")) {
                        status_code = json.getString("status_code");
                    }
                    if (json.has("status") && !json.isNull("status")) {
                        status = json.getString("status");
                    }

                    // The app_version object is read only when status_code is "200". Absent keys
                    // leave the earlier values in place.
                    if(status_code.equalsIgnoreCase("200")) {
                        if (json.has("app_version") && !json.isNull("app_version")) {
                            JSONObject jobj = json.getJSONObject("app_version");
                            if (jobj.has("android_forceble_update") && !jobj.isNull("android_forceble_update")) {
                                android_forceble_update = jobj.getInt("android_forceble_update");
                            }
                            if (jobj.has("android_recomended_update") && !jobj.isNull("android_recomended_update")) {
                                android_recomended_update = jobj.getInt("android_recomended_update");
                            }
                            if (jobj.has("android_version") && !jobj.isNull("android_version")) {
                                android_version = jobj.getString("android_version");
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // If a version part is not numeric, compareVersions throws NumberFormatException.
                // The catch at the end only prints it, so no redirection happens on that run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                             if (status_code.equalsIgnoreCase("200")) {
                                // Example: installed "2.1", server "2.3" with
                                // android_forceble_update 1. compareVersions gives below 0, so the
                                // user is logged out and AppUpdateActivity opens. If the installed
                                // version is equal or newer, the flow goes on to the city check.
                                if (android_forceble_update == 1) {
                                    // Versions are compared part by part, see compareVersions.
                                    // An empty server version skips the forced update and goes on
                                    // to the city check.
                                    if (!android_version.isEmpty() && compareVersions(getCurrentAppVersion(), android_version) < 0) {
                                        logoutUser();
                                        finish();
                                        startActivity(new Intent(SplashScreen.this, AppUpdateActivity.class));
                                    } else {
                                        handledAPI_PageRedirection();
                                    }
                                } else if (android_recomended_update == 1 && !android_version.isEmpty()) {
                                    // A recommended update is shown in two cases. The first is
                                    // when the installed version is older and the user has not
                                    // dismissed it. The second is when the user dismissed it, but
                                    // the server now offers a version above the one they
                                    // dismissed and above the installed one.
                                    boolean updateCancel = sharedpreferences.getBoolean("App_Update_Cancel", false);
                                    String cancelledVersion = sharedpreferences.getString("Current_Version", "");
                                    // Example: installed 2.1, server 2.2, not dismissed, so the
                                    // dialog is shown. If 2.2 was dismissed and the server now
                                    // offers 2.3, then 2.3 is above 2.2 and 2.1 is below 2.3, so
                                    // the dialog shows again. If the server still offers 2.2, the
                                    // flow goes straight to the city check.
                                    if (compareVersions(getCurrentAppVersion(), android_version) < 0 && !updateCancel) {
                                        checkAppUpdate(false, true,android_version);
                                    } else if ((updateCancel) && compareVersions(android_version, cancelledVersion) > 0 && compareVersions(getCurrentAppVersion(), android_version) < 0) {
                                        checkAppUpdate(false, true,android_version);
                                    } else {
                                        handledAPI_PageRedirection();
                                    }
                                } else {
                                    handledAPI_PageRedirection();
                                }
                            } else if (status_code.equalsIgnoreCase("201")) {
                                handledAPI_PageRedirection();
                            } else {
                                handledAPI_PageRedirection();
                            }
                        }catch (Exception e){
                             e.printStackTrace();
                        }

                    }
                });
            }

        });
    }

    public Request appVersionApiRequestBody() {
        String appver_au = ApiConfigs.API_BASE_URL + "versionControl";
        HttpUrl newurl = HttpUrl.parse(appver_au).newBuilder()
                .build();
        String urls = newurl.toString();

        // OkHttp needs a non-null body for POST, so an empty byte array is sent because the
        // request has no parameters.
        RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .url(urls)
                .method("POST", emptyBody)
                .build();
        return request;

    }

    /**
     * With add_hide_button set, the user is logged out and only the update button is visible. With
     * only isCanBecancelled set, both buttons are visible. If neither is set, the layout's own
     * visibility applies. appVersion is the version the cancel button records.
     */
    public void checkAppUpdate(boolean add_hide_button, boolean isCanBecancelled,String appVersion) {

        try {
            final Dialog dialog = new Dialog(SplashScreen.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.app_update_pop_up);
            // The dialog cannot be dismissed by Back or by touching outside, so one of the two
            // buttons has to be pressed.
            dialog.setCancelable(false);
            Button btn_cancel = (Button) dialog.findViewById(R.id.update_cancel_btn);
            Button btn_update = (Button) dialog.findViewById(R.id.app_update_btn);
            TextView update_description = (TextView) dialog.findViewById(R.id.update_description);
            if (add_hide_button) {
                logoutUser();
                btn_cancel.setVisibility(View.INVISIBLE);
                btn_update.setVisibility(View.VISIBLE);
            } else if (isCanBecancelled) {
                btn_cancel.setVisibility(View.VISIBLE);
                btn_update.setVisibility(View.VISIBLE);
            }

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redirection starts before the flag and version are saved with apply. On
                    // later launches the dialog returns only for a server version above the one
                    // saved here.
                    dialog.dismiss();
                    handledAPI_PageRedirection();
                    editor.putBoolean("App_Update_Cancel",true);
                    //here current version has been stored to remind the user again that the he has cancelled the upfate and updated version is "available.
                    editor.putString("Current_Version",appVersion);
                    editor.apply();

                }
            });
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This screen is finished before the store opens, so coming back from the
                    // store does not return to it.
                    dialog.dismiss();
                    finish();
                    redirectToPlayStore();
                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logoutUser() {


        // commit writes the cleared default preferences synchronously, before finish runs.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.clear();
        editor.commit();
        // Resets the shared city selection to its initial text.
        Consatant.city_satatus="";
        Consatant.selected_from_city_name="Enter City";
        Consatant.selected_to_city_name="Enter City";

        finish();
    }

    /**
     * Returns versionName, for example "2.1". It returns "0" if the package lookup fails.
     */
    public String getCurrentAppVersion() {
        // "0" is returned when the lookup throws. It compares below any version that has a
        // positive part.
        String app_version = "0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return app_version;
    }

    /**
     * Compares two dotted versions part by part as numbers, a missing part counting as 0, so
     * "1.0" equals "1.0.0" and "1.10" is above "1.9". Below 0 when a is the older one.
     */
    public static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped. An empty string splits into one empty part,
        // and parseInt then throws NumberFormatException. For this reason the callers check that
        // the server version is not empty first.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "1.10" against "1.9". Part 0 gives 1 against 1, which is equal. Part 1
            // gives 10 against 9, so a positive value is returned. For "1.0" against "1.0.0", the
            // missing third part counts as 0 and the result is 0.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public void redirectToPlayStore() {
        String APP_PACKAGE_NAME = this.getPackageName();
        try {
            // The market scheme opens the store app. If no activity handles it,
            // ActivityNotFoundException falls back to the web address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME)));
        }

    }

    public void handledAPI_PageRedirection(){
        // The row count is queried separately in each condition. An empty table means a full city
        // load. A filled table first checks the server's city version.
        if (db.getCityTableRowCount() == 0) {
            if (cd.isNetworkAvailable()) {
                new GetAllCity().execute();
            } else {
                // When offline nothing moves on. onResume repeats the whole check the next time
                // the screen resumes.
                setSnackBarMessage("Please Connect to a Working internet connection!!");
            }

        } else if (db.getCityTableRowCount() > 0) {

            if (cd.isNetworkAvailable()) {
                new GetAllCityApiCallVersion().execute();
            } else {
                setSnackBarMessage("Please Connect to a Working internet connection!!");
            }
        }
        else {
            db.getAllCities();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    Intent mainIntent = new Intent(SplashScreen.this, TabActivity.class);
                    startActivity(mainIntent);
                }
            }, SPLASH_TIME_OUT);
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so the version request can be
        // sent more than once per launch.
        super.onResume();

        try {
            if (cd.isNetworkAvailable()) {
                GetAppVersionUpdate();
            } else {
                setSnackBarMessage("Please Connect to a Working internet connection!!");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * doInBackground fills the fields of this task and onPostExecute reads them. The return value
     * is always null and is never used.
     */
    private class GetAllCityApiCallVersion extends AsyncTask<String, Void, Boolean> {
        String getCityVersionAPI = ApiConfigs.API_BASE_URL + "getCityversion";
        DbHelper db;
        JSONObject json = null;
        JSONObject jsonObject;
        String status;
        String message;
        ProgressDialog dialog;
        String api_ver;
        String status_code;

        @Override
        protected void onPreExecute() {
            db = new DbHelper(SplashScreen.this);
            setProgressDialogVisibility(true);

        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            if (mProgressLoader != null) {
                setProgressDialogVisibility(false);
            }

            try {
                if (json != null) {
                    if (status != null && status_code.equalsIgnoreCase("200")) {
                        // Both versions are parsed as integers. Example: server 5, stored 4, so
                        // the city data and version record are deleted, 5 is stored and GetAllCity
                        // reloads. With server 4 and stored 4, TabActivity opens directly. A value
                        // that is not numeric throws, and the catch only prints it.
                        if(Integer.valueOf(api_ver) > (Integer.valueOf(db.getCityApiCalledVersion()))){
                            db.deleteCityAPiData();
                            db.deleteCity();
                            db.insertCityApiCallStatus(api_ver);
                            new GetAllCity().execute();
                        }else{
                            finish();
                            Intent mainIntent = new Intent(SplashScreen.this, TabActivity.class);
                            startActivity(mainIntent);
                        }

                    } else if (status.equalsIgnoreCase("201")) {
                        setSnackBarMessage("Network error!! please try after sometimes");
                    } else {
                        setSnackBarMessage(message);
                    }
                } else {
                    setSnackBarMessage("Network error!! please try after sometimes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... strings) {

            try {
                JSONParser jparser = new JSONParser();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                // Posts with an empty parameter list. json stays null when the request yields
                // nothing, and onPostExecute then shows the network error snackbar.
                json = jparser.makeHttpRequest(getCityVersionAPI, "POST", params);
                if (json != null && json.has("status")) {
                    status = json.getString("status");
                    status_code = json.getString("status_code");
                    message = json.getString("status_message");
                    if (status != null && status_code.equalsIgnoreCase("200")) {
                        api_ver = json.getString("version");

                    }
                } else {
                    // When json is null this call throws, and the catch leaves message unset.
                    message = json.getString("status_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * GetAllCity inserts cities without deleting old rows. Callers empty the table first: the
     * first-run path runs only when the row count is 0, and the version path calls deleteCity
     * before starting it.
     */
    private class GetAllCity extends AsyncTask<String, Void, Boolean> {
        String getAlllCitiesAPI = ApiConfigs.API_BASE_URL + "getCities";
        DbHelper db;
        JSONObject json = null;
        JSONObject jsonObject;
        String status;
        String message;
        ProgressDialog dialog;
        String api_ver;
        String status_code;

        @Override
        protected void onPreExecute() {
            db = new DbHelper(SplashScreen.this);
            setProgressDialogVisibility(true);

        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            if (mProgressLoader != null) {
                setProgressDialogVisibility(false);
            }

            try {
                if (json != null) {
                    if (status != null && status.equalsIgnoreCase("OK")) {
                        // Replaces the stored city version record with the version from this
                        // response, then opens TabActivity.
                        db.deleteCityAPiData();
                        db.insertCityApiCallStatus(api_ver);
                        setSnackBarMessage(message);
                        finish();
                        Intent mainIntent = new Intent(SplashScreen.this, TabActivity.class);
                        startActivity(mainIntent);

                    } else if (status.equalsIgnoreCase("failure")) {
                        setSnackBarMessage("Network error!! please try after sometimes");
                    } else {
                        setSnackBarMessage(message);
                    }
                } else {
                    setSnackBarMessage("Network error!! please try after sometimes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... strings) {

            try {
                JSONParser jparser = new JSONParser();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                json = jparser.makeHttpRequest(getAlllCitiesAPI, "POST", params);
                if (json != null && json.has("status")) {
                    status = json.getString("status");
                    status_code = json.getString("status_code");
                    message = json.getString("status_message");
                    // The version is read before the status check. A missing "version" key throws
                    // JSONException, and no city is inserted.
                    api_ver = json.getString("version");
                    if (status != null && status.equalsIgnoreCase("OK")) {

                        JSONArray cities = json.getJSONArray("cities");
                        // Each entry's value and label become one row, inserted on the background
                        // thread.
                        for (int i = 0; i < cities.length(); i++) {
                            JSONObject city = cities.getJSONObject(i);
                            String value = city.getString("value");
                            String label = city.getString("label");
                            db.insertAllCities(value, label);
                        }
                    }
                } else {
                    message = json.getString("status_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
