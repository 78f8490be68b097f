// Replacement for the screenshotty library: a screenshot held as a Bitmap.
package eu.bolt.screenshotty;

import android.graphics.Bitmap;

public class ScreenshotBitmap implements Screenshot {
    private final Bitmap bitmap;

    public ScreenshotBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
