// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.response.impl;

import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.platform.blob.Blob;

public class ResponseBodyToImpl implements ResponseBodyTo {

    private Blob blob;

    @Override
    public Blob getBlob() {
        return blob;
    }

    @Override
    public void setBlob(Blob blob) {
        this.blob = blob;
    }
}
