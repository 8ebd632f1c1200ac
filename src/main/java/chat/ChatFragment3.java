/*
 * Runs a chat wall backed by a Firebase Realtime Database list. Users can post text or recorded
 * voice messages, open category screens, ask a bot server, and buy a premium item. onCreateView
 * wires it all: it builds the list adapter, listens to the 35 newest messages by date, starts the
 * billing client and a background purchase check, may schedule an ad row, and builds the premium
 * and help dialogs. Text goes through sendTextMessage, which asks the bot and posts to the wall.
 * Voice goes through showRecordDialog, which records to a local file, uploads it to Firebase
 * Storage and keeps its storage path in soundPath for sendRecording. Session holds shared user
 * state (identity, premium flag, block lists) that these paths read and write.
 */
package chat;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;

import mibelio.chatapplib.CategoryActivity;
import mibelio.chatapplib.ChatbotActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.CacheManager;
import app.chat.MessageAdapter;
import app.chat.ProfanityFilter;

import robot.ChatSocket;
import robot.SocketListener;
import robot.TagIconLookup;

import model.ChatMessage;
import data.Session;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import util.ChatUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChatFragment3 extends Fragment implements PurchasesUpdatedListener {

    /**
     * Bundle key that newInstance writes and onCreate reads back into columnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Static, so one timer thread serves every instance of this fragment. Its tasks run off the
     * main thread, which is why they post UI work through runOnUiThread.
     */
    private static final Timer timer = new Timer();
    /**
     * Shared random source for the 60% skip in scheduleAd.
     */
    private static final Random random = new Random();

    /**
     * A value of 1 or less gives a vertical list and anything larger gives a grid. onCreate takes
     * it from the arguments, and onCreateView forces 2 on large and xlarge screens.
     */
    private int columnCount = 1;

    /**
     * True between recorder.start() and a successful or failed stop(). It picks the record
     * button's branch and tells the cancel listener whether stop() must run before release().
     */
    private boolean isRecording = false;

    private SwipeRefreshLayout swipeRefresh;
    private MessageAdapter messageAdapter;
    private EditText inputField;

    /**
     * recorder is recreated on each record press. soundPath is filled only once an upload has been
     * started. playRecording and sendRecording both do nothing useful while soundPath is null or
     * empty.
     */
    private MediaRecorder recorder = null;
    private String soundPath = null;
    /**
     * Set in onSocketConnected and cleared once a reply or the empty-state marker arrives. The
     * timeout task, onPause and the reply handler all close it.
     */
    private ChatSocket botSocket;

    /**
     * Built once in onCreateView and reused: a bot reply shows it, and the hide and chatbot
     * buttons hide it.
     */
    private AlertDialog helpDialog;
    private AlertDialog premiumDialog;
    private BillingClient billingClient;

    /**
     * Receives the bot's parsed reply before helpDialog is shown.
     */
    private TextView helpText;

    /**
     * Points at databaseRoot + "/wall/messages". It must be set before sendMessage runs, since
     * sendMessage pushes new nodes under it.
     */
    private DatabaseReference messagesRef;
    private ChildEventListener messageListener;

    // this dialog record an new mpg voice
    private void showRecordDialog() {

        // Returns if the fragment is detached. Without RECORD_AUDIO it requests the permission
        // with code 1 and returns, so the dialog is not shown on that call and the user has to
        // pick the menu item again.
        Activity activity = getActivity();
        if (activity == null) return;

        // permission y demander
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The system reports a rationale as due only after an earlier denial, so the
            // explanatory toast appears only in that case.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getContext(), AppStrings.permission_microphone, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }

        // check if mircro exist
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            // Devices without a microphone get an error toast and no dialog.
            Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_LONG).show();
            return;
        }

        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies its own container.
        View view = inflater.inflate(LayoutIds.dialog_record, null);
        builder.setView(view);
        // ui elements
        TextView textViewTitle = view.findViewById(IdRes.toolbar_title);
        TextView textViewTimer = view.findViewById(IdRes.status_text);
        EditText editTextMessage = view.findViewById(IdRes.record_message);
        Button buttonRecord = view.findViewById(IdRes.record_button);
        Button buttonPlay = view.findViewById(IdRes.play_button);
        Button buttonSend = view.findViewById(IdRes.send_sound_button);

        // Created before the listeners are attached so that sendRecording can dismiss it.
        final AlertDialog dialog = builder.create();
        // Cancelling the dialog, for example with Back, releases any recorder. stop() is called
        // only while recording, because MediaRecorder.stop() on a recorder that was never started
        // throws.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e(getClass().getSimpleName(), "onCancel");
                if (recorder != null) {
                    if (isRecording) {
                        recorder.stop();
                    }
                    recorder.release();
                }
                isRecording = false;
            }
        });

        // Reset on every opening so that a path left from an earlier dialog cannot be sent or
        // played with this one.
        isRecording = false;
        soundPath = null;

        // create temporary output file
        final File recordFile = new File(activity.getFilesDir(), "tmp" + ServerValue.TIMESTAMP + ".mpg4");

        // The record button toggles. The first press configures and starts a recorder; the next
        // press stops it, releases it and uploads the file.
        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isRecording) {

                    // Checks again at press time, since the dialog may stay open for a while.
                    if (!ChatFragment3.this.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                        Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_LONG).show();
                        Log.e(getClass().getSimpleName(), "error");
                        return;
                    }

                    // MediaRecorder needs its calls in this order: source, format, output file,
                    // encoder, prepare, start. The platform throws IllegalStateException
                    // otherwise. setMaxDuration(60_000) limits a take to 60 seconds.
                    try {
                        recorder = new MediaRecorder();
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setOutputFile(recordFile.getPath());
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        recorder.setMaxDuration(60_000);
                        recorder.prepare();
                        // Set before start() so that if start() throws, the catch block resets it
                        // to false.
                        isRecording = true; // recording start
                        soundPath = null;
                        recorder.start();
                        textViewTitle.setText(AppStrings.recording);
                        buttonRecord.setText(AppStrings.stop);
                    } catch (IOException | RuntimeException e) {
                        recorder.release();
                        Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_LONG).show();
                        isRecording = false;
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // stop() throws a RuntimeException when no valid audio was captured, for
                        // example when Stop is pressed right after Record.
                        recorder.stop(); // recording stop
                    } catch (RuntimeException e) {
                        // stopped before anything was recorded: nothing to upload
                        recorder.release();
                        isRecording = false;
                        Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Play becomes visible only after a successful stop, because playback reads
                    // recordFile.
                    recorder.release();
                    buttonPlay.setVisibility(View.VISIBLE);
                    isRecording = false;

                    // upload to firebase

                    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                    StorageReference storageReference = firebaseStorage.getReference();
                    // soundPath is assigned as soon as the upload starts, not when it finishes, so
                    // Send is accepted while the upload is still running. The path is built from
                    // the user id and the current time in milliseconds.
                    soundPath = CacheManager.voicePath(Session.userId, String.valueOf(System.currentTimeMillis()));
                    StorageReference fileRef = storageReference.child(soundPath);
                    UploadTask uploadTask = fileRef.putFile(Uri.fromFile(recordFile));
                    textViewTimer.setText(AppStrings.uploading);

                    // Both callbacks show a toast only while the fragment still has a context,
                    // since an upload can finish after the fragment is detached.
                    uploadTask.addOnFailureListener(this::onUploadFailed)
                            .addOnSuccessListener(this::onUploadSucceeded);
                }
            }

            private void onUploadFailed(Exception e) {
                if (getContext() != null)
                    Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_LONG).show();
            }

            private void onUploadSucceeded(UploadTask.TaskSnapshot taskSnapshot) {
                if (getContext() != null)
                    Toast.makeText(getContext(), AppStrings.upload_done, Toast.LENGTH_LONG).show();
            }
        });

        // Both handlers read the shared soundPath field, so they act on the most recent upload
        // started from this dialog.
        buttonPlay.setOnClickListener(v -> playRecording(recordFile, v));
        buttonSend.setOnClickListener(v -> sendRecording(editTextMessage, dialog, v));

        dialog.show();
    }

    /**
     * The caption is sent together with the storage path. The dialog is dismissed whenever
     * soundPath is set, even if sendMessage then rejects the caption, for example one of fewer
     * than 2 characters.
     */
    private void sendRecording(EditText editTextMessage, AlertDialog dialog, View v) {
        String value = editTextMessage.getText().toString();
        if ((soundPath != null) && !soundPath.isEmpty()) {
            sendMessage(value, soundPath);
            dialog.dismiss();
        } else {
            Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_LONG).show();
        }
    }

    // sound play
    private void playRecording(File recordFile, View v) {
        // Plays the local file, not the uploaded copy. MediaPlayer.create returns null when the
        // file can't be opened, and the completion listener releases the player after a single
        // play.
        if (soundPath != null && !soundPath.isEmpty()) {
            MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.fromFile(recordFile));
            if (mp != null) {
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.setVolume(100, 100);
                mp.start();
            }
        }
    }

    // send a text or sound message to the wall
    private void sendMessage(String message, String soundPath) {

        // The checks run in order: length (fewer than 2 characters is rejected, so "a" fails and
        // "ok" passes), then blocked text, then the ProfanityFilter cool-down. Each check shows
        // its own toast and stops the send.
        if (message == null || message.length() < 2) {
            Toast.makeText(getContext(), AppStrings.error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ProfanityFilter.containsBlockedText(message)) {
            Toast.makeText(getContext(), AppStrings.message_blocked, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ProfanityFilter.isCoolingDown()) {
            Toast.makeText(getContext(), AppStrings.wait_before_sending, Toast.LENGTH_SHORT).show();
            return;
        }

        // send message to Firebase real time database

        Session.load(getActivity());

        // Session.load has just refreshed the static Session fields, so the map holds current
        // identity values. onChildAdded reads its keys back, including userFireID, userName,
        // message, date, premium, type and sound.
        Map<String, Object> map = new HashMap<>();
        map.put("userFireID", Session.userId);
        map.put("userName", Session.userName);
        map.put("userPlace", Session.userPlace);
        map.put("userAge", Session.userAge);
        map.put("sex", Session.sex);
        map.put("message", message);
        // The premium key is written only when true. Readers treat a missing premium child as
        // false.
        if (Session.premium) map.put("premium", Boolean.TRUE);

        // A non-null soundPath marks the message as "sound" and stores the storage path. Otherwise
        // the type is "text".
        if (soundPath != null) {
            map.put("type", "sound");
            map.put("sound", soundPath);
        } else {
            map.put("type", "text");
        }

        map.put("lang", Locale.getDefault().getLanguage());
        // ServerValue.TIMESTAMP is replaced with the server's time in milliseconds on write.
        // orderByChild("date") in onCreateView sorts by this value.
        map.put("date", ServerValue.TIMESTAMP);

        // send messgae
        messagesRef.push().setValue(map);
    }

    /**
     * Adds a local message from a fixed robot sender, dated 24 hours back through
     * ChatUtils.hoursAgo. It is never written to the database.
     */
    private void showWelcomeMessage() {
        // show Welcome message
        ChatMessage msg = new ChatMessage("ROBOTPUB", "robot",
                getString(AppStrings.welcome_name), true, getString(AppStrings.welcome_message),
                ChatUtils.hoursAgo(24));
        messageAdapter.addMessage(msg);
    }

    // send the text to the bot server and show its reply
    private void askBot(String text) {

        // disconnect the socket after 5 seconds
        timer.schedule(new TimerTask() {
            // Scheduled before connecting, so the 5-second limit counts connection time as well.
            // Whatever socket is stored when the limit ends gets closed.
            @Override
            public void run() {
                // the socket thread may clear the field meanwhile
                ChatSocket socket = botSocket;
                if (socket != null) {
                    socket.close();
                }
            }
        }, 5_000);

        // Connects to the bot server on channel databaseRoot + "-post". showReply is posted with
        // runOnUiThread because these callbacks are not assumed to run on the main thread.
        ChatSocket.connect(getString(AppStrings.bot_server), Session.databaseRoot + "-post", new SocketListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSocketConnected(ChatSocket socket) {
                // The socket is stored so that the timeout, onPause and the reply handler can
                // close it. The question is sent before start().
                botSocket = socket;
                botSocket.send(text);
                botSocket.start();
            }

            private void showReply(String reply) {
                helpText.setText(reply);
                helpDialog.show();
            }

            @Override
            public void onMessageReceived(String message) {

                if (message == null || message.isEmpty())
                    return;

                // This marker from the server closes the socket without showing any reply.
                if (message.equals("<state:vide>")) {
                    if (botSocket != null) {
                        botSocket.close();
                        botSocket = null;
                    }
                    return;
                }

                // Messages that parseTag maps to null are ignored, and the socket stays open until
                // a usable reply arrives or the timeout fires.
                String reply = TagIconLookup.parseTag(message);
                if (reply == null) return;

                if (botSocket != null) {
                    botSocket.close();
                    botSocket = null;
                }

                // show the reply on the UI thread
                Activity activity = getActivity();
                // A reply that arrives after the fragment is detached is dropped.
                if (activity == null) return;

                activity.runOnUiThread(() -> showReply(reply));
            }
        });
    }

    // schedule ads in messager
    private void scheduleAd() {

        // No ad is scheduled when the id "fake" is in the blocked or ignored list.
        if (Session.blockedUserIds.contains("fake") || Session.ignoredUserIds.contains("fake"))
            return;

        // skip 60% of the time
        if (random.nextDouble() < 0.6) return;

        // check latest message time
        List<ChatMessage> list = messageAdapter.getMessages();
        // getMessages().get(0) is taken as the latest message. 6 * 60 * 60 * 1000 = 21,600,000 ms,
        // which is 6 hours. For example, a message from 10:00 checked at 15:00 gives 16:00 >
        // 15:00, so no ad. An empty list always goes on to schedule one.
        if (!list.isEmpty())
            if (list.get(0).getTime().getTime() + 6 * 60 * 60 * 1000 > new Date().getTime())
                return;

        // schedule message ads after 2 seconds
        timer.schedule(new TimerTask() {
            private void showAd() {
                ChatMessage msg = ChatUtils.adMessage();
                messageAdapter.addMessage(msg);
            }

            @Override
            public void run() {
                // Checked again after the 2-second delay, because the fragment may have been
                // detached by then.
                Activity activity = ChatFragment3.this.getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> showAd());
            }
        }, 2000);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ChatFragment3() {
    }

    /**
     * Stores the column count in the arguments Bundle so that onCreate can restore it after the
     * fragment is recreated.
     */
    @SuppressWarnings("unused")
    public static ChatFragment3 newInstance(int columnCount) {
        ChatFragment3 fragment = new ChatFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each category button opens the same CategoryActivity and passes only a different "category"
     * extra.
     */
    private void openHimaCategory(View view) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("category", "hima");
        getActivity().startActivity(intent);
    }

    private void openLoveCategory(View view) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("category", "love");
        getActivity().startActivity(intent);
    }

    /**
     * hide() rather than dismiss() keeps the dialog for the next bot reply.
     */
    private void hideHelpDialog(View v) {
        helpDialog.hide();
    }

    // open the chatbot
    private void openChatbot(View v) {
        // Returns if detached. Otherwise it hides the help dialog before opening the chatbot
        // screen.
        if (getActivity() == null) return;
        helpDialog.hide();
        Intent intent = new Intent(getActivity(), ChatbotActivity.class);
        getActivity().startActivity(intent);
    }

    private void openSoudanCategory(View view) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("category", "soudan");
        getActivity().startActivity(intent);
    }

    // for study category messages
    private void openStudyCategory(View view) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("category", "study");
        getActivity().startActivity(intent);
    }

    /**
     * Clears the input first. The same trimmed text goes to the bot and to the wall, and the bot
     * is asked even when sendMessage then rejects the text.
     */
    private void sendTextMessage(View view) {
        String value = inputField.getText().toString().trim();
        inputField.setText("");
        askBot(value);
        sendMessage(value, null);
    }

    /**
     * The spinner stops right after reload() returns, not when any new data arrives.
     */
    private void refreshMessages() {
        messageAdapter.reload();
        swipeRefresh.setRefreshing(false);
    }

    // check user purchares
    private void checkPurchases() {
        // check if user have purchases
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Log.d("TEST", "checkPurchases: " + result.getResponseCode() + " " + result.toString());
        // Runs on an AsyncTask thread. A null purchase list leaves Session.premium as it was and
        // saves nothing. Otherwise premium is reset to false and then set true for any matching
        // purchased item, and the result is saved.
        if (result.getPurchasesList() != null) {
            Session.premium = false;
            // iterate purchases
            for (Purchase purchase : result.getPurchasesList()) {
                Log.e("TEST", "checkPurchases: " + purchase.getSku());
                // contains() is a substring match, so any SKU that includes premiumSkuId counts.
                if (purchase.getSku().contains(Session.premiumSkuId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) Session.premium = true;
            }
            // save session data
            Session.save(getActivity());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragment_wall, container, false);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        Button sendButton;
        RecyclerView recycler;

        // Set up UI components
        sendButton = view.findViewById(IdRes.send_button);
        inputField = view.findViewById(IdRes.input_field);
        swipeRefresh = view.findViewById(IdRes.swipe_refresh);
        recycler = view.findViewById(IdRes.message_list);

        // register test devices for ads
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("TEST_EMULATOR", "A0F6695A67321072CB166207E0B77A55"))
                .build());

        Button buttonHima = view.findViewById(IdRes.hima_button);
        Button buttonLove = view.findViewById(IdRes.love_button);
        Button buttonSoudan = view.findViewById(IdRes.soudan_button);
        Button buttonStudy = view.findViewById(IdRes.study_button);

        buttonHima.setOnClickListener(this::openHimaCategory);
        buttonLove.setOnClickListener(this::openLoveCategory);
        buttonSoudan.setOnClickListener(this::openSoudanCategory);
        buttonStudy.setOnClickListener(this::openStudyCategory);

        // Assigned before the send button's listener is set, so a tap can't reach sendMessage with
        // a null reference.
        messagesRef = FirebaseDatabase.getInstance().getReference(Session.databaseRoot + "/wall/messages");
        sendButton.setOnClickListener(this::sendTextMessage);

        // Detect tablet by screen size
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // On large and xlarge screens this overrides the value from the arguments.
            columnCount = 2;
        }

        if (columnCount <= 1) {
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recycler.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Initialize and set Adapter
        messageAdapter = new MessageAdapter(getActivity());
        recycler.setAdapter(messageAdapter);
        // Tells RecyclerView that adapter changes don't change its own size, which avoids extra
        // layout passes.
        recycler.setHasFixedSize(true);

        // Firebase database listener
        messageListener = new ChildEventListener() {
            // Only additions and removals are handled. Changes, moves and cancellation are
            // ignored.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // Called when message added
                Log.i("Database", "getValue:" + dataSnapshot);
                // Messages from blocked or ignored senders are dropped before they reach the
                // adapter.
                String id = dataSnapshot.getKey();
                String fireid = dataSnapshot.child("userFireID").getValue(String.class);
                String name = dataSnapshot.child("userName").getValue(String.class);
                String message = dataSnapshot.child("message").getValue(String.class);
                Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                Boolean premium = dataSnapshot.child("premium").getValue(Boolean.class);
                if (premium == null) premium = Boolean.FALSE;

                if (Session.blockedUserIds.contains(fireid) || Session.ignoredUserIds.contains(fireid))
                    return;

                ChatMessage msg;
                String value = null;
                String type = null;

                // A message becomes a sound message only when both the type and sound children
                // exist. Otherwise the text constructor is used and any type value is ignored.
                if (dataSnapshot.hasChild("type")) {
                    type = dataSnapshot.child("type").getValue(String.class);
                    if (dataSnapshot.hasChild("sound")) {
                        value = dataSnapshot.child("sound").getValue(String.class);
                        msg = new ChatMessage(id, fireid, name, true, message, date, type, value, premium);
                        messageAdapter.addMessage(msg);
                        return;
                    }
                }

                msg = new ChatMessage(id, fireid, name, true, message, date, premium);
                messageAdapter.addMessage(msg);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Called when message deleted
                Log.d("Database", "getValue:" + dataSnapshot);
                // With limitToLast(35), Firebase also reports a removal when a new message pushes
                // the oldest one out of the window. The rebuilt message is passed to removeMessage
                // for the adapter to match.
                String id = dataSnapshot.getKey();
                String fireid = dataSnapshot.child("userFireID").getValue(String.class);
                String name = dataSnapshot.child("userName").getValue(String.class);
                String message = dataSnapshot.child("message").getValue(String.class);
                Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                Boolean premium = dataSnapshot.child("premium").getValue(Boolean.class);
                if (premium == null) premium = Boolean.FALSE;
                ChatMessage msg = new ChatMessage(id, fireid, name, true, message, date, premium);
                messageAdapter.removeMessage(msg);
            }
        };

        // Load last 35 messages
        messagesRef.orderByChild("date").limitToLast(35).addChildEventListener(messageListener);

        swipeRefresh.setOnRefreshListener(this::refreshMessages);

        // This fragment is the PurchasesUpdatedListener, so onPurchasesUpdated receives the
        // results of launched purchase flows. enablePendingPurchases is required by the billing
        // library.
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Both connection callbacks are empty, so a failed or lost connection is not reported
        // anywhere.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // check user purchases
        AsyncTask.execute(this::checkPurchases);

        // Buy calls queryPremiumSku, which hands the SKU details to startPurchase. Cancel just
        // closes the dialog.
        AlertDialog.Builder premiumDialogBuilder = new AlertDialog.Builder(getActivity());
        premiumDialogBuilder.setTitle(AppStrings.premium_title);
        premiumDialogBuilder.setMessage(AppStrings.premium_message);
        premiumDialogBuilder.setPositiveButton(AppStrings.buy, this::queryPremiumSku);
        premiumDialogBuilder.setNegativeButton(AppStrings.cancel, ChatFragment3::cancelDialog);

        premiumDialog = premiumDialogBuilder.create();

        // start ads if possible
        scheduleAd();

        // show welcome message

        if (Session.adsEnabled) {
            // The welcome row is added only when Session.adsEnabled is set.
            showWelcomeMessage();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = view.findViewById(IdRes.help_root);
        View helpDialogView = layoutInflater.inflate(LayoutIds.dialog_help, layout);
        // The help dialog is built once here and reused by bot replies and openChatbot.
        AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(getContext());
        helpDialogBuilder.setView(helpDialogView);
        helpDialog = helpDialogBuilder.create();

        helpText = helpDialogView.findViewById(IdRes.help_text);
        Button hideHelpButton = helpDialogView.findViewById(IdRes.hide_help_button);
        Button openChatbotButton = helpDialogView.findViewById(IdRes.chatbot_button);

        hideHelpButton.setOnClickListener(this::hideHelpDialog);
        openChatbotButton.setOnClickListener(this::openChatbot);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the database listener before the view goes, so later events don't reach the old
        // adapter. A new onCreateView attaches a new listener.
        if (messagesRef != null && messageListener != null) {
            messagesRef.removeEventListener(messageListener);
        }
        super.onDestroyView();
    }

    private void startPurchase(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // A null or empty details list means the premium SKU wasn't found, so the user sees an
        // error toast.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            Toast.makeText(getActivity(), AppStrings.error, Toast.LENGTH_LONG).show();
            return;
        }

        // start purchases
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .build();

        // Only the first SkuDetails is used. ITEM_ALREADY_OWNED sets premium. Any other code,
        // including OK, saves premium as false until onPurchasesUpdated reports a PURCHASED item.
        BillingResult res = billingClient.launchBillingFlow(getActivity(), flowParams);
        int responseCode = res.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Session.premium = true;
            Session.save(getActivity());
            Toast.makeText(getActivity(), AppStrings.already_owned, Toast.LENGTH_LONG).show();
        } else {
            Session.premium = false;
            Session.save(getActivity());
        }
    }

    /**
     * Requests details for the single premiumSkuId as an in-app product. The asynchronous result
     * goes to startPurchase.
     */
    private void queryPremiumSku(DialogInterface dialog, int which) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(Session.premiumSkuId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, this::startPurchase);
    }

    /**
     * Static because it only needs the dialog it is given.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The record menu item opens the voice dialog and the premium item opens premiumDialog.
        // Other items go to the superclass.
        if (item.getItemId() == IdRes.action_add_sound) {
            showRecordDialog();
            return true;

        } else if (item.getItemId() == IdRes.action_v_premium) {
            premiumDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Closes any open bot socket when the fragment pauses. The field is not cleared here.
        if (botSocket != null) {
            botSocket.close();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity toolbar's title each time the wall becomes visible, if that view
        // exists.
        TextView textViewTitle = getActivity().findViewById(IdRes.toolbar_title);
        if (textViewTitle != null)
            textViewTitle.setText(AppStrings.wall_title);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only an OK result with a non-null list is handled. Any matching PURCHASED item sets and
        // saves premium; this method never clears it.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().contains(Session.premiumSkuId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Session.premium = true;
                    Session.save(getActivity());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, so
        // columnCount keeps its default of 1.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the wall's menu, whose items are handled in onOptionsItemSelected.
        inflater.inflate(MenuIds.menu_wall, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
