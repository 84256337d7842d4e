/*
 * Lets the user type a name and pick a birth date. On save it writes both to the private
 * preferences file and to AppUtils' static copies, then reopens MainActivity and finishes itself.
 * The click handler uses the views and preferences that onCreate binds, so those lookups must run
 * before any click.
 */
package com.prileria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import app.horoscope.util.AppUtils;

import java.util.Locale;

/**
 * The settings screen: the user's name and birth date. Saving stores both in the shared
 * preferences and in AppUtils, then opens the launch screen again.
 */
public class Settings extends Activity {
    public EditText nameText;
    public DatePicker birthDatePicker;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen_layout);

        prefs = getApplicationContext().getSharedPreferences(AppUtils.PREFS_NAME, MODE_PRIVATE);
        nameText = findViewById(R.id.et_settings_name);
        birthDatePicker = findViewById(R.id.dp_settings_birthdate);

        findViewById(R.id.tv_settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playClickSound(Settings.this);
                String name = nameText.getText().toString();
                // Stored as ddMMyyyy, the form AppUtils.getDaysSinceBirthDate parses
                String birthDate = String.format(Locale.US, "%02d%02d%04d", birthDatePicker.getDayOfMonth(),
                        birthDatePicker.getMonth() + 1, birthDatePicker.getYear());
                // apply writes to disk in the background. The static setters below update AppUtils
                // at once, whenever that write completes.
                prefs.edit().putString(AppUtils.NAME_KEY, name).putString(AppUtils.BIRTHDATE_KEY, birthDate).apply();
                AppUtils.setName(name);
                AppUtils.setBirthDate(birthDate);

                startActivity(new Intent(Settings.this, MainActivity.class));
                // Finishing takes this screen off the back stack, so pressing back from
                // MainActivity does not return here.
                finish();
            }
        });
    }
}
