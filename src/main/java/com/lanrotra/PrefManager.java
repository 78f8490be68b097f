/*
 * Wraps one private SharedPreferences file holding session, user, setting, store-link, timing and
 * counter values, each under its own key. Every setter writes through the one shared editor and
 * calls apply, so the value is readable at once from this instance while the disk write finishes
 * in the background. Getters supply a default when a key was never written. The time helpers turn
 * stored millisecond timestamps into elapsed seconds or days.
 */
package com.lanrotra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanrotra.api.ResponseModel;
import com.google.gson.Gson;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PrefManager {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public PrefManager(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences("LANROTRAPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void saveSessionId(String value) {
        editor.putString("SessionID", value).apply();
    }

    public String getSessionId() {
        return sharedPreferences.getString("SessionID", "");
    }

    /**
     * Returns null both when nothing is stored, including after setUser(null) stored an empty
     * string, and when Gson cannot read the stored JSON.
     */
    public ResponseModel.Data getUser() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString("USER", "");

        if (sharedPreferences.getString("USER", "").isEmpty()) {
            return null;
        } else {
            try {
                return gson.fromJson(json, ResponseModel.Data.class);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * A null user is saved as an empty string rather than removing the key, and getUser reads that
     * back as null.
     */
    public void setUser(ResponseModel.Data value) {
        if (value == null) {
            editor.putString("USER", "").apply();
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            editor.putString("USER", json).apply();
        }
    }

    public void setBottomCloseClick(boolean value) {
        editor.putBoolean("IsBottomCloseClicked", value).apply();
    }

    public boolean isBottomCloseClicked() {
        return sharedPreferences.getBoolean("IsBottomCloseClicked", false);
    }

    public void setPreviousTimeWelcomeShowed(long timeStamp) {
        editor.putLong("previousTimeWelcomeShowed", timeStamp).apply();
    }

    public long getPreviousTimeWelcomeShowed() {
        return sharedPreferences.getLong("previousTimeWelcomeShowed", 0);
    }

    public void setCurrentTimeWelcomeReceived(long timeStamp) {
        editor.putLong("currentTimeWelcomeReceived", timeStamp).apply();
    }

    public long getCurrentTimeWelcomeReceived() {
        return sharedPreferences.getLong("currentTimeWelcomeReceived", 0);
    }

    public void setIsFirstTimeUser( boolean isFirstTimeUser) {
        editor.putBoolean("IsFirstTimeUser", isFirstTimeUser).apply();
    }
    public void setModelSavedCount( int modelSavedCount) {
        editor.putInt("modelSavedCount", modelSavedCount).apply();
    }

    public int getModelSavedCount() {
        return sharedPreferences.getInt("modelSavedCount", 0);
    }

    /**
     * Defaults to true, so a user counts as first-time until setIsFirstTimeUser(false) is stored.
     */
    public boolean IsFirstTimeUser() {
        return sharedPreferences.getBoolean("IsFirstTimeUser", true);
    }

    public void setAppOpenTime(long time) {
        editor.putLong("currenttime", time).apply();
    }

    /**
     * Returns 0 when no open time was stored; otherwise it returns the whole seconds since that
     * time, truncated, so a time stored 90,500 ms ago gives 90.
     */
    public long getDifferenceInSecond() {
        long difference = sharedPreferences.getLong("currenttime", 0);
        if (difference != 0) {
            Date date = new Date();
            long calculateDifferent = date.getTime() - difference;
            difference = TimeUnit.MILLISECONDS.toSeconds(calculateDifferent);
            Log.e("difference", difference + "");
        }
        return difference;
    }

    public void setLastAdShowTime(long time) {
        editor.putLong("lastAdShowTime", time).apply();
    }

    /**
     * The result is the elapsed seconds since the stored ad time, not the time itself, or 0 when
     * nothing was stored.
     */
    public long getLastAdShowtime() {
        long difference = sharedPreferences.getLong("lastAdShowTime", 0);
        if (difference != 0) {
            Date date = new Date();
            long calculateDifferent = date.getTime() - difference;
            difference = TimeUnit.MILLISECONDS.toSeconds(calculateDifferent); // in seconds
            Log.e("difference", difference + "");
        }
        return difference;
    }

    /**
     * Stored under "IsMusic", which reads as true until first written; the HD and SFX pairs below
     * follow the same pattern with defaults false and true.
     */
    public void setMusicStatus(boolean isMusicOff) {
        editor.putBoolean("IsMusic", isMusicOff).apply();

    }

    public boolean getMusicStatus() {
        return sharedPreferences.getBoolean("IsMusic", true);
    }

    public void setHDStatus(boolean isHDOff) {
        editor.putBoolean("IsHD", isHDOff).apply();
    }

    public boolean getHDStatus() {
        return sharedPreferences.getBoolean("IsHD", false);
    }

    public void setSFXStatus(boolean isSFXOff) {
        editor.putBoolean("IsSFX", isSFXOff).apply();
    }

    public boolean getSFXStatus() {
        return sharedPreferences.getBoolean("IsSFX", true);
    }

    public void setIsAppPurchased(boolean isAppPurchased) {
        editor.putBoolean("IsAppPurchased", isAppPurchased).apply();
    }

    public boolean isAppPurchased() {
        return sharedPreferences.getBoolean("IsAppPurchased", false);
    }

    /**
     * The four store links and the default category are written by JSONFileDownloader and read
     * back as empty strings until that download has succeeded.
     */
    public void saveDefaultCategorySession(String defaultCategory) {
        editor.putString("DefaultCategory", defaultCategory).apply();
    }

    public void saveStoreKidsLink(String storeKidsLink) {
        editor.putString("storeKidsLink", storeKidsLink).apply();
    }

    public void saveStoreClassicLink(String storeClassicLink) {
        editor.putString("storeClassicLink", storeClassicLink).apply();
    }

    public void saveStorePainterLink(String storePainterLink) {
        editor.putString("storePainterLink", storePainterLink).apply();
    }

    public void saveStoreDollsLink(String storeDollsLink) {
        editor.putString("storeDollsLink", storeDollsLink).apply();
    }

    public String getStoreKidsLink() {
        return sharedPreferences.getString("storeKidsLink", "");
    }

    public String getStoreClassicLink() {
        return sharedPreferences.getString("storeClassicLink", "");
    }

    public String getStorePainterLink() {
        return sharedPreferences.getString("storePainterLink", "");
    }

    public String getStoreDollsLink() {
        return sharedPreferences.getString("storeDollsLink", "");
    }


    public String getDefaultCategoryName() {
        return sharedPreferences.getString("DefaultCategory", "");
    }

    public void setFirstInstallTime() {
        editor.putLong("firstopentime", new Date().getTime()).apply();
    }


    /**
     * True only while the rating popup is unshown and either the open count is exactly 5 or
     * exactly 3 whole days have passed since setFirstInstallTime. Days are truncated: 80 hours
     * gives 3 and qualifies, while 100 hours gives 4 and does not. If no install time was stored,
     * days are counted from the epoch and so never equal 3 on a real clock.
     */
    public boolean showPopupForRating() {
        long firstTime = sharedPreferences.getLong("firstopentime", 0);
        long check = new Date().getTime();
        long difference = check - firstTime;
        long secondTime = difference / 1000;
        long minutesTime = secondTime / 60;
        long hourTime = minutesTime / 60;
        long daysTime = hourTime / 24;
        int count = sharedPreferences.getInt("appOpenCount", 0);
        boolean isShowed = getIsRatingPopupShowed();
        boolean daysFlag = false;
        Log.e("Difference in days", daysTime + "");
        if (count == 5 || daysTime == 3) {
            daysFlag = true;
        }

        if (daysFlag && !isShowed) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Records whether the rating popup has been shown; showPopupForRating returns false once this
     * is true.
     */
    public void isRatingPopupShowed(boolean hasShowed) {
        editor.putBoolean("IsRatingShowed", hasShowed).apply();
    }


    public boolean getIsRatingPopupShowed() {
        return sharedPreferences.getBoolean("IsRatingShowed", false);
    }

    public void setAppInstallStatus(boolean isInstalledFirst) {
        editor.putBoolean("isAppOpenFirstTime", isInstalledFirst).apply();
    }

    public boolean getIsAppinstallFirstTime() {
        return sharedPreferences.getBoolean("isAppOpenFirstTime", false);
    }

    /**
     * Reads, increments and writes back the open count; the count test in showPopupForRating only
     * matches while the count is exactly 5.
     */
    public void setAppOpenCount() {
        int count = sharedPreferences.getInt("appOpenCount", 0);
        ++count;
        editor.putInt("appOpenCount", count).apply();
    }

    public int getAppOpenCount() {
        return sharedPreferences.getInt("appOpenCount", 0);
    }
}
