/*
 * Main screen for sharing location: the user turns on an activation switch, enters an 11-character
 * phone number, picks a time or distance interval, and sees a friend's position on a map. Every
 * choice is saved through SaveValue. Checking the share box starts LocationService, and unchecking
 * it or turning off the switch stops it. While the activity is resumed, three broadcast receivers
 * take intents only from senders holding BROADCAST_PERMISSION; they switch sharing off, update the
 * status text, or move the map marker. Permissions are requested on creation, and dialogs send the
 * user to system settings when permissions or location providers are missing.
 */
package com.alrorex.sharelocation.findfriend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * The activity is its own listener for the activation switch and its own map-ready callback;
 * ActivityManagePermission supplies askCompactPermissions.
 */
public class Main extends ActivityManagePermission implements CompoundButton.OnCheckedChangeListener,
        OnMapReadyCallback {
    private CheckBox checkBox;
    private TextView locationStatus;
    private EditText number;
    private Switch activateSwitch;
    private CheckBox time,distance;
    private SaveValue saveValue;
    /**
     * Stays null when no network was available in onCreate, which is why the lifecycle methods
     * check it before forwarding calls.
     */
    private AdView mAdView;
    /**
     * Null until onMapReady runs; updateMap ignores broadcasts that arrive before then.
     */
    GoogleMap mGoogleMap;
    /**
     * Stays null without network at creation, so onBackPressed falls back to normal back handling.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Item id shared by onCreateOptionsMenu and onOptionsItemSelected.
     */
    private static final int MENU_ITEM_INSTRUCTIONS = 0;
    /**
     * Broadcasts must come from a sender holding this permission to reach the receivers registered
     * in onResume.
     */
    private static final String BROADCAST_PERMISSION = "com.alrorex.sharelocation.findfriend.permission.BROADCAST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before the views are bound, because the listeners and the options menu read and
        // write settings through it.
        saveValue = new SaveValue(getApplicationContext());

        // Both ads are requested only when the network is up; otherwise mAdView and
        // mInterstitialAd stay null.
        if(Utils.isNetworkAvailable(getApplicationContext())){
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // The banner is made visible only after an ad has actually loaded.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest1);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override public void onAdClosed() {
                    // Closing the interstitial finishes the activity, which completes the back
                    // press that showed it.
                    finish();
                }
            });
        }

        getViews();

        FragmentManager fm=getSupportFragmentManager();
        // Reuses a map fragment already attached under R.id.map, such as one restored with the
        // activity, and creates and inserts one only when none exists; either way onMapReady
        // receives the map.
        SupportMapFragment mFragment=(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if(mFragment==null){
            mFragment=SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mFragment).commit();
        }
        mFragment.getMapAsync(this);

        // Both denial outcomes show permissionWarningDialog, which leads to the app's settings; a
        // grant needs no action.
        askCompactPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS", "android.permission.READ_SMS"}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                //permission granted
            }

            @Override
            public void permissionDenied() {
                //permission denied
                permissionWarningDialog();
            }

            @Override
            public void permissionForeverDenied() {
                //user has check never ask again
                permissionWarningDialog();
            }
        });

        // The instruction dialog appears 1.5 seconds after creation whenever the stored flag is
        // true, which is its default; the options menu toggles the flag.
        if(saveValue.getInstructionDialog()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Main.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog, null);
                    dialogBuilder.setView(dialogView);

                    final AlertDialog alertDialog = dialogBuilder.create();

                    View dismiss = dialogView.findViewById(R.id.button);
                    dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }, 1500);

        }
    }
    /**
     * Binds the views and wires their listeners; the share box enforces activation and
     * phone-number checks before LocationService is started.
     */
    private void getViews() {

        time = findViewById(R.id.time);
        distance = findViewById(R.id.distance);
        locationStatus = findViewById(R.id.locationStatus);
        number = findViewById(R.id.number);
        activateSwitch = findViewById(R.id.switch1);
        checkBox = findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Calling setChecked(false) here re-enters this listener with isChecked false, so
                // the else branch below also runs: it stops the service and clears the stored
                // number.
                if(isChecked && activateSwitch.isChecked() == false){
                    Toast.makeText(Main.this, "Please activate first.", Toast.LENGTH_SHORT).show();
                    Main.this.checkBox.setChecked(false);
                }
                else {
                    if (isChecked) {
                        if (number.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Enter phone no.", Toast.LENGTH_SHORT).show();
                            Main.this.checkBox.setChecked(false);
                        } else if (number.getText().toString().length() == 11) {
                            saveValue.setNumber(number.getText().toString());
                            startService(new Intent(Main.this, LocationService.class));
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter correct phone no.", Toast.LENGTH_SHORT).show();
                            Main.this.checkBox.setChecked(false);
                        }
                    }
                    else {
                        // The stored number is cleared so that nothing is kept for a later share.
                        stopService(new Intent(Main.this, LocationService.class));
                        saveValue.setNumber("");
                        number.setText("");
                        number.setHint(getResources().getString(R.string.phone_text_hint));
                    }
                }
            }
        });
        activateSwitch.setOnCheckedChangeListener(this);

        // Time and distance exclude each other: checking one unchecks the other, whose listener
        // then stores -1 for its own setting.
        time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showTimeDialog();
                    distance.setChecked(false);
                } else {
                    saveValue.setTimeIntervalForLocationShare(-1);
                }
            }
        });

        distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showDistanceDialog();
                    time.setChecked(false);
                } else {
                    saveValue.setDistanceForLocationShare(-1);
                }
            }
        });
    }

    /**
     * Offers ten distances as a single-choice list, preselecting the saved index; -1 means nothing
     * is preselected. The stored value is the list position, not meters: choosing "300 m" stores
     * 2. Cancel unchecks the distance box, whose listener resets the value to -1.
     */
    private void showDistanceDialog(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Main.this);
        builderSingle.setTitle("Select distance");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Main.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("100 m");
        arrayAdapter.add("200 m");
        arrayAdapter.add("300 m");
        arrayAdapter.add("400 m");
        arrayAdapter.add("500 m");
        arrayAdapter.add("600 m");
        arrayAdapter.add("700 m");
        arrayAdapter.add("800 m");
        arrayAdapter.add("900 m");
        arrayAdapter.add("1 km");

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                distance.setChecked(false);
            }
        });

        builderSingle.setSingleChoiceItems(arrayAdapter, saveValue.getDistanceForLocationShare(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Saved as soon as an item is tapped, before the confirmation is acknowledged.
                saveValue.setDistanceForLocationShare(which);
                String strName = arrayAdapter.getItem(which);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(
                        Main.this);
                builderInner.setMessage("Your location would be shared after each " + strName + ".");
                builderInner.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog1, int which) {

                                // Closes both the list dialog and this confirmation.
                                dialog.dismiss();
                                dialog1.dismiss();
                            }
                        });
                builderInner.show();
            }
        });
        builderSingle.show();
    }

    /**
     * Same flow as showDistanceDialog with five intervals; the position is stored, so "2 mins"
     * stores 2 and "30 secs" stores 0.
     */
    private void showTimeDialog(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Main.this);
        builderSingle.setTitle("Select time");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Main.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("30 secs");
        arrayAdapter.add("1 mins");
        arrayAdapter.add("2 mins");
        arrayAdapter.add("3 mins");
        arrayAdapter.add("5 mins");

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                time.setChecked(false);
            }
        });

        builderSingle.setSingleChoiceItems(arrayAdapter, saveValue.getTimeIntervalForLocationShare(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                saveValue.setTimeIntervalForLocationShare(which);
                String strName = arrayAdapter.getItem(which);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(
                        Main.this);
                builderInner.setMessage("Your location would be shared after each " + strName + ".");
                builderInner.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog1, int which) {

                                // Dismisses the confirmation and then the list dialog beneath it.
                                dialog1.dismiss();
                                dialog.dismiss();
                            }
                        });
                builderInner.show();
            }
        });
        builderSingle.show();
    }

    /**
     * Listener for the activation switch. It saves the new state first. Turning the switch on
     * opens the texting warning. Turning it off stops the service and unchecks the share box,
     * which makes the checkbox listener clear the stored number. It then resets the input and
     * status text.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        saveValue.setActive(b);
        if (b)
            showTextingWarning();

        else {
            Main.this.stopService(new Intent(this, LocationService.class));
            checkBox.setChecked(false);
            number.setText("");
            number.setHint(getResources().getString(R.string.phone_text_hint));
            locationStatus.setText(getResources().getText(R.string.not_share_location));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receivers are registered here and unregistered in onStop, so UI updates arrive only
        // while the screen is in the foreground.
        registerReceiver(switchOff, new IntentFilter("com.my.custom.intent.action.SWITCH_OFF"), BROADCAST_PERMISSION, null);
        registerReceiver(changeText, new IntentFilter("com.my.custom.intent.action.CHANGE_TEXT"), BROADCAST_PERMISSION, null);
        registerReceiver(updateMap, new IntentFilter("com.my.custom.intent.action.UPDATE_MAP"), BROADCAST_PERMISSION, null);

        if (mAdView != null) { mAdView.resume(); }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(switchOff);
        unregisterReceiver(changeText);
        unregisterReceiver(updateMap);
    }

    /**
     * Resets the UI on request; unchecking the switch runs onCheckedChanged, which also stops the
     * service and saves the inactive state.
     */
    BroadcastReceiver switchOff  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activateSwitch.setChecked(false);
            checkBox.setChecked(false);
            saveValue.setNumber("");
            number.setText("");
            number.setHint(getResources().getString(R.string.phone_text_hint));
        }
    };

    /**
     * Clears the map so only the newest position is marked, reads LATITUDE and LONGITUDE doubles
     * from the intent extras, and centres on them at zoom 15.
     */
    BroadcastReceiver updateMap  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mGoogleMap!=null){
                mGoogleMap.clear();
                LatLng newLatLong = new LatLng(intent.getExtras().getDouble("LATITUDE"), intent.getExtras().getDouble("LONGITUDE"));
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(newLatLong)
                        .title("Friend Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                CameraUpdate center= CameraUpdateFactory.newLatLngZoom(newLatLong,15);
                mGoogleMap.moveCamera(center);
                mGoogleMap.animateCamera(center);
            }
        }
    };

    /**
     * Shows the status text carried in the changeLocationStatus extra.
     */
    BroadcastReceiver changeText  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            locationStatus.setText(intent.getExtras().getString("changeLocationStatus"));
        }
    };

    /**
     * Confirms that texting will happen after activation. If neither GPS nor network location is
     * enabled, the share box is unchecked and the user is sent to the location settings dialog.
     * Cancelling turns the switch off and saves the inactive state.
     */
    public void showTextingWarning() {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText(getString(R.string.text_warning_dialog_title))
                .setContentText(getResources().getString(R.string.text_warning_dialog_content))
                .setPositiveListener(getString(R.string.text_warning_dialog_button_text), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        if (checkLocationEnable() == false) {
                            Main.this.checkBox.setChecked(false);
                            showLocationDialog();
                        }
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Main.this.activateSwitch.setChecked(false);
                saveValue.setActive(false);
            }
        });
        dialog.show();
    }

    /**
     * Shown when permissions are denied; its button calls openSettingsApp and then closes the
     * dialog.
     */
    public void permissionWarningDialog() {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText(getString(R.string.pdialog_title))
                .setContentText(getString(R.string.pdialog_text))
                .setPositiveListener(getString(R.string.pdialog_setting_btn), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        openSettingsApp(Main.this);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Its button opens the system location settings. Cancelling turns the activation switch off,
     * which runs the same shutdown as a manual switch-off.
     */
    public void showLocationDialog() {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText(getString(R.string.location_dialog_title))
                .setContentText(getString(R.string.location_dialog_text))
                .setPositiveListener(getString(R.string.location_dialog_button_text), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Main.this.activateSwitch.setChecked(false);
            }
        });
        dialog.show();
    }

    /**
     * True when either the GPS provider or the network provider is enabled; either one is enough
     * to continue.
     */
    public boolean checkLocationEnable() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A loaded interstitial is shown instead of the default back action, and its close listener
     * finishes the activity. In both cases, an active switch also stops LocationService and shows
     * a toast.
     */
    @Override
    public void onBackPressed() {

        if(mInterstitialAd!=null&&mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
        else{
            super.onBackPressed();
        }
        if(activateSwitch.isChecked()){
            Main.this.stopService(new Intent(this, LocationService.class));
            Toast.makeText(this,"Stop Location Sharing!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so that updateMap can draw once the map is available.
        this.mGoogleMap=googleMap;
    }

    /**
     * The toggle works by comparing the current item title to menuOnText, so these strings,
     * including the trailing spaces, must match the titles set in the menu exactly.
     */
    String menuOnText = "Instructions(On)  ";
    String menuOffText = "Instructions(Off)  ";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The initial title reflects the stored instruction flag.
        menu.add(Menu.NONE, MENU_ITEM_INSTRUCTIONS, Menu.NONE, saveValue.getInstructionDialog() ? menuOnText : menuOffText);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_INSTRUCTIONS:
                // Flips the title and the stored flag together, so the next launch respects the
                // choice.
                if (item.getTitle().equals(menuOnText)) {
                    item.setTitle(menuOffText);
                    saveValue.setInstructionDialog(false);
                } else {
                    item.setTitle(menuOnText);
                    saveValue.setInstructionDialog(true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused only when it was created; mAdView is null when offline.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when one was created.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
