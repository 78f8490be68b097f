/*
 * Callback contract with two outcomes: a download finished or was cancelled.
 */
package com.lanrotra.api;

public interface DownloadCompletionInterface {
    void onDownloadComplete();
    void onDownloadCancel();
}
