/*
 * Lets a signed-in user view and edit their profile: onCreate loads the stored profile from the
 * default shared preferences into the form, and the Update button validates the fields, builds a
 * JSON request and posts it through UserProfileUpdate. A new picture comes from the camera (then a
 * crop activity) or from the gallery, and onActivityResult keeps it as Base64 JPEG text in
 * encodedImage so the next request includes it. The fields user_id, auth_token, selectedGender and
 * encodedImage are the state shared between the form handlers and buildJSONObject. On a "200"
 * reply the preferences are rewritten with the sent values and the activity hands over to
 * UserProfileActivity.
 */
package com.ralmetra.bookbus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.FileUtility;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is used for displaying the profile data of a logged in user, where he/she can update their profile data.
 *
 */
public class EditUserProfile extends AppCompatActivity {
    static final int DATE_DIALOG_ID = 999;
    Button btnUpdate;
    RadioButton rdMale, rbfemale;
    EditText etUserName, etUserEmail, etsuerPhone, etUserAltMobile;
    String user_id, auth_token;
    ImageView imgUserProfilepic, imgBack;
    /**
     * Base64 text of the last picked or cropped picture, encoded as a quality-100 JPEG; it stays
     * null until a picture is chosen and is sent as profile_image in whatever state it holds when
     * Update is pressed.
     */
    String encodedImage;

    /**
     * Set just before the camera is launched and read back in the TAKE_PICTURE result to find the
     * captured file that is passed on to cropping.
     */
    File cameraImagefile;

    /**
     * Holds "M" or "F" once getUserData has run; the radio listeners overwrite it and
     * buildJSONObject sends it as gender.
     */
    String selectedGender = null;
    /**
     * Gallery request code; it differs from TAKE_PICTURE (1777) and REQUEST_CROP_ICON (1999) so
     * onActivityResult can tell the three picture flows apart.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    Dialog upload_photo_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The result is not used here; the picture click handler calls the check again and opens
        // the dialog only when it returns true.
        FileUtility.checkPermission(EditUserProfile.this);
        hideActionBar();
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(this);
        initViews();

        imgUserProfilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtility.checkPermission(EditUserProfile.this)) {
                    showEditProfilePictureDialog();
                }
            }
        });


        // Only the checked event updates the gender; the event fired when the other button is
        // unchecked is ignored, so the value always follows the button that was last checked.
        rdMale.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedGender = "M";
                }
            }
        });
        rbfemale.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedGender = "F";
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same flag as onBackPressed before closing, so the back arrow and the
                // system back key leave the same state behind.
                AppConstants.isProfileUpdated = true;
                finish();

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_name = etUserName.getText().toString().trim();
                String user_email = etUserEmail.getText().toString().trim();
                String user_phone = etsuerPhone.getText().toString().trim();
                String user_altername_phone = etUserAltMobile.getText().toString().trim();

                if (TextUtils.isEmpty(user_name)) {
                    etUserName.setError("Please Enter your full name");
                } else if (TextUtils.isEmpty(user_email)) {
                    etUserEmail.setError("Please Enter your Email");
                } else if (!isValidEmail(user_email)) {
                    etUserEmail.setError("Please Enter a Valid Email");
                } else if (TextUtils.isEmpty(user_phone)) {
                    etsuerPhone.setError("Please enter a valid phone number");
                } else if (user_phone.length() < 10) {
                    etsuerPhone.setError("Please enter a valid phone number");
                } else if (validMobile(user_altername_phone)) {
                    // The field is hidden by getUserData, so it is shown here to let the user see
                    // and fix the error.
                    etUserAltMobile.setVisibility(View.VISIBLE);
                    etUserAltMobile.setError("Please enter a valid phone number");
                } else {
                    JSONObject obj = buildJSONObject(user_name, user_email, user_phone, user_altername_phone);

                    new UserProfileUpdate(obj).execute();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts are applied to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns true only for a non-empty number shorter than 10 characters, which the caller treats
     * as invalid; empty or null input returns false, so the alternate number is optional. Example:
     * "12345" gives true, "" gives false and "98765432100" gives false.
     */
    public boolean validMobile(String phone) {
        if (!TextUtils.isEmpty(phone) && phone != null) {
            if (phone.length() < 10) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * This method is used to hide the action bar.
     */
    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * init components.
     */
    public void initViews() {
        etUserName = (EditText) findViewById(R.id.user_full_name_lay);
        etUserEmail = (EditText) findViewById(R.id.user_email_lay);
        etsuerPhone = (EditText) findViewById(R.id.user_phone_lay);
        etUserAltMobile = (EditText) findViewById(R.id.user_altername_phone_lay);
        btnUpdate = (Button) findViewById(R.id.submit_btn);
        rdMale = (RadioButton) findViewById(R.id.radioButton);
        rbfemale = (RadioButton) findViewById(R.id.radioButton2);
        imgUserProfilepic = (ImageView) findViewById(R.id.profile_image);
        imgBack = (ImageView) findViewById(R.id.back);

        // Must run after every findViewById above, because getUserData writes straight into these
        // views.
        getUserData(true);
    }

    /**
     * This method is used to get the user details which was previously stored in preference.
     *
     * @param initialize boolean
     */
    public void getUserData(boolean initialize) {
        // Reads the keys written at login or by UserProfileUpdate.onPostExecute, which rewrites
        // them after a successful save.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditUserProfile.this);
        auth_token = prefs.getString("auth_token", null);
        user_id = prefs.getString("user_id", null);
        String username = prefs.getString("user_fullname", null);
        String email = prefs.getString("user_email", null);
        String gender = prefs.getString("user_gender", null);
        String mobile = prefs.getString("user_mobile", null);
        String alt_mobile = prefs.getString("user_alt_mobile", null);
        String userProfileImageUrl = prefs.getString("user_profile_img", null);

        etUserName.setText(username);

        // A stored email disables the email field, so a user who already has one can't change it;
        // the mobile number below follows the same rule.
        if (!TextUtils.isEmpty(email.trim())) {
            etUserEmail.setText(email);
            etUserEmail.setEnabled(false);
        }

        if (!TextUtils.isEmpty(mobile.trim())) {
            etsuerPhone.setText(mobile);
            etsuerPhone.setEnabled(false);
        }

        // The alternate number is hidden but still filled, so the stored value is sent back
        // unchanged and still goes through validMobile, which shows the field when it rejects it.
        etUserAltMobile.setVisibility(View.GONE);

        etUserAltMobile.setText(alt_mobile);

        // Any value other than "M", including a missing one, selects female.
        if (gender != null && gender.equalsIgnoreCase("M")) {
            rdMale.setChecked(true);
            selectedGender = "M";
        } else {
            rbfemale.setChecked(true);
            selectedGender = "F";
        }
        // The stored URL can be the text "null", so both an empty value and that text are skipped
        // and the layout's default picture stays.
        if(!TextUtils.isEmpty(userProfileImageUrl) && !userProfileImageUrl.equalsIgnoreCase("null") && userProfileImageUrl!=null) {
            Picasso.with(this).load(userProfileImageUrl).into(imgUserProfilepic);
        }
    }

    /**
     * Background Async Task that posts the edited profile data to the server.
     **/
    private class UserProfileUpdate extends AsyncTask<String, Void, Boolean> {
        /**
         * Endpoint the profile is posted to.
         */
        String updateProfileAPI = ApiConfigs.API_BASE_URL + "profile";
        JSONObject response_object;
        ProgressDialog dialog;
        DbHelper db;
        JSONObject userEditProfileData, jsonObject;
        String status_code, status, message, user_profile_img;

        /**
         * Keeps a reference to the request built by buildJSONObject; onPostExecute reads its name,
         * email, gender and mobile values back when saving to preferences.
         */
        public UserProfileUpdate(JSONObject object) {
            try {
                userEditProfileData = object;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // The dialog can't be cancelled, so the form is blocked until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(EditUserProfile.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Boolean response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Only a "200" reply counts as saved; any other reply shows its message.
                // doInBackground always returns null, so the Boolean argument carries no result.
                if (response_object != null && status_code != null && status_code.equalsIgnoreCase("200")) {
                    // Shows the server's status_message as the confirmation text.
                    Toast.makeText(EditUserProfile.this, message, Toast.LENGTH_LONG).show();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditUserProfile.this);
                    SharedPreferences.Editor editor = prefs.edit();

                    // Clearing removes every key in the default preferences file, not only the
                    // profile keys. Only the login status, token, user id, login type and profile
                    // fields written below survive.
                    String data_provider_type = prefs.getString("data_provider_type", null);
                    editor.clear();
                    editor.commit();

                    // The login flag is written again because editor.clear above removed it.
                    editor.putBoolean("Login_Status", true);
                    editor.putString("auth_token", auth_token);
                    editor.putString("user_id", user_id);
                    editor.putString("data_provider_type", data_provider_type);
                    // The profile values come from the request that was sent, not from the reply;
                    // only the image URL is taken from the server response.
                    editor.putString("user_fullname", userEditProfileData.getString("name"));
                    editor.putString("user_email", userEditProfileData.getString("email"));
                    editor.putString("user_gender", userEditProfileData.getString("gender"));
                    editor.putString("user_mobile", userEditProfileData.getString("mobile"));
                    editor.putString("user_alt_mobile", userEditProfileData.getString("alternate_mobile"));
                    editor.putString("user_profile_img", user_profile_img);

                    editor.commit();
                    editor.apply();

                    // Flag read elsewhere to refresh the navigation drawer with the new profile.
                    AppConstants.isDrawerUiUPdatedAfterProfileEdit = true;
                    // Finishes this screen before opening UserProfileActivity, so going back from
                    // the profile screen does not return to the edit form.
                    finish();

                    Intent intent = new Intent(EditUserProfile.this, UserProfileActivity.class);
                    startActivity(intent);
                } else {
                    // Any reply other than "200", including one that couldn't be parsed, shows the
                    // server message instead.
                    Toast.makeText(EditUserProfile.this, message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                // postData returns the response body, which is parsed as JSON on this background
                // thread.
                String json = jsonParser.postData(updateProfileAPI, userEditProfileData);

                response_object = new JSONObject(json);
                if (response_object != null) {
                    // getString throws when a key is missing, so fields are filled in order up to
                    // the first missing one; a reply with status_code "200" but no image_url still
                    // counts as saved, with user_profile_img left null.
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                    user_profile_img = response_object.getString("image_url");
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
     * Background Async Task that checks whether the email is already in use before updating the profile.
     **/
    private class CheckUserName extends AsyncTask<String, Void, Boolean> {
        /**
         * Endpoint that reports whether an email is already registered.
         */
        String verifyUserAPI = ApiConfigs.API_BASE_URL + "verifyUser";
        JSONObject response_object;
        ProgressDialog dialog;
        String user_email;
        DbHelper db;
        JSONObject jsonObject;
        JSONObject userEditProfileData;
        String status_code, status, message;

        /**
         * The check request carries only the email, while the full profile object is held for the
         * update that follows.
         */
        public CheckUserName(String email, JSONObject object) {
            user_email = email;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("email", user_email);
                userEditProfileData = object;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(EditUserProfile.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Boolean response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                if (response_object != null) {
                    // A "failure" status means the email is taken and marks the field; any other
                    // status, including a null one from a partly parsed reply, starts
                    // UserProfileUpdate with the same data, so the two requests run one after the
                    // other.
                    if (status != null && status.equalsIgnoreCase("failure")) {
                        etUserEmail.setError(user_email + " is already exist.");
                    } else {
                        new UserProfileUpdate(userEditProfileData).execute();
                    }

                } else {
                    // A null response object means the body could not be parsed as JSON.
                    Toast.makeText(EditUserProfile.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                String json = jsonParser.postData(verifyUserAPI, jsonObject);

                response_object = new JSONObject(json);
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
            return null;
        }
    }

    /**
     * Request code for the crop activity started by performCrop.
     */
    static final int REQUEST_CROP_ICON = 1999;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The camera result feeds into the crop activity, and the crop and gallery results
            // both end by decoding a bitmap, showing it and encoding it into encodedImage.
            if (requestCode == REQUEST_CROP_ICON) {
                //get the returned data
                data.getExtras();
                //get the cropped bitmap

                Uri mImageCaptureUri = data.getData();
                System.out.print(mImageCaptureUri);
                Glide.with(this).load(mImageCaptureUri).into(imgUserProfilepic);

                // The full bitmap is read through the content resolver; the copy made from it is
                // shown, while the source bitmap is the one compressed for upload.
                final Bitmap selectedImageSource = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                Bitmap selectedImage = Bitmap.createBitmap(selectedImageSource, 0, 0,
                        selectedImageSource.getWidth(), selectedImageSource.getHeight());

                imgUserProfilepic.setImageBitmap(selectedImage);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG as large as possible; Base64.DEFAULT also wraps the
                // text with line breaks.
                selectedImageSource.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else if (requestCode == TAKE_PICTURE) {

                // The camera wrote its picture to cameraImagefile through EXTRA_OUTPUT, so the
                // file path is used here instead of the returned intent and is sent on to
                // cropping.
                Uri picUri = Uri.fromFile(cameraImagefile);
                performCrop(picUri);

            } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
                // The content URI is turned into a file path so BitmapFactory can decode the file
                // directly.
                String picturePath = getRealPathFromURI(data.getData());

                final Bitmap selectedImageSource = BitmapFactory.decodeFile(picturePath);
                Bitmap selectedImage = Bitmap.createBitmap(selectedImageSource, 0, 0,
                        selectedImageSource.getWidth(), selectedImageSource.getHeight());

                imgUserProfilepic.setImageBitmap(selectedImage);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                selectedImageSource.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                // Reached for a cancelled or failed gallery pick, or for any request code not
                // handled above.
                Toast.makeText(this, "You haven't picked Image",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A decoding or encoding failure lands here, leaving encodedImage with its earlier
            // value.
            e.printStackTrace();
        }
    }

    /**
     * Request code for the camera capture.
     */
    static int TAKE_PICTURE = 1777;

    /**
     * Queries the DATA column for the content URI and returns its value from the first row;
     * managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void performCrop(Uri picUri) {
        // take care of exceptions
        try {

            // This crop action is not part of the public SDK, so devices without a handler throw
            // ActivityNotFoundException, which is caught below.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            // A 1:1 aspect with 600 by 600 output gives a square picture of fixed size.
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 600);
            cropIntent.putExtra("outputY", 600);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, REQUEST_CROP_ICON);
        }
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            // A failed crop start only shows this message; the captured picture is not used.
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * This method is shown a pop up dialog, while user click on the camera icon to add a new profile image.
     */
    public void showEditProfilePictureDialog() {
        try {
            // A new dialog is built on each click; it sits at the bottom, fills the screen width
            // and has a transparent background.
            upload_photo_dialog = new Dialog(this);
            upload_photo_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upload_photo_dialog.setCancelable(false);
            upload_photo_dialog.setContentView(R.layout.edit_profile_upload_photo);
            upload_photo_dialog.getWindow().setGravity(Gravity.BOTTOM);
            upload_photo_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            upload_photo_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            upload_photo_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            Button from_camera = (Button) upload_photo_dialog.findViewById(R.id.from_camera_edit);
            Button from_gallery = (Button) upload_photo_dialog.findViewById(R.id.from_gallery_edit);
            Button cancel = (Button) upload_photo_dialog.findViewById(R.id.cancel_edit_photo);

            from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload_photo_dialog.dismiss();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A timestamp to the second gives each capture its own file name in the
                    // external storage root.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    cameraImagefile = new File(Environment.getExternalStorageDirectory() + File.separator + timeStamp + "_image.jpg");
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImagefile));
                    startActivityForResult(cameraIntent, TAKE_PICTURE);
                }
            });
            from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload_photo_dialog.dismiss();
                    // Picks from the shared external image store; the chosen URI is resolved in
                    // the RESULT_LOAD_IMAGE branch.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload_photo_dialog.dismiss();
                }
            });
            upload_photo_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is used for building json object, which is sent as parameter for the profile update API call.
     *
     * @param user_name full name
     * @param user_email email
     * @param user_phone mobile number
     * @param user_altername_phone alternate mobile number
     * @return the request object, or null if it could not be built
     */
    public JSONObject buildJSONObject(String user_name, String user_email, String user_phone, String user_altername_phone) {
        // Builds the request with the form values and the shared state; with Android's JSONObject
        // a null value such as an unset encodedImage removes the key, so profile_image is left out
        // until a picture is chosen, while an empty alternate number is still sent as an empty
        // string.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("user_id", user_id);
            jsonObject.put("name", user_name);
            jsonObject.put("email", user_email);
            jsonObject.put("mobile", user_phone);
            jsonObject.put("alternate_mobile", user_altername_phone);
            jsonObject.put("gender", selectedGender);
            jsonObject.put("profile_image", encodedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private boolean isValidEmail(String email) {
        String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // The pattern is compiled on each call; it is used once per Update press.
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onBackPressed() {
        // The base class already finishes the activity; the flag is set after it so the previous
        // screen knows to refresh the profile.
        super.onBackPressed();
        AppConstants.isProfileUpdated = true;
        finish();
    }
}
