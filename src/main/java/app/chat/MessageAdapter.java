/*
 * Backs a RecyclerView list of chat messages kept newest first, with ad rows mixed in. addMessage
 * inserts or replaces a message and re-sorts by time. getItemViewType maps each entry to one of
 * five row types: 0 text, 1 image/stamp/tag, 2 ad, 3 audio, 4 question response.
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it, loading avatars,
 * images and audio through CacheManager and binding clicks that open a chat, open a profile
 * (sometimes behind an interstitial ad) or show a question dialog. The shared clickEnabled flag
 * decides whether rows open the chat or act in place, such as previewing an image or playing an
 * AUDIO: clip.
 */
package app.chat;

import res.AnimatorIds;
import res.AppStrings;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import mibelio.chatapplib.ChatbotActivity;
import mibelio.chatapplib.MessageActivity;
import mibelio.chatapplib.ProfileActivity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.FirebaseDatabase;

import robot.TagIconLookup;

import model.ChatMessage;
import model.QuestionItem;
import data.Session;
import model.StampIcons;

import chat.ProfileFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Context for every intent, dialog, toast, animation and ad load the adapter starts.
     */
    private final Activity activity;
    /**
     * Built once from a string resource pattern and reused to format each row's time.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * True from construction. When true, rows open the chat. When false, image rows get a preview
     * and AUDIO: rows become playable.
     */
    private boolean clickEnabled;
    /**
     * Null until a load succeeds, and again from each dismissal until the reload finishes;
     * onAdOrProfileClick shows it only when non-null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Written by onAdOrProfileClick before the ad is shown and read by the dismissal callback, so
     * the profile opened afterwards is the one that was clicked.
     */
    private Bundle pendingBundle;
    /**
     * Shared by every adapter instance; drives the chance of showing the interstitial.
     */
    private static final Random random = new Random();
    /**
     * Backing list, kept in descending time order by addMessage. getMessages hands out this same
     * list, so outside edits change the rows without any notify call.
     */
    private final List<ChatMessage> messages;

    /**
     * Views common to text, image, audio and question rows; ad rows use AdViewHolder, which does
     * not extend this class.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView timeText;
        final TextView statusView;
        final ImageView avatar;
        final View rootView;
        final ImageView highlightIcon;

        MessageViewHolder(View root) {
            super(root);
            rootView = root;
            nameText = root.findViewById(IdRes.user_name);
            timeText = root.findViewById(IdRes.message_time);
            statusView = root.findViewById(IdRes.status);
            avatar = root.findViewById(IdRes.avatar);
            highlightIcon = root.findViewById(IdRes.highlight_icon);
        }

        /**
         * Assumes the row root is a CardView; the cast throws otherwise. Elevation changes only on
         * API 21 and later, while the icon is hidden on every version.
         */
        void unhighlight() {
            CardView card = (CardView) rootView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                card.setCardElevation(1);
            }
            highlightIcon.setVisibility(View.GONE);
        }

        /**
         * Mirror of unhighlight, raising elevation from 1 to 10 and showing the icon.
         */
        void highlight() {
            CardView card = (CardView) rootView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                card.setCardElevation(10);
            }
            highlightIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Holder for type 0, which is also the fallback for any unmatched type.
     */
    static class TextViewHolder extends MessageViewHolder {
        final TextView messageText;

        TextViewHolder(View root) {
            super(root);
            messageText = root.findViewById(IdRes.message_text);
        }
    }

    /**
     * Holder for type 1; messageImage shows a stamp, a tag icon or a downloaded image.
     */
    static class ImageViewHolder extends MessageViewHolder {
        final ImageView messageImage;

        ImageViewHolder(View root) {
            super(root);
            messageImage = root.findViewById(IdRes.message_image);
        }
    }

    /**
     * Holder for type 4, built on the question layout.
     */
    static class QuestionResponseViewHolder extends MessageViewHolder {
        final ImageView answerIcon;

        QuestionResponseViewHolder(View root) {
            super(root);
            answerIcon = root.findViewById(IdRes.message_image);
        }
    }

    /**
     * Holder for type 3, carrying the loaded file between the async load and the play button.
     */
    static class AudioViewHolder extends MessageViewHolder {

         /**
          * Null while the file loads; the play click treats null as still loading.
          */
         File audioFile =null;
        // The path of the row the holder shows now; a load for an earlier row is ignored.
        String audioPath;

        final TextView messageText;
        final ImageButton playButton;

        AudioViewHolder(View root) {
            super(root);
            messageText = root.findViewById(IdRes.message_text);
            playButton = root.findViewById(IdRes.play_button);
        }
    }

    /**
     * Holder for type 2; nativeAd is kept so the ad shown earlier can be destroyed when a new one
     * replaces it.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout adContainer;
        NativeAd nativeAd;

        AdViewHolder(View root) {
            super(root);
            adContainer = root.findViewById(IdRes.ad_container);
        }
    }

    /**
     * Starts with an empty list; messages arrive through addMessage.
     */
    public MessageAdapter(Activity activity) {
        this(activity, new ArrayList<ChatMessage>());
    }

    /**
     * Starts the first interstitial load at once, so an ad may be ready by the first avatar click.
     */
    private MessageAdapter(Activity activity, List<ChatMessage> messages) {
        this.messages = messages;
        clickEnabled = true;
        this.activity = activity;
        dateFormat = new SimpleDateFormat(activity.getString(AppStrings.date_format), Locale.getDefault());
        // The callback reloads with itself, so every later interstitial gets this same dismissal
        // handling.
        loadInterstitial(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before reloading so clicks during the reload open the profile directly.
                // The profile opens only after the user closes the ad.
                interstitialAd = null;
                loadInterstitial(this);
                openProfile(pendingBundle);

            }
        });

    }

    /**
     * Copies the row's user id and name into a ProfileActivity intent.
     */
    private void openProfile(Bundle bundle) {
        Intent i = new Intent(activity, ProfileActivity.class);
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    /**
     * Uses ChatMessage equality. A new message is put at index 0 and, for non-premium users with
     * ads on, a placeholder entry marked "PUB" with the same time goes right after it whenever the
     * size becomes 1, 9, 17 and so on. Because ad entries count toward size, an empty list gets an
     * ad with its first message, then one after every seven more messages. Collections.sort is
     * stable, so the ad stays right after its message when their times tie. A message already
     * present replaces the old one in place and is not re-sorted.
     */
    public void addMessage(ChatMessage message) {
        if (!messages.contains(message)) {
            messages.add(0, message);
            if (Session.adsEnabled && !Session.premium) {
                // Every eighth message, slot in an ad entry
                if (messages.size() % 8 == 1) {
                    ChatMessage adEntry = new ChatMessage(message.getTime().toString(), "PUB", "PUB", false, "PUB", message.getTime());
                    messages.add(1, adEntry);
                }
            }
            // Sorting moves many rows, so only a full data-set change is reported.
            Collections.sort(messages, (m1, m2) -> compareByTimeDescending(m1, m2));
            notifyDataSetChanged();
        } else {
            // Replacing in place keeps the position valid for a single-item change notice.
            int index = messages.indexOf(message);
            messages.set(index, message);
            notifyItemChanged(index);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * Only the first equal entry is removed; a message not in the list is ignored.
     */
    public void removeMessage(ChatMessage message) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Also drops the ad entries, since they live in the same list.
     */
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws the messages the list holds; nothing is fetched.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Only rows bound afterwards see the new value; rows already on screen keep their listeners
     * until they are rebound, for example through reload.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Checks run in order, so a null text is always type 0 and a prefixed text wins over the
     * "sound" type. For example, "IMG:x" on a "sound" message is type 1, and "PUB" is type 2. Any
     * text matching none of these rules falls back to type 0.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);

        if (message.getText()==null) {
            return 0;
        }
        else if (message.getText().startsWith("IMG:") || message.getText().startsWith("STAMP:") || message.getText().startsWith("TAG:")) {
            return 1;
        } else if (message.getText().startsWith("AUDIO:") || ((message.type!=null) && message.type.equals("sound"))) {
            return 3;
        } else if (message.getText().equals("QUESTION_RESPONSE")) {
            return 4;
        }
        else if (message.getText().equals("PUB")) {
            return 2;
        }
        return 0;
    }

    /**
     * Destroys the native ad the holder showed before, then inflates a fresh ad view without
     * attaching it and swaps it in as the container's only child.
     */
    private void showNativeAd(AdViewHolder holder, NativeAd nativeAd) {
        if (holder.nativeAd != null) {
            holder.nativeAd.destroy();
        }
        holder.nativeAd = nativeAd;
        NativeAdView adView = (NativeAdView) ((LayoutInflater) holder.itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.native_ad_view, holder.adContainer, false);
        populateNativeAdView(nativeAd, adView);
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);
    }

    /**
     * The dialog opens at once with an empty image, which fills in when the async load completes;
     * a failed load redraws the whole list instead.
     */
    private void showImagePreview(ImageViewHolder holder, String imageUrl, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
        View parentView = ((LayoutInflater) holder.itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.dialog_image_preview, holder.itemView.findViewById(IdRes.image_preview_root));
        ImageView imageView = parentView.findViewById(IdRes.image_preview);
        CacheManager.load(holder.itemView.getContext(), imageUrl, new CacheManager.ImageLoadCallback() {
            @Override
            public void onLoaded(Drawable image) {
                imageView.setImageDrawable(image);
                Log.w(ProfileFragment.class.getCanonicalName(), "getImage");
            }

            @Override
            public void onFailed(Drawable error) {
                notifyDataSetChanged();
            }
        });
        builder.setView(parentView);
        builder.create();
        builder.show();
    }

    /**
     * Reads the text at the holder's current adapter position, so it follows the list even after
     * rows have moved. The text serves as both clip label and content. Returning false leaves the
     * long click unconsumed.
     */
    private boolean copyMessageText(RecyclerView.ViewHolder holder, TextViewHolder textHolder, View v) {
        int position = holder.getAdapterPosition();
        String text = messages.get(position).getText();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(text, text);
        cm.setPrimaryClip(clip);
        Toast.makeText(activity, AppStrings.text_copied, Toast.LENGTH_LONG).show();
        Animator anim = AnimatorInflater.loadAnimator(activity, AnimatorIds.copy_bounce);
        anim.setInterpolator(new BounceInterpolator());
        anim.setTarget(textHolder.itemView);
        anim.start();
        return false;
    }

    /**
     * pendingBundle must be set before show, because the dismissal callback reads it later.
     */
    private void onAdOrProfileClick(Bundle bundle, View v) {
        pendingBundle = bundle;
        // Shows the interstitial on about 30% of profile opens; the profile opens once it is dismissed
        if (interstitialAd != null && random.nextFloat() < 0.3) {
            interstitialAd.show(activity);
        } else {
            // With no ad loaded or the draw above 0.3, the profile opens with no ad.
            openProfile(bundle);
        }
    }

    /**
     * The entry is correct if its normalized form equals the normalized form of any listed answer.
     * A correct answer adds question_response=true to the row's bundle and opens MessageActivity
     * with it; a wrong one only shows a toast.
     */
    private void checkAnswer(EditText editText, QuestionItem question, Bundle bundle, DialogInterface dialog, int which) {
        String entered = editText.getText().toString();
        boolean correct = false;
        for (String answer : question.getAnswers()) {
            if (TextNormalizer.removeIgnoredChars(answer).equals(TextNormalizer.removeIgnoredChars(entered))) {
                correct = true;
                break;
            }
        }
        if (correct) {
            Toast.makeText(activity, AppStrings.answer_correct, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(activity, MessageActivity.class);
            bundle.putBoolean("question_response", true);
            i.putExtras(bundle);
            activity.startActivity(i);
        } else {
            Toast.makeText(activity, AppStrings.answer_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The user is recorded in the session and saved before the remote call, so the acceptance
     * survives a restart. The path is built from Session.databaseRoot, "/signal/", Session.userId
     * and the question's user.
     */
    private void acceptRequest(QuestionItem question, DialogInterface dialog, int which) {
        Session.signals.add(question.getUserId());
        Session.save(activity);
        FirebaseDatabase.getInstance()
                .getReference(Session.databaseRoot + "/signal/" + Session.userId + "/" + question.getUserId())
                .setValue(true);
        // removeMessage already reports the removal; the full redraw follows so remaining rows
        // rebind.
        removeMessage(question);
        notifyDataSetChanged();
        Toast.makeText(activity, AppStrings.signal_sent, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog message lists the normalized length of each answer. For example, answers of
     * normalized lengths 5 and 7 give the answer_length text, " : ", then "5 " plus the letters
     * text, then "7 " plus the letters text, with no separator between entries. OK checks the
     * typed answer and the signal button accepts the request.
     */
    private void showQuestionDialog(QuestionItem question, Bundle bundle, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(question.getText());
        EditText editText = new EditText(activity);
        editText.setHint(AppStrings.answer_hint);
        editText.setSingleLine();
        builder.setView(editText);
        StringBuilder infoText = new StringBuilder(activity.getString(AppStrings.answer_length) + " : ");
        for (String answer : question.getAnswers()) {
            infoText.append(TextNormalizer.removeIgnoredChars(answer).length());
            infoText.append(" ").append(activity.getString(AppStrings.letters));
        }
        String dialogMessage = infoText.toString();
        builder.setPositiveButton("OK", (dialog, which) -> checkAnswer(editText, question, bundle, dialog, which));
        builder.setNegativeButton(AppStrings.signal, (dialog, which) -> acceptRequest(question, dialog, which));
        builder.setMessage(dialogMessage);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loading is async. Success stores the ad and attaches the callback; failure leaves
     * interstitialAd null, so profile clicks open directly and no retry starts here.
     */
    private void loadInterstitial(FullScreenContentCallback callback) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getString(AppStrings.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(callback);
                    }
                });
    }

    /**
     * Registers each asset view with the ad view, fills those the ad provides and hides the rest.
     * INVISIBLE keeps a missing asset's space in the layout, while a missing icon uses GONE and
     * gives up its space.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(IdRes.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(IdRes.ad_headline));
        adView.setBodyView(adView.findViewById(IdRes.ad_body));
        adView.setCallToActionView(adView.findViewById(IdRes.ad_call_to_action));
        adView.setIconView(adView.findViewById(IdRes.ad_app_icon));
        adView.setPriceView(adView.findViewById(IdRes.ad_price));
        adView.setStarRatingView(adView.findViewById(IdRes.ad_stars));
        adView.setStoreView(adView.findViewById(IdRes.ad_store));
        adView.setAdvertiserView(adView.findViewById(IdRes.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your native
        // ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Reverses the natural time order, so a message at time 20 sorts before one at time 10.
     */
    private static int compareByTimeDescending(ChatMessage m1, ChatMessage m2) {
        return m2.getTime().compareTo(m1.getTime());
    }

    /**
     * A bundle whose user is "robot" opens ChatbotActivity with no extras; any other opens
     * MessageActivity carrying the bundle.
     */
    private void bindOpenChatClick(View view, final Bundle bundle) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(getClass().getCanonicalName(), "click on message");
                Intent intent;
                if (bundle!=null&&bundle.containsKey("user") && bundle.getString("user")!=null && bundle.getString("user").equals("robot")) {
                    intent = new Intent(activity, ChatbotActivity.class);
                } else {
                    intent = new Intent(activity, MessageActivity.class);
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            }
        });

    }

    /**
     * A null view is skipped, so layouts without that view bind nothing.
     */
    private void bindAdOrProfileClick(View view, Bundle messageInfo) {
        if (view == null) return;
        view.setOnClickListener(v -> onAdOrProfileClick(messageInfo, v));
    }

    /**
     * Each click builds a fresh dialog for this question.
     */
    private void bindQuestionClick(View view, Bundle bundle, QuestionItem question) {
        view.setOnClickListener(v -> showQuestionDialog(question, bundle, v));
    }

    /**
     * Ad rows return early because AdViewHolder is not a MessageViewHolder. Each bind of an ad row
     * starts a new native ad load. When that load fails, a centered banner replaces whatever the
     * container held.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            final AdViewHolder adHolder = (AdViewHolder) holder;
            // Use the native ad loader; on failure a banner takes its place
            new AdLoader.Builder(activity, activity.getString(AppStrings.native_ad_unit_id))
                    .forNativeAd(nativeAd -> showNativeAd(adHolder, nativeAd))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.d("PUB", "onUnifiedNativeAdError"+adError.toString());
                            AdRequest adRequest = new AdRequest.Builder().build();
                            BaseAdView bannerAdView = new AdView(activity);
                            bannerAdView.setAdSize(AdSize.BANNER);
                            bannerAdView.setAdUnitId(activity.getString(AppStrings.banner_ad_unit_id));
                            bannerAdView.loadAd(adRequest);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            adHolder.adContainer.removeAllViews();

                            adHolder.adContainer.addView(bannerAdView, layoutParams);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build()
                    .loadAd(new AdRequest.Builder().build());

            return;
        }
        // Reads by the holder's adapter position rather than the position argument.
        ChatMessage message = messages.get(holder.getAdapterPosition());
        // The bundle built here, holding user id and name, feeds every click bound for this row.
        Bundle bundle = new Bundle();
        bundle.putString("user", message.getUserId());
        bundle.putString("userName", message.getUserName());
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        messageHolder.nameText.setText(message.getUserName());
        messageHolder.timeText.setText(dateFormat.format(messages.get(holder.getAdapterPosition()).getTime()));
        // Reset to the placeholder so a recycled row never shows the previous user's avatar while
        // the new one loads.
        messageHolder.avatar.setImageResource(DrawableIds.placeholder);
        boolean isQuestion = message instanceof QuestionItem;

        // Question rows open the answer dialog instead of the chat and profile actions. The avatar
        // click is not bound for them. A recycled row drops the clicks of the message it showed.
        messageHolder.rootView.setOnClickListener(null);
        messageHolder.nameText.setOnClickListener(null);
        messageHolder.avatar.setOnClickListener(null);
        if (isQuestion) {
            bindQuestionClick(messageHolder.rootView, bundle, (QuestionItem) message);
        } else {
            bindAdOrProfileClick(messageHolder.avatar, bundle);
            if (clickEnabled) {
                bindOpenChatClick(messageHolder.rootView, bundle);
                bindOpenChatClick(messageHolder.nameText, bundle);
            }
        }

        // The status indicator shows only while the message is undelivered.
        if (message.isDelivered()) {
            messageHolder.statusView.setVisibility(View.GONE);
        } else {
            messageHolder.statusView.setVisibility(View.VISIBLE);
        }

        // The avatar path comes from the user id and "0". A failed load redraws the whole list.
        CacheManager.load(messageHolder.itemView.getContext(), CacheManager.pathFor(message.getUserId(), "0"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable image) {
                        messageHolder.avatar.setImageDrawable(image);
                    }

                    @Override
                    public void onFailed(Drawable error) {
                        notifyDataSetChanged();
                    }
                });

        int viewType = holder.getItemViewType();
        if (viewType == 1) {
            // The placeholder and cleared click cover the stamp and tag cases, which set neither a
            // URL load nor a preview.
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.messageImage.setImageResource(DrawableIds.placeholder);
            imageHolder.messageImage.setOnClickListener(null);
            if (message.getText().startsWith("STAMP:")) {
                int stampIndex = 0;
                try {
                    // The index follows the 6-character "STAMP:" prefix, so "STAMP:3" gives 3.
                    // Unparsable text leaves 0.
                    stampIndex = Integer.parseInt(message.getText().substring(6));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                // Out-of-range indexes keep the placeholder.
                if (stampIndex >= 0 && stampIndex < StampIcons.icons.length) {
                    imageHolder.messageImage.setImageResource(StampIcons.icons[stampIndex]);
                }
            } else if (message.getText().startsWith("TAG:")) {
                // The tag name follows the 4-character "TAG:" prefix.
                String tagName = message.getText().substring(4);
                int tagResId = TagIconLookup.lookup(tagName);
                imageHolder.messageImage.setImageResource(tagResId);
            } else if (message.getText().startsWith("IMG:")) {
                // The URL follows the 4-character "IMG:" prefix.
                String imageUrl = message.getText().substring(4);
                CacheManager.load(imageHolder.itemView.getContext(), imageUrl,
                        new CacheManager.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Drawable image) {
                                imageHolder.messageImage.setImageDrawable(image);
                            }

                            @Override
                            public void onFailed(Drawable error) {
                                notifyDataSetChanged();
                            }
                        });
                // The preview is offered only when rows do not open the chat.
                if (!clickEnabled) {
                    imageHolder.messageImage.setOnClickListener(v -> showImagePreview(imageHolder, imageUrl, v));
                }
            }
        } else if (viewType == 3) {
            final AudioViewHolder audioHolder = (AudioViewHolder) holder;
            String audioUrl = null;
            boolean canPlay = true;
            // Repeats getItemViewType's test for type 3, so the return only guards against a
            // mismatch.
            if (message.getText().startsWith("AUDIO:")||(message.type!=null &&message.type.equals("sound"))) {
                if (message.getText().startsWith("AUDIO:")){
                    audioUrl = message.getText().substring(6);
                    // With clicks enabled, an AUDIO: row opens the chat instead of playing. A
                    // "sound" message keeps canPlay true and takes its file from message.sound.
                    canPlay = !clickEnabled;
                }
                else {
                    // audio url may be in .sound
                    audioHolder.messageText.setText(message.getText());
                    audioUrl = message.sound;

                }

            } else {
                return;
            }
            // Cleared so a tap before the new load finishes cannot play the file of the row this
            // holder showed before. The path recorded here lets the callbacks ignore loads for an
            // earlier row.
            audioHolder.audioFile = null;
            final String path = audioHolder.audioPath = audioUrl;
            CacheManager.loadFile(audioHolder.itemView.getContext(), audioUrl,
                    new CacheManager.FileLoadCallback() {
                        @Override
                        public void onLoaded(File file) {
                            if (!path.equals(audioHolder.audioPath)) return;
                            audioHolder.audioFile = file;
                        }

                        @Override
                        public void onFailed(File placeholder) {
                            if (!path.equals(audioHolder.audioPath)) return;
                            audioHolder.audioFile = placeholder;
                        }
                    });
            // A playable row creates a new MediaPlayer on each tap, released when playback
            // completes.
            if (canPlay) {
                audioHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioHolder.audioFile == null) {
                            Snackbar.make(audioHolder.itemView, AppStrings.audio_loading, Snackbar.LENGTH_LONG).show();
                            Log.e(getClass().getSimpleName(),"audio is loading");
                        } else {
                            Toast.makeText(activity, AppStrings.audio_playing, Toast.LENGTH_SHORT).show();
                            Snackbar.make(audioHolder.itemView, AppStrings.audio_playing, Snackbar.LENGTH_LONG).show();
                            MediaPlayer mp = MediaPlayer.create(activity, Uri.fromFile(audioHolder.audioFile));
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.setVolume(100, 100);
                            mp.start();
                        }
                    }
                });
            } else {
                // Non-playable AUDIO: rows send the button tap to the chat instead.
                bindOpenChatClick(audioHolder.playButton, bundle);
            }
        } else if (viewType == 4) {
            // Type 4 uses the question layout with a QuestionResponseViewHolder, whose image comes
            // from message_image.
            final QuestionResponseViewHolder responseHolder = (QuestionResponseViewHolder) holder;
            // Only the avatar and the answer icon get clicks on question response rows.
            bindAdOrProfileClick(responseHolder.avatar, bundle);
            if (clickEnabled) {
                bindOpenChatClick(responseHolder.answerIcon, bundle);
            }
        } else {
            // Also reached for type 0 rows with null text, which are shown empty.
            final TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.messageText.setText(message.getText());
            textHolder.messageText.setOnClickListener(null);
            if (message.highlighted) {
                textHolder.highlight();
            } else {
                textHolder.unhighlight();
            }
            // Long press copies the text in every mode, including question rows.
            textHolder.messageText.setOnLongClickListener(v -> copyMessageText(holder, textHolder, v));
            if (isQuestion) {
                bindQuestionClick(textHolder.messageText, bundle, (QuestionItem) message);
            } else {
                bindAdOrProfileClick(textHolder.avatar, bundle);
                if (clickEnabled) {
                    bindOpenChatClick(textHolder.messageText, bundle);
                }
            }

        }
    }

    /**
     * Maps each view type from getItemViewType to its layout; 0 and any unknown value get the text
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_message_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_message_ad, parent, false);
            return new AdViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_message_audio, parent, false);
            return new AudioViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_message_question, parent, false);
            return new QuestionResponseViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_message_text, parent, false);
            return new TextViewHolder(view);
        }
    }
}
