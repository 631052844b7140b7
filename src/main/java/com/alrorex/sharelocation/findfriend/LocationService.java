/*
 * Texts the device's position to the saved number each time the location manager reports one, and
 * tells the screen through broadcasts. onStartCommand must run first: it reads the saved steps,
 * picks GPS if enabled or else the network provider, and registers the service as listener.
 * locationText and readLocationText fix the message form that incoming texts are parsed with.
 */
package com.alrorex.sharelocation.findfriend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationService extends Service implements LocationListener {
    /**
     * Intervals in ms, indexed by the saved time choice, 0 to 4.
     */
    private static final long[] TIME_STEPS = {30000, 60000, 120000, 180000, 300000};
    private static final String LOCATION_TEXT = "My location: ";
    private static final Pattern LOCATION_PATTERN = Pattern.compile(Pattern.quote(LOCATION_TEXT) + "(-?\\d+\\.\\d+),(-?\\d+\\.\\d+)");
    private LocationManager locationManager;
    private String provider;
    private SaveValue saveValue;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        saveValue = new SaveValue(getApplicationContext());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        int time = saveValue.getTimeIntervalForLocationShare();
        // Example: time 4 and distance -1 give 300000 ms and 0 m; time -1 and distance 9 give 0 ms
        // and 1000 m.
        int distance = saveValue.getDistanceForLocationShare();
        // distance index 0 to 9 is 100 m to 1 km; -1, none chosen, is 0
        locationManager.requestLocationUpdates(provider, time == -1 ? 0 : TIME_STEPS[time],
                (distance + 1) * 100, this);
        // Asks the system to restart the service after it is killed, which re-runs this setup.
        return START_STICKY;
    }

    static String locationText(double latitude, double longitude) {
        // Locale.US keeps a dot as decimal mark on any device, which the pattern needs;
        // 51.5,-0.125 gives "My location: 51.500000,-0.125000".
        return String.format(Locale.US, LOCATION_TEXT + "%.6f,%.6f", latitude, longitude);
    }

    /** The latitude and longitude that a text in the form of locationText carries, else null. */
    static double[] readLocationText(String text) {
        Matcher matcher = LOCATION_PATTERN.matcher(text);
        // matches() needs the whole text to fit, so "See you at 12.5,77.25" gives null.
        if (!matcher.matches()) {
            return null;
        }
        return new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))};
    }

    @Override
    public void onLocationChanged(Location location) {
        String number = saveValue.getNumber();
        SmsManager.getDefault().sendTextMessage(number, null,
                locationText(location.getLatitude(), location.getLongitude()), null, null);
        sendBroadcast(new Intent("com.my.custom.intent.action.CHANGE_TEXT")
                .putExtra("changeLocationStatus", getString(R.string.location_shared, number)));
    }

    @Override
    public void onProviderDisabled(String disabledProvider) {
        // Only the provider chosen at start counts; disabling another one is ignored.
        if (disabledProvider.equals(provider)) {
            sendBroadcast(new Intent("com.my.custom.intent.action.SWITCH_OFF"));
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Null when the service was created but never started.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
