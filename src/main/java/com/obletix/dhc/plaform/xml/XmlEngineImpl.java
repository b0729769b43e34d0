/*
 * Evaluates an XPath expression over an XML string with the JDK DOM and XPath APIs and returns the
 * text of the first matching node, or null when nothing matches.
 */
package com.obletix.dhc.plaform.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.sprintapi.dhc.platform.xml.XmlEngine;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XPath over XML bodies with the JDK's parser, which reads no external entities.
 */
public class XmlEngineImpl implements XmlEngine {

    @Override
    public String xpath(String xml, String expression) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any document with a DOCTYPE makes parse throw, so no DTD or entity declaration is
        // processed.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
            .evaluate(expression, document, XPathConstants.NODESET);
        // Example on <root><item id="1">first</item></root>: /root/item gives "first",
        // /root/item/@id gives "1" and /root/none gives null. Parse and expression errors
        // propagate to the caller.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
