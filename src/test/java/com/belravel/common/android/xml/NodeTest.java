package com.belravel.common.android.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeTest {
    @Test
    public void looksUpChildrenTextAndAttributes() {
        Node root = NodeFactory.nodeFromString("<Waistband HideTabs=\"true\"><Tab Title=\"A\"/><Tab Title=\"B\">"
                + "<Action> yinz://x </Action></Tab><Style><TitleBarVisible>false</TitleBarVisible></Style></Waistband>");

        assertTrue(root.getBooleanAttributeWithName("HideTabs"));
        assertEquals(2, root.getChildrenWithName("Tab").size());
        assertEquals("A", root.getChildWithName("Tab").getAttributeWithName("Title"));
        assertEquals("yinz://x", root.getChildrenWithName("Tab").get(1).getTextForChild("Action"));
        assertFalse(root.getChildWithName("Style").getBooleanChildWithName("TitleBarVisible"));
        assertTrue(root.getChildWithName("Style").hasChildWithName("TitleBarVisible"));

        // Missing children: an empty node to read on, null text, no attribute.
        Node missing = root.getChildWithName("Nope");
        assertFalse(root.hasChildWithName("Nope"));
        assertTrue(missing.getChildrenWithName("Filter").isEmpty());
        assertNull(missing.getChildWithName("Deeper").getTextForChild("X"));
        assertNull(root.getTextForChild("Nope"));
        assertFalse(root.hasAttributeWithName("Nope"));
        assertTrue(NodeFactory.nodeFromString(null).children.isEmpty());
    }
}
