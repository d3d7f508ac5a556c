/* Stand-in for Google Play services vision (no registry here serves it): the camera is a device, so this starts and delivers nothing. */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
