/*
 * Single-method callback through which UpdateActivity receives download size reports.
 */
package com.mivitec.appupdate.activityUpdateDownload;

public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
