// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.response;

import org.sprintapi.dhc.platform.blob.Blob;

public interface ResponseBodyTo {

    Blob getBlob();

    void setBlob(Blob blob);
}
