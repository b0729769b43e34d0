/*
 * Blob held in memory as a byte array with an optional MIME type; the HTTP client stores response
 * bodies in it and reads file form fields back through getData.
 */
package com.obletix.dhc.http;

import org.sprintapi.dhc.platform.blob.Blob;
import org.sprintapi.dhc.utils.NotNull;
import org.sprintapi.dhc.utils.Nullable;

public class ByteBackedBlob implements Blob {

    private final byte[] data;

    private final String type;

    public ByteBackedBlob(@NotNull byte[] data, @Nullable String type) {
        this.data = data;
        this.type = type;
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public @Nullable String type() {
        return type;
    }

    @Override
    public String name() {
        return "";
    }

    /**
     * Returns the stored array itself, so changes by the caller show in this blob.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public boolean isInferredType() {
        return false;
    }


    @Override
    public boolean isEmpty() {
        return size() <= 0;
    }
}
