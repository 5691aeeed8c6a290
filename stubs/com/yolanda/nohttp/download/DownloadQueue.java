/*
 * Stand-in for the NoHttp library's download queue: one worker thread runs the added requests in order.
 */
package com.yolanda.nohttp.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private ExecutorService worker;

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * NoHttp's add also takes a listener; here nothing reports progress.
     */
    public synchronized void add(final DownloadRequest request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                request.download();
            }
        });
    }
}
