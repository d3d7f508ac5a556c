/* Stand-in for MPAndroidChart (no registry here serves it): a renderer, so this only keeps what the app sets. */
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
