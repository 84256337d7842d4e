/*
 * Runs the entry screen. onCreate loads the saved birth date, first day and sound setting into
 * AppUtils, then either sends a user with no saved birth date to the Settings screen and closes
 * itself, or shows the home layout. With a network it enables the start button, which saves the
 * country code and opens PrileRia; without one it shows a blocking dialog that can close the app
 * or open system roaming, airplane or Wi-Fi settings. After a trip to roaming or Wi-Fi settings,
 * onResume waits four seconds and, once a connection or enabled Wi-Fi is seen, dismisses the
 * dialog and enables the start button.
 */
package com.prileria;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.horoscope.util.AppUtils;

import android.app.Activity;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends Activity {
    /**
     * Read once when the activity object is created, from the default locale's country, which is
     * an empty string for a locale without a country.
     */
    public String countryCode = Locale.getDefault().getCountry();
    public ImageView startButton, settingsIcon;
    public MediaPlayer clickPlayer;
    public SharedPreferences prefs;
    public TextView startText, roamingButton;
    public GifImageView loadingGif;
    public Dialog networkDialog;
    /**
     * Set only by the network dialog's roaming and Wi-Fi buttons; onResume clears it and runs one
     * delayed connection check per trip to system settings.
     */
    public boolean waitingForSettings = false;

    private void setupStartButton() {
        startButton = findViewById(R.id.iv_front_start_button);
        // When the user selects the start button, start the next screen
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Store the device country code
                prefs.edit().putString(AppUtils.DEVICE_COUNTRY_CODE_KEY, getCountryCode(MainActivity.this)).apply();

                // The country code is saved with apply, which updates the in-memory preferences at
                // once and writes to disk in the background, so a screen started next can already
                // read it.
                AppUtils.playClickSound(MainActivity.this);
                Intent intentStart = new Intent(MainActivity.this, PrileRia.class);
                startActivity(intentStart);
            }

        });

    }

    /**
     * These static helpers let the anonymous listeners and runnables reach this activity's fields
     * and private methods through an explicit instance.
     */
    public static Dialog getNetworkDialog(MainActivity mainActivity) {
        return mainActivity.networkDialog;
    }

    private boolean isAirplaneModeOn(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean checkAirplaneMode(MainActivity mainActivity, Context context) {
        return mainActivity.isAirplaneModeOn(context);
    }

    public static boolean setWaitingForSettings(MainActivity mainActivity, boolean waitingForSettings) {
        mainActivity.waitingForSettings = waitingForSettings;
        return waitingForSettings;
    }

    public static GifImageView getLoadingGif(MainActivity mainActivity) {
        return mainActivity.loadingGif;
    }

    public static void invokeSetupStartButton(MainActivity mainActivity) {
        mainActivity.setupStartButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives this screen; it serves the click sounds and the
        // navigation bar check.
        final Context context = getApplicationContext();

        // Prepare the click sound
        clickPlayer = MediaPlayer.create(getApplicationContext(), R.raw.click);

        // Shared preferences file
        prefs = getApplicationContext().getSharedPreferences(AppUtils.PREFS_NAME, MODE_PRIVATE);

        /*---- Check if the user have already saved the birth date ---*/
        String savedBirthDate = prefs.getString(AppUtils.BIRTHDATE_KEY, "");
        AppUtils.setBirthDate(savedBirthDate);
        // A missing first day defaults to today's formatted date, so on first run the branch below
        // records today; a stored value equal to today is rewritten unchanged, and any older one
        // is only copied into AppUtils.
        String storedFirstDay = prefs.getString(AppUtils.FIRST_DAY_KEY, AppUtils.formatDate(0));
        if (storedFirstDay != null) {
            if (storedFirstDay.equals(AppUtils.formatDate(0))) {
                AppUtils.setFirstDay(AppUtils.formatDate(0));
                prefs.edit().putString(AppUtils.FIRST_DAY_KEY, AppUtils.formatDate(0)).apply();
            } else {
                AppUtils.setFirstDay(storedFirstDay);
            }
        }

        /*---- Setup the sound ---*/
        boolean soundEnabled = prefs.getBoolean(AppUtils.SOUND_KEY, true);
        // Sound defaults to on when the preference was never saved.
        AppUtils.setSoundEnabled(soundEnabled);

        // If it the user never saved the birth date it means its the first time
        // the user is starting the app
        if(savedBirthDate.equals("")) {
            // Pack the intent to pass it to the next screen
            Intent intentNext = new Intent(this,
                    Settings.class);
            // Start the next screen
            startActivity(intentNext);
            // And finish the main one
            finish();
        } else {
            // If it is not the first time, show the home screen
            setContentView(R.layout.home_screen_layout);

            // Hide the top menu bar & Force full screen
            int uiOptions = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // FLAG_FULLSCREEN hides the status bar for this window.
            this.getWindow().setFlags(uiOptions, uiOptions);

            // Paints the navigation bar black only when AppUtils finds part of the display held
            // back beyond the app's area.
            if (AppUtils.hasNavigationBar(context)) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
            }

            // Find the views
            startText = findViewById(R.id.tv_start);
            startText.setShadowLayer(20.0f, 0, 0, 0xFFE0A7FC);

            settingsIcon = findViewById(R.id.iv_icon_settings);

            // When the user select the settings icon, start the settings screen
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playClickSound(context);
                    // Settings here is the app's own screen class in this package; system settings
                    // screens are always named through android.provider.Settings in full.
                    Intent intentSettings = new Intent(MainActivity.this, Settings.class);
                    startActivity(intentSettings);
                }

            });

            //noinspection ConstantConditions
            ((TextView)findViewById(R.id.version_app)).setText(new StringBuilder("V ").append(AppUtils.getAppVersion()).toString());

            // Without a connection the start button gets no listener here; it only receives one
            // later from onResume once a connection is seen.
            if (!AppUtils.isNetworkConnected(this)) {
                networkDialog = new Dialog(this);
                networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                networkDialog.setContentView(R.layout.dialog_network_layout);
                networkDialog.show();
                // Made non-cancelable so back presses and outside touches cannot close it; only
                // its buttons or a later successful check in onResume dismiss it.
                networkDialog.setCanceledOnTouchOutside(false);
                networkDialog.setCancelable(false);
                loadingGif = networkDialog.findViewById(R.id.iv_network_loading_icon);
                // The loading GIF starts hidden and is shown by onResume while it waits after a
                // settings visit; the PNG loading icon stays hidden.
                loadingGif.setVisibility(View.GONE);
                ImageView loadingPng = networkDialog.findViewById(R.id.iv_network_loading_icon_png);
                loadingPng.setVisibility(View.GONE);
                TextView closeApp = networkDialog.findViewById(R.id.tv_network_button_2);
                roamingButton = networkDialog.findViewById(R.id.tv_network_button_3);
                TextView wifiButton = networkDialog.findViewById(R.id.tv_network_button_4);
                final String sorryText = getResources().getString(R.string.toast_sorry);
                // The roaming button is greyed while airplane mode is on; onResume refreshes this
                // colour on every resume.
                if (isAirplaneModeOn(this)) {
                    roamingButton.setTextColor(getResources().getColor(R.color.colorWellnessOff));
                }

                closeApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.playClickSound(context);
                        getNetworkDialog(MainActivity.this).dismiss();
                        Toast.makeText(MainActivity.this, sorryText, Toast.LENGTH_LONG).show();
                        // Exit is delayed 2.5 seconds so the apology toast can appear before the
                        // process is killed.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.exitApp(MainActivity.this);
                            }
                        }, 2500);
                    }
                });

                roamingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.playClickSound(context);
                        // With airplane mode off, roaming settings open and the waiting flag is
                        // set so onResume rechecks the network on return.
                        if (!checkAirplaneMode(MainActivity.this, MainActivity.this)) {
                            setWaitingForSettings(MainActivity.this, true);
                            Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                            startActivity(intent);
                        } else {
                            // The airplane dialog takes the network dialog's current width so the
                            // two line up.
                            int dialogWidth = getNetworkDialog(MainActivity.this).getWindow().getDecorView().getWidth();
                            final Dialog airplaneDialog = new Dialog(MainActivity.this);
                            airplaneDialog.setCanceledOnTouchOutside(false);
                            airplaneDialog.setCancelable(false);
                            airplaneDialog.setContentView(R.layout.dialog_network_airplane_layout);
                            airplaneDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView closeApp = airplaneDialog.findViewById(R.id.tv_network_button_2);
                            TextView disableAirplaneMode = airplaneDialog.findViewById(R.id.tv_network_button_3);
                            final String sorryText = getResources().getString(R.string.toast_sorry);

                            closeApp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.playClickSound(context);
                                    airplaneDialog.dismiss();
                                    getNetworkDialog(MainActivity.this).dismiss();
                                    Toast.makeText(MainActivity.this, sorryText, Toast.LENGTH_LONG).show();
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            AppUtils.exitApp(MainActivity.this);
                                        }
                                    }, 2500);
                                }
                            });

                            disableAirplaneMode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.playClickSound(context);
                                    airplaneDialog.dismiss();
                                    // This button does not set the waiting flag, so returning from
                                    // airplane settings only updates the roaming button colour in
                                    // onResume.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                                    startActivity(intent);
                                }
                            });

                            airplaneDialog.show();

                        }
                    }
                });

                wifiButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.playClickSound(context);
                        // As on the roaming path, the waiting flag makes onResume run its delayed
                        // check on return.
                        setWaitingForSettings(MainActivity.this, true);
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
            } else {
                // With a connection at start the start button works straight away.
                setupStartButton();
            }
        }
    }

  @Override
  public void onResume() {
        super.onResume();

        // The delayed check below also accepts Wi-Fi being switched on, even before a connection
        // exists.
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (isAirplaneModeOn(getApplicationContext())) {
            if (roamingButton != null) {
                roamingButton.setTextColor(getResources().getColor(R.color.colorWellnessOff));
            }
        } else {
            if (roamingButton != null) {
                roamingButton.setTextColor(getResources().getColor(R.color.colorWellnessOverallValue));
            }
        }
        // loadingGif is only set when the network dialog was built, and the flag is only set by
        // that dialog's buttons, so the GIF exists whenever the flag is true.
        if (waitingForSettings) {
            waitingForSettings = false;
            loadingGif.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checks once after four seconds; if still offline, the dialog stays open with
                    // the GIF visible until the user visits settings again.
                    if (AppUtils.isNetworkConnected(MainActivity.this) || wifiManager.isWifiEnabled()) {
                        if (getNetworkDialog(MainActivity.this) != null) getNetworkDialog(MainActivity.this).dismiss();
                        getLoadingGif(MainActivity.this).setVisibility(View.GONE);
                        // setupStartButton looks the button up again, so a later call only
                        // replaces its listener.
                        invokeSetupStartButton(MainActivity.this);
                    }
                }
            }, 4000);
        }
  }

  @Override
  public void onDestroy() {
        // The click player and the network dialog go with the screen.
        if (clickPlayer != null) clickPlayer.release();
        if (networkDialog != null) networkDialog.dismiss();
        super.onDestroy();
  }

  public static String getCountryCode(MainActivity mainActivity) {
    return mainActivity.countryCode;
  }
}
