/*
 * Robolectric tests that drive Main, LocationService and SmsReceiver as a user and the phone
 * would, through shadows of the application, location manager, SMS manager and main looper. Most
 * tests call start to grant every permission and build the activity. They then use activate and
 * share to repeat the user's steps, and idle to run work posted to the main looper, such as
 * broadcasts and dialog callbacks. Settings pass between screen and service through SaveValue,
 * which tests write before starting the service and read back to check what the screen saved.
 */
package com.alrorex.sharelocation.findfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The five permissions the activity asks for; the start test checks only how many are
     * requested, and start grants them all so none are asked for.
     */
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS", "android.permission.READ_SMS"};
    /**
     * Eleven digits; the share test shows that ten digits are refused with "Enter correct phone
     * no." while this one is saved.
     */
    private static final String NUMBER = "01234567890";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same system service LocationService gets, so providers enabled and locations simulated
     * through its shadow reach the service.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private Main start() {
        // Granting before the build means the activity finds every permission held and asks for
        // none.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward and runs tasks due by then; 0 runs work
        // already posted, 1500 reaches the delayed instructions dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Dialog dialog) {
        // button1 is the id of the only button in PromptDialog and of the positive button in
        // AlertDialog.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Turns the switch on with location on and accepts the texting warning, as a user would. */
    private void activate(Main main) {
        // With GPS on, accepting the warning does not bring up the location dialog that the
        // location-off test expects.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((Switch) main.findViewById(R.id.switch1)).setChecked(true);
        click(ShadowDialog.getLatestDialog());
    }

    /** Activates, types the number and checks the share box. */
    private void share(Main main) {
        activate(main);
        ((EditText) main.findViewById(R.id.number)).setText(NUMBER);
        ((CheckBox) main.findViewById(R.id.checkBox)).setChecked(true);
    }

    private String mapText(Main main) {
        // The map container's first child holds the text view where the map writes "Map", then one
        // line per marker and the camera.
        ViewGroup fragmentView = (ViewGroup) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0);
        return ((TextView) fragmentView.getChildAt(0)).getText().toString();
    }

    @Test
    public void startShowsControlsAndAsksPermissions() {
        // Built without start, so no permission is granted and the activity must request them.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (int id : new int[]{R.id.map, R.id.locationStatus, R.id.number, R.id.switch1, R.id.checkBox,
                R.id.time, R.id.distance, R.id.adView}) {
            assertNotNull(main.findViewById(id));
        }
        assertEquals(main.getString(R.string.not_share_location), text(main, R.id.locationStatus));
        assertTrue(mapText(main).startsWith("Map"));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Only the count is compared, not which permissions or in what order.
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
    }

    @Test
    public void permissionsGrantedAskNothingDeniedShowsDialogToSettings() {
        Main granted = start();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());

        // Permissions are denied only now, so the second activity requests them; the test then
        // answers by hand with every result denied, as Robolectric does not answer a request
        // itself.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.pdialog_title), ((TextView) dialog.findViewById(android.R.id.text1)).getText());
        click(dialog);
        // The positive button opens this app's details in Settings through a "package:" data URI
        // and closes the dialog.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void instructionsShowAfterStartAndMenuTurnsThemOffForNextStart() {
        Main main = start();
        // The instructions dialog appears only after a delay, so the looper is run 1500 ms first.
        idle(1500);
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(instructions.isShowing());
        instructions.findViewById(R.id.button).performClick();
        assertFalse(instructions.isShowing());

        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(0);
        // Titles end in two spaces, which the exact comparison needs.
        assertEquals("Instructions(On)  ", item.getTitle());
        main.onOptionsItemSelected(item);
        assertEquals("Instructions(Off)  ", item.getTitle());

        Main next = start();
        idle(1500);
        // The latest alert dialog is still the first one, so with instructions off the second
        // start built no new one.
        assertSame(instructions, ShadowAlertDialog.getLatestAlertDialog());
        menu = new RoboMenu(next);
        next.onCreateOptionsMenu(menu);
        // Selecting the item again turns instructions back on and saves that.
        next.onOptionsItemSelected(menu.findItem(0));
        assertEquals("Instructions(On)  ", menu.findItem(0).getTitle());
        assertTrue(new SaveValue(app).getInstructionDialog());
    }

    @Test
    public void activateWithLocationOffShowsLocationDialog() {
        // Both providers off, so accepting the warning leads on to the location dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Main main = start();
        Switch activate = main.findViewById(R.id.switch1);
        activate.setChecked(true);
        // Activation is saved as soon as the switch is on, before the warning is answered.
        assertTrue(new SaveValue(app).getActivation());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.text_warning_dialog_title), ((TextView) warning.findViewById(android.R.id.text1)).getText());
        click(warning);

        Dialog location = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.location_dialog_title), ((TextView) location.findViewById(android.R.id.text1)).getText());
        click(location);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // cancel delivers the cancel listener through the dialog's handler, so idle(0) runs it
        // before the checks.
        location.cancel();
        idle(0);
        assertFalse(activate.isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.checkBox)).isChecked());
        assertEquals(main.getString(R.string.not_share_location), text(main, R.id.locationStatus));
    }

    @Test
    public void cancellingTextingWarningTurnsSwitchOffAndInactive() {
        Main main = start();
        Switch activate = main.findViewById(R.id.switch1);
        activate.setChecked(true);
        ShadowDialog.getLatestDialog().cancel();
        // As with the location dialog, the cancel callback runs only once the looper is idled.
        idle(0);
        assertFalse(activate.isChecked());
        assertFalse(new SaveValue(app).getActivation());
    }

    @Test
    public void shareChecksActivationAndNumberThenStartsService() {
        Main main = start();
        CheckBox share = main.findViewById(R.id.checkBox);
        // Checks come in this order: activation, then an empty number, then a wrong one; the first
        // and last are shown to uncheck the box.
        share.setChecked(true);
        assertEquals("Please activate first.", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isChecked());

        activate(main);
        share.setChecked(true);
        assertEquals("Enter phone no.", ShadowToast.getTextOfLatestToast());
        EditText number = main.findViewById(R.id.number);
        number.setText("0123456789");
        share.setChecked(true);
        assertEquals("Enter correct phone no.", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isChecked());
        // None of the refused attempts started the service.
        assertNull(shadowOf(app).getNextStartedService());

        number.setText(NUMBER);
        share.setChecked(true);
        // The number is saved, and the service reads it from SaveValue on each location.
        assertEquals(NUMBER, new SaveValue(app).getNumber());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        share.setChecked(false);
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", new SaveValue(app).getNumber());
        assertEquals("", number.getText().toString());
    }

    @Test
    public void timeStepIsChosenSavedAndUnchecksDistance() {
        Main main = start();
        CheckBox time = main.findViewById(R.id.time);
        CheckBox distance = main.findViewById(R.id.distance);
        // Distance is checked first so the test can see checking time uncheck it.
        distance.setChecked(true);
        time.setChecked(true);
        assertFalse(distance.isChecked());
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select time", shadowOf(select).getTitle());
        // Item 1 is saved as index 1, which LocationService turns into 60000 ms, matching the "1
        // mins" message.
        shadowOf(select).clickOnItem(1);
        assertEquals(1, new SaveValue(app).getTimeIntervalForLocationShare());
        assertEquals(-1, new SaveValue(app).getDistanceForLocationShare());
        assertEquals("Your location would be shared after each 1 mins.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        time.setChecked(false);
        // Unchecking resets the saved index to -1, meaning no time step.
        assertEquals(-1, new SaveValue(app).getTimeIntervalForLocationShare());
        time.setChecked(true);
        // The negative button's listener runs through the dialog's handler, so the box is checked
        // only after idle(0).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(time.isChecked());
    }

    @Test
    public void distanceStepIsChosenSavedAndUnchecksTime() {
        Main main = start();
        CheckBox time = main.findViewById(R.id.time);
        time.setChecked(true);
        ((CheckBox) main.findViewById(R.id.distance)).setChecked(true);
        assertFalse(time.isChecked());
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select distance", shadowOf(select).getTitle());
        // Item 9 is the last distance step: LocationService asks for (9 + 1) * 100 = 1000 m, the
        // "1 km" in the message.
        shadowOf(select).clickOnItem(9);
        assertEquals(9, new SaveValue(app).getDistanceForLocationShare());
        assertEquals("Your location would be shared after each 1 km.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void serviceTextsLocationToNumberAndStopsWhenLocationTurnsOff() {
        Main main = start();
        // Time index 0 is saved before sharing so the service asks for 30000 ms updates.
        new SaveValue(app).setTimeIntervalForLocationShare(0);
        share(main);
        // Robolectric only records startService calls, so the intent Main sent is run through a
        // ServiceController to create and start the service.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(locationManager).simulateLocation(location(51.5, -0.125));
        // Runs the status broadcast from the service so its text reaches the screen.
        idle(0);
        assertEquals(NUMBER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(LocationService.locationText(51.5, -0.125),
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals(main.getString(R.string.location_shared, NUMBER), text(main, R.id.locationStatus));

        // The service chose GPS because it was enabled at start-up, so disabling GPS reaches
        // onProviderDisabled, which sends SWITCH_OFF and stops the service.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(0);
        assertFalse(((Switch) main.findViewById(R.id.switch1)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.checkBox)).isChecked());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy runs onDestroy, which removes the listener; with the last message cleared, a new
        // location must send no text.
        service.destroy();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location(52, 1));
        idle(0);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void serviceAsksForTheChosenStepOnTheProviderThatIsOn() {
        SaveValue saveValue = new SaveValue(app);
        // Index 4 with GPS off: the network provider is used, at 300000 ms and no minimum
        // distance.
        saveValue.setTimeIntervalForLocationShare(4);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0);
        assertEquals(300000, request.getIntervalMillis());
        assertEquals(0, request.getMinUpdateDistanceMeters(), 0);

        saveValue.setTimeIntervalForLocationShare(-1);
        // No time step and distance 9 with GPS on: GPS is used with interval 0 and 1000 m.
        saveValue.setDistanceForLocationShare(9);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(0, request.getIntervalMillis());
        assertEquals(1000, request.getMinUpdateDistanceMeters(), 0);
    }

    private void receiveSms(String body) {
        // A submit PDU encoded for the given body is copied one byte into a longer array and sent
        // in the "pdus" and "format" extras that getMessagesFromIntent reads.
        SmsMessage.SubmitPdu sms = SmsMessage.getSmsPdu(1, 1, null, "+15551234567", body, System.currentTimeMillis());
        byte[] pdu = new byte[sms.encodedMessage.length + 1];
        System.arraycopy(sms.encodedMessage, 0, pdu, 1, sms.encodedMessage.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Delivery to the receiver and its UPDATE_MAP broadcast run on the main looper.
        idle(0);
    }

    @Test
    public void locationTextPutsFriendMarkerOnMap() {
        Main main = start();
        receiveSms(LocationService.locationText(12.5, 77.25));
        // locationText sends 12.500000, which is parsed back to 12.5; the marker uses hue 210 and
        // the camera zoom 15.
        assertEquals("Map\nFriend Location at 12.5,77.25 (hue 210.0)\nCamera: 12.5,77.25 zoom 15.0", mapText(main));

        receiveSms(LocationService.locationText(-33.875, -151.25));
        String text = mapText(main);
        // Only the new marker is listed, so the map is cleared before each friend location is
        // added.
        assertEquals("Map\nFriend Location at -33.875,-151.25 (hue 210.0)\nCamera: -33.875,-151.25 zoom 15.0", text);
        // A text not wholly in the locationText form leaves the map unchanged.
        receiveSms("See you at 12.5,77.25");
        assertEquals(text, mapText(main));
    }

    @Test
    public void backStopsSharingAndCloses() {
        Main main = start();
        share(main);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Stop Location Sharing!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAdIsServedSoBannerStaysHiddenAndBackGoesOut() {
        Main main = start();
        idle(0);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // Back while not sharing finishes with no toast, unlike backStopsSharingAndCloses.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
