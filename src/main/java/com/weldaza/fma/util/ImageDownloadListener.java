/*
 * Callback interface reporting whether a download succeeded or failed; neither method passes any
 * data.
 */
package com.weldaza.fma.util;

public interface ImageDownloadListener {
    public void onDownloadSucceeded();
    public void onDownloadFailed();
}
