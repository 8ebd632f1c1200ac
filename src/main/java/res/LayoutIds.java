/*
 * Gives each layout resource the app uses a constant under the name its code refers to, every
 * value read from the generated R.layout class. Most names match their layout file; the camel-case
 * names at the end point at layouts whose files are named differently.
 */
package res;

import hima.app.mibelio.kankoku2.R;

/**
 * Layouts of the app under the names its code uses.
 */
public final class LayoutIds {

    public static final int activity_category = R.layout.activity_category;
    public static final int activity_container = R.layout.activity_container;
    public static final int dialog_help = R.layout.dialog_help;
    public static final int dialog_location = R.layout.dialog_location;
    public static final int dialog_record = R.layout.dialog_record;
    /**
     * fragment_chat here and fragmentChat further down are two different layouts, fragment_chat
     * and fragment_message, so the spelling chosen decides which screen is inflated.
     */
    public static final int fragment_chat = R.layout.fragment_chat;
    public static final int fragment_message_list = R.layout.fragment_message_list;
    /**
     * Likewise fragment_profile is not fragmentProfile below, which points at
     * fragment_profile_view.
     */
    public static final int fragment_profile = R.layout.fragment_profile;
    public static final int fragment_question_wall = R.layout.fragment_question_wall;
    public static final int fragment_wall = R.layout.fragment_wall;
    public static final int grid_sticker = R.layout.grid_sticker;
    public static final int item_message_ad = R.layout.item_message_ad;
    public static final int item_message_audio = R.layout.item_message_audio;
    public static final int item_message_image = R.layout.item_message_image;
    public static final int item_message_question = R.layout.item_message_question;
    public static final int item_message_text = R.layout.item_message_text;
    public static final int native_ad_view = R.layout.native_ad_view;
    public static final int new_chats = R.layout.new_chats;

    // The stamp dialog
    public static final int dialog_stamp = R.layout.dialog_stamp;

    // The image preview dialog
    public static final int dialog_image_preview = R.layout.dialog_image_preview;

    // The one-to-one chat (layout file names are lowercase)
    public static final int fragmentChat = R.layout.fragment_message;

    // The profile viewer
    public static final int fragmentProfile = R.layout.fragment_profile_view;
}
