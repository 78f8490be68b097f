// Replacement for the screenshotty library: builds the ScreenshotManager of an activity.
package eu.bolt.screenshotty;

import android.app.Activity;

public class ScreenshotManagerBuilder {
    private final Activity activity;

    public ScreenshotManagerBuilder(Activity activity) {
        this.activity = activity;
    }

    public ScreenshotManager build() {
        return new ScreenshotManager(activity);
    }
}
