/*
 * Turns a TimeCycleSplineSet curve into a rotation angle. computeAngle reads the curve at a
 * position into mCache and advances a per-view phase by the elapsed time times the curve's rate.
 * It returns mCache[CURVE_OFFSET] plus mCache[CURVE_VALUE] times calcWave of that phase. The phase
 * lives in the KeyCache under mType between frames, and mContinue tells callers whether to keep
 * going.
 */
package app.rotation;

import android.view.View;

import androidx.constraintlayout.core.motion.utils.KeyCache;
import androidx.constraintlayout.core.motion.utils.TimeCycleSplineSet;

public abstract class RotationAnimation extends TimeCycleSplineSet {

  public abstract boolean isRotating(View view, float position, long frameTimeNanos, KeyCache cache);

  /**
   * Stops and returns mCache[CURVE_OFFSET] when the curve's rate in mCache[CURVE_PERIOD] is zero.
   */
  public float computeAngle(float position, long frameTimeNanos, View view, KeyCache cache) {
    mCurveFit.getPos(position, this.mCache);
    float rate = this.mCache[CURVE_PERIOD];
    if (rate == 0f) {
      this.mContinue = false;
      return this.mCache[CURVE_OFFSET];
    }
    // The first time, the phase is seeded from the KeyCache, or 0 when it holds none, so the view
    // continues from its stored phase.
    if (Float.isNaN(last_cycle)) {
      last_cycle = cache.getFloatValue(view, mType, 0);
      if (Float.isNaN(last_cycle)) last_cycle = 0;
    }
    // Advance the cycle phase by the elapsed nanoseconds, wrapped into [0, 1)
    last_cycle = (float) ((last_cycle + (frameTimeNanos - this.last_time) * 1.0E-9d * rate) % 1.0);
    // Example: a phase of 0.3, a rate of 2 and 0.25e9 ns elapsed give 0.3 + 0.5 = 0.8. With 0.5e9
    // ns the sum is 1.3, which % 1.0 turns into 0.3.
    cache.setFloatValue(view, mType, 0, last_cycle);
    this.last_time = frameTimeNanos;
    this.mContinue = true;
    return this.mCache[CURVE_OFFSET] + this.mCache[CURVE_VALUE] * calcWave(last_cycle);
  }

  public static class Rotator extends RotationAnimation {
    @Override
    public boolean isRotating(View view, float position, long frameTimeNanos, KeyCache cache) {
      return mContinue;
    }

    public boolean rotateTowardPoint(View view, KeyCache cache,
        float position, long frameTimeNanos, double deltaX, double deltaY) {
      // atan2 gives the heading of (deltaX, deltaY). For (0, 1) that is 90 degrees, and the curve
      // angle is added to it.
      view.setRotation((float) Math.toDegrees(Math.atan2(deltaY, deltaX)) + computeAngle(position, frameTimeNanos, view, cache));
      return mContinue;
    }
  }
}
