package bluetoothprinter.Utils;

/**
 * ESC/POS commands as bytes.
 */
public class ESCUtil {
    public static final byte ESC = 0x1B;
    public static final byte FS = 0x1C;
    public static final byte GS = 0x1D;

    // ESC @: clears the buffer and resets the modes.
    public static byte[] init_printer() {
        return new byte[]{ESC, 0x40};
    }

    // FS &: two-byte character mode.
    public static byte[] selectChineseMode() {
        return new byte[]{FS, 0x26};
    }

    // FS C n: character code system of that mode.
    public static byte[] selectCharCodeSystem(byte n) {
        return new byte[]{FS, 0x43, n};
    }

    // ESC a n: 0 left, 1 centre, 2 right.
    public static byte[] alignMode(byte n) {
        return new byte[]{ESC, 0x61, n};
    }

    // GS L nL nH: left margin in dots.
    public static byte[] printLeftMargin(int n) {
        // Little-endian pair: 300 dots gives nL 44 and nH 1. Values above 65535, or negative ones,
        // do not fit the two bytes.
        return new byte[]{GS, 0x4C, (byte) (n % 256), (byte) (n / 256)};
    }

    // LF, n times.
    public static byte[] nextLines(int n) {
        // n of 0 gives an empty array; a negative n throws NegativeArraySizeException.
        byte[] lines = new byte[n];
        for (int i = 0; i < n; i++) {
            lines[i] = 0x0A;
        }
        return lines;
    }

    // ESC J n: prints the buffer and feeds n dots.
    public static byte[] performPrintAndFeedPaper(byte n) {
        return new byte[]{ESC, 0x4A, n};
    }

    // GS ! n: character width (high nibble) and height (low nibble).
    public static byte[] fontSizeSet(byte n) {
        return new byte[]{GS, 0x21, n};
    }

    // ESC 3 n: line spacing in dots.
    public static byte[] setLineHeight(byte n) {
        return new byte[]{ESC, 0x33, n};
    }

    // GS ( k, QR function 167: module size.
    public static byte[] setQRsize(int n) {
        return new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) n};
    }

    // GS ( k, QR function 169: error correction level.
    public static byte[] setQRCorrectionLevel(int n) {
        return new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) n};
    }

    // GS ( k, QR function 180: stores the data in the symbol area.
    public static byte[] cacheQRData(byte[] data) {
        // The length also counts the three bytes 0x31, 0x50, 0x30 that precede the data: 20 data
        // bytes give 23, sent as 23 then 0.
        int length = data.length + 3;
        byte[] header = {GS, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30};
        return byteMerger(new byte[][]{header, data});
    }

    // GS ( k, QR function 181: prints the stored symbol.
    public static byte[] printCacheQRdata() {
        return new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
    }

    /**
     * Parts are joined in the order given. An empty outer array gives an empty result, and a null
     * part throws.
     */
    public static byte[] byteMerger(byte[][] parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] merged = new byte[length];
        int position = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, merged, position, part.length);
            position += part.length;
        }
        return merged;
    }
}
