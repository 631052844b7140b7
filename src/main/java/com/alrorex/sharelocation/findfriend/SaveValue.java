/*
 * Wraps a single private SharedPreferences file that holds the share number, the activation flag,
 * an activity-open flag, the time and distance list positions, and the instruction-dialog flag.
 * Each setter writes through one shared Editor and commits synchronously. Each getter reads
 * directly from the preferences and returns a fixed default when a key is absent.
 */
package com.alrorex.sharelocation.findfriend;

import android.content.Context;
import android.content.SharedPreferences;

class SaveValue {

    private final String MyPREFERENCES = "myFriendLocationPreferences";
    private static final String KEY_NUMBER = "numberToSendLocation";
    private static final String KEY_ACTIVITY_OPEN = "isLocationActivityOpen";
    private static final String KEY_SET_ACTIVATION = "shareLocationActiveOrNot";
    private static final String KEY_TIME_INTERVAL = "setTimeForAfterLocationShare";
    private static final String KEY_DISTANCE = "setDistance";
    private static final String KEY_SHOW_DIALOG = "showDialogOrNot";

    private SharedPreferences sharedpreferences;
    /**
     * One editor obtained in the constructor is reused for every write; each put is committed
     * right away.
     */
    private SharedPreferences.Editor editor;
    private boolean activation;
    private String number;

    public SaveValue(Context context) {
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }

    public void setNumber(String number){
        // An empty string is stored when sharing stops, which matches getNumber's default for a
        // missing key.
        editor.putString(KEY_NUMBER, number).commit();
    }

    public String getNumber(){
        return sharedpreferences.getString(KEY_NUMBER, "");
    }

    public void setLocationActivityOpen(boolean  isOpen){
        editor.putBoolean(KEY_ACTIVITY_OPEN, isOpen).commit();
    }

    public boolean getLocationActivityOpen(){
        return sharedpreferences.getBoolean(KEY_ACTIVITY_OPEN, false);
    }

    public void setActive(boolean b){
        editor.putBoolean(KEY_SET_ACTIVATION, b).commit();
    }

    public boolean getActivation(){
        return sharedpreferences.getBoolean(KEY_SET_ACTIVATION, false);
    }

    public void setTimeIntervalForLocationShare(int position) {
        editor.putInt(KEY_TIME_INTERVAL,position).commit();
    }

    public int getTimeIntervalForLocationShare(){
        // The default of -1 means no interval is chosen; Main passes it as the checked item, so
        // nothing is preselected.
        return sharedpreferences.getInt(KEY_TIME_INTERVAL, -1);
    }

    public void setDistanceForLocationShare(int position) {
        editor.putInt(KEY_DISTANCE,position).commit();
    }

    public int getDistanceForLocationShare(){
        // Same -1 convention as the time interval; the value is a list position, not meters.
        return sharedpreferences.getInt(KEY_DISTANCE, -1);
    }

    public void setInstructionDialog(boolean b){
        editor.putBoolean(KEY_SHOW_DIALOG, b).commit();
    }

    public boolean getInstructionDialog(){
        // Defaults to true, so the instruction dialog appears until the user turns it off from the
        // menu.
        return sharedpreferences.getBoolean(KEY_SHOW_DIALOG, true);
    }
}
