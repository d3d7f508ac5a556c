/* Stand-in for MPAndroidChart (no registry here serves it): a renderer, so this only keeps what the app sets. */
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis or bar value into its label; the app overrides getFormattedValue.
 */
public class IndexAxisValueFormatter {
    /**
     * Gives the number as text; the library gives the label at that index.
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
