/*
 * Presents a contact form where the user picks an issue and one of its categories from lists
 * fetched from the server, fills in name, email, mobile, an optional PNR and a description, and
 * posts it all as JSON. onCreate looks up the views, attaches the listeners and then starts
 * GetCases, which fills wrt_model. The issue sheet lists the issue values held in wrt_model, and
 * the category sheet lists the categories of the issue at clicked_item_pos while recording the
 * chosen category id. Name, email and mobile are prefilled from default shared preferences when a
 * login key is stored. The submit handler validates the fields in a fixed order and, when the
 * network is available, runs WriteToUs, which closes the form on a "200" status code and otherwise
 * shows the server's message.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.ModelWriteToUs;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.JSONParser;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ActionSheetDialog;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.OnOperItemClickL;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Form state lives in fields shared by the touch listeners, the two action sheets and the two
 * background tasks; clicked_item_pos and clicked_category_id carry the current choice from the
 * sheets to the submit handler.
 */
public class Write_to_us extends Activity{

    /**
     * Form inputs assigned in init(); select_issue and select_category act as pickers, because
     * their touch listeners consume every touch and open a sheet instead of letting the user type.
     */
    EditText select_issue,select_category,edit_name,edit_email,edit_mobile,edit_help,edit_pnr;
    ImageView img_back;
    TextView  pnrnumber_text;
    Button btn_submit;
    /**
     * Static, so these arrays are shared by every instance of this activity in the process; each
     * one is rebuilt from wrt_model when its sheet opens.
     */
    static  String[] mValueArray,msubcatValueArray;
    private ArrayList<String> bookingissues,buscollection,busoperater,customcareservice,offerpromotion,
                                passengersafety,refund,wallet;
    SharedPreferences prefs;
    /**
     * loggedin_userid stays null when no "Login_Status" key is stored; clicked_category_id holds
     * the server id of the chosen category and is reset to null each time the issue sheet opens.
     */
    String loggedin_userid,clicked_category_id;
    /**
     * Index of the chosen issue within wrt_model, in server order; it defaults to 0, selects the
     * category list, decides whether the PNR field is shown and is sent as issue_id after adding
     * one.
     */
    int clicked_item_pos;
    Typeface font;
    TextInputLayout text_name,text_email,text_help,text_mobile,text_pnr;
    /**
     * Filled by GetCases with one entry per issue from the "results" array, each holding
     * index-aligned lists of category ids and names.
     */
    ArrayList<ModelWriteToUs> wrt_model;
    /**
     * Category ids of the current issue, index-aligned with msubcatValueArray, so a position in
     * the category sheet maps straight to an id.
     */
    ArrayList<String> subcatissuesid;
    /**
     * Fixed issue labels; the sheets shown to the user are built from wrt_model, and these arrays
     * only feed select_value.
     */
    String[] Booking_issues = new String[]{"COD ticket not received","Bus cancellation","Incorrect date of Journey", "No buses available on a route","Payment debited but ticket not issued",
            "Recurring booking failure","Other"};

    String[]  Bus_collection = new String[]{"Information not provided","Alternate provided bus type changed", "Alternative not accepted,refund needed","Alternative not arranged"};

    String[]  Bus_operater = new String[]{"Ac not working","Boarding/ Dropping point changed", "Board seat not alloted","Bus broke down but no alternative arranged", "Bus delayed",
            "Bus not arrived at boarding point","Bus operator did not allow to board the bus", "Bus type changed",
           "Collected additional fore","M-ticket not accepted","Poor bus quality", "poor bus quality","Rude staff behaviour"};

    String[] custom_care_service = new String[]{"Call back not done","E-mail not done", "Incorrect/No information provider",
          "Language issues","Un-professional behaviour service agent", "Unable to reach/ high wait time"
            ,"other"};
    String[] offer_promotion = new String[]{"I have not received discount an offers", "Incorrect offer amount applied", "Other"};

    String[] passenger_safety = new String[]{"Drunken During","Rash/unsafe Driving", "Sexual Harassment","Verbal abuse/Assault","Other"};

    String[] Refund = new String[]{"I have received incorrect refund amount","I have received refund", "I received refund in wallet in stead of card/ bank account",
            "I want to know my refund status"};

    String[] Wallet = new String[]{"Iam unable to create wallet account","I am unable to use the wallet for booking", "I have not received the promotional cash",
            "I want to disable my wallet account"
            ,"My wallet show incorrect balance", "Other"};

    /**
     * Maps each fixed issue label to its fixed category list; the issue sheet looks up the chosen
     * label here, and a label with no matching key, compared case-sensitively, yields null.
     */
    HashMap<String, ArrayList<String>> select_value = new HashMap<String, ArrayList<String>>();
    boolean isUserLoggedin = false;
    /**
     * onTouch fires for every motion event of a single tap (down, up and any moves), so these
     * guards keep one tap from opening several sheets; they are cleared from the sheets' click,
     * cancel and dismiss callbacks.
     */
    boolean isIssueDialogDisplayed = false;
    boolean isCategoryDialogDisplayed = false;

    /**
     * this method invoke when activity will start
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_to_us);
        AboutUs.setFontForPage();
        // init() has to run before any listener is attached, because it assigns every view field
        // the listeners below use.
        init();

        //retriving logged in user detail
        getUserDetails();

        //set status bar color
        StatusBarUtils.changeStatusBarColor(Write_to_us.this);
        // Each list is a copy of its array, so changing a map entry does not change the array
        // behind it.
        bookingissues=new ArrayList<String>(Arrays.asList(Booking_issues));
        buscollection=new ArrayList<String>(Arrays.asList(Bus_collection));
        busoperater=new ArrayList<String>(Arrays.asList(Bus_operater));
        customcareservice=new ArrayList<String>(Arrays.asList(custom_care_service));
        offerpromotion=new ArrayList<String>(Arrays.asList(offer_promotion));
        passengersafety=new ArrayList<String>(Arrays.asList(passenger_safety));
        refund=new ArrayList<String>(Arrays.asList(Refund));
        wallet=new ArrayList<String>(Arrays.asList(Wallet));
        //putting values in the Hashmap
        select_value.put("Booking issues",bookingissues);
        select_value.put("Bus collection", buscollection);
        select_value.put("Bus operator", busoperater);
        select_value.put("Customer care Service", customcareservice);
        select_value.put("Offers and promotions", offerpromotion);
        select_value.put("passenger safety", passengersafety);
        select_value.put("Refund", refund);
        select_value.put("wallet", wallet);


        //Dialog to select issue
        wrt_model=new ArrayList<ModelWriteToUs>();
        // Returning true consumes the touch, so the field never gets focus or brings up the
        // keyboard, and the sheet is the only way to set its text.
        select_issue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!isIssueDialogDisplayed) {
                    issueDialog();
                    // The category list depends on the chosen issue, so the shown category text and
                    // its id are cleared whenever the issue sheet opens.
                    select_category.setText(null);
                    clicked_category_id = null;
                    isIssueDialogDisplayed = true;
                }
                return true;
            }

        });

        //Dialog to select category, only after an issue is chosen
        select_category.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the category sheet only once an issue is shown; the flag is set before the
                // sheet appears so later events from the same tap are ignored.
                if (!isCategoryDialogDisplayed) {
                    if (!TextUtils.isEmpty(select_issue.getText().toString().trim())) {
                        isCategoryDialogDisplayed = true;
                        categoryDialog();
                    } else {
                        Toast.makeText(Write_to_us.this, "Please select a issue first", Toast.LENGTH_LONG).show();
                    }
                }

                return true;
            }
        });

        //Edit text onOnEditorAction listner
        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                String name=edit_name.getText().toString().trim();
                // The name is checked only on the IME "next" action; the listener sets an error
                // but returns false, so the keyboard still moves focus to the next field.
                if (actionId == EditorInfo.IME_ACTION_NEXT){
                    // An empty name gets a different message from a name with digits or symbols;
                    // for example "Ann2" fails isValidName and gets the second message.
                    if (name.equalsIgnoreCase("")){
                        edit_name.setError("Enter your name!!!");
                    }else if(!isValidName(name)){
                        edit_name.setError("Enter valid name!!!");
                    }
                }
                return false;
            }
        });

        //Edit text onOnEditorAction listner
        edit_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                String email=edit_email.getText().toString().trim();
                // Same pattern as the name field: checked on "next", with one message for empty
                // input and another for a string isValidEmail rejects.
                if (actionId == EditorInfo.IME_ACTION_NEXT){
                    if (email.equalsIgnoreCase("")){
                        edit_email.setError("Enter your email!!!");
                    }else if(!isValidEmail(email)){
                        edit_email.setError("Invalid Email ID!");
                    }
                }
                return false;
            }
        });


        //Edit text OnEditorAction listner
        edit_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                String mobile=edit_mobile.getText().toString().trim();
                // Mobile is checked on "done"; fewer than 10 characters after trimming, such as
                // "98765", gets an error here, though the submit handler only checks that the
                // field is not empty.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    if(mobile.equalsIgnoreCase("")){
                        edit_mobile.setError("Enter your mobile number");
                    }else if(mobile.length()<10){
                        edit_mobile.setError("Enter valid phone number");
                    }
                }
                return false;
            }
        });

        // submit button click listner
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name= edit_name.getText().toString().trim();
                String email=edit_email.getText().toString().trim();
                String help= edit_help.getText().toString().trim();
                String mobile= edit_mobile.getText().toString().trim();
                String pnr= edit_pnr.getText().toString().trim();
                // visible marks the issues at positions 1, 2 and 6 that need a PNR; these
                // positions must stay the same as those in issueDialog, which shows the PNR field
                // for the same issues.
                boolean visible=false;

                if (clicked_item_pos == 1 || clicked_item_pos == 2 ||clicked_item_pos==6) {
                    visible = true;
                }

                // Each else-if stops at the first field that fails, so one tap shows a single
                // error, checked in the order name, email, email format, mobile, issue, category,
                // then PNR and description.
                if (TextUtils.isEmpty(name)) {
                    edit_name.setError("Enter your name!!!");
                } else if (TextUtils.isEmpty(email)) {
                    edit_email.requestFocus();
                    edit_email.setError("Enter your email!!!");
                } else if (!isValidEmail(email)) {
                    edit_email.requestFocus();
                    edit_email.setError("Please enter a valid email");
                } else if (TextUtils.isEmpty(mobile)) {
                    edit_mobile.requestFocus();
                    edit_mobile.setError("Enter your mobile number");
                } else if (TextUtils.isEmpty(select_issue.getText().toString().trim())) {
                    select_issue.requestFocus();
                    select_issue.setError("Please select a issue");
                } else if (TextUtils.isEmpty(clicked_category_id)) {
                    select_category.requestFocus();
                    select_category.setError("Please select a category");
                }
                else if (visible) {
                    // Only issues that show the PNR field require it; the description is checked
                    // after it.
                    if (TextUtils.isEmpty(pnr)) {
                        edit_pnr.requestFocus();
                        edit_pnr.setError("Enter your pnr number");
                    }
                    else if (TextUtils.isEmpty(help)) {
                        edit_help.requestFocus();
                        edit_help.setError("Enter how to help you");
                    }

                    //Hit the server if there is no error or exception
                     else if (new ConnectDetector(Write_to_us.this).isNetworkAvailable()) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("name", name);
                            // Android's JSONObject.put removes the mapping when the value is null,
                            // so a user who isn't logged in is sent without a "user_id" key.
                            jsonObject.put("user_id", loggedin_userid);
                            jsonObject.put("email", email);
                            jsonObject.put("phone", mobile);
                            jsonObject.put("pnr_number", pnr);
                            // Sheet positions start at 0 while issue ids start at 1; for example
                            // the issue at position 2 is sent as "3".
                            jsonObject.put("issue_id", String.valueOf(clicked_item_pos + 1));
                            // Integer.valueOf throws NumberFormatException for a non-numeric id;
                            // the catch below only logs it, and the keys put before this line stay
                            // in the object that is posted.
                            jsonObject.put("issue_category_id", Integer.valueOf(clicked_category_id));
                            jsonObject.put("description", help);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //start  AsyncTask to send data on server
                        new WriteToUs(jsonObject).execute();
                    } else {
                        Toast.makeText(Write_to_us.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                    }
                } else if (TextUtils.isEmpty(help)) {
                         edit_help.requestFocus();
                         edit_help.setError("Enter how to help you");
                        } else if (new ConnectDetector(Write_to_us.this).isNetworkAvailable()) {

                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject();
                                        jsonObject.put("name", name);
                                        jsonObject.put("user_id", loggedin_userid);
                                        jsonObject.put("email", email);
                                        jsonObject.put("phone", mobile);
                                        jsonObject.put("pnr_number", pnr);
                                        // adding 1 as an offset
                                        jsonObject.put("issue_id", String.valueOf(clicked_item_pos + 1));
                                        jsonObject.put("issue_category_id", Integer.valueOf(clicked_category_id));
                                        jsonObject.put("description", help);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //start  AsyncTask to send data on server
                                    new WriteToUs(jsonObject).execute();


                        } else {

                            Toast.makeText(Write_to_us.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();

                        }
            }
        });

        //on back button click listner
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts TabActivity without finishing this one, so the form stays on the back
                // stack beneath it.
                Intent intent=new Intent(getApplicationContext(),TabActivity.class);
                startActivity(intent);

            }
        });
        //hide soft keyboard on activity open
        hideSoftKeyboard();
        // get cases and subcategories from server
        new GetCases().execute();
    }

    /**
     * this method will wrap the default context
     * in new context , this method invoke when activity will start
     *
     * @param newBase  base context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Show Issue dialog
     */
     private void issueDialog() {

        // The labels are rebuilt from wrt_model on every opening, so the sheet reflects whatever
        // GetCases has loaded by then; with an empty model the array has length 0.
        ArrayList<String> arrayList = new ArrayList<String>();
        mValueArray = new String[wrt_model.size()];

        if (wrt_model.size() != 0) {
            for (int i = 0; i < wrt_model.size(); i++) {
                arrayList.add(wrt_model.get(i).getCategoryValue());
            }
            mValueArray = arrayList.toArray(mValueArray);
        }

        final ActionSheetDialog dialog = new ActionSheetDialog(this, mValueArray, null);
        dialog.title("Select Issues:").titleTextSize_SP(15.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick (AdapterView<?> parent, View view, int i,long id) {
                // i indexes mValueArray, which follows wrt_model's order, so clicked_item_pos also
                // indexes wrt_model when categoryDialog reads it.
                String item = mValueArray[i];
                clicked_item_pos=i;
                select_issue.setText(item);
                ArrayList<String> selectedcategories = select_value.get(item);
                isIssueDialogDisplayed=false;
                select_issue.setError(null);
                // Shows the PNR field for issue positions 1, 2 and 6 and hides it for the others,
                // matching the visible check in the submit handler.
                if (clicked_item_pos==1||clicked_item_pos==2||clicked_item_pos==6) {
                    handleViewVIsibility(true);
                }else {
                    handleViewVIsibility(false);
                }
                dialog.dismiss();

            }
        });

        // The flag is cleared on both cancel and dismiss, so the next touch can reopen the sheet
        // however it was closed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isIssueDialogDisplayed=false;
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isIssueDialogDisplayed=false;
                dialog.dismiss();
            }
        });
    }

    /**
     * Initialise the resources for the layout.
     */
    public void init(){
        // View ids are looked up only here; every other method uses these fields and relies on
        // init() having run first.
        select_issue = (EditText)findViewById(R.id.select_issue);
        select_category=(EditText)findViewById(R.id.select_category);
        pnrnumber_text=(TextView)findViewById(R.id.pnrnumber_text);
        edit_name=(EditText)findViewById(R.id.input_name);
        edit_email=(EditText)findViewById(R.id.input_email);
        edit_mobile=(EditText)findViewById(R.id.input_mobileno);
        edit_help=(EditText)findViewById(R.id.input_help);
        edit_pnr=(EditText)findViewById(R.id.layout_pnrnumber);
        btn_submit=(Button)findViewById(R.id.submit);
        img_back=(ImageView)findViewById(R.id.back);
        //this method call is for hide normal soft keyboard
        hideSoftKeyboard();
        // The PNR label and input start hidden until an issue that needs them is chosen.
        handleViewVIsibility(false);

        //Checking Use is already is logged in
        if (checkUserLoginStatus()) {
            setUserDetails();
        }
    }

    /**
     * Set visibilty of PNR No. view whether it is true or false
     */

    public void handleViewVIsibility(boolean value){
        // Label and input are toggled together; GONE also removes the space they take in the
        // layout.
        if (value){
            pnrnumber_text.setVisibility(View.VISIBLE);
            edit_pnr.setVisibility(View.VISIBLE);
        }else {
            pnrnumber_text.setVisibility(View.GONE);
            edit_pnr.setVisibility(View.GONE);
        }
    }

    /**
     * show category dialog
     */
    private void categoryDialog(){
        // Reads the category names and ids of the issue at clicked_item_pos; both lists come from
        // the same GetCases entry, so index i in one matches index i in the other.
        ArrayList<String> subcatid = new ArrayList<String>();
        if (wrt_model.size() != 0) {
            subcatissuesid = new ArrayList<String>();
            ArrayList<String> subcatvalue = wrt_model.get(clicked_item_pos).getSubCategoryValue();
            subcatissuesid = wrt_model.get(clicked_item_pos).getSubCategoryId();

            msubcatValueArray = new String[subcatvalue.size()];
            msubcatValueArray = subcatvalue.toArray(msubcatValueArray);

        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this, msubcatValueArray, null);
        dialog.title("Select Category:").titleTextSize_SP(15.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick (AdapterView<?> parent, View view, int i,long id) {
                isCategoryDialogDisplayed=false;
                String item = msubcatValueArray[i];
                 // The tapped position picks the id at the same index; for example a tap on the
                 // second name stores subcatissuesid.get(1).
                 clicked_category_id = subcatissuesid.get(i);
                select_category.setError(null);
                select_category.setText(item);
                dialog.dismiss();
            }
        });
        // Clearing the flag on dismiss lets the next touch on select_category open the sheet
        // again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isCategoryDialogDisplayed=false;
                dialog.dismiss();
            }
        });

    }

    //validate name and email
    private boolean isValidName(String name){
        // Accepts only ASCII letters and spaces, with at least one character: "Mary Ann" matches,
        // while "Mary-Ann" and "Ann2" do not.
        final String NAME_PATTERN = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    private boolean isValidEmail(String email){
        final String EMAIL_PATTERN =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        // The pattern is compiled anew on every call, in both this method and isValidName.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * set the SnackBar message
     *
     */
    public void setSnackBarMessage (String status_message) {
        // Shows a multi-line, long-duration snackbar with an "OK" action whose listener does
        // nothing; the user can also swipe it away.
        Snackbar snackbar = Snackbar.with(this);
        SnackbarManager.show(snackbar.text(status_message).actionLabel("OK").color(Color.parseColor("#19212C")).actionColor(Color.RED).duration(Snackbar.SnackbarDuration.LENGTH_LONG).type(SnackbarType.MULTI_LINE).swipeToDismiss(
                true).actionListener(new ActionClickListener() {
            @Override
            public void onActionClicked (Snackbar snackbar) { }
        }), this);
    }


    /**
     * This method is Used to reset the values.
     */
    public void resetValues(){
        // Clears only the issue-specific fields; name, email and mobile keep their text.
        select_issue.setText(null);
        select_category.setText(null);
        edit_help.setText(null);
        edit_pnr.setText(null);
    }

    /**
     * This method is used to read the logged in user id
     */
    public void getUserDetails(){
        // Reads "user_id" only when "Login_Status" is stored; prefs is reassigned here even if
        // init() already set it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.contains("Login_Status")){
            loggedin_userid=prefs.getString("user_id",null);
        }
    }

    /**
     * This method is used to hide soft keyboard in activiy
     */
    public void hideSoftKeyboard() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden each time this window
        // gains focus, not just the first time.
        Write_to_us.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * This method is for check user is already logged in or not.
     */
    public boolean checkUserLoginStatus() {
        // The flag is reset first, so the result depends only on the preferences as they are now.
        isUserLoggedin=false;
        initializePreferance();
        if (prefs.contains("Login_Status")) {
            isUserLoggedin=true;
        }
        return isUserLoggedin;
    }

    /**
     * This function is used to set user name, email and mobile number in layout
     */
    public void setUserDetails(){
        // A missing key yields null, and setText shows null as an empty field.
        String username = prefs.getString("user_fullname", null);
        String useremail=prefs.getString("user_email",null);
        String usermobile=prefs.getString("user_mobile",null);
        edit_name.setText(username);
        edit_email.setText(useremail);
        edit_mobile.setText(usermobile);
    }


    /**
     * This function is used to initialise default preferences
     */
    public void initializePreferance(){
        // Creates prefs on first use, so checkUserLoginStatus can run from init() before
        // getUserDetails() assigns it.
        if (prefs == null ) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * Hide Keyboard for the currently focused view
     */

    public void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with nothing focused
        // there is no token and the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Loads the font used by this page
     */
    public void setFontType() {
        // Loads the font file from the app's assets into the font field.
        font = Typeface.createFromAsset(getAssets(), "fonts/Blambot.otf");
    }

    /**
     * Write to api :-
     * Posts the filled in form to the server.
     */
    private class WriteToUs extends AsyncTask<String, Void, Boolean> {

        JSONObject locationObject;
        String bus_id;
        String writeUsAPI = ApiConfigs.API_BASE_URL + "writeUs";
        ProgressDialog dialog;
        DbHelper db;
        /**
         * response_object, status_code and message are written in doInBackground and read in
         * onPostExecute on the UI thread; response_object stays null when posting or parsing the
         * body fails.
         */
        JSONObject response_object;
        JSONObject jsonObject;
        String message, status_code;

        /**
         * Takes the payload built by the submit handler; execute() is called with no parameters.
         */
        public WriteToUs(JSONObject jObject) {
            this.jsonObject = jObject;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog blocks further taps, including a second submit,
            // until onPostExecute dismisses it.
            dialog = ProgressDialog.show(Write_to_us.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }


        protected void onPostExecute(final Boolean success) {

             // The outcome comes from the fields, since success is always null: a "200" code
             // closes the form, any other parsed response shows its message, and no response shows
             // a network error.
             if (response_object != null && status_code != null && status_code.equalsIgnoreCase("200")) {
                    hideKeyboard();
                    // The issue fields are cleared and the server's message is shown before
                    // finish() ends the activity.
                    resetValues();
                    Toast.makeText(Write_to_us.this, message, Toast.LENGTH_LONG).show();
                    finish();
            } else if (response_object != null) {
                    hideKeyboard();
                    setSnackBarMessage(message);
            } else {
                Toast.makeText(Write_to_us.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }

            // The progress dialog is dismissed after the result is handled, including after
            // finish() on success.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception from posting or parsing is caught and logged, leaving the result
                // fields as they were.
                String data = new Jsonparsewithobject().postData(writeUsAPI, jsonObject);
                response_object = new JSONObject(data);
                if(response_object!=null) {
                    status_code = response_object.getString("status_code");
                    message = response_object.getString("status_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result always travels through the fields, never through this return value.
            return null;
        }
    }

    /**
     * Get cases and subcategories:-
     * Fetch the issues and their categories from the server.
     */
    private class GetCases extends AsyncTask<String, Void, Boolean> {


        /**
         * status, status_code and message come from the top level of the response; json stays null
         * if the request returned nothing.
         */
        String message, status, status_code;
        JSONObject jsonObject;
        ArrayList<String> subCatid,subCatname;
        String getCaseAPI = ApiConfigs.API_BASE_URL + "getCase";
        JSONObject json = null;
        ProgressDialog dialog;
        DbHelper db;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Write_to_us.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
            // The list is cleared on the UI thread before the request, so a repeated run replaces
            // the issues instead of appending duplicates.
            wrt_model.clear();
        }

        protected void onPostExecute(final Boolean success) {
            try {
                if (json != null) {
                    // Something is shown only for a status other than "OK", in any case: "failure"
                    // gets a generic network message and any other status the server's message;
                    // "OK" or a null status shows nothing.
                    if (status != null && !status.equalsIgnoreCase("OK")) {
                        if (status.equalsIgnoreCase("failure")) {
                            setSnackBarMessage("Network error!! please try after sometimes");
                        } else {
                            setSnackBarMessage(message);
                        }
                    }

                } else {
                    // A null json means the request produced no response object.
                    setSnackBarMessage("Network error!! please try after sometimes");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            try {
                JSONParser jParser = new JSONParser();
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                // An empty parameter list is posted, so the request carries no user data.
                json = jParser.makeHttpRequest(getCaseAPI, "POST", param);
                // A response without "status" skips the parsing and reads only "status_message".
                if ((json != null)&&(json.has("status"))) {
                    status = json.getString("status");
                    status_code = json.getString("status_code");
                    message = json.getString("status_message");
                    // getString throws on a missing key, which abandons the rest of the parse; for
                    // example a missing "status_code" leaves wrt_model empty.
                    if (status_code != null && status_code.equalsIgnoreCase("200")) {
                        JSONArray jname = json.getJSONArray("results");
                        // Each result carries "id", "val" and "cats"; the server's order becomes
                        // the issue positions used by the sheets and by issue_id.
                        for (int i = 0; i < jname.length(); i++) {
                            ModelWriteToUs model_writetous = new ModelWriteToUs();
                            // Fresh lists are made for each issue, so each model keeps its own
                            // categories instead of sharing one list.
                            subCatid=new ArrayList<String>();
                            subCatname=new ArrayList<String>();
                            JSONObject case_obj = jname.getJSONObject(i);
                            String catid = case_obj.getString("id");
                            String catval=case_obj.getString("val");
                            model_writetous.setCategryId(catid);
                            model_writetous.setCategryvalue(catval);
                            JSONArray catarray=case_obj.getJSONArray("cats");
                            // Each category's id and name are added in the same step, which keeps
                            // the two lists index-aligned.
                            for(int j=0;j<catarray.length();j++) {
                                JSONObject sub_catobj = catarray.getJSONObject(j);
                                String subcatid = sub_catobj.getString("id");
                                String subcatname=sub_catobj.getString("name");
                                subCatid.add(subcatid);
                                subCatname.add(subcatname);
                            }
                            model_writetous.setSubCategoryId(subCatid);
                            model_writetous.setSubcategoryValue(subCatname);
                            wrt_model.add(model_writetous);
                        }
                    }
                } else {
                    // When json is null this call throws and the exception is caught below,
                    // leaving message unset.
                    message = json.getString("status_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            // As in WriteToUs, the results travel through wrt_model and the fields, never through
            // this return value.
            return null;
        }
    }

}
