/*
 * Runs a one-to-one chat between the signed-in user and a chat robot reached over a socket, and
 * mirrors every exchange into Firebase Realtime Database. Text from the search view, or a chosen
 * stamp, goes through sendMessage. That method sends it down the socket and writes it to the
 * user's send list and to both parties' conversation summaries. Replies arriving on the socket are
 * turned into display text by TagIconLookup and written the same way on the robot's side. Two
 * child listeners, one on each side's send list for this pair, feed entries into one adapter, so
 * the screen updates from the database rather than from the send calls. The socket is opened on
 * resume and on each language change, closed on pause, and becomes usable only once
 * onSocketConnected stores it.
 */
package chat;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.MessageAdapter;
import app.chat.StickerAdapter;

import robot.ChatSocket;
import robot.SocketListener;
import robot.TagIconLookup;

import model.ChatMessage;
import data.Session;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ChildEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 一対一で会話できる画面
 */
public class ChatFragment2 extends Fragment implements SocketListener {
    /**
     * Set only by onSocketConnected and cleared by connectSocket; while it is null, sendToSocket
     * reports an error instead of sending.
     */
    private ChatSocket socket;
    private RecyclerView recyclerView;
    /**
     * Fixed to "robot" in onCreateView and used as the other party's key in every database path
     * built in this class.
     */
    private String receiverId;
    private String receiverName;
    private SearchView searchView;
    private FirebaseDatabase database;
    private DatabaseReference sentRef;
    private DatabaseReference messagesRef;
    private ChildEventListener messagesListener;
    private ChildEventListener sentListener;
    private MessageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private AlertDialog stampDialog;
    /**
     * Language code passed to ChatSocket.connect; onCreateView overwrites it with the
     * default_language resource, and each of the five language buttons changes it and reconnects.
     */
    private String language = "ja";

    /**
     * 更新中インジケーターを無効にする
     */
    private void stopRefreshing() {
        // 更新表示の削除
        refreshLayout.setRefreshing(false);
    }

    /**
     * 言語を日本語に変更
     *
     * @param view 呼び出し元のビュー
     */
    private void selectJapanese(View view) {
        // 変数を"ja"に
        language = "ja";
        // ソケット接続
        connectSocket();
    }

    /**
     * 言語を韓国語に変更
     *
     * @param view 呼び出し元のビュー
     */
    private void selectKorean(View view) {
        // 変数を"ko"に
        language = "ko";
        // ソケット接続
        connectSocket();
    }

    /**
     * 言語を英語に変更
     *
     * @param view 呼び出し元のビュー
     */
    private void selectEnglish(View view) {
        // 変数を"en"に
        language = "en";
        // ソケット接続
        connectSocket();
    }

    /**
     * 言語をフランス語に変更
     *
     * @param view 呼び出し元のビュー
     */
    private void selectFrench(View view) {
        // 変数を"fr"に
        language = "fr";
        // ソケット接続
        connectSocket();
    }

    /**
     * 言語を中国語に変更
     *
     * @param view 呼び出し元のビュー
     */
    private void selectChinese(View view) {
        // 変数を"zh"に
        language = "zh";
        // ソケット接続
        connectSocket();
    }

    /**
     * Pull-to-refresh handler that only empties the adapter; nothing re-queries the database, so
     * the list refills only as the two child listeners report entries added afterwards.
     */
    private void reloadChats(){
        Toast.makeText(getContext(), getString(AppStrings.refresh_message),Toast.LENGTH_SHORT).show();
        // データを消す
        adapter.clear();
        // 更新表示の削除
        refreshLayout.setRefreshing(false);
    }

    /**
     * 入力したメッセージを送信する
     * @param v 呼び出し元のビュー
     */
    private void sendTypedMessage(View v) {
        // テキストの取得
        String input = searchView.getQuery().toString().trim();

        // テキストボックスが空の場合
        if (input.isEmpty()) {
            // Whitespace-only input also stops here, because the text is trimmed first.
            return;
        }
        sendMessage(input, receiverId, receiverName);
        // The false argument clears the box without submitting it, so the query listener's submit
        // handler does not send the text a second time.
        searchView.setQuery("", false);
    }

    /**
     * スタンプを送信する
     *
     * @param stampIndex スタンプ画像のインデックス
     */
    private void sendStamp(int stampIndex)
    {
        // A stamp travels as ordinary message text, e.g. index 3 becomes "STAMP:3", so it is also
        // sent down the socket to the robot and stored like typed text.
        sendMessage("STAMP:" + stampIndex, receiverId, receiverName );
        stampDialog.hide();
    }


    /**
     * ロボットからのメッセージを表示
     *
     * @param payload ロボットからの返信
     */
    private void handleRobotReply(String payload) {
        // 返信から表示用の文字列を取得する
        String replyData = TagIconLookup.resolve(payload, this.getActivity());

        // A reply that TagIconLookup cannot turn into display text is dropped, and nothing is
        // written.
        if (replyData == null) {
            return;
        }

        // Same record shape as in sendMessage, but with the robot as sender and the signed-in user
        // as receiver; "new" is false, so the chat listener treats it as already read.
        Map<String, Object> data = new HashMap<>();
        data.put("user", "robot");
        data.put("userName", this.getString(AppStrings.robot_name));
        data.put("receiveUser", Session.userId);
        data.put("receiveUserName", Session.userName);
        data.put("message", replyData);
        data.put("new", false);
        data.put("date", ServerValue.TIMESTAMP);

        // 送受信リストに保存
        DatabaseReference userSendRef = database.getReference(Session.databaseRoot + "/users/"+receiverId+"/send"+"/"+Session.userId);
        // push() adds a child with a generated, time-ordered key under the robot's send list for
        // this user; sentRef listens to this path, so the reply reaches the screen through that
        // listener.
        userSendRef.push().setValue(data);

        // メッセージリストに保存
        DatabaseReference userMessageRef = database.getReference(Session.databaseRoot + "/users/"+receiverId+"/messages"+"/"+Session.userId);
        data.put("conversationName", Session.userName );
        // setValue replaces the whole node, so a messages entry holds only the latest message of
        // the conversation, which the message list screen shows as its summary.
        userMessageRef.setValue(data);

        // メッセージリストに保存
        userMessageRef = database.getReference(Session.databaseRoot+"/users/"+Session.userId+"/messages"+"/"+receiverId);
        // In both write methods, conversationName names the other party: the robot's summary above
        // got the user's name, and the user's summary gets the robot's name here.
        data.put("conversationName", this.getString(AppStrings.robot_name) );
        userMessageRef.setValue(data);
    }

    /**
     * メッセージをクリアするアラートダイアログを表示する
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        // アラートダイアログのメッセージを設定します
        builder.setMessage(getString(AppStrings.clear_dialog_message));
        // アラートダイアログのタイトルを設定します
        builder.setTitle(getString(AppStrings.clear_dialog_title));

        // OK deletes this conversation's data and leaves the screen; Cancel only closes the
        // dialog.
        builder.setPositiveButton(AppStrings.dialog_ok, this::onClearConfirmed);
        builder.setNegativeButton(AppStrings.dialog_cancel, ChatFragment2::dismissDialog);
        // 作成
        AlertDialog dialog = builder.create();
        // 表示
        dialog.show();
    }

    /**
     * チャットのメッセージを送信する
     * @param message 送信テキスト
     * @param userId 会話対象のユーザーID
     * @param userName 会話対象のユーザー名
     */
    private void sendMessage(String message, String userId, String userName) {
        // メッセージが存在しない場合、出力を行わない
        if (message.isEmpty()) {
            return;
        }

        // ロボットにメッセージを送信
        sendToSocket(message);
        // The record is written even when the socket send above failed, so the user's own message
        // still appears on screen.
        Map<String, Object> data = new HashMap<>();
        data.put("user", Session.userId);
        data.put("userName", Session.userName);
        data.put("receiveUser", userId);
        data.put("receiveUserName", userName);
        data.put("message", message);
        data.put("new", false);
        data.put("date", ServerValue.TIMESTAMP);

        // 送受信リストに保存
        DatabaseReference userSendRef = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/send"+"/"+userId);
        // messagesRef listens to this path, so the sent message reaches the list through that
        // listener, not directly.
        userSendRef.push().setValue(data);
        // メッセージリストに保存
        DatabaseReference userMessageRef = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/messages"+"/"+userId);
        data.put("conversationName", userName );
        userMessageRef.setValue(data);
        // The receiver's summary for this conversation is written too, with the sender named as
        // the conversation.
        userMessageRef = database.getReference(Session.databaseRoot + "/users/"+userId+"/messages"+"/"+Session.userId);
        data.put("conversationName", Session.userName);
        userMessageRef.setValue(data);
    }

    /**
     * ロボットにソケットでデータを送信する
     * @param message 送信データ
     */
    private void sendToSocket(String message) {
        if(message.equals("")) {
            return;
        }
        if(socket != null)
        {
            socket.send( message );
        }
        else
        {
            // The message is not queued for a later connection; it is only reported as failed.
            Log.d(this.getClass().getCanonicalName(), "socket is null");
            Toast.makeText( this.getActivity(), AppStrings.socket_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used as the clear dialog's cancel handler.
     */
    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * Removes only the signed-in user's side, that is, the summary and the sent list for this
     * conversation; the robot's send list under this user, which sentRef reads, is left as it is.
     */
    private void onClearConfirmed(DialogInterface dialog, int which)
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        // 受信したメッセージの削除
        DatabaseReference userMessageRef = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/messages"+"/"+receiverId);
        userMessageRef.removeValue();
        // 送信したメッセージの削除
        DatabaseReference userSendRef = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/send"+"/"+receiverId);
        userSendRef.removeValue();

        dialog.dismiss();
        // Both chat listeners ignore removals, so the shown list would not change; the screen is
        // left right after the delete.
        this.getActivity().onBackPressed();
    }

    /**
     * Called from onResume and from each language button; the refresh spinner set here is cleared
     * in onSocketConnected, which handles both a new socket and null.
     */
    private void connectSocket()
    {
        // 更新表示
        refreshLayout.setRefreshing( true );

        // Closing the previous connection first means a language switch does not leave an older
        // socket open alongside the new one.
        if(socket != null)
            socket.close();
        // A failed connect leaves no socket, so a send then reports the error.
        socket = null;

        // ソケット接続
        ChatSocket.connect(getString(AppStrings.bot_server), language, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_chat, container, false);

        // The conversation partner is fixed, so this screen always talks to the robot.
        receiverId = "robot";
        receiverName = getString(AppStrings.robot_name);
        // The language from resources overrides the field's initial "ja" until a language button
        // is pressed.
        language = getString(AppStrings.default_language);
        this.getActivity().setTitle(receiverName);
        // Needed for onCreateOptionsMenu to add the stamp and clear items.
        this.setHasOptionsMenu(true);

        refreshLayout = rootView.findViewById(IdRes.swipe_refresh);
        recyclerView = rootView.findViewById(IdRes.chat_list);
        Button sendButton = rootView.findViewById(IdRes.send_button);
        searchView = rootView.findViewById(IdRes.message_input);

        Button languageJaButton = rootView.findViewById(IdRes.language_ja_button);
        Button languageKoButton = rootView.findViewById(IdRes.language_ko_button);
        Button languageEnButton = rootView.findViewById(IdRes.language_en_button);
        Button languageFrButton = rootView.findViewById(IdRes.language_fr_button);
        Button languageZhButton = rootView.findViewById(IdRes.language_zh_button);

        languageJaButton.setOnClickListener(this::selectJapanese);
        languageKoButton.setOnClickListener(this::selectKorean);
        languageEnButton.setOnClickListener(this::selectEnglish);
        languageFrButton.setOnClickListener(this::selectFrench);
        languageZhButton.setOnClickListener(this::selectChinese);

        // レイアウトマネージャ
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageAdapter(this.getActivity());

        adapter.setClickEnabled(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Refreshing clears the list rather than reloading it; see reloadChats.
        refreshLayout.setOnRefreshListener( this::reloadChats );
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // クエリがテキストが空の場合やtextがnullの場合処理しない
                if (text == null ) {
                    // Returning false leaves an empty or null submission to the SearchView's
                    // default handling.
                    return false;
                }
                if( text.equals("") ){
                    return false;
                }
                // Submitted text is sent as typed, without the trimming the send button applies.
                sendMessage(text, receiverId, receiverName);
                searchView.setQuery("", false);
                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        sendButton.setOnClickListener(this::sendTypedMessage);

        database = FirebaseDatabase.getInstance();
        // 送信先のユーザーのIDを引数に持たせて、そのユーザーに対するメッセージを取得できるようにする
        sentRef = database.getReference(Session.databaseRoot + "/users/" + receiverId + "/send/" +Session.userId);
        sentListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("Database", "getValue (userMessage):" + dataSnapshot);
                String messageId = dataSnapshot.getKey();
                String senderId = dataSnapshot.child("user").getValue(String.class);
                String userName = dataSnapshot.child("userName").getValue(String.class);
                String message = dataSnapshot.child("message").getValue(String.class);
                // The send methods write ServerValue.TIMESTAMP, which the server stores as
                // milliseconds since the epoch, the unit Date expects.
                Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                Boolean isNew = dataSnapshot.child("new").getValue(Boolean.class);
                // An entry without a "new" field counts as read.
                boolean isRead = true;
                if ( isNew != null ) isRead = !isNew;

                // メッセージの追加
                ChatMessage msg = new ChatMessage(messageId, senderId, userName, isRead, message, date);
                adapter.addMessage(msg);

                // 最新のメッセージを表示
                recyclerView.scrollToPosition(0);

                // 既読にする処理
                if ( !isRead ) {
                    // Marks an incoming entry read after showing it; this write fires
                    // onChildChanged, which is empty, so the entry is not shown twice.
                    dataSnapshot.getRef().child("new").setValue(false);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }
        };
        // Only the 40 most recent entries by date are loaded at first, so the screen can start
        // with up to 40 from each side.
        sentRef.orderByChild("date").limitToLast( 40).addChildEventListener(sentListener);

        // 送信先のユーザーのIDを引数に持たせて、そのユーザーに対するメッセージを取得できるようにする
        messagesRef = database.getReference(Session.databaseRoot + "/users/" + Session.userId + "/send/" + receiverId);
        messagesListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("Database", "getValue (userMessage):" + dataSnapshot);
                String messageId = dataSnapshot.getKey();
                String senderId = dataSnapshot.child("user").getValue(String.class);
                String userName = dataSnapshot.child("userName").getValue(String.class);
                String message = dataSnapshot.child("message").getValue(String.class);
                Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                Boolean isNew = dataSnapshot.child("new").getValue(Boolean.class);
                // Same rule as the other listener: a missing "new" field counts as read. This
                // listener does not mark entries read, because sendMessage writes "new" as false.
                boolean isRead = isNew != null ? !isNew : true;

                // メッセージの追加
                ChatMessage msg = new ChatMessage(messageId, senderId, userName, isRead, message, date);
                adapter.addMessage(msg);

                // 最新のメッセージを表示
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }
        };
        messagesRef.orderByChild("date").limitToLast( 40).addChildEventListener(messagesListener);

        // スタンプを選択するダイアログ
        LayoutInflater inflaterForDialog = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The stamp picker is built once here and reused each time the stamp menu item is chosen.
        ViewGroup dialogParent = rootView.findViewById(IdRes.stamp_dialog_layout);
        View layout = inflaterForDialog.inflate( LayoutIds.dialog_stamp, dialogParent);
        RecyclerView stampList = layout.findViewById(IdRes.stamp_list);
        // Two rows that scroll horizontally.
        GridLayoutManager stampLayoutManager = new GridLayoutManager(layout.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        // The adapter hands back the chosen stamp's index, which sendStamp turns into a message.
        StickerAdapter stickerAdapter = new StickerAdapter(this.getContext(), (stamp) -> {
            // スタンプを送信
            sendStamp(stamp);
        });
        stampList.setAdapter(stickerAdapter);
        stampList.setLayoutManager(stampLayoutManager);
        stampList.setHasFixedSize(true);

        AlertDialog.Builder stampDialogBuilder = new AlertDialog.Builder(this.getContext());
        stampDialogBuilder.setView(layout);
        stampDialog = stampDialogBuilder.create();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The null checks cover a fragment destroyed before onCreateView ran; removing both
        // listeners stops database events from reaching this fragment's adapter.
        if ( ( messagesRef != null ) && ( messagesListener != null ) ) {
            messagesRef.removeEventListener(messagesListener);
        }
        if ( ( sentRef != null ) && ( sentListener != null ) ) {
            sentRef.removeEventListener(sentListener);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.chat_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stamp item reuses the dialog built in onCreateView.
        if (item.getItemId() == IdRes.menu_stamp) {
            stampDialog.show();
            return true;
        }
        if (item.getItemId() == IdRes.menu_clear) {
            showClearDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The field keeps the closed socket until connectSocket, run from onResume, clears and
        // replaces it.
        if(socket != null)
            socket.close();

        super.onPause();
    }

    @Override
    public void onResume() {
        // Reconnects on each resume with the current language, so returning to the screen restores
        // the connection closed in onPause.
        connectSocket();
        super.onResume();
    }

    // ソケットが接続された時の処理
    @Override
    public void onSocketConnected(ChatSocket socket) {
        // A null socket means connecting failed; the error is shown only while the fragment is
        // attached.
        if(socket != null) {
            this.socket = socket;
            socket.start();
        } else {
            if(this.getActivity() != null) {
                Toast.makeText(this.getActivity(), AppStrings.socket_error, Toast.LENGTH_LONG).show();
            }
        }

        // When the fragment is detached, getActivity() is null and the spinner is left alone.
        if( this.getActivity() != null ) {
            // UIスレッド(メインのスレッド)上でだけ取り扱えるIF
            this.getActivity().runOnUiThread(this::stopRefreshing);
        }
    }

    // ソケットが切断された時の処理
    @Override
    public void onSocketClosed(String reason) {
    }

    @Override
    public void onMessageReceived(String message)
    {
        // 無通信の場合
        if (message == null) {
            return;
        }
        // Null and empty messages are ignored and produce no database write.
        if (message.isEmpty()) {
            return;
        }


        // A reply that arrives after the fragment is detached is dropped and never written to the
        // database.
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // UIスレッド(メインのスレッド)上でだけ取り扱えるIF
        activity.runOnUiThread(()-> {handleRobotReply(message); });
   }
}
