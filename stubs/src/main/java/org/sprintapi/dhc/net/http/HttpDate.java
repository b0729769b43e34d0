// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http;

import java.util.Date;

public interface HttpDate {

    /**
     * The date in the text, or null when it holds none.
     */
    Date valueOf(String text);
}
