package res;

import hima.app.mibelio.kankoku2.R;

/**
 * Drawables of the app under the names its code uses; names that stand for one resource hold
 * one value.
 */
public final class DrawableIds {

    /**
     * The same drawable CacheManager stores for a path that failed to load.
     */
    public static final int placeholder = R.drawable.placeholder;
    public static final int user_placeholder_big = R.drawable.user_placeholder_big;
}
