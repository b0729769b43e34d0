/*
 * Decodes the bytes held by a byte-backed blob into a string, using the charset named in the
 * blob's MIME type or UTF-8 when none is named, and passes the text or the decoding failure to the
 * handler's callbacks.
 */
package com.obletix.dhc;

import com.obletix.dhc.http.ByteBackedBlob;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;
import org.sprintapi.dhc.platform.blob.Blob;
import org.sprintapi.dhc.platform.blob.BlobReader;

/**
 * A simple impl of {@link BlobReader} based on apache io
 */
public class BlobReaderImpl implements BlobReader {

    public void readAsText(Blob blob, Handler<String> handler) {
        if (blob instanceof ByteBackedBlob) {
            ByteBackedBlob byteBackedBlob = (ByteBackedBlob) blob;
            // The charset is resolved before the try block, so an unknown or illegal charset name
            // throws from this method instead of reaching handler.onError.
            Charset charset = determineCharset(blob.type());

            try (ByteArrayInputStream in = new ByteArrayInputStream(byteBackedBlob.getData());
                 InputStreamReader inr = new InputStreamReader(in, charset);
                 BufferedReader br = new BufferedReader(inr);) {
                StringBuilder sb = new StringBuilder();
                // BufferedReader.readLine accepts \n, \r or \r\n as line ends. Joining the lines
                // with "\n" only between them normalises line endings and drops a trailing one, so
                // "a\r\nb\n" becomes "a\nb".
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                    if (line != null) {
                        sb.append("\n");
                    }
                }
                handler.onLoaded(sb.toString());
            } catch (Exception e) {
                // Any failure while reading the stream is reported through the handler, not
                // thrown.
                handler.onError(e);
            }
        } else {
            // Only ByteBackedBlob carries the bytes this reader can decode, so any other blob is
            // rejected synchronously rather than through the handler.
            throw new IllegalArgumentException("Supplied blob isn't instance of " + ByteBackedBlob.class.getCanonicalName());
        }
    }

    /**
     * Falls back to UTF-8 when type is null or no ';'-separated part, trimmed, starts with
     * "charset=".
     */
    private Charset determineCharset(String type) {
        if (type == null) {
            return Charsets.UTF_8;
        }
        // The type is lowercased first, so "Charset=UTF-8" matches too.
        String[] parts = type.toLowerCase().split(";");
        for (String part : parts) {
            if (part.trim().startsWith("charset=")) {
                // The untrimmed part is used, so the value is trimmed after the key is removed: "
                // charset=iso-8859-1 " gives "iso-8859-1".
                return Charset.forName(part.replace("charset=", "").trim());
            }
        }
        return Charsets.UTF_8;
    }
}
