// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.html;

public interface HtmlKit {

    String escape(String text);
}
