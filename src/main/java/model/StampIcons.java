package model;

import hima.app.mibelio.kankoku2.R;

/**
 * The stamp drawables; a "STAMP:<n>" message shows icons[n].
 */
public class StampIcons {
    /**
     * n must be 0 to 7. A larger n throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] icons = {
            R.drawable.stamp1, R.drawable.stamp2, R.drawable.stamp3, R.drawable.stamp4,
            R.drawable.stamp5, R.drawable.stamp6, R.drawable.stamp7, R.drawable.stamp8
    };
}
