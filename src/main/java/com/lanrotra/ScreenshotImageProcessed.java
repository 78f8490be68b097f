/*
 * Callback receiving the saved image's Uri, or null when saving failed.
 */
package com.lanrotra;

import android.net.Uri;

public interface ScreenshotImageProcessed {
    void screenShotImageProcessed(Uri uri);
}
