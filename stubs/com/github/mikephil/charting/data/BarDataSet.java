/* Stand-in for MPAndroidChart (no registry here serves it): a renderer, so this only keeps what the app sets. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int[] colors;
    private float valueTextSize;
    private IndexAxisValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /**
     * Array only here; the library's setColors is varargs.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        this.colors = new int[]{color};
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
