/*
 * Shows every icon in StampIcons.icons as a grid cell and reports a tapped cell's position to the
 * listener; that position is also the index into the array.
 */
package app.chat;

import res.IdRes;
import res.LayoutIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import model.StampIcons;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public interface OnStickerSelectedListener {
        void onStickerSelected(int stickerId);
    }

    private OnStickerSelectedListener listener;

    public StickerAdapter(Context context, OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final ImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(IdRes.sticker_list_image);
        }
    }

    /**
     * Uses the holder's adapter position at click time rather than the position captured when
     * binding; the value passed on is the icon's array index, not a resource id.
     */
    private void onStickerClicked(final StickerViewHolder holder, View v) {
        listener.onStickerSelected(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        holder.imageView.setImageResource(StampIcons.icons[position]);

        // The click listener is set again on each bind, replacing the one left from the holder's
        // previous position.
        holder.rootView.setOnClickListener(v -> onStickerClicked(holder, v));
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.grid_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return StampIcons.icons.length;
    }
}
