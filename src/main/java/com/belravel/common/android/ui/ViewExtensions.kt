package com.belravel.common.android.ui

import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** A rectangle filled with [fillColor], outlined [strokeWidth] px wide in [strokeColor], corners rounded [cornerRadius] px. */
fun GradientDrawable.getStyledRectangleDrawable(fillColor: Int, strokeColor: Int, strokeWidth: Int, cornerRadius: Int): GradientDrawable {
    shape = GradientDrawable.RECTANGLE
    setColor(fillColor)
    setStroke(strokeWidth, strokeColor)
    this.cornerRadius = cornerRadius.toFloat()
    return this
}
