// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), written for this project:
// the library is not served by the registry, so only the members the app calls are provided.
package com.github.mikephil.charting.utils;

/** A point with float coordinates. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
