// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), written for this project:
// the library is not served by the registry, so only the members the app calls are provided.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

/**
 * Formats slice values with one decimal. As in the library, the percent sign is only added when
 * the chart itself is switched to percent values, which the app never does, so the value (here
 * the slice's gigabytes) is shown as it is.
 */
public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /**
     * Ignores the chart: unlike the library, no percent sign even in percent mode.
     */
    public PercentFormatter(PieChart pieChart) {
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        return format.format(value);
    }
}
