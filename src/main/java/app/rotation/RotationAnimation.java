package app.rotation;

import android.view.View;

import motionutil.CycleCurveSet;
import motionutil.MotionCache;

public abstract class RotationAnimation extends CycleCurveSet {

  public abstract boolean isRotating(View view, float minValue, long frameTimeNanos, MotionCache oscillator);

  /**
   * Stops and returns state[2] when the curve's rate in state[1] is zero.
   */
  public float computeAngle(float maxValue, long frameTimeNanos, View view, MotionCache oscillator) {
    curve.evaluate(maxValue, this.state);
    float rotation = this.state[1];
    if (rotation == 0f) {
      this.active = false;
      return this.state[2];
    }
    if (Float.isNaN(progress)) {
      throw null;
    }
    // Advance the cycle phase by the elapsed nanoseconds, wrapped into [0, 1)
    progress = (float) ((((double) progress) + (frameTimeNanos - this.startNanos) * 1.0E-9d * rotation) % 1.0);
    throw null;
  }

  public static class Rotator extends RotationAnimation {
    @Override
    public boolean isRotating(View view, float maxValue, long frameTimeNanos, MotionCache oscillator) {
      return active;
    }

    public boolean rotateTowardPoint(View view, MotionCache oscillator,
        float maxValue, long frameTimeNanos, double deltaX, double deltaY) {
      // atan2 gives the heading of (deltaX, deltaY) in degrees; for example (0, 1) gives 90. The
      // oscillation angle is added on top.
      view.setRotation((float) Math.toDegrees(Math.atan2(deltaY, deltaX)) + computeAngle(maxValue, frameTimeNanos, view, oscillator));
      return active;
    }
  }
}
