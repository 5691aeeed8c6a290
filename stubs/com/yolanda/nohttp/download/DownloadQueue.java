/*
 * Stand-in for the NoHttp library's download queue: a worker thread that runs the added requests in order.
 */
package com.yolanda.nohttp.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueue {
    private final BlockingQueue<DownloadRequest> requests = new LinkedBlockingQueue<>();
    private Thread worker;

    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        requests.take().download();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "download-queue");
        worker.setDaemon(true);
        worker.start();
    }

    public void add(DownloadRequest request) {
        requests.add(request);
    }
}
