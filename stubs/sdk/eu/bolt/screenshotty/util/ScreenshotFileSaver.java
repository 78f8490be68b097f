// Replacement for the screenshotty library: writes a screenshot into a new file of a folder.
package eu.bolt.screenshotty.util;

import android.graphics.Bitmap;

import eu.bolt.screenshotty.Screenshot;
import eu.bolt.screenshotty.ScreenshotBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

public class ScreenshotFileSaver {
    public static final Companion Companion = new Companion();

    private final Bitmap.CompressFormat format;
    private final int quality;

    private ScreenshotFileSaver(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    public File saveToFile(File directory, Screenshot screenshot) {
        directory.mkdirs();
        File file = new File(directory, "screenshot_" + System.currentTimeMillis() + "." + format.name().toLowerCase(Locale.US));
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((ScreenshotBitmap) screenshot).getBitmap().compress(format, quality, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    public static final class Companion {
        public ScreenshotFileSaver create(Bitmap.CompressFormat format, int quality) {
            return new ScreenshotFileSaver(format, quality);
        }
    }
}
