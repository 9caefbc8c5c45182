/*
 * Files queued with addFile are written by execute into one request body, each as its own part
 * headed by the shared boundary, and the body is closed by a final boundary line. The connection
 * is disconnected whether execute returns or throws.
 */
package abbi.io.abbisdk;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files as a multipart/form-data POST. execute() throws an IOException whose message is
 * the HTTP status code when the server answers with anything but 2xx.
 */
public class MultipartUploader {
    private static final String LINE_END = "\r\n";

    private final String url;
    private final String charset;
    /**
     * The Content-Type header and every separator line in the body use this same field, so the
     * parts stay readable.
     */
    private final String boundary = "----abbi" + System.currentTimeMillis();
    /**
     * Each entry is {field name, File, file name}, which execute reads back by index 0, 1 and 2.
     */
    private final List<Object[]> files = new ArrayList<>();

    public MultipartUploader(String url, String charset) {
        this.url = url;
        this.charset = charset;
    }

    public void addFile(String fieldName, File file, String fileName) {
        files.add(new Object[]{fieldName, file, fileName});
    }

    public void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                for (Object[] entry : files) {
                    out.write(("--" + boundary + LINE_END).getBytes(charset));
                    out.write(("Content-Disposition: form-data; name=\"" + entry[0] + "\"; filename=\"" + entry[2] + "\"" + LINE_END).getBytes(charset));
                    out.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(charset));
                    // Each file is opened only when its part is written, so an unreadable file
                    // fails execute partway through the body; try-with-resources closes the file
                    // either way.
                    try (InputStream in = new FileInputStream((File) entry[1])) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // The CRLF ends the file bytes before the next boundary line starts.
                    out.write(LINE_END.getBytes(charset));
                }
                // The closing boundary ends with an extra "--". With no files queued, the body is
                // just this line.
                out.write(("--" + boundary + "--" + LINE_END).getBytes(charset));
            }
            // The status is read only after the output stream is closed. For example, 404 throws
            // IOException("404"), while 204 returns normally.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException(String.valueOf(status));
            }
        } finally {
            connection.disconnect();
        }
    }
}
