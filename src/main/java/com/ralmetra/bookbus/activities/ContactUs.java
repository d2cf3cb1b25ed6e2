/*
 * Shows a contact form for name, email, subject, an optional website and a description, and
 * pre-fills name and email from the default shared preferences when a "Login_Status" key is
 * stored. Editor listeners flag errors as the user moves from field to field. The submit button
 * re-runs the checks in a fixed order and stops at the first one that fails. When every check
 * passes and ConnectDetector reports a network, the fields and the stored user id go into one JSON
 * object, which the PostContactUs task posts off the UI thread; its parsed reply then decides
 * between a toast and closing, or a snackbar.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// Contact us page.
public class ContactUs extends Activity {
    
    /**
     * Bound to layout views in init(), which must run before the listeners in onCreate are
     * attached, or those calls would hit null references.
     */
    EditText edit_name, edit_email, edit_subject, edit_website, edit_description;
    Button btn_submit_query;
    TextInputLayout text_name, text_email, text_subject, text_website, text_description;
    /**
     * Stays the empty string for guests; with the login key present it takes the stored "user_id"
     * value and is sent as user_id in the request body.
     */
    String login_user_id = "";
    /**
     * Written only by checkUserLoginStatus, which resets it to false on each call.
     */
    boolean isUserLoggedin = false;
    ImageView img_back;
    /**
     * May already be loaded by initializePreferance during init(), because init() runs before
     * onCreate assigns this field itself.
     */
    SharedPreferences prefs;
    
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Must come before init(), which looks the views up by id in this layout.
        setContentView(R.layout.activity_contact_us);
        // Set default font
        AboutUs.setFontForPage();
        
        // Initialize the layout
        init();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // check user logged on the device or not
        if (prefs.contains("Login_Status")) {
            // getString falls back to null when "user_id" is missing even though "Login_Status"
            // exists.
            login_user_id = prefs.getString("user_id", null);
        }
        
        // Set status bar color
        StatusBarUtils.changeStatusBarColor(this);
        // validation on name
        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_NEXT triggers the checks, and returning false lets the keyboard
                // action still move focus onward, so the error marks the field without blocking
                // navigation.
                String name = edit_name.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (name.equalsIgnoreCase("")) {
                        edit_name.setError("Enter your name!!!");
                    } else if (!isValidName(name)) {
                        edit_name.setError("Enter valid name!!!");
                    }
                }
                return false;
            }
        });
        
        // validation on email
        edit_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String email = edit_email.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (email.equalsIgnoreCase("")) {
                        edit_email.setError("Enter your email!!!");
                    } else if (!isValidEmail(email)) {
                        edit_email.setError("Invalid Email ID!");
                    }
                }
                return false;
            }
        });
        
        // validation on subject
        edit_subject.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String subject = edit_subject.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (subject.equalsIgnoreCase("")) {
                        // Unlike the name and email listeners, this one pulls focus back to the
                        // subject field when it is empty.
                        edit_subject.requestFocus();
                        edit_subject.setError("Enter your subject!!!");
                    }
                }
                return false;
            }
        });
        
        // validation on Description
        edit_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String description = edit_description.getText().toString().trim();
                // The description is the last field, so it reacts to IME_ACTION_DONE instead of
                // NEXT.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (description.equalsIgnoreCase("")) {
                        edit_description.requestFocus();
                        edit_description.setError("Enter your description!");
                    }
                }
                return false;
            }
        });
        
        btn_submit_query.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String name = edit_name.getText().toString().trim();
                String email = edit_email.getText().toString().trim();
                String subject = edit_subject.getText().toString().trim();
                // Website is read but never checked; an empty value is sent as an empty string.
                String website = edit_website.getText().toString().trim();
                String description = edit_description.getText().toString().trim();
                
                // Checks run in the order name, email, subject, description, and only the first
                // failure gets focus and an error. Example: an empty name together with a bad
                // email flags only the name.
                if (TextUtils.isEmpty(name)) {
                    edit_name.requestFocus();
                    edit_name.setError("Enter your name!!!");
                    
                } else if (!isValidName(name)) {
                    edit_name.requestFocus();
                    edit_name.setError("Enter valid name!!!");
                } else if (email.equalsIgnoreCase("")) {
                    edit_email.requestFocus();
                    edit_email.setError("Enter your email!!!");
                    
                } else if (!isValidEmail(email)) {
                    edit_email.requestFocus();
                    edit_email.setError("Invalid Email ID!");
                    
                } else if (TextUtils.isEmpty(subject)) {
                    edit_subject.requestFocus();
                    edit_subject.setError("Enter your subject!!!");
                    
                } else if (TextUtils.isEmpty(description)) {
                    edit_description.requestFocus();
                    edit_description.setError("Enter your description!");
                    
                } else {
                    // If a put throws, the exception is printed and the object built so far still
                    // goes to the task below.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("user_id", login_user_id);
                        jsonObject.put("email", email);
                        jsonObject.put("subject", subject);
                        jsonObject.put("website", website);
                        jsonObject.put("description", description);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // The form is sent only when a network is reported; otherwise the user keeps
                    // the typed values and sees a snackbar.
                    ConnectDetector connection_detector = new ConnectDetector(ContactUs.this);
                    // if network available
                    if (connection_detector.isNetworkAvailable()) {
                        // call the post contact us API
                        new PostContactUs(jsonObject).execute();
                    } else {
                        setSnackBarMessage("Please Connect to a Working internet connection!!");
                    }
                }
            }
        });
        
        // When click back
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Setting the window's soft input mode to always hidden keeps the keyboard closed when the
        // page opens.
        hideSoftKeyboard();
        
    }
    
    // When hit back button on device
    public void onBackPressed() {
        finish();
    }
    
    // Hide the keyboard if open
    public void hideKeyboard() {
        // The window token comes from the focused view; with nothing focused the keyboard is left
        // as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    // Initiate layout
    public void init() {
        edit_name = (EditText) findViewById(R.id.input_name);
        edit_email = (EditText) findViewById(R.id.input_email);
        edit_subject = (EditText) findViewById(R.id.input_subject);
        edit_website = (EditText) findViewById(R.id.input_website);
        edit_description = (EditText) findViewById(R.id.input_description);
        btn_submit_query = (Button) findViewById(R.id.submit_query);
        img_back = (ImageView) findViewById(R.id.back);
        // Name and email are pre-filled only for a logged-in user, read from preferences that
        // checkUserLoginStatus loads on demand.
        if(checkUserLoginStatus()) {
            setUserDetails();
        }
    }
    
    // Define name pattern
    private boolean isValidName(String name) {
        // The pattern is compiled on every call. Empty input fails because of the "+", and callers
        // trim first, so a name of only spaces also fails.
        String NAME_PATTERN = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }
    
    // Define email pattern
    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    // Show a snackbar message
    public void setSnackBarMessage(String message) {
        // A multi-line, long-duration snackbar that can be swiped away; the OK action's listener
        // does nothing more.
        SnackbarManager.show(Snackbar.with(ContactUs.this)
                .text(message)
                .actionLabel("OK")
                .color(Color.parseColor("#19212C"))
                .actionColor(Color.RED)
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                .type(SnackbarType.MULTI_LINE)
                .swipeToDismiss(true)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                    }
                }), ContactUs.this);
    }
    
    // Reset the layout
    public void resetView() {
        // Name and email are left as they are; only the three free-text fields are cleared.
        edit_subject.setText(null);
        edit_website.setText(null);
        edit_description.setText(null);
    }
    
    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    // Check if user is logged in or not
    public boolean checkUserLoginStatus() {
        // Reset first so that each call reflects the current preferences rather than an earlier
        // result.
        isUserLoggedin = false;
        initializePreferance();
        if (prefs.contains("Login_Status")) {
            isUserLoggedin = true;
        }
        return isUserLoggedin;
        
    }
    
    // Set user details in the layout
    public void setUserDetails() {
        // A missing key yields null, and setText(null) leaves the field empty.
        String full_name = prefs.getString("user_fullname", null);
        String email = prefs.getString("user_email", null);
        edit_name.setText(full_name);
        edit_email.setText(email);
    }
    
    // Initialize Shared Preference
    public void initializePreferance() {
        // Loads the preferences only once, so checkUserLoginStatus works even before onCreate
        // assigns prefs.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
    
    // Call contact us API for submitting the request
    private class PostContactUs extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        DbHelper db;
        JSONObject jsonObject, response_object;
        /**
         * The endpoint is the shared API base URL followed by "contactUs".
         */
        String ContactUsAPI = ApiConfigs.API_BASE_URL + "contactUs";
        String status_code, status, message;
        
        public PostContactUs(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            db = new DbHelper(ContactUs.this);
        }
        
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it when
            // the request ends.
            dialog = ProgressDialog.show(ContactUs.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            
            try {
                // Success needs status_code "200" and status "OK", both compared
                // case-insensitively. Any failure while parsing leaves these fields null and leads
                // to the network-error branch. Example: a reply with status_code "200" and status
                // "FAIL" shows its status_message in a snackbar.
                if (response_object != null && status_code != null && status_code.equalsIgnoreCase("200")) {
                    if (status != null && status.equalsIgnoreCase("OK")) {
                        Toast.makeText(ContactUs.this, message, Toast.LENGTH_LONG).show();
                        resetView();
                        hideKeyboard();
                        // On success the activity closes right after the toast is queued, so the
                        // toast outlives the page.
                        finish();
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
        public Boolean doInBackground(String... params) {
            try {
                Jsonparsewithobject jsonparser = new Jsonparsewithobject();
                String responseText = jsonparser.postData(ContactUsAPI, jsonObject);
                // Runs on a background thread; the parsed values go into fields that onPostExecute
                // reads afterwards. A missing key makes getString throw, which leaves that field
                // and any field after it unset.
                response_object = new JSONObject(responseText);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute does not read this return value; it relies only on the fields set
            // above.
            return null;
        }
    }
}
