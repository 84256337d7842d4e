/*
 * Drives PrileRia's start-up against remote config values written by AppTest.remoteConfig. It
 * checks when RemoteConfigManager shows the update-required dialog and what its buttons do. The
 * dialog needs a stored user, a prediction not yet seen today, a successful fetch, and a required
 * version newer than the app's that is not marked fbrcAppUpdateMandatory=false.
 */
package app.horoscope.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prileria.AppTest;
import com.prileria.PrileRia;
import com.prileria.R;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RemoteConfigManagerTest extends AppTest {
    /**
     * 1.10.0 must rank above the app's 1.2.1, which holds only if versions compare part by part as
     * numbers; compared as plain strings, "1.10.0" sorts first.
     */
    private static final String NEWER_VERSION = "fbrcAppUpdateRequired=1.10.0";

    /** The last prediction was seen yesterday: nothing stored reads as seen today. */
    private void seenYesterday() {
        prefs.edit().putString(AppUtils.PREDICTION_SEEN_TODAY_KEY, AppUtils.formatDate(-1)).commit();
    }


    @Test
    public void mandatoryNewerVersionAsksForTheUpdate() throws IOException {
        storeUser("Ana", 59);
        seenYesterday();
        remoteConfig(NEWER_VERSION, "fbrcAdDisplayFactor=2");
        ActivityController<PrileRia> controller = Robolectric.buildActivity(PrileRia.class).setup();
        RemoteConfigManager config = controller.get().settings;

        // Fetched values are activated over the defaults
        assertEquals(2, config.getAdDisplayFactor(), 0);
        // The file sets no notification id, so 4 here comes from the defaults.
        assertEquals(4, config.getNotificationToDisplayId(), 0);
        assertTrue(config.dialog.isShowing());

        // The third button closes the dialog, turns ads off and opens the app's store page.
        config.dialog.findViewById(R.id.tv_update_required_button_3).performClick();
        assertFalse(config.dialog.isShowing());
        assertFalse(AppUtils.isAdsEnabled());
        Intent store = nextStarted(controller.get());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prileria&hl=US", store.getDataString());

        // Back in the app from the store page, it exits
        controller.pause().resume();
        assertExitIn2500ms(controller.get());
    }

    @Test
    public void updateDialogExitLeavesWithSorry() throws IOException {
        storeUser("Ana", 59);
        seenYesterday();
        remoteConfig(NEWER_VERSION);
        PrileRia machine = start(PrileRia.class);

        // The second button closes the dialog and exits, leaving the ads setting as it was.
        machine.settings.dialog.findViewById(R.id.tv_update_required_button_2).performClick();
        assertFalse(machine.settings.dialog.isShowing());
        assertTrue(AppUtils.isAdsEnabled());
        assertExitIn2500ms(machine);
    }

    @Test
    public void noUpdateDialogForSameOrOlderVersionOptionalUpdateFailedFetchOrSeenPrediction() throws IOException {
        storeUser("Ana", 59);
        seenYesterday();
        remoteConfig("fbrcAppUpdateRequired=1.2.1");
        assertNoUpdateDialog("same version");
        remoteConfig("fbrcAppUpdateRequired=1.0.0");
        assertNoUpdateDialog("older version");
        remoteConfig(NEWER_VERSION, "fbrcAppUpdateMandatory=false");
        assertNoUpdateDialog("not mandatory");
        // Without the property the fetch has no file to read and fails.
        System.clearProperty("remoteconfig.file");
        assertNoUpdateDialog("failed fetch");
        remoteConfig(NEWER_VERSION);
        prefs.edit().putString(AppUtils.PREDICTION_SEEN_TODAY_KEY, AppUtils.formatDate(0)).commit();
        assertNoUpdateDialog("prediction seen today");
    }

    private static void assertNoUpdateDialog(String why) {
        // The manager leaves its dialog null when it never builds one, so null means no dialog was
        // offered.
        assertNull(why, start(PrileRia.class).settings.dialog);
    }
}
