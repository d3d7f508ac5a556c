/*
 * Holds the ESC/POS line feed and the three alignment commands as ready byte arrays for writing.
 */
package com.solrelix.solrelix;

public class PrinterCommands {
    public static final byte[] FEED_LINE = {10};
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 1};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 2};
}
