// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.xml;

public interface XmlEngine {

    /**
     * The text of the first node that the XPath expression selects in the XML document, or null
     * when it selects none. A document that is no XML throws.
     */
    String xpath(String xml, String expression) throws Exception;
}
