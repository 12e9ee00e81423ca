// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), written for this project:
// the library is not served by the registry, so only the members the app calls are provided.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

/** Turns a slice value into the text drawn on it. */
public abstract class ValueFormatter {
    public String getPieLabel(float value, PieEntry pieEntry) {
        return String.valueOf(value);
    }
}
