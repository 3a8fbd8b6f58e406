package com.belravel.common.android.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: its name, text, attributes and child elements. A child looked up by a name that
 * is not there is an empty Node.
 */
public class Node {
    public String name;
    public String text;
    public final Map<String, String> attributes = new HashMap<>();
    public final List<Node> children = new ArrayList<>();

    public Node() {
    }

    public Node(String name) {
        this.name = name;
    }

    public boolean hasAttributeWithName(String attributeName) {
        return attributes.containsKey(attributeName);
    }

    public String getAttributeWithName(String attributeName) {
        return attributes.get(attributeName);
    }

    public boolean getBooleanAttributeWithName(String attributeName) {
        return Boolean.parseBoolean(trim(attributes.get(attributeName)));
    }

    public boolean hasChildWithName(String childName) {
        return findChild(childName) != null;
    }

    /** The first child of that name, or an empty Node when there is none. */
    public Node getChildWithName(String childName) {
        Node child = findChild(childName);
        return child == null ? new Node() : child;
    }

    public List<Node> getChildrenWithName(String childName) {
        List<Node> result = new ArrayList<>();
        for (Node child : children) {
            if (child.name.equals(childName)) {
                result.add(child);
            }
        }
        return result;
    }

    /** The text of the first child of that name, or null when there is none. */
    public String getTextForChild(String childName) {
        Node child = findChild(childName);
        return child == null ? null : child.text;
    }

    public boolean getBooleanChildWithName(String childName) {
        return Boolean.parseBoolean(trim(getTextForChild(childName)));
    }

    private Node findChild(String childName) {
        for (Node child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }
}
