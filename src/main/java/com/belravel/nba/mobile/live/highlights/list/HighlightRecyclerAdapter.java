/*
 * Binds a list of HighlightRow values to one row layout, setting the typeface by row type and the
 * image by each row's flag and URL. setItems swaps the list without notifying the RecyclerView.
 * RowHolder finds its two views once per inflated row.
 */
package com.belravel.nba.mobile.live.highlights.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.nfl.eagles.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Shows highlight rows: headers in bold without an image, the others with their image. */
public class HighlightRecyclerAdapter extends RecyclerView.Adapter<HighlightRecyclerAdapter.RowHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so there are no rows before setItems.
     */
    private ArrayList<HighlightRow> items = new ArrayList<>();

    public HighlightRecyclerAdapter(Context context, String league) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<HighlightRow> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.highlight_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        HighlightRow row = items.get(position);
        holder.text.setText(row.text);
        // The typeface is set on every bind because recycled holders keep the last row's style.
        holder.text.setTypeface(null, row.type == HighlightRow.Type.HEADER ? Typeface.BOLD : Typeface.NORMAL);
        // A row with showImage set but an empty URL is shown as text only.
        boolean image = row.showImage && !TextUtils.isEmpty(row.imageUrl);
        holder.image.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) {
            Picasso.get().load(row.imageUrl).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the image and text views so binding skips repeated findViewById calls.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        RowHolder(View view) {
            super(view);
            image = view.findViewById(R.id.highlight_row_image);
            text = view.findViewById(R.id.highlight_row_text);
        }
    }
}
