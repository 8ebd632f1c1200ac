/*
 * Checks RotationAnimation.Rotator, whose angle is the direction toward a point plus the offset
 * plus amplitude times the sine of a phase that advances rate cycles per second, the phase kept
 * per view in a KeyCache. Times are in nanoseconds.
 */
package app.rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.constraintlayout.core.motion.utils.CurveFit;
import androidx.constraintlayout.core.motion.utils.KeyCache;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotationAnimationTest {

    private static RotationAnimation.Rotator rotator(float amplitude, float rate, float offset) {
        RotationAnimation.Rotator rotator = new RotationAnimation.Rotator();
        // Only amplitude, rate and offset vary between tests; the other arguments stay zero.
        rotator.setPoint(0, amplitude, rate, 0, offset);
        rotator.setup(CurveFit.LINEAR);
        return rotator;
    }

    @Test
    public void rotatesTowardThePointPlusTheSineOfThePhaseOverFrames() {
        View view = new View(RuntimeEnvironment.getApplication());
        KeyCache cache = new KeyCache();
        RotationAnimation.Rotator rotator = rotator(10f, 1f, 5f);

        // 0.25 s at one cycle a second: a quarter phase, the top of the wave
        assertTrue(rotator.rotateTowardPoint(view, cache, 0f, 250_000_000L, 0, 1));
        // Direction (0, 1) lies at 90 degrees and the phase is 0.25, sine 1, so 90 + 5 + 10 = 105.
        assertEquals(90f + 5f + 10f, view.getRotation(), 1e-3);
        assertEquals(0.25f, cache.getFloatValue(view, null, 0), 1e-6);

        // another half cycle: the bottom of the wave, toward (1, 0)
        rotator.rotateTowardPoint(view, cache, 0f, 750_000_000L, 1, 0);
        // At 0.75 s the phase is 0.75, sine -1, and direction (1, 0) lies at 0 degrees: 0 + 5 - 10
        // = -5.
        assertEquals(5f - 10f, view.getRotation(), 1e-3);
        assertTrue(rotator.isRotating(view, 0f, 750_000_000L, cache));

        // a new animation of the same view starts from the cached phase
        assertEquals(5f - 10f, rotator(10f, 1f, 5f).computeAngle(0f, 0L, view, cache), 1e-3);
    }

    @Test
    public void stopsAndAnswersTheOffsetWhenTheRateIsZero() {
        View view = new View(RuntimeEnvironment.getApplication());
        RotationAnimation.Rotator rotator = rotator(10f, 0f, 7f);
        // With no rate the phase never moves, so the call reports no rotation and only the offset
        // is left: 0 + 7.
        assertFalse(rotator.rotateTowardPoint(view, new KeyCache(), 0f, 1_000_000L, 1, 0));
        assertEquals(7f, view.getRotation(), 1e-3);
    }
}
