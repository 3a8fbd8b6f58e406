package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

/**
 * What a title bar shows in its left, middle and right slots (e.g. "Logo", "Title", "Menu"), read
 * from a waistband Style node. A slot with no location type stays null.
 */
public class DynamicTitleBarData {
    public String leftLocationType, midLocationType, rightLocationType;

    public DynamicTitleBarData(Node styleNode) {
        leftLocationType = styleNode.getTextForChild("TitleBarLeftLocationType");
        midLocationType = styleNode.getTextForChild("TitleBarMidLocationType");
        rightLocationType = styleNode.getTextForChild("TitleBarRightLocationType");
    }
}
