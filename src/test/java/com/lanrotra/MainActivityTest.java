/*
 * Checks the main screen over the shared catalogue: the tabs built from its categories, the grid
 * each tab fills, and the product page each tile opens. It also covers tile backgrounds, the
 * fallback when the default category is missing, the toolbar's login, settings and logout
 * controls, and the welcome card that appears once per content update after a full app start.
 */
package com.lanrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrotra.api.ResponseModel;
import com.lanrotra.models.CSVModel;
import com.lanrotra.stubs.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestSupport {

    /** Each product of the grid, as the product page it opens. */
    List<String> shownProducts(MainActivity main) {
        // Lets pending layout finish, so the grid's children are the current tab's products.
        idle(100);
        RecyclerView grid = main.findViewById(R.id.recyclerProducts);
        List<String> models = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Clicking a tile starts ProductDetailActivity, and the product model in that intent
            // identifies the tile. Only laid-out children are visited.
            grid.getChildAt(i).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
            models.add(((CSVModel) opened.getSerializableExtra("product")).model);
        }
        return models;
    }

    @Test
    public void browseCategoriesAndOpenAProduct() throws Exception {
        MainActivity main = mainScreen("Animals");
        RadioGroup tabs = main.findViewById(R.id.rgCategories);
        RecyclerView grid = main.findViewById(R.id.recyclerProducts);
        // Five products in two categories give two tabs, Dolls first and Animals checked as the
        // saved default.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Dolls", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals(true, ((RadioButton) tabs.getChildAt(1)).isChecked());
        assertEquals(Arrays.asList("kiki", "rex", "zed"), shownProducts(main));

        selectTab(main, "Dolls");
        // anna is blue and bella gray in PRODUCTS, so the Dolls tiles use bgblue and then bggray.
        assertEquals(R.drawable.bgblue, shadowOf(grid.getChildAt(0).findViewById(R.id.imgBackImage).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bggray, shadowOf(grid.getChildAt(1).findViewById(R.id.imgBackImage).getBackground()).getCreatedFromResId());

        assertEquals(Arrays.asList("anna", "bella"), shownProducts(main));
    }

    @Test
    public void welcomeCardFromTheSplashShownOncePerUpdate() throws Exception {
        writeContent("02-11-2026 08:30:00");
        AppHost.startApp();
        // A full start with new content ends on the main screen with the card dialog open.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        ImageView image = card.findViewById(R.id.img);
        // The image loads asynchronously, so the test waits for it.
        AppHost.runUntil(() -> image.getDrawable() != null);
        card.findViewById(R.id.txtclose).performClick();
        assertFalse(card.isShowing());

        AppHost.startApp();
        // A second start with the same UPDATED_AT opens no new dialog, so the latest dialog is
        // still the closed card.
        assertSame(card, ShadowDialog.getLatestDialog());

        // A later UPDATED_AT counts as a new card and shows a new dialog.
        writeContent("03-11-2026 08:30:00");
        AppHost.startApp();
        assertTrue(ShadowDialog.getLatestDialog() != card && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void defaultCategoryMissingSelectsTheFirst() {
        // No category named Gone exists, so the first tab, Dolls, stays checked.
        MainActivity main = mainScreen("Gone");
        assertEquals(Arrays.asList("anna", "bella"), shownProducts(main));
    }

    @Test
    public void toolbarOpensLoginAndSettingsAndLogsOut() {
        MainActivity main = mainScreen("Animals");
        assertEquals(View.GONE, main.findViewById(R.id.txtBack).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtLogout).getVisibility());
        main.findViewById(R.id.txtLogin).performClick();
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.imgSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ResponseModel.Data user = new ResponseModel.Data();
        user.id = "7";
        prefManager.setUser(user);
        prefManager.saveSessionId("session");
        // Running onResume recomputes the toolbar from the newly stored user.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, main.findViewById(R.id.txtLogin).getVisibility());
        main.findViewById(R.id.txtLogout).performClick();
        // Logout clears the user and sets the session id to the empty string.
        assertNull(prefManager.getUser());
        assertEquals("", prefManager.getSessionId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtLogout).getVisibility());
    }
}
