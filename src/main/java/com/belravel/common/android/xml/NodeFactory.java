/*
 * Converts XML into the app's Node tree with the platform DOM parser. Both entry points funnel
 * into nodeFromStream, which parses the whole document and then copies the root element
 * recursively. Attributes go into the map, child elements into children, and direct text and CDATA
 * into trimmed text.
 */
package com.belravel.common.android.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses XML into a {@link Node} tree. Malformed XML throws IllegalStateException.
 */
public class NodeFactory {

    public static Node nodeFromBytes(byte[] data) {
        // A null array throws NullPointerException here, outside the parser's catch.
        return nodeFromStream(new ByteArrayInputStream(data));
    }

    /** A null string gives an empty Node. */
    public static Node nodeFromString(String xml) {
        if (xml == null) {
            return new Node();
        }
        return nodeFromBytes(xml.getBytes(StandardCharsets.UTF_8));
    }

    public static Node nodeFromStream(InputStream in) {
        try {
            // The default factory is not namespace-aware, so tag and attribute names keep any
            // prefix, such as "a:b".
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(in);
            return toNode(document.getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("Could not parse XML", e);
        }
    }

    private static Node toNode(Element element) {
        Node node = new Node(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            org.w3c.dom.Node child = list.item(i);
            // Comments and processing instructions fall into neither branch and are dropped.
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                node.children.add(toNode((Element) child));
            } else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        // Text pieces around child elements are joined before trimming, so "<a> x <b/> y </a>"
        // gives "x  y".
        node.text = text.toString().trim();
        return node;
    }
}
