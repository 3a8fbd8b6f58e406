/*
 * An image view that, once it has share data, sends the data's text and link to a system chooser
 * on each tap.
 */
package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belravel.common.android.model.ShareData;

/**
 * A share button: a tap offers the item's link to the system share sheet.
 */
public class YCShareButtonView extends AppCompatImageView {
    private ShareData shareData;

    public YCShareButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered at construction, so every tap goes through share, which does nothing until
        // setShareData has supplied data.
        setOnClickListener(v -> share());
    }

    public void setShareData(ShareData shareData, String resMajor, String resMinor) {
        this.shareData = shareData;
    }

    private void share() {
        if (shareData == null) return;
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareData.getShareText())
                .putExtra(Intent.EXTRA_TEXT, shareData.getShareUrl());
        // The subject carries the share text and the body carries the URL; the chooser is given no
        // title.
        getContext().startActivity(Intent.createChooser(send, null));
    }
}
