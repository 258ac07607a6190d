/*
 * Builds the body of a multipart/form-data POST on a connection that ServerUtil opens with the
 * stored user's Authorization, plus a senior header. Text goes through a UTF-8 PrintWriter, while
 * file bytes go straight to the underlying OutputStream. So each part flushes the writer before
 * raw bytes follow, and flushes the stream before the writer resumes; otherwise the two buffers
 * could put headers and content out of order. finish() must come last: it closes the stream.
 */
package com.valsalia.mdm.relative.utilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * A multipart/form-data POST authorized for the stored user, for the given senior. Add the parts,
 * call finish() to close the body, then read the reply from httpConn.
 */
public class MultipartUtility {
    /**
     * Multipart headers and delimiters are separated by CRLF, not by the platform line separator.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final OutputStream outputStream;
    private final PrintWriter writer;
    public HttpURLConnection httpConn;

    /**
     * A path not starting with "http" is taken relative to apiUrl.
     */
    public MultipartUtility(String pathOrUrl, String seniorUsername) throws IOException {
        // Example: with currentTimeMillis 1700 the boundary is "----MdmBoundary1700", and each
        // delimiter in the body is "--" followed by it.
        boundary = "----MdmBoundary" + System.currentTimeMillis();

        httpConn = ServerUtil.openHttpURLConnection(pathOrUrl, true);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty(Constants.REQUEST_PROPERTY_SENIOR, seniorUsername);

        outputStream = httpConn.getOutputStream();
        // Auto-flush only reacts to println, printf and format, so the append calls below have to
        // flush by hand.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String name, File file, String contentType) throws IOException {
        addFilePartHeader(name, file.getName(), contentType);
        FileUtils.copyFile(file, outputStream);
        addFilePartEnd();
    }

    public void addFilePart(String name, byte[] data, String contentType) throws IOException {
        // A byte part has no file, so its part name is also sent as its filename.
        addFilePartHeader(name, name, contentType);
        outputStream.write(data);
        addFilePartEnd();
    }

    /**
     * Writes the closing boundary and closes the body. The reply is then read from httpConn.
     */
    public void finish() {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
    }

    private void addFilePartHeader(String name, String fileName, String contentType) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();
    }

    private void addFilePartEnd() throws IOException {
        // The raw bytes are flushed before the writer adds the trailing CRLF, so the CRLF lands
        // after the content.
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }
}
