package com.pelnovio.suarakicauburunglengkap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** Fetches a URL into a file over HttpURLConnection. */
public final class DownloadUtils {
    /** Told the total size, then the bytes read so far every getUpdateThreshold() bytes. */
    interface ProgressListener {
        int getUpdateThreshold();

        /** Returns true to stop the download. */
        boolean onProgress(long downloadedBytes);

        /** 0 when the answer gives no length. */
        void setTotalBytes(long totalBytes);
    }

    private DownloadUtils() {
    }

    /**
     * Sends acceptHeader as Accept; a non-2xx answer or one whose MIME type is in
     * unacceptableMimeTypes is an IOException and writes nothing. A download that the listener
     * stops, or that fails, leaves no file behind.
     */
    static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                long nextUpdate = listener.getUpdateThreshold();
                int count;
                // Reads stop at each threshold, so onProgress sees exact multiples of it
                while (!stopped && (count = in.read(buffer, 0, (int) Math.min(buffer.length, nextUpdate - downloaded))) != -1) {
                    out.write(buffer, 0, count);
                    downloaded += count;
                    if (downloaded == nextUpdate) {
                        nextUpdate += listener.getUpdateThreshold();
                        stopped = listener.onProgress(downloaded);
                    }
                }
            } catch (IOException e) {
                toFile.delete();
                throw e;
            }
            if (stopped) {
                toFile.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
