/*
 * Shows a payment page by loading HTML held in Consatant.PAYMENT_HTML into a WebView with
 * JavaScript on, under a title built from the selected from and to city names. A blocking progress
 * dialog stays up until the WebView reports the page finished. The back key and the back icon both
 * open a confirmation dialog instead of leaving. Confirming clears the booking state kept in
 * static fields, both through LoginScreen.clearallValues and by direct resets, and returns to the
 * main tabs; cancelling only closes the dialog.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

public class Payment_Activity extends AppCompatActivity {

    WebView webView;
    ProgressDialog dialog;
    MaterialDialog mMaterialDialog;
    ImageView back_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_);
        AboutUs.setFontForPage();

        final TextView from_n_to = (TextView) findViewById(R.id.title);
        back_image = (ImageView) findViewById(R.id.back_image);
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog();
            }
        });

        // Both names come from static Consatant fields, which a confirmed discard resets to "Enter
        // City".
        from_n_to.setText(Consatant.selected_from_city_name + " to " + Consatant.selected_to_city_name);

        StatusBarUtils.changeStatusBarColor(Payment_Activity.this);

        webView = (WebView) this.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A scale of 1 together with overview mode and a wide viewport makes the page zoom out to
        // fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // ProgressDialog.show already displays the dialog; setCancelable(false) stops back from
        // closing it while the page loads.
        dialog = ProgressDialog.show(this, null, "Please wait...");
        dialog.setCancelable(false);
        dialog.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss(); // dismiss the progress dialog here.
            }
        });
        // Loads the HTML string as UTF-8 text/html with an empty base URL and no history URL.
        webView.loadDataWithBaseURL("", Consatant.PAYMENT_HTML, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        WarningDialog();
    }

    public void WarningDialog() {
        View user_name_layout = LayoutInflater.from(Payment_Activity.this).inflate(R.layout.logintopay_layout, null);
        // The prompt text is set on the inflated view before its user_name_layout child is handed
        // to the dialog as the custom view.
        RelativeLayout layout = (RelativeLayout) user_name_layout.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) user_name_layout.findViewById(R.id.logout_text);
        logout_text.setText("Do you want to discard changes and book seat again !");
        // autoDismiss(false) means the buttons do not close the dialog themselves, so each
        // callback calls dismiss; cancelable(false) blocks outside taps and the back key.
        mMaterialDialog = new MaterialDialog.Builder(Payment_Activity.this).
                cancelable(false).
                autoDismiss(false).
                customView(layout, true).
                positiveText("Ok").
                negativeText("Cancel").
                positiveColor(getResources().getColor(R.color.black)).
                negativeColor(getResources().getColor(R.color.black)).
                titleColorRes(R.color.orange).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                        LoginScreen.clearallValues();
                        Toast.makeText(Payment_Activity.this, "Your Transation has been discarded", Toast.LENGTH_LONG).show();
                        finish();
                        // finish() only schedules the close, so these resets still run before the
                        // tab screen is started.
                        AppConstants.isReturnJourneyClicked = false;
                        AppConstants.RETURN_BORADING_POINT_CLICKED = false;
                        AppConstants.OnlyOneWayJourneyClicked = false;
                        AppConstants.TO_LOCATION_NAME = "";
                        AppConstants.FROM_LOCATION_NAME = "";
                        Consatant.selected_from_city_name = "Enter City";
                        Consatant.selected_to_city_name = "Enter City";

                        Intent intent = new Intent(Payment_Activity.this, TabActivity.class);
                        startActivity(intent);
                    }
                }).
                onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                    }
                }).
                show();
    }

    public void hideActionBar() {
        getActionBar().hide();
    }
}
