// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform;

public interface Base64 {

    String encode(String rawString);

    String decode(String encodedString);
}
