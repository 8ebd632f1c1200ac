/*
 * Gives each view id the app's code looks up a static field in res that holds the same value as
 * its R.id entry, so code can read IdRes.x and R.id.x interchangeably. No method is involved;
 * every field is a plain copy of one R.id value. A field whose R.id entry no longer exists stops
 * the build here, so an id removed from the resources must leave this file as well.
 */
package res;

import hima.app.mibelio.kankoku2.R;

/**
 * View ids of the app under the names its code uses.
 */
public final class IdRes {

    /**
     * The fields from here to voiceItem run in alphabetical order with case ignored, so an
     * underscore name such as action_info sorts before actionBlock; a new id keeps that order or
     * is appended with its own comment, as the last ones are.
     */
    public static final int action_add_sound = R.id.action_add_sound;
    public static final int action_info = R.id.action_info;
    public static final int action_reset = R.id.action_reset;
    public static final int action_v_premium = R.id.action_v_premium;
    /**
     * camelCase and underscore names are separate R.id entries, so actionBlock never matches
     * blockItem or any action_ id, even where the names read alike.
     */
    public static final int actionBlock = R.id.actionBlock;
    public static final int actionSignal = R.id.actionSignal;
    /**
     * The ten ad_ ids run from here through ad_store; add_button comes after them because an
     * underscore sorts before the letter d.
     */
    public static final int ad_advertiser = R.id.ad_advertiser;
    public static final int ad_app_icon = R.id.ad_app_icon;
    public static final int ad_body = R.id.ad_body;
    public static final int ad_call_to_action = R.id.ad_call_to_action;
    public static final int ad_container = R.id.ad_container;
    public static final int ad_headline = R.id.ad_headline;
    public static final int ad_media = R.id.ad_media;
    public static final int ad_price = R.id.ad_price;
    public static final int ad_stars = R.id.ad_stars;
    public static final int ad_store = R.id.ad_store;
    public static final int add_button = R.id.add_button;
    public static final int attachItem = R.id.attachItem;
    public static final int avatar = R.id.avatar;
    public static final int blockItem = R.id.blockItem;
    public static final int button_location = R.id.button_location;
    public static final int button_reward_ad = R.id.button_reward_ad;
    public static final int button_save = R.id.button_save;
    public static final int chat_list = R.id.chat_list;
    public static final int chatbot_button = R.id.chatbot_button;
    public static final int clearItem = R.id.clearItem;
    public static final int container = R.id.container;
    public static final int delete_button = R.id.delete_button;
    public static final int edit_about = R.id.edit_about;
    public static final int edit_age = R.id.edit_age;
    public static final int edit_category = R.id.edit_category;
    public static final int edit_description = R.id.edit_description;
    public static final int edit_location = R.id.edit_location;
    public static final int fab = R.id.fab;
    public static final int help_root = R.id.help_root;
    public static final int help_text = R.id.help_text;
    public static final int hide_help_button = R.id.hide_help_button;
    public static final int highlight_icon = R.id.highlight_icon;
    public static final int hima_button = R.id.hima_button;
    /**
     * image_button_0 to image_button_5 are six ids, as many as the slots "0" to "5" that
     * CacheManager.pathFor builds photo paths for.
     */
    public static final int image_button_0 = R.id.image_button_0;
    public static final int image_button_1 = R.id.image_button_1;
    public static final int image_button_2 = R.id.image_button_2;
    public static final int image_button_3 = R.id.image_button_3;
    public static final int image_button_4 = R.id.image_button_4;
    public static final int image_button_5 = R.id.image_button_5;
    public static final int input_field = R.id.input_field;
    /**
     * Five language buttons, one id for each of the codes en, fr, ja, ko and zh; a sixth button
     * needs its own field here if code reaches it through IdRes.
     */
    public static final int language_en_button = R.id.language_en_button;
    public static final int language_fr_button = R.id.language_fr_button;
    public static final int language_ja_button = R.id.language_ja_button;
    public static final int language_ko_button = R.id.language_ko_button;
    public static final int language_zh_button = R.id.language_zh_button;
    public static final int love_button = R.id.love_button;
    public static final int map_fragment = R.id.map_fragment;
    public static final int menu_clear = R.id.menu_clear;
    public static final int menu_stamp = R.id.menu_stamp;
    public static final int message_image = R.id.message_image;
    public static final int message_input = R.id.message_input;
    /**
     * message_list and messageList are separate R.id entries with different values, so a view
     * given one name is not found by a findViewById call with the other, which returns null.
     */
    public static final int message_list = R.id.message_list;
    public static final int message_text = R.id.message_text;
    public static final int message_time = R.id.message_time;
    public static final int messageButton = R.id.messageButton;
    public static final int messageList = R.id.messageList;
    public static final int ok_button = R.id.ok_button;
    /**
     * photo0 to photo5 are a second run of six ids, apart from image_button_0 to image_button_5;
     * the two runs share only their count.
     */
    public static final int photo0 = R.id.photo0;
    public static final int photo1 = R.id.photo1;
    public static final int photo2 = R.id.photo2;
    public static final int photo3 = R.id.photo3;
    public static final int photo4 = R.id.photo4;
    public static final int photo5 = R.id.photo5;
    public static final int play_button = R.id.play_button;
    public static final int profileAge = R.id.profileAge;
    public static final int profileBio = R.id.profileBio;
    public static final int profileGender = R.id.profileGender;
    public static final int profileName = R.id.profileName;
    public static final int profileStatus = R.id.profileStatus;
    public static final int profileSubtitle = R.id.profileSubtitle;
    public static final int question_list = R.id.question_list;
    public static final int question_text = R.id.question_text;
    public static final int record_button = R.id.record_button;
    public static final int record_message = R.id.record_message;
    public static final int recycler_view = R.id.recycler_view;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int requestItem = R.id.requestItem;
    public static final int response_layout = R.id.response_layout;
    public static final int response_text = R.id.response_text;
    public static final int retry_button = R.id.retry_button;
    public static final int searchButton = R.id.searchButton;
    public static final int searchView = R.id.searchView;
    public static final int send_button = R.id.send_button;
    public static final int send_sound_button = R.id.send_sound_button;
    public static final int soudan_button = R.id.soudan_button;
    public static final int stampItem = R.id.stampItem;
    public static final int status = R.id.status;
    public static final int status_text = R.id.status_text;
    public static final int sticker_list_image = R.id.sticker_list_image;
    public static final int study_button = R.id.study_button;
    /**
     * swipe_refresh, swipeRefresh and refreshLayout are three distinct ids, and each layout must
     * use the exact one its lookup asks for.
     */
    public static final int swipe_refresh = R.id.swipe_refresh;
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int switch_notification = R.id.switch_notification;
    public static final int switch_visible = R.id.switch_visible;
    public static final int text_points = R.id.text_points;
    public static final int timestamp_chats = R.id.timestamp_chats;
    public static final int toolbar = R.id.toolbar;
    public static final int user_name = R.id.user_name;
    public static final int username_new_chat = R.id.username_new_chat;
    /**
     * voiceItem ends the alphabetical run; the ids after it are grouped by the dialog or view they
     * belong to, each with its own comment.
     */
    public static final int voiceItem = R.id.voiceItem;

    // The host activity's title view (also the voice post dialog's title)
    public static final int toolbar_title = R.id.toolbar_title;

    // The stamp dialog's root
    public static final int stamp_dialog_layout = R.id.stamp_dialog_layout;

    // The stamp dialog's list
    public static final int stamp_list = R.id.stamp_list;

    // The image preview dialog's root
    public static final int image_preview_root = R.id.image_preview_root;

    // The image preview dialog's picture
    public static final int image_preview = R.id.image_preview;

    // The map's place in a layout
    public static final int map_container = R.id.map_container;
}
