package com.solrelix.solrelix;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Each string of '0' and '1', a whole number of bytes long, becomes the hex of those bytes:
     * "0000000111111111" gives "01FF".
     */
    public static List<String> binaryListToHexStringList(List<String> binaryList) {
        List<String> hexList = new ArrayList<String>();
        for (String binary : binaryList) {
            StringBuilder hex = new StringBuilder();
            // The length must be a multiple of 8, or the last substring runs past the end and
            // throws. An empty string gives "".
            for (int i = 0; i < binary.length(); i += 8) {
                hex.append(String.format("%02X", Integer.parseInt(binary.substring(i, i + 8), 2)));
            }
            hexList.add(hex.toString());
        }
        return hexList;
    }

    /**
     * Joins the hex strings and turns every two digits into one byte.
     */
    public static byte[] hexList2Byte(List<String> hexList) {
        StringBuilder joined = new StringBuilder();
        for (String hex : hexList) {
            joined.append(hex);
        }
        // An odd total length drops the last digit. A non-hex digit throws NumberFormatException.
        byte[] bytes = new byte[joined.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(joined.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
