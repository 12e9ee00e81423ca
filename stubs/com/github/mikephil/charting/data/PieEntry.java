// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), written for this project:
// the library is not served by the registry, so only the members the app calls are provided.
package com.github.mikephil.charting.data;

/** One slice of a pie: its value and its label. */
public class PieEntry extends Entry {
    private String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
