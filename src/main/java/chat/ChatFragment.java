/*
 * Shows a one-to-one chat with a single partner and keeps it in sync with Firebase Realtime
 * Database and Storage. onCreateView reads the partner from the intent extras or the fragment
 * arguments. It then attaches child listeners to both directions' "send" lists, which feed one
 * MessageAdapter, and value listeners whose block and accept flags are held in fields that later
 * sends read. Text, stamps, checked images and voice recordings all end in sendMessage, which
 * writes the message under three database paths and then either schedules a bot reply or sends a
 * push. onDestroy detaches the listeners that onCreateView attached.
 */
package chat;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.chat.BitmapUtils;
import app.chat.CacheManager;
import app.chat.MessageAdapter;
import app.chat.StickerAdapter;
import app.chat.VisionRequests;

import bot.BotProfile;
import bot.FakeBot;

import model.ChatMessage;
import data.Session;

import push.PushNotifier;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ChildEventListener;

public class ChatFragment extends Fragment {
    /**
     * Static, so one timer thread serves every instance and outlives any single fragment; bot
     * replies are queued on it.
     */
    private static final Timer conversationTimer = new Timer();
    private AlertDialog stampDialog;
    private MessageAdapter messageAdapter;
    private FirebaseDatabase database;
    private SearchView messageInput;
    private SwipeRefreshLayout refreshLayout;
    private ChildEventListener incomingListener;
    private ChildEventListener sentListener;
    private ValueEventListener acceptListener;
    private ValueEventListener blockedMeListener;
    private ValueEventListener blockedByMeListener;
    private AlertDialog loadingDialog;
    /**
     * Stays "0" when no bundle is found; the value "fake" makes sendMessage answer with FakeBot
     * instead of sending a push.
     */
    private String partnerId;
    private String partnerName;
    /**
     * Starts true, so pushes are sent until the partner's notification node reports accept=false.
     */
    private Boolean acceptEnabled = true;
    /**
     * True when the partner has blocked this user; it gates sendMessage and the attach, stamp and
     * voice menu items.
     */
    private Boolean isBlocked = false;
    /**
     * Mirrors this user's own block entry for the partner; toggleBlock reads it to decide which
     * way to flip.
     */
    private Boolean isBlockedByMe = false;
    private DatabaseReference notificationRef;
    private DatabaseReference incomingRef;
    private DatabaseReference sentRef;
    private DatabaseReference blockedMeRef;
    private DatabaseReference blockedByMeRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentChat, container, false);

        //Get message partner information.
        database = FirebaseDatabase.getInstance();
        // When the activity was started with an intent, its extras are checked first; getArguments
        // covers the case where the fragment was added with arguments instead.
        Bundle bundle = this.getActivity().getIntent().getExtras();
        // Falls back to getArguments() when the intent extras are missing or have no "user" entry.
        if(bundle == null || bundle.getString("user") == null) {
            bundle = this.getArguments();
        }
        partnerId = "0";
        partnerName = "";
        if(bundle != null) {
            // If the chosen bundle has no "user" entry, getString yields null and partnerId is
            // null for every path built below.
            partnerId = bundle.getString("user");
            partnerName = bundle.getString("userName");

            TextView titleView = this.getActivity().findViewById(IdRes.toolbar_title);
            titleView.setText(partnerName);

            // This runs before the block listeners are attached, so isBlocked is still false and
            // the blocked check in sendMessage cannot stop this marker message. acceptEnabled is
            // still its default true, so a push is sent.
            if (bundle.getBoolean("question_response")) {
                String message = "QUESTION_RESPONSE";
                sendMessage(message, partnerId, partnerName, null);
            }
        }
        Log.e(this.getClass().getCanonicalName(), "COID:" + partnerId);
        Log.e(this.getClass().getCanonicalName(), "COName:" + partnerName);
        Log.e(this.getClass().getCanonicalName(), "MyID:" + Session.userId);
        // Block entries live at block/<blocker>/<blocked>: this path holds whether this user
        // blocked the partner, and the next one whether the partner blocked this user.
        this.blockedByMeRef = database.getReference(Session.databaseRoot + "/block/" + Session.userId + "/" + partnerId);
        this.blockedMeRef = database.getReference(Session.databaseRoot + "/block/" + partnerId + "/" + Session.userId);
        //check block status
        this.blockedByMeListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node returns early, so the field keeps its last value rather than
                // being reset to false.
                if (!dataSnapshot.exists()) {
                    return;
                }
                isBlockedByMe = dataSnapshot.getValue(Boolean.class);
            }
        };
        this.blockedMeListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    return;
                }
                isBlocked = dataSnapshot.getValue(Boolean.class);
            }
        };
        this.blockedByMeRef.addValueEventListener(this.blockedByMeListener);
        this.blockedMeRef.addValueEventListener(this.blockedMeListener);
        //Set partner display name.
        this.getActivity().setTitle(partnerName);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        this.setHasOptionsMenu(true);

        //Initialize View.
        refreshLayout = view.findViewById(IdRes.refreshLayout);

        RecyclerView recyclerView = view.findViewById(IdRes.messageList);
        final Button sendButton = view.findViewById(IdRes.searchButton);
        messageInput = view.findViewById(IdRes.searchView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter(this.getActivity());
        // The adapter is shared by both message listeners; the incoming and sent streams are
        // merged into it.
        messageAdapter.setClickEnabled(false);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setHasFixedSize(true);

        refreshLayout.setOnRefreshListener(this::refreshMessages);
        messageInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Keyboard submit follows the same path as the send button; returning false for
                // empty input leaves the SearchView to its default handling.
                if(text == null) {
                    return false;
                }
                text = text.trim();
                if(text.equals("")) {
                    return false;
                }
                ChatFragment.this.sendMessage(text, partnerId, partnerName, null);
                // Passing false clears the field without firing onQueryTextSubmit again.
                messageInput.setQuery("", false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        sendButton.setOnClickListener(this::onSendClick);

        //Set database listener to receive message from partner.
        incomingRef = database.getReference(Session.databaseRoot + "/users/"+this.partnerId+"/send/"+Session.userId);
        // Reads messages the partner wrote under their own send list addressed to this user, so
        // these are the incoming messages.
        incomingListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                try {
                    Log.d("Database", "getValue (userMessage):"+dataSnapshot);
                    // A message without a "date" child makes the unboxing throw; the catch below
                    // skips that message instead of stopping the listener.
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                    Boolean isNew = dataSnapshot.child("new").getValue(Boolean.class);
                    // A missing "new" flag counts as read. Example: new=true gives read=false,
                    // which later makes the listener write new=false back to the partner's node.
                    boolean read = (isNew != null) ? !isNew : true;
                    final ChatMessage message = new ChatMessage(
                            dataSnapshot.getKey(),
                            dataSnapshot.child("user").getValue(String.class),
                            dataSnapshot.child("userName").getValue(String.class),
                            read,
                            dataSnapshot.child("message").getValue(String.class),
                            date);
                    //Check if raw message contains sound data.
                    if(dataSnapshot.hasChild("type")) {
                        String type = dataSnapshot.child("type").getValue(String.class);
                        if (dataSnapshot.hasChild("sound")) {
                            String soundPath = dataSnapshot.child("sound").getValue(String.class);
                            message.type = type;
                            message.sound = soundPath;
                        }
                    }
                    messageAdapter.addMessage(message);
                    //Update message status to viewed.
                    if (!read) {
                        // This write goes to the partner's send list; the shown onChildChanged
                        // does nothing, so the adapter entry is not refreshed by it.
                        dataSnapshot.getRef().child("new").setValue(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("Database","removeValue:"+dataSnapshot);
                final String key = dataSnapshot.getKey();
                // Only the key is known for a removed child, so a stub message is built with the
                // key filling the id, user and text fields.
                messageAdapter.removeMessage(new ChatMessage(key, key, "",true, key, null));
            }
        };
        // Ordering by date and keeping the last 40 limits the initial load to the 40 newest
        // messages; each one arrives through onChildAdded.
        incomingRef.orderByChild("date").limitToLast(40).addChildEventListener(incomingListener);

        //Set database listener to receive message from user.
        sentRef = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/send/"+this.partnerId);
        // Mirrors the incoming listener for this user's own send list, but never writes a read
        // flag, since the partner's reading is tracked on the other side.
        sentListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                try {
                    Log.d("Database", "getValue (userMessage):" + dataSnapshot);
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                    Boolean isNew = dataSnapshot.child("new").getValue(Boolean.class);
                    boolean read = (isNew != null) ? !isNew : true;
                    final ChatMessage message = new ChatMessage(
                            dataSnapshot.getKey(),
                            dataSnapshot.child("user").getValue(String.class),
                            dataSnapshot.child("userName").getValue(String.class),
                            read,
                            dataSnapshot.child("message").getValue(String.class),
                            date);
                    if (dataSnapshot.hasChild("type")) {
                        String type = dataSnapshot.child("type").getValue(String.class);
                        if (dataSnapshot.hasChild("sound")) {
                            String soundPath = dataSnapshot.child("sound").getValue(String.class);
                            message.type = type;
                            message.sound = soundPath;
                        }
                    }
                    messageAdapter.addMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("Database", "removeValue:" + dataSnapshot);
                final String key = dataSnapshot.getKey();
                messageAdapter.removeMessage(new ChatMessage(key, key, "", true, key, null));
            }
        };
        // Both queries cap at 40, so up to 80 messages can be in the adapter after the first load.
        sentRef.orderByChild("date").limitToLast(40).addChildEventListener(sentListener);
        //Setup stamp dialog
        LayoutInflater stampInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The stamp dialog is built once and reused; StickerAdapter calls sendStamp with the
        // chosen stamp id.
        View stampLayout = stampInflater.inflate(LayoutIds.dialog_stamp, view.findViewById(IdRes.stamp_dialog_layout));
        RecyclerView stampList = stampLayout.findViewById(IdRes.stamp_list);
        // Two rows that scroll horizontally.
        RecyclerView.LayoutManager stampLayoutManager = new GridLayoutManager(stampLayout.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        RecyclerView.Adapter stampAdapter = new StickerAdapter(getContext(), this::sendStamp);
        stampList.setAdapter(stampAdapter);
        stampList.setLayoutManager(stampLayoutManager);
        stampList.setHasFixedSize(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(stampLayout);
        stampDialog = builder.create();

        //Get conversation requesting status and add listener.
        notificationRef = database.getReference(Session.databaseRoot + "/notification/" + partnerId);
        acceptListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.hasChild("accept")) {
                        // Updated only when an "accept" child exists; otherwise the last value,
                        // initially true, stays in force.
                        acceptEnabled = dataSnapshot.child("accept").getValue(Boolean.class);
                    }
                } catch (Exception|Error e) {
                    e.printStackTrace();
                }
            }
        };
        notificationRef.addValueEventListener(acceptListener);

        //Dialog showing image upload progress
        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(getActivity());
        // One dialog serves the whole image flow; each stage replaces its message text.
        loadingBuilder.setTitle( AppStrings.loadingTitle ).setMessage( "loadImage" );
        loadingDialog = loadingBuilder.create();

        return view;
    }

    @Override
    public void onDestroy() {
        // Each listener is removed from the same reference it was added to, so its callbacks stop
        // touching this fragment's adapter and fields.
        if(this.blockedByMeRef != null && this.blockedByMeListener != null) {
            this.blockedByMeRef.removeEventListener(this.blockedByMeListener);
        }
        if(this.blockedMeRef != null && this.blockedMeListener != null) {
            this.blockedMeRef.removeEventListener(this.blockedMeListener);
        }
        if(this.incomingRef != null && this.incomingListener != null) {
            this.incomingRef.removeEventListener(this.incomingListener);
        }
        if(this.sentRef != null && this.sentListener != null) {
            this.sentRef.removeEventListener(this.sentListener);
        }
        if(acceptEnabled != null && acceptListener != null) {
            notificationRef.removeEventListener(acceptListener);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with the partner id as tag and 10 as id, so opening the
        // chat clears that partner's alert.
        manager.cancel(partnerId, 10);

        DatabaseReference ref = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/messages/"+this.partnerId);
        // Marks this user's conversation entry for the partner as read.
        ref.child("new").setValue(false);

        TextView titleView = this.getActivity().findViewById(IdRes.toolbar_title);
        if(titleView != null) {
            titleView.setText(partnerName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == IdRes.attachItem) {
            // Attach, stamp and voice are refused while the partner blocks this user; block,
            // request and clear stay available.
            if(isBlocked) {
                Toast.makeText(getContext(), AppStrings.blockedMessage, Toast.LENGTH_LONG).show();
                return true;
            }
            pickImage();
            return true;
        }
        if(item.getItemId() == IdRes.stampItem) {
            if(isBlocked) {
                Toast.makeText(getContext(), AppStrings.blockedMessage, Toast.LENGTH_LONG).show();
                return true;
            }
            stampDialog.show();
            return true;
        }
        if(item.getItemId() == IdRes.voiceItem) {
            if(isBlocked) {
                Toast.makeText(getContext(), AppStrings.blockedMessage, Toast.LENGTH_LONG).show();
                return true;
            }
            startVoiceRecording();
            return true;
        }
        if(item.getItemId() == IdRes.blockItem) {
            toggleBlock();
            return true;
        }
        if(item.getItemId() == IdRes.requestItem) {
            requestConversation();
            return true;
        }
        if(item.getItemId() == IdRes.clearItem) {
            showClearChatDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.chatMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0 is Activity.RESULT_CANCELED, so every other result is handled as a picked image;
        // requestCode is not checked here.
        if(resultCode != 0) {
            if (getContext() == null) {
                return;
            }
            try {
                Uri uri = data.getData();
                // BitmapUtils decodes the picked content URI with 640 passed as its size argument.
                Bitmap bitmap = BitmapUtils.decodeScaled(getContext(), uri, 640);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 70; the resulting bytes are what the check and both upload paths
                // receive.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                final byte[] byteArray = baos.toByteArray();

                loadingDialog.show();
                loadingDialog.setMessage(getString(AppStrings.uploadingPhoto));
                // checkImage makes a blocking network call, so it runs on a background thread; its
                // results come back through runIfAttached.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkImage(byteArray);
                    }
                });
            } catch (Exception|Error e) {
                e.printStackTrace();
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 2; the result returns through onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void checkImage(byte[] bytes) {
        try {
            // The Vision request runs only when remainingChecks is at most 0 or checksUsed is at
            // least 1. Example: remainingChecks=3 and checksUsed=0 takes the else branch, treating
            // the image as flagged without any request.
            if(Session.remainingChecks <= 0 || Session.checksUsed >= 1) {
                // execute() blocks this background thread until the Vision response arrives or an
                // IOException is thrown.
                final BatchAnnotateImagesResponse visionResponse = VisionRequests.buildVisionRequest(bytes, this.getActivity()).execute();
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (VisionRequests.isValidResponse(visionResponse)) {
                            loadingDialog.setMessage(getString(AppStrings.imageApproved));
                            Session.markSafe(getActivity());
                            // An approved image is uploaded and then sent as a chat message.
                            uploadImageAndSend(bytes);
                        } else {
                            loadingDialog.setMessage(getString(AppStrings.imageFlagged));
                            Session.markFlagged(getActivity());
                            // A flagged image is only stored under a new path: no message is sent
                            // and the loading dialog is not dismissed on this path.
                            uploadImage(bytes);
                        }
                    }
                });
            } else {
                runIfAttached(() -> {
                    this.loadingDialog.setMessage(getString(AppStrings.imageFlagged));
                    Session.markFlagged(this.getActivity());
                    uploadImage(bytes);
                });
            }
        } catch(IOException e) {
            Log.d("Image","failed to make API request because of other IOException " + e.getMessage());
            runIfAttached(() -> onImageUploadError(e));
        }
    }

    /**
     * Runs the action on the UI thread while the fragment is attached, so a check result that
     * arrives after the chat was left touches nothing.
     */
    private void runIfAttached(Runnable action) {
        Activity activity = getActivity();
        // Checked once before posting and again inside, because the fragment can detach while the
        // Runnable waits in the UI queue.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (getContext() != null) action.run();
        });
    }

    private void uploadImage(byte[] bytes) {
        final String newPath = CacheManager.newImagePath();
        //Upload image to Firebase Storage
        FirebaseStorage.getInstance().getReference().child(newPath).putBytes(bytes);
    }

    private void uploadImageAndSend(byte[] bytes) {
        // The storage path combines the user id with the current time in milliseconds.
        final String filePath = CacheManager.imagePath(Session.userId, String.valueOf(System.currentTimeMillis()));
        //Upload image to Firebase Storage
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();
        StorageReference imageRef = mStorageRef.child(filePath);
        imageRef.putBytes(bytes)
                .addOnFailureListener(e->onImageUploadError(e))
                .addOnSuccessListener(taskSnapshot->onImageUploaded(filePath, taskSnapshot));
    }

    private void onImageUploaded(String path, UploadTask.TaskSnapshot taskSnapshot) {
        if (getContext() == null) return;
        loadingDialog.setMessage(getString(AppStrings.uploadingImage));

        // The "IMG:" prefix marks an image message; sendMessage maps it to readable push text.
        String message = "IMG:"+path;
        sendMessage(message, partnerId, partnerName, null);
        loadingDialog.dismiss();
    }

    private void onImageUploadError(Exception exception) {
        if (getContext() == null) return;
        loadingDialog.setMessage(getString(AppStrings.errorMessage));
    }

    private void sendStamp(int stampId) {
        // "STAMP:" followed by the sticker id forms the stamp message.
        String message = "STAMP:"+stampId;
        sendMessage(message, partnerId, partnerName, null);
        // hide() rather than dismiss() keeps the dialog instance for the next show().
        stampDialog.hide();
    }

    private void refreshMessages() {
        Toast.makeText(getContext(), getString(AppStrings.loadingMessages), Toast.LENGTH_SHORT).show();
        // The spinner is stopped right after reload is called, without waiting for any result.
        messageAdapter.reload();
        refreshLayout.setRefreshing(false);
    }

    private void showClearChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(AppStrings.clearChatMessage));
        builder.setTitle(getString(AppStrings.clearChatTitle));
        builder.setPositiveButton(AppStrings.confirm, this::clearConversation);
        builder.setNegativeButton(AppStrings.cancel, ChatFragment::onClearCancelled);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void clearConversation(DialogInterface dialog, int which) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Deletes this user's conversation entry and this user's own send list for the partner.
        // The partner's send list, which supplies the incoming messages, is not touched.
        DatabaseReference ref = database.getReference(Session.databaseRoot + "/users/"+ Session.userId +"/messages/"+partnerId);
        ref.removeValue();
        ref = database.getReference(Session.databaseRoot + "/users/"+ Session.userId +"/send/"+partnerId);
        ref.removeValue();

        dialog.dismiss();
        // Leaves the chat after clearing.
        this.getActivity().onBackPressed();
    }

    private static void onClearCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void startVoiceRecording() {
        Activity activity = this.getActivity();
        if(activity == null) {
            return;
        }
        // Check permissions
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested and the method returns, so recording needs a second tap.
            // With a rationale a toast shows first.
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(getContext(), AppStrings.voiceMessage, Toast.LENGTH_LONG).show();
            }
            // Request code 1; the grant result is not handled in this class.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        //Check if device has microphone
        PackageManager packageManager = activity.getPackageManager();
        if(!packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            Toast.makeText(getContext(), AppStrings.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        //Initialize MediaRecorder
        final File tempFile = new File(activity.getFilesDir(), "tmp" + ServerValue.TIMESTAMP + ".mpg4");
        final MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare; out-of-order calls throw IllegalStateException, which the
            // catch handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(tempFile.getPath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            // Released on failure so the native recorder is not left holding the microphone.
            recorder.release();
            Toast.makeText(getContext(), AppStrings.errorMessage, Toast.LENGTH_LONG).show();
            Log.e(this.getClass().getSimpleName(), "prepare() failed");
            e.printStackTrace();
            return;
        }
        // Recording starts before the dialog appears; the dialog only offers ways to end it.
        recorder.start();

        //Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(AppStrings.voiceMessage);
        builder.setMessage(AppStrings.recordingMessage);
        // Stop sends the recording, Discard throws it away, and a back press or outside tap is
        // routed to the discard path. Each path releases the recorder.
        builder.setPositiveButton(AppStrings.stop, (dialog, which)->onRecordingStopped(recorder, tempFile,dialog,which));
        builder.setNegativeButton(AppStrings.discard, (dialog, which) -> onRecordCancelled(recorder, dialog, which));
        builder.setOnCancelListener(dialog -> onRecordCancelled(recorder, dialog, DialogInterface.BUTTON_NEGATIVE));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onRecordingStopped(MediaRecorder recorder, File tempFile, DialogInterface dialog, int which) {
        try {
            // MediaRecorder.stop() throws RuntimeException when no valid audio was captured.
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before anything was recorded, so there is no file to send.
            recorder.release();
            dialog.dismiss();
            Toast.makeText(getContext(), AppStrings.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }
        recorder.release();
        dialog.dismiss();
        //Upload audio file to Firebase storage
        final String filePath = CacheManager.voicePath(Session.userId, String.valueOf(System.currentTimeMillis()));
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();
        StorageReference soundRef = mStorageRef.child(filePath);
        // Uploads the temp file; on success onVoiceUploaded sends the message that points at
        // filePath.
        soundRef.putFile(Uri.fromFile(tempFile))
                .addOnFailureListener(e->onUploadError(e))
                .addOnSuccessListener(taskSnapshot->onVoiceUploaded(filePath, taskSnapshot));
    }

    /**
     * Static because it needs no fragment state, only the recorder and the dialog.
     */
    private static void onRecordCancelled(MediaRecorder recorder, DialogInterface dialog, int which) {
        try {
            // The stop result is ignored because the recording is discarded either way.
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before anything was recorded.
        }
        recorder.release();
        dialog.dismiss();
    }

    private void onUploadError(Exception e) {
        // An upload can finish after the fragment has left, so the toast is shown only while a
        // context exists.
        if(getContext() != null) {
            Toast.makeText(getContext(), getString(AppStrings.errorMessage) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }

    private void onVoiceUploaded(String filePath, UploadTask.TaskSnapshot taskSnapshot) {
        if(getContext() != null) {
            Toast.makeText(getContext(), AppStrings.voiceSent, Toast.LENGTH_LONG).show();
        } else {
            return;
        }
        // The text is the voice label, and the non-null filePath makes sendMessage add type
        // "sound" and the storage path.
        sendMessage(getString(AppStrings.voiceMessage), partnerId, partnerName, filePath);
    }

    private void requestConversation() {
        //Send conversation request.
        Toast.makeText(getContext(), AppStrings.requestSent, Toast.LENGTH_LONG).show();
        // The partner is recorded locally in Session and saved, then signal/<me>/<partner> is set
        // to true in the database.
        Session.signals.add(partnerId);
        Session.save(this.getActivity());
        DatabaseReference ref = database.getReference(Session.databaseRoot + "/signal/"+Session.userId+"/"+partnerId);
        ref.setValue(true);
    }

    private void onSendClick(View v) {
        String message = messageInput.getQuery().toString().trim();
        if(message.equals("")) {
            return;
        }
        sendMessage(message, partnerId, partnerName, null);
        messageInput.setQuery("", false);
    }

    private void toggleBlock() {
        // Uses the last value from the block listener; before any data arrives it is false, so the
        // first tap blocks.
        if(isBlockedByMe) {
            Toast.makeText(getContext(), AppStrings.unblocked, Toast.LENGTH_LONG).show();
            Session.blockedUserIds.remove(partnerId);
        } else {
            Toast.makeText(getContext(), AppStrings.blocked, Toast.LENGTH_LONG).show();
            Session.blockedUserIds.add(partnerId);
        }
        Session.save(this.getActivity());
        // Writes the inverse flag; the block listener then updates isBlockedByMe from the
        // database.
        this.blockedByMeRef.setValue(!this.isBlockedByMe);
    }

    private void sendMessage(String message, String coUserId, String coUserName, String filePath) {
        // An empty message is dropped; callers already trim user text.
        if(message.isEmpty()) {
            return;
        }
        //Stop message sending if blocked.
        if(isBlocked) {
            Toast.makeText(this.getContext(), AppStrings.blockedMessage, Toast.LENGTH_LONG).show();
            return;
        }

        Log.e("SendMessage", message);
        //Send message to database including user information.
        Map<String, Object> data = new HashMap<>();
        data.put("user", Session.userId);
        data.put("userName", Session.userName);
        data.put("receiveUser", coUserId);
        data.put("receiveUserName", coUserName);
        data.put("message", message);
        // Messages to the bot are stored as already read; everything else starts as new for the
        // receiver.
        data.put("new", !coUserId.equals("fake"));
        // A placeholder the server replaces with its own time, which the date-ordered queries sort
        // on.
        data.put("date", ServerValue.TIMESTAMP);
        if(filePath != null) {
            data.put("type","sound");
            data.put("sound",filePath);
        }

        //Update partner's list.
        DatabaseReference ref = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/send/"+coUserId);
        // push() gives each message its own child under the sender's "send" list. The two "messages"
        // writes below overwrite a single per-conversation entry instead.
        ref.push().setValue(data);
        // The partner's conversation entry about this user takes this user's name as its
        // conversation name and keeps new as set above.
        ref = database.getReference(Session.databaseRoot + "/users/"+coUserId+"/messages/"+Session.userId);
        data.put("conversationName", Session.userName);
        ref.setValue(data);
        //Update user's list.
        ref = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/messages/"+coUserId);
        // This user's own entry takes the partner's name and new=false, since the sender has
        // already seen the message.
        data.put("conversationName", coUserName);
        data.put("new", false);
        ref.setValue(data);

        // For the bot, FakeBot picks a reply; a null answer sends nothing, otherwise saveAutoReply
        // runs 2000 ms later on the shared timer thread.
        if(coUserId.equals("fake")) {
            FakeBot.load(this.getContext());
            String answer = FakeBot.reply(message);
            if(answer == null) {
                return;
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    saveAutoReply("fake", BotProfile.name, answer);
                }
            };
            conversationTimer.schedule(task, 2000);
        } else {
            // When the partner has set accept to false, the message is stored but no push is sent.
            if (!this.acceptEnabled) {
                return;
            }
            //Send notification only if the partner allows receiving
            String messageId = null;
            String coMessage = message;
            // While the fragment is attached, media and special messages are replaced with readable
            // text, and a messageId tags the push. In every other case the raw message text is pushed.
            if(!this.isDetached()) {
                if (message.startsWith("IMG:")) {
                    coMessage = getString(AppStrings.imageSent);
                    messageId = "image";
                } else if (message.startsWith("STAMP:")) {
                    coMessage = getString(AppStrings.stampSent);
                    messageId = "stamp";
                } else if (message.startsWith("AUDIO:") || filePath != null) {
                    coMessage = getString(AppStrings.voiceMessage);
                    messageId = "voice";
                } else if (message.startsWith("QUESTION_RESPONSE")) {
                    coMessage = getString(AppStrings.questionResponse);
                    messageId = "response_success";
                }
            }
            // The push body always starts with the sender's name.
            coMessage =Session.userName + "："+coMessage;
            //Send notification to user.
            PushNotifier.server = getString(AppStrings.push_server);
            PushNotifier.send(coUserId,getString(AppStrings.notificationTitle), coMessage, "getNewMessage", messageId);
        }
    }

    /**
     * Stores a bot message as sent by coUserId to this user and marked new. The paths use
     * partnerId, which equals "fake" in the one shown call.
     */
    private void saveAutoReply(String coUserId, String coUserName, String message) {
        //Send message to database including user information.
        Map<String, Object> data = new HashMap<>();
        data.put("user", coUserId);
        data.put("userName", coUserName);
        data.put("receiveUser", Session.userId);
        data.put("receiveUserName", Session.userName);
        data.put("message", message);
        data.put("new", true);
        data.put("date", ServerValue.TIMESTAMP);

        //Update partner's list.
        DatabaseReference ref = database.getReference(Session.databaseRoot + "/users/"+partnerId+"/send/"+Session.userId);
        // push() adds the reply under the bot's send list, where the incoming listener picks it up
        // like any partner message.
        ref.push().setValue(data);
        ref = database.getReference(Session.databaseRoot + "/users/"+partnerId+"/messages/"+Session.userId);
        data.put("conversationName", Session.userName);
        ref.setValue(data);
        //Update user's list.
        ref = database.getReference(Session.databaseRoot + "/users/"+Session.userId+"/messages/"+partnerId);
        // This user's own entry is named after the bot and, unlike sendMessage, keeps new=true.
        data.put("conversationName", coUserName);
        ref.setValue(data);
    }
}
