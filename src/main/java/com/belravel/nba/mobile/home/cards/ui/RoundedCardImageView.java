/*
 * Clips one center-cropped child ImageView to a rounded rectangle. The radius field starts at
 * zero, so the corners are square until setRadius is called.
 */
package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A card image whose corners are rounded by a radius in pixels.
 */
public class RoundedCardImageView extends FrameLayout {
    private final ImageView imageView;
    private int radius;

    public RoundedCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The provider reads radius and the view's current width and height each time it is asked,
        // so the outline follows size changes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Asks for the outline again now, so the new radius applies at once.
        invalidateOutline();
    }
}
