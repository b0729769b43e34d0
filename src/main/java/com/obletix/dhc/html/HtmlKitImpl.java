/*
 * Escapes text for HTML through commons-lang3 escapeHtml4, which turns characters such as < and &
 * into entities.
 */
package com.obletix.dhc.html;

import org.apache.commons.lang3.StringEscapeUtils;
import org.sprintapi.dhc.html.HtmlKit;

public class HtmlKitImpl implements HtmlKit {
    @Override
    public String escape(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }
}
