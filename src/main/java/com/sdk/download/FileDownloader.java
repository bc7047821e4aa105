/*
 * Streams an HTTP response body into the file at filePath, either overwriting it or appending to
 * what is already there so a download can resume. Bytes go from the connection's input stream
 * through a 4096-byte buffer into a buffered file stream. After the first chunk and after every
 * later one, progress is reported to a callback cast to DownloadRequest, and a false return from
 * that callback stops the transfer early. Both streams are closed on every exit path. If the copy
 * finishes, the file may then be renamed to targetName in the same directory.
 */
package com.sdk.download;

import android.text.TextUtils;

import com.sdk.request.DownloadRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class FileDownloader {

    public File downloadToFile(HttpURLConnection httpURLConnection, ProgressCallback progressCallback, String filePath,
                               boolean append, String targetName) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        // A null result means nothing was attempted, so callers must check for it.
        if (httpURLConnection == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            // The parent directories are created first, so the empty file can be made inside them.
            if (parentFile.exists() || parentFile.mkdirs()) {
                file.createNewFile();
            }
        }
        long downloaded = 0;
        try {
            FileOutputStream fileOutputStream;
            if (append) {
                // On resume, the count starts at the bytes already on disk. For example, with 1000
                // bytes on disk and a response length of 500, the first report is 1000 of 1500.
                downloaded = file.length();
                fileOutputStream = new FileOutputStream(filePath, true);
            } else {
                fileOutputStream = new FileOutputStream(filePath);
            }
            long contentLength = httpURLConnection.getContentLength() + downloaded;
            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // The callback returns false to stop the download.
            if (progressCallback != null
                    && !((DownloadRequest) progressCallback).updateProgress(contentLength, downloaded, true)) {
                // A stop requested before any bytes are read keeps the file as it is and skips the
                // rename.
                try {
                    bufferedInputStream.close();
                } catch (Throwable ignored) {
                }
                try {
                    bufferedOutputStream.close();
                } catch (Throwable ignored) {
                }
                return file;
            }
            byte[] buffer = new byte[4096];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
                // The running total includes any resumed bytes, so it stays comparable with
                // contentLength.
                downloaded += read;
                if (progressCallback != null
                        && !((DownloadRequest) progressCallback).updateProgress(contentLength, downloaded, false)) {
                    // A stop mid-transfer leaves a partial file, which is returned without being
                    // renamed.
                    try {
                        bufferedInputStream.close();
                    } catch (Throwable ignored) {
                    }
                    try {
                        bufferedOutputStream.close();
                    } catch (Throwable ignored) {
                    }
                    return file;
                }
            }
            // Flushing before the final report means every counted byte has been handed to the
            // file stream when completion is signalled.
            bufferedOutputStream.flush();
            if (progressCallback != null) {
                ((DownloadRequest) progressCallback).updateProgress(contentLength, downloaded, true);
            }
        } catch (Throwable throwable) {
            // The error is printed, then rethrown so the inner catch can close both streams before
            // passing the same throwable on to the caller.
            try {
                throwable.printStackTrace();
                throw throwable;
            } catch (Throwable rethrown) {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw rethrown;
            }
        }
        if (bufferedInputStream != null) {
            try {
                bufferedInputStream.close();
            } catch (Throwable ignored) {
            }
        }
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
            } catch (Throwable ignored) {
            }
        }
        // Renaming happens only after a full copy. An empty targetName leaves the file under its
        // download path.
        if (file.exists() && !TextUtils.isEmpty(targetName)) {
            File targetFile = new File(file.getParent(), targetName);
            // If the target name is taken, it is prefixed with the current millisecond count until
            // it is free, so no existing file is overwritten.
            while (targetFile.exists()) {
                targetFile = new File(file.getParent(), System.currentTimeMillis() + targetName);
            }
            // If the rename fails, the caller still gets the downloaded file under its original
            // path.
            return !file.renameTo(targetFile) ? file : targetFile;
        }
        return file;
    }
}
