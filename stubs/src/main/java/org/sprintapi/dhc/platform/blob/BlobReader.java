// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.blob;

public interface BlobReader {

    interface Handler<T> {

        void onLoaded(T content);

        void onError(Object error);
    }

    void readAsText(Blob blob, Handler<String> handler);
}
