/*
 * Keeps the caption colours and opacities in separate fields and recombines them in applyColors
 * after every change, so a colour set after an opacity keeps that opacity, and the other way
 * round. Edge style, typeface and size go straight to the TextView.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The closed-caption text of the player, drawn in the caption style set here. Opacities are
 * percentages (0..100); colours are "#aarrggbb" or colour names.
 */
public class JalvilixCCUI extends TextView {
    /**
     * These defaults give opaque white text on an opaque black background; the constructor applies
     * them.
     */
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.BLACK;
    private int textOpacity = 100;
    private int backgroundOpacity = 100;

    public JalvilixCCUI(Context context) {
        super(context);
        applyColors();
    }

    public void setClosedCaptionTextOpacity(int percent) {
        textOpacity = percent;
        applyColors();
    }

    public void setClosedCaptionBackgroundOpacity(int percent) {
        backgroundOpacity = percent;
        applyColors();
    }

    public void setClosedCaptionTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType type, String color) {
        // parseColor throws IllegalArgumentException for an unknown colour, and it runs even for
        // NONE.
        int edgeColor = Color.parseColor(color);
        switch (type) {
            case UNIFORM:
                // UNIFORM rings the glyphs with an unshifted shadow of 4px radius; DROP_SHADOW
                // shifts it 3px right and down; a zero radius removes the shadow.
                setShadowLayer(4f, 0f, 0f, edgeColor);
                break;
            case DROP_SHADOW:
                setShadowLayer(4f, 3f, 3f, edgeColor);
                break;
            default:
                setShadowLayer(0f, 0f, 0f, 0);
        }
    }

    public void setClosedCaptionTextSize(int sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setClosedCaptionTextColor(String color) {
        textColor = Color.parseColor(color);
        applyColors();
    }

    public void setClosedCaptionBackgroundColor(String color) {
        backgroundColor = Color.parseColor(color);
        applyColors();
    }

    private void applyColors() {
        setTextColor(withOpacity(textColor, textOpacity));
        setBackgroundColor(withOpacity(backgroundColor, backgroundOpacity));
    }

    private static int withOpacity(int color, int percent) {
        // Any alpha in the parsed colour is replaced by the opacity: 50 gives 50*255/100 = 127, or
        // 0x7F in the top byte, and 100 gives 0xFF. The percent must stay within 0..100 for the
        // value to fit that byte.
        return (color & 0xFFFFFF) | (percent * 255 / 100 << 24);
    }
}
