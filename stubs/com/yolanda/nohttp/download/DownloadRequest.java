/*
 * Stand-in for the NoHttp library's download request: fetches url into folder/fileName.
 */
package com.yolanda.nohttp.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadRequest {
    private final String url;
    private final File file;

    public DownloadRequest(String url, String fileFolder, String fileName) {
        this.url = url;
        this.file = new File(fileFolder, fileName);
    }

    void download() {
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream()) {
            file.getParentFile().mkdirs();
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Failures only print a stack trace; NoHttp reports them to the listener's
            // onDownloadError.
            part.delete();
            e.printStackTrace();
        }
    }
}
