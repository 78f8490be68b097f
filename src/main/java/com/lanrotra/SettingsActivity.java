/*
 * Shows the settings screen, whose switches read and write their on/off state through the
 * inherited prefManager. Music and sound effects are written straight from their switches. HD can
 * only be changed inside a popup dialog, and the main HD switch is held to the stored value. The
 * back image, privacy row and rate row all route through this activity's onClick.
 */
package com.lanrotra;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    ImageView imgSetting;

    SwitchCompat switchHD, switchMusic, switchSFX, switchParentalGate;

    TextView txtRateApp, txtPrivacyPolicy;

    LinearLayout linearRateApp, linearPrivacy;

    Dialog dialogHD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Views must be bound before the initial checked states are set below, since every field
        // here starts null.
        initViews();

        // The initial states are set before any change listener is attached, so restoring them
        // writes nothing back to prefManager.
        switchSFX.setChecked(prefManager.getSFXStatus());
        switchMusic.setChecked(prefManager.getMusicStatus());
        switchHD.setChecked(prefManager.getHDStatus());

        // The HD setting can only be changed from the popup, so keep the switch in sync with the stored value
        switchHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // A tap first toggles the switch, which fires this callback, and then runs the click
            // listener. Resetting to the stored value here undoes the toggle before the popup
            // opens. When the stored value already matches, setChecked changes nothing and no
            // further callback follows.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                switchHD.setChecked(prefManager.getHDStatus());
            }
        });

        switchHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showHDPopup();
            }
        });

        switchMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                prefManager.setMusicStatus(b);
            }
        });

        switchSFX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                prefManager.setSFXStatus(b);
            }
        });
    }

    public void showHDPopup() {

        // A new dialog is built on every call and replaces the field, which onConfigurationChanged
        // uses to find the popup that is showing.
        dialogHD = new Dialog(this);
        // The transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialogHD.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogHD.setContentView(R.layout.dialog_hd);
        // Back and outside taps are ignored, so the Close text is the only way the user leaves the
        // popup.
        dialogHD.setCancelable(false);
        dialogHD.show();

        ImageView imgHD = dialogHD.findViewById(R.id.img);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Sizes are scaled from a 1080x1794 reference screen
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(Constants.checkIsTablet(this)) {
                // The values are multiplied before dividing to keep integer precision. For
                // example, a 1920x1080 landscape phone gets 400*1920/1080 = 711 by 1300*1080/1794
                // = 782.
                ConstraintLayout.LayoutParams imageParams1 = new ConstraintLayout.LayoutParams((450 * screenWidth / 1080), (1300 * screenHeight / 1794));
                imgHD.setLayoutParams(imageParams1);
            } else {
                ConstraintLayout.LayoutParams imageParams2 = new ConstraintLayout.LayoutParams((400 * screenWidth / 1080), (1300 * screenHeight / 1794));
                imgHD.setLayoutParams(imageParams2);
            }
        }
        else {
            // On a 1080x1920 portrait screen this gives 800 wide by 800*1920/1794 = 856 high.
            ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams((800 * screenWidth / 1080), (800 * screenHeight / 1794));
            imgHD.setLayoutParams(imageParams);
        }

        SwitchCompat switchPopupHD = dialogHD.findViewById(R.id.switch_HD);

        switchPopupHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // This popup switch is the only place the HD preference is written.
                prefManager.setHDStatus(b);
            }
        });

        // The listener is already attached, so this may fire it, but it only stores the value that
        // was just read.
        switchPopupHD.setChecked(prefManager.getHDStatus());

        TextView txtClose = dialogHD.findViewById(R.id.txtClose);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The main switch is only updated to the stored value, so its own reset listener
                // accepts the change.
                switchHD.setChecked(prefManager.getHDStatus());
                dialogHD.dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Recreate the popup so it is laid out for the new orientation
        if (dialogHD != null && dialogHD.isShowing()) {

            // The old dialog is dismissed before a new one is built. The HD state lives in
            // prefManager, so the rebuilt popup shows the current value at the new size.
            dialogHD.dismiss();
            showHDPopup();
        }

        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {

        imgSetting = findViewById(R.id.imgSetting);
        switchHD = findViewById(R.id.switchHD);
        switchMusic = findViewById(R.id.switch_music);
        switchSFX = findViewById(R.id.switchSFX);
        switchParentalGate = findViewById(R.id.switch_parental);
        txtRateApp = findViewById(R.id.txtRateApp);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacy);
        linearRateApp = findViewById(R.id.linearRateApp);
        linearPrivacy = findViewById(R.id.linearPrivacy);
        // All three clickable views share the activity's onClick, which tells them apart by view
        // id.
        imgSetting.setOnClickListener(this);
        linearPrivacy.setOnClickListener(this);
        linearRateApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imgSetting:
                // The settings image acts as a back button and closes this screen.
                finish();
                break;

            case R.id.linearPrivacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy-policy")));
                break;

            case R.id.linearRateApp:

                // The market scheme uses this app's package name, so it opens this app's store
                // page.
                String link = "market://details?id=" + getPackageName();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ana) {
                    // Without a handler for the market scheme, startActivity throws, and the user
                    // sees a toast instead of a crash.
                    Toast.makeText(getApplicationContext(), "Unable to find market app",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
