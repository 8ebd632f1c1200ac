package res;

import hima.app.mibelio.kankoku2.R;

/**
 * String arrays of the app under the names its code uses; names that stand for one resource hold
 * one value.
 */
public final class ArrayIds {

    /**
     * Holds the same int as R.array.categories, so getStringArray with either gives the same
     * entries.
     */
    public static final int categories = R.array.categories;
}
