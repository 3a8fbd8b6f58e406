package com.belravel.common.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.belravel.nfl.eagles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {
    @Test
    public void colorFromHexFallsBackToTheDefaultResource() {
        Context context = RuntimeEnvironment.getApplication();
        int fallback = ContextCompat.getColor(context, R.color.team_primary);

        assertEquals(Color.rgb(0x12, 0x34, 0x56), UiUtils.colorFromHex(context, "#123456", R.color.team_primary));
        assertEquals(Color.argb(0x80, 0x12, 0x34, 0x56), UiUtils.colorFromHex(context, " 80123456 ", R.color.team_primary));
        assertEquals(fallback, UiUtils.colorFromHex(context, null, R.color.team_primary));
        assertEquals(fallback, UiUtils.colorFromHex(context, "", R.color.team_primary));
        assertEquals(fallback, UiUtils.colorFromHex(context, "#12345G", R.color.team_primary));
        assertEquals(Color.WHITE, UiUtils.colorFromHex(context, "blue?", android.R.color.white));
    }
}
