// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), written for this project:
// the library is not served by the registry, so only the members the app calls are provided.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The value-text settings of a data set. */
public interface IDataSet {
    void setValueFormatter(ValueFormatter formatter);

    /** Size in dp. */
    void setValueTextSize(float size);

    void setValueTextColor(int color);
}
