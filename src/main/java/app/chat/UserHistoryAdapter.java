/*
 * Lists one row per user, each showing the user's name, the time of the message held for them and
 * an avatar, and opens ProfileActivity with the user id when the row or avatar is tapped. The
 * adapter edits the list it was given in place: addToTop keeps user ids unique by replacing and
 * moving an existing entry, and removeItem deletes one. Avatars start as a placeholder and are
 * swapped in when CacheManager.load finishes.
 */
package app.chat;

import res.AppStrings;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import mibelio.chatapplib.ProfileActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<ChatMessage> items;

    /**
     * Built once from the datetime_chats_format string resource and the default locale, then used
     * for every row's timestamp.
     */
    protected final SimpleDateFormat dateFormat;


    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView dateText;
        public final TextView nameText;
        public final ImageView avatar;


        public UserViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            dateText = itemView.findViewById(IdRes.timestamp_chats);
            nameText = itemView.findViewById(IdRes.username_new_chat);
            avatar = itemView.findViewById(IdRes.avatar);
        }
    }

    public UserHistoryAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public UserHistoryAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.items = messages;
        this.dateFormat = new SimpleDateFormat(context.getString(AppStrings.datetime_chats_format), Locale.getDefault());
    }

    private void openProfile(Bundle args, View view) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    private void bindClick(View view, Bundle args) {
        // Returns without action when the layout lacks that view, so a row without an avatar still
        // binds.
        if (view == null) return;
        view.setOnClickListener(v -> openProfile(args, v));
    }

    /**
     *  Add ChatMessage to top of list or move to top of it
     *
     * @param message A message to add or move to top
     */
    public void addToTop(ChatMessage message) {
        // Example: with rows for users A, B and C, a message from C is removed at index 2 and
        // inserted at 0, giving C, A, B with the new message replacing the old one. Only the first
        // matching row is handled.
        String uid = message.getUserId();
        // If it's in the list, move to top
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUserId().equals(uid)) {
                items.remove(i);
                items.add(0, message);
                notifyItemMoved(i, 0); // move item
                // The moved row shows the new message's date.
                notifyItemChanged(0);
                return;
            }
        }

        // If it's not in the list, add message to top
        items.add(0, message);
        notifyItemInserted(0); // notify only at pos 0
    }

    public void removeItem(ChatMessage message) {
        // indexOf relies on ChatMessage.equals; a message not in the list leaves both the list and
        // the view unchanged.
        int i = items.indexOf(message);
        if (i >= 0) {
            items.remove(i);
            notifyItemRemoved(i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Normal
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatMessage message = items.get(position);

        final Bundle args = new Bundle();
        args.putString("user", message.getUserId());

        // getItemViewType returns a single type and onCreateViewHolder always builds a
        // UserViewHolder, so this cast holds.
        final UserViewHolder viewHolder = (UserViewHolder) holder;
        viewHolder.nameText.setText(message.getUserName());
        viewHolder.dateText.setText(dateFormat.format(items.get(position).getTime()));

        // Reset to the placeholder before loading, so a recycled row does not keep showing the
        // previous user's avatar while the new one loads.
        viewHolder.avatar.setImageResource(DrawableIds.user_placeholder_big);
        bindClick(viewHolder.avatar, args);
        bindClick(viewHolder.rootView, args);
        
        CacheManager.load(viewHolder.itemView.getContext(), CacheManager.pathFor(message.getUserId(), "0"), new CacheManager.ImageLoadCallback() {
            @Override
            public void onLoaded(Drawable resource) {
                viewHolder.avatar.setImageDrawable(resource);
            }

            @Override
            public void onFailed(Drawable placeholder) {
                // On a failed load every row is rebound, which issues each row's avatar load
                // again.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.new_chats, parent, false);
        return new UserViewHolder(view);
    }
}
