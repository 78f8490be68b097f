/*
 * Runs a timed splash animation while a JSON download runs, and opens MainActivity only when both
 * have finished. The two finish in either order. isTimerStart goes false when the animation ends,
 * and isDownloadComplete goes true when the downloader reports back. Whichever finishes second
 * does the navigation. It also records the first launch, and it logs a hash of each signing
 * certificate. With no connection, or after a failed download, it shows an alert and stays on the
 * splash.
 */
package com.lanrotra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrotra.api.DownloadCompletionInterface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity implements DownloadCompletionInterface {

    ImageView imgTopAnim, imgBottomAnim;
    /**
     * The delay between animation frames, in milliseconds.
     */
    public static final int TIMEOUT = 500;
    Handler handler;
    /**
     * This is the next frame step, starting at 2. Steps 2 to 7 show the animfill frames, step 8
     * shows the second top image, and step 9 ends the animation.
     */
    int count = 2;
    PrefManager prefManager;
    /**
     * This stays true until the last step runs, which tells onDownloadComplete whether the
     * animation has already finished.
     */
    boolean isTimerStart = true;

    // Steps through the animfill frames, then finishes the animation and moves on
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {

            // With runs every 500 ms from the first post, step 2 runs at 500 ms and step 9 at 4000
            // ms.
            if (count == 8) {
                imgTopAnim.setImageResource(R.drawable.animtop2);
                count++;
                handler.postDelayed(animationRunnable, TIMEOUT);
            } else if (count == 9) {

                isTimerStart = false;
                // If the download is still running, this does nothing, and onDownloadComplete
                // navigates later.
                navigateToMainScreen();
                handler.removeCallbacks(animationRunnable);

            } else {

                Resources res = getResources();
                String drawableName = "animfill" + count;
                // Drawables animfill2 through animfill7 must exist. A missing name yields id 0,
                // and getDrawable then throws.
                int resID = res.getIdentifier(drawableName, "drawable", getPackageName());
                Drawable drawable = res.getDrawable(resID);

                if (count == 7) {
                    // The sound starts together with the last fill frame at step 7.
                    playAudio();
                    imgTopAnim.setImageResource(R.drawable.animtop2);
                }

                imgBottomAnim.setImageDrawable(drawable);
                count++;
                handler.postDelayed(animationRunnable, TIMEOUT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // A Handler with no arguments uses this thread's looper. The first frame therefore runs
        // after onCreate has returned and initView has bound the images.
        handler = new Handler();
        handler.postDelayed(animationRunnable, TIMEOUT);

        prefManager = new PrefManager(getApplicationContext());

        initView();

        // The flag is set on the first launch only, so the install time is recorded once.
        if (!prefManager.getIsAppinstallFirstTime()) {

            prefManager.setAppInstallStatus(true);
            prefManager.setFirstInstallTime();
        }

        printHashKey(getApplicationContext());

        if (Constants.checkInternetConnection(getApplicationContext())) {

            // This activity is passed as the callback that receives onDownloadComplete or
            // onDownloadCancel.
            new JSONFileDownloader(getApplicationContext(), this).execute();
        }
        else
        {
            // No download is started here, so isDownloadComplete stays false and the splash never
            // moves on.
            Constants.showAlert(this, getString(R.string.check_internet_connection));
        }
    }

    private void initView() {

        imgTopAnim = findViewById(R.id.imgTopAnim);
        imgBottomAnim = findViewById(R.id.imgBottomAnim);

        imgTopAnim.setImageResource(R.drawable.animtop1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    public void navigateToMainScreen() {
        // The animation has ended by the time this runs, so only the download flag is checked.
        if(isDownloadComplete){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();}
    }

    public void playAudio() {
        MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.splash_sound);
        // Each call creates its own player, which releases itself when playback ends.
        mPlayer.setOnCompletionListener(MediaPlayer::release);
        mPlayer.start();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the animation ends opens nothing later.
        handler.removeCallbacks(animationRunnable);
        super.onDestroy();
    }

    /**
     * This is set only by onDownloadComplete and read by navigateToMainScreen.
     */
    boolean isDownloadComplete=false;

    @Override
    public void onDownloadComplete() {

        isDownloadComplete=true;
        // MainActivity opens here only when the animation has already ended. Otherwise the last
        // animation step opens it.
        if (!isTimerStart) {

            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onDownloadCancel() {
        // A failed config or catalogue download is told like an offline start.
        if (!isFinishing()) {
            Constants.showAlert(this, getString(R.string.check_internet_connection));
        }
    }

    /**
     * Logs the Base64 form of the SHA digest of each signing certificate; Base64.DEFAULT adds a
     * trailing newline.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // In the standard Java providers, "SHA" names SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("TAG", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("TAG", "printHashKey()", e);
        } catch (Exception e) {
            // This catch-all also covers a lookup failure for the package name, so nothing here
            // escapes to the caller.
            Log.e("TAG", "printHashKey()", e);
        }
    }
}
