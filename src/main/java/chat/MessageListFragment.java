/*
 * Shows the signed-in user's conversation list, one row per conversation partner, read from that
 * user's messages node in Firebase Realtime Database, where the chat screen keeps only the latest
 * message of each conversation. newInstance stores a column count in the arguments, onCreate reads
 * it back, and onCreateView uses it to choose a list or grid layout before attaching a child
 * listener limited to the 25 most recent summaries by date. Added and changed summaries go to the
 * adapter, removed ones are passed to it by key, and the listener is detached in onDestroyView.
 */
package chat;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.MessageAdapter;

import model.ChatMessage;
import data.Session;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ChildEventListener;

import java.util.Date;

/**
 * 送受信リストを取得して表示するフラグメント
 * Firebaseのデータをリアルタイムで見て、新しい項目があれば追加で表示する
 * RecyclerViewを使用する
 */
public class MessageListFragment extends Fragment {

    /**
     * A value of 1 gives a single-column list and larger values give a grid; onCreate replaces it
     * with the "column-count" argument when arguments exist.
     */
    private int columnCount = 1;

    private DatabaseReference messagesRef;
    private ChildEventListener messagesListener;
    private MessageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Only empties the adapter; nothing re-queries, so rows return only as the listener reports
     * later additions or changes.
     */
    private void refreshMessages(){
        Toast.makeText(getContext(), getString(AppStrings.refresh_message),Toast.LENGTH_SHORT).show();
        adapter.clear();
        refreshLayout.setRefreshing(false);
    }

    /**
     * The count travels in the arguments bundle, so onCreate can read it back whenever the
     * fragment is created from them.
     */
    public static MessageListFragment newInstance(int columnCount) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_message_list, container, false);
        RecyclerView recyclerView = view.findViewById(IdRes.message_list);
        refreshLayout = view.findViewById(IdRes.swipe_refresh);

        // Each child is keyed by the other user's ID and holds that conversation's latest message.
        messagesRef = FirebaseDatabase.getInstance().getReference(Session.databaseRoot + "/users/" + Session.userId + "/messages");

        // Set the adapter
        Context context = view.getContext();
        // A count of zero or less also gives a linear list.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        adapter = new MessageAdapter(this.getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        messagesListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // Any exception while reading a summary is printed, and only that entry is
                // skipped.
                try {
                    // The key, the partner's ID, serves as both the message ID and the sender ID.
                    String userId = dataSnapshot.getKey();
                    String userName = dataSnapshot.child("conversationName").getValue(String.class);
                    String message = dataSnapshot.child("message").getValue(String.class);

                    Boolean isNew = dataSnapshot.child("new").getValue(Boolean.class);

                    ChatMessage msg;
                    // Summaries without a date are skipped.
                    if (!dataSnapshot.hasChild("date")) {
                        return;
                    }
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));

                    // メッセージの追加
                    msg = new ChatMessage(userId, userId, userName, !isNew, message, date);
                    adapter.addMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                try {
                    Log.d("Database", "getValue:" + dataSnapshot);
                    String userId = dataSnapshot.getKey();
                    String userName = dataSnapshot.child("conversationName").getValue(String.class);
                    String message = dataSnapshot.child("message").getValue(String.class);

                    Boolean isNew = dataSnapshot.child("new").getValue(Boolean.class);

                    ChatMessage msg;
                    if (!dataSnapshot.hasChild("date")) {
                        return;
                    }
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));

                    // Only a summary carrying both "type" and "sound" uses the longer constructor;
                    // with one of them or neither, the plain form below is used.
                    if ( dataSnapshot.hasChild("type") ) {
                        String type = dataSnapshot.child("type").getValue(String.class);
                        if ( dataSnapshot.hasChild("sound") ) {
                            String sound = dataSnapshot.child("sound").getValue(String.class);
                            msg = new ChatMessage(userId, userId, userName, !isNew, message, date, type, sound);
                            adapter.addMessage( msg );
                            // Returning here keeps the same change from being added twice.
                            return;
                        }
                    }                    // メッセージの追加
                    msg = new ChatMessage(userId, userId, userName, !isNew, message, date);
                    // A changed summary is handed to addMessage, just like a new one.
                    adapter.addMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("Database", "removeValue:" + dataSnapshot );
                String userId = dataSnapshot.getKey();
                // Only the key comes from the snapshot; the other fields are fixed: empty name,
                // read, and no date.
                ChatMessage msg = new ChatMessage(userId, userId, "", true, userId, null);
                adapter.removeMessage(msg);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }
        };
        // Ordered by the summary's date, with only the 25 most recent conversations loaded at
        // first.
        messagesRef.orderByChild("date").limitToLast( 25).addChildEventListener(messagesListener);
        refreshLayout.setOnRefreshListener(() -> refreshMessages() );
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is attached in onCreateView, so it is removed with the view; a recreated
        // view attaches a fresh one.
        if ( ( messagesRef != null ) && ( messagesListener != null ) ) {
            messagesRef.removeEventListener(messagesListener);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 通知を取り消す
        NotificationManager notificationManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted with ID 10 each time the list returns to the foreground.
        notificationManager.cancel(10);

        // タイトルを設定
        TextView title = this.getActivity().findViewById(IdRes.toolbar_title);
        // The hosting activity's layout may have no toolbar title; then nothing is set.
        if (title != null) {
            title.setText(AppStrings.message_list_title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the default of 1 column is kept.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }
}
