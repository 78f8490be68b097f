// Replacement for the screenshotty library: draws the activity's window into a Bitmap. No
// screen-capture permission is ever asked, so activity results carry nothing for it.
package eu.bolt.screenshotty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotManager {
    private final Activity activity;

    ScreenshotManager(Activity activity) {
        this.activity = activity;
    }

    public ScreenshotResult makeScreenshot() {
        try {
            View decorView = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            decorView.draw(new Canvas(bitmap));
            return new ScreenshotResult(new ScreenshotBitmap(bitmap), null);
        } catch (RuntimeException e) {
            return new ScreenshotResult(null, e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
