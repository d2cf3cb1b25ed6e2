/*
 * Drives the app's push, SMS and calendar code under Robolectric, against the stub backend that
 * TestHost starts. push() feeds a message to MyFcmListenerService and returns the notification it
 * posts. tap() sends that notification's intent into TabActivity, which may go on to MyTrip or
 * show HomeFragment. sms() builds a raw SMS broadcast, so the OTP screens get their code through
 * the same receiver path as on a device. The tests share the static AppConstants flag and the
 * backend's user data, so each test puts back what it changes.
 */
package com.ralmetra.bookbus.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.activities.MyTrip;
import com.ralmetra.bookbus.activities.OTPScreen;
import com.ralmetra.bookbus.activities.SignupOTPScreen;
import com.ralmetra.bookbus.activities.TabActivity;
import com.ralmetra.bookbus.activities.VerifyMobileScreen;
import com.ralmetra.bookbus.activities.VerifyMultiMobileScreen;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.Calender_sync;
import com.ralmetra.bookbus.utils.KeyConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

/** Push notifications, the FCM token, the OTP read from an SMS, and the calendar event. */
@RunWith(RobolectricTestRunner.class)
public class PushSmsTest {
    private Context app;

    @Before
    public void setUp() {
        // Runs before every test, but the backend starts only once per class loader, so the app
        // reads the stub's address from ApiConfigs.
        TestHost.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        // The push test empties this static flag before each tap; restoring the default keeps
        // later tests from seeing that change.
        AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "PUSH_NOTIFICATION_NOT_RECIEVED";
    }

    /** Hands the message to the service as Firebase does and returns the notification it posts. */
    private Notification push(String title, String body) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means getNotification(0) below can only return what this push posted, so
        // a push that posts nothing reads as null.
        manager.cancelAll();
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), title, body));
        // Reads the notification posted under id 0, or null when there is none.
        return shadowOf(manager).getNotification(0);
    }

    /** Taps the notification and opens the TabActivity it starts. */
    private TabActivity tap(Notification n) throws Exception {
        n.contentIntent.send();
        Intent opened = TestHost.nextStarted();
        assertEquals(TabActivity.class.getName(), opened.getComponent().getClassName());
        // setup() runs create, start and resume, so the activity acts on the tapped intent.
        return Robolectric.buildActivity(TabActivity.class, opened).setup().get();
    }

    @Test
    public void tripPushesOpenMyTripAndTheGreetingOpensHome() throws Exception {
        // These are the four event codes whose tapped notification leads from TabActivity on to
        // MyTrip.
        int[] codes = {KeyConstant.PUSH_NOTIFICATION_SUCCESSFUL_PAYMENT, KeyConstant.PUSH_NOTIFICATION_UPCOMING_TRIP,
                KeyConstant.PUSH_NOTIFICATION_CANCEL_TICKET, KeyConstant.PUSH_NOTIFICATION_BUS_CANCELLATION};
        for (int code : codes) {
            Notification n = push(String.valueOf(code), "Your trip to Pune");
            assertEquals("Your trip to Pune", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "";
            tap(n);
            // A second activity start follows the tap: TabActivity forwards to MyTrip.
            assertEquals(MyTrip.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        }
        // A title that is not a known code opens TabActivity on its home fragment, and no further
        // activity starts.
        TabActivity home = tap(push("Greetings From BookBus", "Happy journey"));
        TestHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Offer and feedback codes, and a push with no title or body, post nothing.
        assertNull(push(String.valueOf(KeyConstant.PUSH_NOTIFICATION_BUS_OFFER), "20% off"));
        assertNull(push(String.valueOf(KeyConstant.PUSH_NOTIFICATION_JOURNEY_FEEDBACK), "Rate your trip"));
        assertNull(push(null, null));
    }

    @Test
    public void anUntappedPushGivesWayToTheNextOnesScreen() throws Exception {
        // This notification is left untapped; the greeting's tap below must still land on home,
        // not on a trip screen.
        push(String.valueOf(KeyConstant.PUSH_NOTIFICATION_UPCOMING_TRIP), "Your trip to Pune");
        TabActivity home = tap(push("Greetings From BookBus", "Happy journey"));
        TestHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Delivers an SMS as the system does: an SMS-DELIVER PDU from 5566 with GSM 7-bit text. */
    private void sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The final byte is the text length in characters, so the text must be shorter than 256
        // characters.
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x55, 0x66, 0, 0, 0x52, 0x10, 0x01, 0x21, 0x43, 0, 0, (byte) text.length()}, 0, 16);
        // Packs each 7-bit character into a bit accumulator and writes whole bytes. For example,
        // 'B' (0x42) sets 7 bits and writes nothing. 'o' (0x6F) then makes 0x37C2 with 14 bits, so
        // 0xC2 is written and 0x37 is carried with 6 bits.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            for (acc |= c << bits, bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc);
        }
        // Any leftover bits fill one last byte.
        if (bits > 0) pdu.write(acc);
        // The "3gpp" format lets Telephony.Sms.Intents.getMessagesFromIntent decode the PDU.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idling delivers the system broadcast to SmsReceiver and its local "otp" broadcast to the
        // open screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otpFromTheSmsFillsTheOtpFieldAndVerifiesWithTheFcmToken() throws Exception {
        // The fifth stub user is changed by this test (otp, mobile_verified), so its JSON is saved
        // first and put back in the finally block.
        JSONObject user = TestHost.server.data().getJSONArray("users").getJSONObject(4);
        String saved = user.toString();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", user.getString("id"))
                    .putString("user_mobile", user.getString("mobile")).commit();
            // These static flags outlive earlier tests, so they are reset before OTPScreen is
            // built.
            AppConstants.isCancelTicketClicked = false;
            AppConstants.isUserLoggedinbeforePaymentChecked = false;
            // The token is refreshed before the screen is built, so the screen's FCM id equals the
            // instance token.
            Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
            OTPScreen otp = Robolectric.buildActivity(OTPScreen.class).setup().get();
            assertEquals(FirebaseInstanceId.getInstance().getToken(), otp.getFcmId());
            otp.findViewById(R.id.resendTv).performClick();
            // Resend makes the backend store an otp on the user; the test waits until it appears.
            TestHost.waitFor(() -> user.has("otp"));
            // SmsReceiver takes the first run of four or more digits. The "10" in "10 minutes" is
            // too short to match, so the OTP is what fills the field.
            sms("Dear customer, use OTP " + user.getString("otp") + " to verify your mobile on BookBus. Valid for 10 minutes.");
            assertEquals(user.getString("otp"), ((EditText) otp.findViewById(R.id.input_otp)).getText().toString());
            otp.findViewById(R.id.btn_verify).performClick();
            assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
            assertTrue(user.getBoolean("mobile_verified"));
        } finally {
            TestHost.server.data().getJSONArray("users").put(4, new JSONObject(saved));
        }
        Class<?>[] screens = {SignupOTPScreen.class, VerifyMobileScreen.class, VerifyMultiMobileScreen.class};
        // Each entry is the id of the OTP field for the screen at the same index.
        int[] fields = {R.id.input_otp, R.id.input_otp, R.id.otp_edt};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // For i = 0 the text is "BookBus OTP: 400718", and the whole "400718" is expected in
            // the field.
            sms("BookBus OTP: 40" + i + "718");
            assertEquals("40" + i + "718", ((EditText) screen.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void aClosedVerifyScreenNoLongerTakesTheSmsOtp() {
        ActivityController<VerifyMobileScreen> closed = Robolectric.buildActivity(VerifyMobileScreen.class).setup();
        EditText field = (EditText) closed.get().findViewById(R.id.input_otp);
        String before = field.getText().toString();
        // Once the screen is destroyed it no longer receives the local broadcast, so the field
        // keeps its old text.
        closed.pause().stop().destroy();
        sms("BookBus OTP: 409718");
        assertEquals(before, field.getText().toString());
    }

    /**
     * Column names are given as one comma-separated string.
     */
    private static RoboCursor rows(String columns, Object[][] rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns.split(",")));
        cursor.setResults(rows);
        return cursor;
    }

    @Test
    public void tripEventIsAddedToTheFirstCalendarAndFoundAgainByName() throws Exception {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        Uri events = Uri.parse("content://com.android.calendar/events");
        // Two calendars are offered, ids 7 and 9; the event is expected to go into the first one.
        resolver.setCursor(Uri.parse("content://com.android.calendar/calendars"), rows("_id,account_name,calendar_displayName",
                new Object[][]{{7, "rahul@example.com", "Personal"}, {9, "Holidays", "Holidays"}}));
        Calender_sync sync = new Calender_sync(app);
        sync.addEvent("2030-01-10", "BookBus: Mumbai to Pune", "PNR 41000003", "Dadar", "07:30 PM", "10:45 PM");
        assertEquals(events, resolver.getInsertStatements().get(0).getUri());
        ContentValues event = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("7|BookBus: Mumbai to Pune", event.getAsInteger("calendar_id") + "|" + event.getAsString("title"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // "07:30 PM" must become 19:30 on the given day, read in the default time zone.
        assertEquals(f.parse("2030-01-10 19:30").getTime(), (long) event.getAsLong("dtstart"));
        assertEquals(f.parse("2030-01-10 22:45").getTime(), (long) event.getAsLong("dtend"));

        // Event ids come back as strings; the second row's title contains the searched name.
        resolver.setCursor(events, rows("_id,title", new Object[][]{{"31", "Dentist"}, {"32", "BookBus: Mumbai to Pune"}}));
        // Looking up by part of the title finds event 32, and the event's URI is then deleted.
        assertEquals(32, sync.ListSelectedCalendars("Mumbai to Pune"));
        assertEquals(Uri.withAppendedPath(events, "32"), resolver.getDeletedUris().get(0));
    }
}
