/*
 * Opens the settings screen from the main screen's settings button and walks through it. The music
 * and SFX switches save their preference on each click. Turning HD off opens a popup; switching HD
 * on there saves the preference at once, but the screen's own HD switch only follows when the
 * popup is closed. The rate and privacy rows start view intents, and the top button finishes the
 * screen.
 */
package com.lanrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.appcompat.widget.SwitchCompat;

import com.lanrotra.stubs.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestSupport {

    @Test
    public void switchesAreStoredHdChangesOnlyInItsPopupAndLinksOpen() throws Exception {
        MainActivity main = mainScreen("Animals");
        main.findViewById(R.id.imgSetting).performClick();
        // Builds the activity that the main screen asked to start, with that intent.
        SettingsActivity settings = AppHost.next(main);
        SwitchCompat music = settings.findViewById(R.id.switch_music);
        SwitchCompat hd = settings.findViewById(R.id.switchHD);
        assertTrue(music.isChecked());
        music.performClick();
        assertFalse(prefManager.getMusicStatus());
        settings.findViewById(R.id.switchSFX).performClick();
        assertFalse(prefManager.getSFXStatus());

        hd.performClick();
        assertFalse(hd.isChecked());
        assertFalse(prefManager.getHDStatus());
        Dialog popup = ShadowDialog.getLatestDialog();
        SwitchCompat popupHd = popup.findViewById(R.id.switch_HD);
        assertFalse(popupHd.isChecked());
        popupHd.performClick();
        assertTrue(prefManager.getHDStatus());
        // While the popup is open, the screen's HD switch still shows the old state.
        assertFalse(hd.isChecked());
        popup.findViewById(R.id.txtClose).performClick();
        assertTrue(hd.isChecked());
        assertFalse(popup.isShowing());

        settings.findViewById(R.id.linearRateApp).performClick();
        assertEquals("market://details?id=com.colorminis.dolls", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.linearPrivacy).performClick();
        assertEquals("https://www.vendor.example/privacy-policy", shadowOf(settings).getNextStartedActivity().getDataString());
        // With checkActivities on, Robolectric throws for an intent that no activity resolves,
        // which drives the rate row into its toast branch.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.linearRateApp).performClick();
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
        // The same view id is used on this screen as its back button.
        settings.findViewById(R.id.imgSetting).performClick();
        assertTrue(settings.isFinishing());
    }
}
