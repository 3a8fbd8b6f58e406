/*
 * Maps adapter positions to list indexes by subtracting the single header row: raw position 0 is
 * always the header, and position p above 0 shows items[p - 1]. The switch state lives in the
 * autoplay field, so rebinding the header restores it without asking anyone. updateData replaces
 * the list and redraws every row. Item listeners read the position at tap time, and receivers turn
 * it back into a list index with convertRawIdxToListIdx.
 */
package com.belravel.nba.mobile.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.media.AutoplaySwitchChangeEvent;
import com.belravel.nba.mobile.media.VideoClickedEvent;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.eagles.R;

import java.util.Collections;
import java.util.List;

/**
 * The up-next list: a header row with the autoplay switch, then the items. With a previous item,
 * list slot 0 holds it. Taps and switch flips are posted on the "VIDEO_Q_BUS" bus; a tap carries
 * the raw adapter position.
 */
public class AutoPlayMediaRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_ROWS = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<MediaItem> items = Collections.emptyList();
    private boolean firstIsPreviousItem;
    /**
     * Copied when the adapter is created; a later change to Config does not reach an existing
     * adapter.
     */
    private boolean autoplay = Config.AUTOPLAY_VIDEOS;

    /**
     * A plain list with no previous-item slot.
     */
    public void setItems(List<MediaItem> items) {
        updateData(items, false);
    }

    public void updateData(List<MediaItem> items, boolean firstIsPreviousItem) {
        this.items = items;
        this.firstIsPreviousItem = firstIsPreviousItem;
        notifyDataSetChanged();
    }

    /** Index into the list last handed in, slot 0 included. */
    public int convertRawIdxToListIdx(int rawIdx) {
        // Example: raw position 3 is list index 2; the header at position 0 would give -1.
        return rawIdx - HEADER_ROWS;
    }

    public boolean didClickLastPlayedVideo(int rawIdx) {
        // True only for the first item row (raw position 1), and only when slot 0 holds the
        // previous item.
        return firstIsPreviousItem && convertRawIdxToListIdx(rawIdx) == 0;
    }

    @Override
    public int getItemCount() {
        // One more than the list size, so an empty list still shows the header.
        return HEADER_ROWS + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < HEADER_ROWS ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_HEADER ? R.layout.up_next_header : R.layout.up_next_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RxBus bus = RxBus.getNamedInstance("VIDEO_Q_BUS");
        if (position < HEADER_ROWS) {
            CompoundButton autoplaySwitch = holder.itemView.findViewById(R.id.up_next_autoplay_switch);
            // Cleared before setChecked so that restoring the state on a rebound header neither
            // posts an event nor rewrites the field.
            autoplaySwitch.setOnCheckedChangeListener(null);
            autoplaySwitch.setChecked(autoplay);
            autoplaySwitch.setOnCheckedChangeListener((button, isChecked) -> {
                autoplay = isChecked;
                bus.post(new AutoplaySwitchChangeEvent(isChecked));
            });
            return;
        }
        int listIdx = convertRawIdxToListIdx(position);
        ((TextView) holder.itemView.findViewById(R.id.up_next_item_title)).setText(items.get(listIdx).title);
        holder.itemView.findViewById(R.id.up_next_item_previous)
                .setVisibility(firstIsPreviousItem && listIdx == 0 ? View.VISIBLE : View.GONE);
        // Reads the position at tap time rather than using the bound position, which can be stale
        // after changes; it stays a raw position.
        holder.itemView.setOnClickListener(v -> bus.post(new VideoClickedEvent(holder.getAdapterPosition())));
    }
}
