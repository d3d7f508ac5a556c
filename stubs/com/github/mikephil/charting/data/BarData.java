/* Stand-in for MPAndroidChart (no registry here serves it): a renderer, so this only keeps what the app sets. */
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet[] dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets;
    }
}
