package app.rotation;

import android.view.View;

import androidx.constraintlayout.core.motion.utils.KeyCache;
import androidx.constraintlayout.core.motion.utils.TimeCycleSplineSet;

public abstract class RotationAnimation extends TimeCycleSplineSet {

  public abstract boolean isRotating(View view, float minValue, long frameTimeNanos, KeyCache oscillator);

  /**
   * Stops and returns state[2] when the curve's rate in state[1] is zero.
   */
  public float computeAngle(float maxValue, long frameTimeNanos, View view, KeyCache oscillator) {
    mCurveFit.getPos(maxValue, this.mCache);
    float rotation = this.mCache[1];
    if (rotation == 0f) {
      this.mContinue = false;
      return this.mCache[2];
    }
    if (Float.isNaN(last_cycle)) {
      last_cycle = oscillator.getFloatValue(view, mType, 0);
      if (Float.isNaN(last_cycle)) last_cycle = 0;
    }
    // Advance the cycle phase by the elapsed nanoseconds, wrapped into [0, 1)
    last_cycle = (float) ((((double) last_cycle) + (frameTimeNanos - this.last_time) * 1.0E-9d * rotation) % 1.0);
    oscillator.setFloatValue(view, mType, 0, last_cycle);
    this.last_time = frameTimeNanos;
    this.mContinue = true;
    return this.mCache[2] + this.mCache[0] * calcWave(last_cycle);
  }

  public static class Rotator extends RotationAnimation {
    @Override
    public boolean isRotating(View view, float maxValue, long frameTimeNanos, KeyCache oscillator) {
      return mContinue;
    }

    public boolean rotateTowardPoint(View view, KeyCache oscillator,
        float maxValue, long frameTimeNanos, double deltaX, double deltaY) {
      // atan2 gives the heading of (deltaX, deltaY) in degrees; for example (0, 1) gives 90. The
      // oscillation angle is added on top.
      view.setRotation((float) Math.toDegrees(Math.atan2(deltaY, deltaX)) + computeAngle(maxValue, frameTimeNanos, view, oscillator));
      return mContinue;
    }
  }
}
