/*
 * Stand-in for the NoHttp library (not served by any registry): only what this app calls.
 * The download queue downloads for real, over HttpURLConnection, one request at a time.
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.download.DownloadQueue;

public class NoHttp {
    private static DownloadQueue downloadQueue;

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = new DownloadQueue();
            downloadQueue.start();
        }
        return downloadQueue;
    }
}
