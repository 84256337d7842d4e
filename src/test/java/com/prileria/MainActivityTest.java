/*
 * Drives MainActivity and Settings through Robolectric. A first start with no stored user goes to
 * Settings, saving there comes back, and with a user the home screen opens Settings or PrileRia.
 * With the network down, MainActivity shows a dialog instead of wiring its start button. The
 * dialog's buttons open Wi-Fi, roaming or airplane-mode settings, recheck the network 4 s after
 * the user returns, or close the app.
 */
package com.prileria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings.Global;
import android.widget.TextView;

import app.horoscope.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartOpensSettingsAndFinishes() {
        MainActivity main = start(MainActivity.class);

        // With no user stored, MainActivity hands over to Settings and finishes.
        assertTrue(main.isFinishing());
        assertEquals(Settings.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void settingsStoresNameAndBirthDateThenOpensHome() {
        Settings settings = start(Settings.class);
        settings.nameText.setText("Ana");
        // DatePicker months count from 0, so 2 is March and the stored date reads 05031990.
        settings.birthDatePicker.updateDate(1990, 2, 5);

        settings.findViewById(R.id.tv_settings_save).performClick();

        assertEquals("Ana", prefs.getString(AppUtils.NAME_KEY, null));
        assertEquals("05031990", prefs.getString(AppUtils.BIRTHDATE_KEY, null));
        assertEquals("Ana", AppUtils.getName());
        assertEquals("05031990", AppUtils.getBirthDate());
        assertEquals(MainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homeScreenShowsVersionAndOpensSettingsAndTheMachine() {
        storeUser("Ana", 59);
        MainActivity main = start(MainActivity.class);

        assertFalse(main.isFinishing());
        assertEquals("V 1.2.1", ((TextView) main.findViewById(R.id.version_app)).getText().toString());
        List<ShadowMediaPlayer> clickSounds = new ArrayList<>();
        // The listener is registered after start, so index 0 is the settings icon's click player
        // and index 1 is the start button's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clickSounds.add(shadow));
        main.settingsIcon.performClick();
        assertEquals(Settings.class.getName(), nextStarted(main).getComponent().getClassName());
        AppUtils.setSoundEnabled(false);
        main.startButton.performClick();
        // Tapping start stores the device country code before opening PrileRia.
        assertEquals("US", prefs.getString(AppUtils.DEVICE_COUNTRY_CODE_KEY, null));
        assertEquals(PrileRia.class.getName(), nextStarted(main).getComponent().getClassName());

        // Each click's player is released: once played, or at once with sound off
        assertEquals(ShadowMediaPlayer.State.END, clickSounds.get(1).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, clickSounds.get(0).getState());
        // Device gives every sound a duration of SOUND_MS, so after that much time the first
        // player has completed and been released.
        idle(Device.SOUND_MS);
        assertEquals(ShadowMediaPlayer.State.END, clickSounds.get(0).getState());
    }

    @Test
    public void offlineDialogClosesWithSorryOrRechecksAfterWifiSettings() {
        storeUser("Ana", 59);
        Device.setOnline(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While offline the start button gets no click listener until a recheck succeeds.
        assertFalse(main.findViewById(R.id.iv_front_start_button).hasOnClickListeners());

        // Wi-Fi: its settings open; back in the app, the network is up after 4 s
        dialog.findViewById(R.id.tv_network_button_4).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted(main).getAction());
        // Pausing and resuming stands for coming back from the settings screen, which schedules
        // the network recheck.
        controller.pause().resume();
        Device.setOnline(true);
        // One millisecond short of 4 s the dialog still shows. The last millisecond runs the
        // recheck, which closes the dialog and wires the start button.
        idle(3999);
        assertTrue(dialog.isShowing());
        idle(1);
        assertFalse(dialog.isShowing());
        assertTrue(main.startButton.hasOnClickListeners());

        // Close: the sorry toast, and the exit waits 2.5 s (not run here)
        Device.setOnline(false);
        // A fresh MainActivity started while offline gives a new dialog to close.
        main = start(MainActivity.class);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_network_button_2).performClick();
        assertFalse(dialog.isShowing());
        assertExitIn2500ms(main);
    }

    @Test
    public void offlineDialogRecheckNeedsNetworkOrWifi() {
        storeUser("Ana", 59);
        Device.setOnline(false);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // With airplane mode off, the third button opens the data roaming settings.
        dialog.findViewById(R.id.tv_network_button_3).performClick();
        assertEquals(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS, nextStarted(controller.get()).getAction());
        controller.pause().resume();
        // With neither a network nor Wi-Fi, the recheck at 4 s leaves the dialog open and the
        // start button unwired.
        idle(4000);
        assertTrue(dialog.isShowing());
        assertFalse(controller.get().findViewById(R.id.iv_front_start_button).hasOnClickListeners());
    }

    @Test
    public void airplaneModeGreysRoamingAndOffersItsSettings() {
        storeUser("Ana", 59);
        Device.setOnline(false);
        // Airplane mode greys the roaming button and turns its click into a second dialog that
        // offers the airplane-mode settings.
        Global.putInt(context.getContentResolver(), Global.AIRPLANE_MODE_ON, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView roaming = dialog.findViewById(R.id.tv_network_button_3);
        assertEquals(main.getColor(R.color.colorWellnessOff), roaming.getCurrentTextColor());

        roaming.performClick();
        Dialog airplaneDialog = ShadowDialog.getLatestDialog();
        assertTrue(airplaneDialog != dialog && airplaneDialog.isShowing());
        airplaneDialog.findViewById(R.id.tv_network_button_3).performClick();
        assertFalse(airplaneDialog.isShowing());
        assertEquals(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted(main).getAction());

        Global.putInt(context.getContentResolver(), Global.AIRPLANE_MODE_ON, 0);
        controller.pause().resume();
        // Resuming recolours the roaming button from the current airplane-mode setting.
        assertEquals(main.getColor(R.color.colorWellnessOverallValue), roaming.getCurrentTextColor());

        // Close in the second dialog: both dialogs go, with the sorry toast
        Global.putInt(context.getContentResolver(), Global.AIRPLANE_MODE_ON, 1);
        roaming.performClick();
        airplaneDialog = ShadowDialog.getLatestDialog();
        airplaneDialog.findViewById(R.id.tv_network_button_2).performClick();
        assertFalse(airplaneDialog.isShowing() || dialog.isShowing());
        assertExitIn2500ms(main);
    }
}
