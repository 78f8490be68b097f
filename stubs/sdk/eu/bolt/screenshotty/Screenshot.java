// Replacement for the screenshotty library (not served here): a captured screenshot.
package eu.bolt.screenshotty;

public interface Screenshot {
}
