package res;

import hima.app.mibelio.kankoku2.R;

/**
 * Animators of the app under the names its code uses; names that stand for one resource hold
 * one value.
 */
public final class AnimatorIds {

    /**
     * Holds the same int as R.animator.copy_bounce, so either name loads the same animator.
     */
    public static final int copy_bounce = R.animator.copy_bounce;
}
