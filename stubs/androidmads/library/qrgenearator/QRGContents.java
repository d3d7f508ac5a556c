/* Stand-in for the QRGenerator library (no registry here serves it); the encoding is handed on to zxing. */
package androidmads.library.qrgenearator;

public class QRGContents {
    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
