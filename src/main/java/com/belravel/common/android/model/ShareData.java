package com.belravel.common.android.model;

/**
 * What a share button hands to the system share sheet.
 */
public interface ShareData {
    String getShareText();

    String getShareUrl();
}
