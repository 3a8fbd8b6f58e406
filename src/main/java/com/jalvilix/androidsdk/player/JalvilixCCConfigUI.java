/*
 * Builds a closed-caption settings panel: two color spinners, three radio groups and two seek
 * bars, inflated from one layout. This view listens to every control and turns each choice into a
 * call on a JalvilixCCUI held by weak reference. setPlayerUI must run before the user touches any
 * control, because every callback calls playerUi.get() directly.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JalvilixCCConfigUI extends LinearLayout implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener {
    private static final String logTag = JalvilixCCConfigUI.class.getSimpleName();

    private SeekBar opacitySeekBar, backgroundOpacitySeekBar;
    private RadioGroup fontSizeRadioGroup, fontRadioGroup, edgeRadioGroup;
    /**
     * ARGB text colors; a txtSpinner position indexes this array, so the spinner gets one item per
     * entry.
     */
    private int[] highlightColors = {0xFFFFFFFF, 0xFF0000FF, 0xFFFF0000, 0xFF444444, 0xFF00FFFF, 0xFFFF00FF};
    /**
     * ARGB background colors, indexed by bgSpinner position in the same way.
     */
    private int[] backgroundColors = {0xFF000000, 0xFFFF0000, 0xFF0000FF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF00FF};
    /**
     * A weak reference does not keep the caption view reachable, so get() returns null once it has
     * been collected.
     */
    private WeakReference<JalvilixCCUI> playerUi;

    public JalvilixCCConfigUI(Context context) {
        super(context);
        setupViews(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        setupViews(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Inflated without a parent and then added as the only child; controls are then found
        // inside it.
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cc_settings,null);
        addView(v);

        Spinner spinner = (Spinner) findViewById(R.id.bgSpinner);
        // One empty label per color gives the adapter exactly as many items as colors, so each
        // item appears only as its color swatch.
        ArrayList names = new ArrayList();
        for (int i = 0; i< backgroundColors.length; i++){
            names.add("");
        }
        ArrayAdapter<String> adapter = new ColorSpinnerAdapter(context, android.R.layout.simple_spinner_item, names, backgroundColors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        names = new ArrayList();
        for (int i = 0; i< highlightColors.length; i++){
            names.add("");
        }
        spinner = (Spinner) findViewById(R.id.txtSpinner);
        adapter = new ColorSpinnerAdapter(context, android.R.layout.simple_spinner_item, names, highlightColors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // The spinners above are found through this view and the remaining controls through v;
        // both work because v is a child of this view.
        fontRadioGroup = (RadioGroup)v.findViewById(R.id.fontSelection);
        fontRadioGroup.setOnCheckedChangeListener(this);

        edgeRadioGroup = (RadioGroup)v.findViewById(R.id.edgeSelection);
        edgeRadioGroup.setOnCheckedChangeListener(this);

        fontSizeRadioGroup =(RadioGroup)v.findViewById(R.id.fontSizeSelection);
        fontSizeRadioGroup.setOnCheckedChangeListener(this);

        opacitySeekBar = (SeekBar)v.findViewById(R.id.opacitySeekbar);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        backgroundOpacitySeekBar = (SeekBar)v.findViewById(R.id.backgroundOpacitySeeker);
        backgroundOpacitySeekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Opacity is applied only when the drag ends, which is why onProgressChanged does nothing; the
     * raw progress value is passed on unchanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == opacitySeekBar.getId()) {
            AnvtLog.e("caoni", "setting highlight Opacity");
            playerUi.get().setClosedCaptionTextOpacity(opacitySeekBar.getProgress());
        } else if (seekBar.getId() == backgroundOpacitySeekBar.getId()) {
            AnvtLog.e("caoni", "setting background Opacity");
            playerUi.get().setClosedCaptionBackgroundOpacity(backgroundOpacitySeekBar.getProgress());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group id picks the setting; within a group, checkedId picks one value, and an id
        // matching none of the branches changes nothing.
        if (group.getId() == fontRadioGroup.getId()) {
            if (checkedId == R.id.Serif) {
                playerUi.get().setClosedCaptionTypeFace(Typeface.SERIF);
            }
            if (checkedId == R.id.SansSerif) {
                playerUi.get().setClosedCaptionTypeFace(Typeface.SANS_SERIF);
            }
            if (checkedId == R.id.Monospace) {
                playerUi.get().setClosedCaptionTypeFace(Typeface.MONOSPACE);
            }
        } else if (group.getId() == edgeRadioGroup.getId()) {
            // Every edge style is set with "black" as its color.
            if (checkedId == R.id.None) {
                playerUi.get().setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.NONE, "black");
            }
            if (checkedId == R.id.Uniform) {
                playerUi.get().setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.UNIFORM, "black");
            }
            if ( checkedId == R.id.Shadow){
                playerUi.get().setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.DROP_SHADOW, "black");
            }
        } else if (group.getId() == fontSizeRadioGroup.getId()) {
            // Sizes map to 10, 20 and 30 for small, medium and large.
            if ( checkedId == R.id.small_font){
                playerUi.get().setClosedCaptionTextSize(10);
            }
            if ( checkedId == R.id.medium_font){
                playerUi.get().setClosedCaptionTextSize(20);
            }
            if ( checkedId == R.id.largefont){
                playerUi.get().setClosedCaptionTextSize(30);
            }
        }
    }

    /**
     * Keeps the player's ccUi, not the player UI itself; callbacks talk to the caption view
     * directly.
     */
    public void setPlayerUI(JalvilixPlayerUI playerUI) {
        this.playerUi = new WeakReference<>(playerUI.ccUi);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.getId() == R.id.txtSpinner){
            // Example: 0xFFFF0000 becomes "#ffff0000", an #AARRGGBB string. Every entry has alpha
            // 0xFF, so the string always has eight hex digits.
            playerUi.get().setClosedCaptionTextColor("#"+Integer.toHexString(highlightColors[pos]));
        } else if (parent.getId() == R.id.bgSpinner){
            playerUi.get().setClosedCaptionBackgroundColor("#"+Integer.toHexString(backgroundColors[pos]));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // Paints each spinner item with the color at the same position.
    private class ColorSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Parallel to the item list: item n is painted with colors[n].
         */
        int[] colors =  null;
        public ColorSpinnerAdapter(Context context, int resource, List<String> objects,int[] colors) {
            super(context, resource, objects);
            this.colors = colors;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The base adapter may reuse convertView, so the background is set again on every call
            // rather than kept from an earlier position.
            View v = super.getDropDownView(position, convertView, parent);
            // A position past the end of the colors array keeps the default background.
            if (this.colors != null & this.colors.length > position) {
                v.setBackgroundColor(colors[position]);
                v.invalidate();

            }
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same painting for the collapsed spinner view, so the selected item shows its color
            // too.
            View v = super.getView(position, convertView, parent);
            if (this.colors != null & this.colors.length > position) {
                v.setBackgroundColor(colors[position]);
                v.invalidate();
            }
            return v;
        }
    }
}
