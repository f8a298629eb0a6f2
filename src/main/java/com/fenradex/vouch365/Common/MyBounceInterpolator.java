/*
 * Maps animation time t to 1 − e^(−t/amplitude)·cos(frequency·t). It starts at 0 for t=0 and
 * swings around 1 with shrinking overshoots; for example, amplitude 0.2 and frequency 20 give
 * about 0.997 at t=1.
 */
package com.fenradex.vouch365.Common;

import android.view.animation.Interpolator;

/**
 * A damped bounce: overshoots and settles at 1.
 */
public class MyBounceInterpolator implements Interpolator {

    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
