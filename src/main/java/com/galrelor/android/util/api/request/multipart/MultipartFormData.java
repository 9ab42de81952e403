/*
 * Assembles a multipart/form-data body in memory. The builder is created with a boundary; each
 * addPart writes a boundary line, the part's headers, its raw bytes and a CRLF, and build writes
 * the closing boundary and returns every byte. build closes the writer, so no parts can be added
 * after it.
 */
package com.galrelor.android.util.api.request.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLConnection;

public final class MultipartFormData {

    public static class MultipartBuilder {
        private ByteArrayOutputStream buffer;
        private PrintWriter writer;
        private final String boundary;

        public MultipartBuilder(String boundary) throws IOException {
            this.boundary = boundary;
            buffer = new ByteArrayOutputStream();
            // Text goes through the writer while file bytes go straight into the buffer
            // underneath, so the writer must be flushed before each switch.
            writer = new PrintWriter(new OutputStreamWriter(buffer, "UTF-8"), true);
        }

        public MultipartBuilder addPart(String inputName, String fileName, byte[] data) throws IOException {
            return addPart(inputName, new ByteArrayInputStream(data), fileName);

        }

        public MultipartBuilder addPart(String inputName, InputStream data, String fileName) throws IOException {
            writer.append("--").append(boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"")
                    .append(inputName).append("\"; filename=\"")
                    .append(fileName).append("\"")
                    .append("\r\n");
            // The type is guessed from the file name's extension, e.g. "photo.png" gives
            // image/png; an unknown extension falls back to application/octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(fileName);
            writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append("\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n");
            // Without this flush, header text still held in the writer would land after the raw
            // data.
            writer.flush();

            byte[] buf = new byte[4096];
            int n;
            while ((n = data.read(buf)) != -1) {
                buffer.write(buf, 0, n);
            }
            buffer.flush();
            // The stream is closed only after it has been read in full; if read throws, it stays
            // open.
            data.close();

            writer.append("\r\n");
            writer.flush();

            return this;
        }

        public byte[] build() throws IOException {
            // The closing boundary carries a trailing "--" to mark the end of the body.
            writer.append("--").append(boundary).append("--").append("\r\n");
            writer.close();
            return buffer.toByteArray();
        }
    }

}
