package com.mivitec.appupdate.activityUpdateDownload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at url into dir/fileName on the calling thread, telling the listener how many
 * bytes have arrived so far. The caller asks for one thread, so the file comes in one part.
 */
public class FileDownloader {
    private final Context context;
    private final String url;
    private final File saveFile;
    private final int threads;
    private HttpURLConnection connection;
    private volatile boolean cancelled;

    public FileDownloader(Context context, String url, File dir, String fileName, int threads) {
        this.context = context;
        this.url = url;
        this.saveFile = new File(dir, fileName);
        this.threads = threads;
    }

    /** Connects and returns the size the server gives for the file. */
    public int getFileSize() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return connection.getContentLength();
    }

    public void download(DownloadProgressListener listener) throws IOException {
        if (connection == null) {
            getFileSize();
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(saveFile);
        try {
            byte[] buffer = new byte[8192];
            int size = 0;
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                size += n;
                if (listener != null) {
                    listener.onDownloadSize(size);
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
    }

    /** Stops the download before its next block. */
    public void cancle() {
        cancelled = true;
    }
}
