package res;

import hima.app.mibelio.kankoku2.R;

/**
 * Menus of the app under the names its code uses; names that stand for one resource hold
 * one value.
 */
public final class MenuIds {

    /**
     * chat_menu and the camel-case chatMenu below name different menus, chat_menu and menu_chat.
     * menu_profile and profileMenu differ in the same way.
     */
    public static final int chat_menu = R.menu.chat_menu;
    public static final int menu_profile = R.menu.menu_profile;
    public static final int menu_question_wall = R.menu.menu_question_wall;
    public static final int menu_wall = R.menu.menu_wall;

    // The one-to-one chat's menu (menu file names are lowercase)
    public static final int chatMenu = R.menu.menu_chat;

    // The profile viewer's menu
    public static final int profileMenu = R.menu.menu_profile_view;
}
