package com.renvevik.android.utils;

import java.nio.charset.StandardCharsets;

/**
 * User text as the server keeps it: the UTF-8 bytes of the text written as binary digits, eight a
 * byte and a space between bytes, so that any character, emoji included, travels as plain ASCII.
 */
public class BinaryUtils {

    public static String stringToBinary(String text) {
        StringBuilder binary = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            if (binary.length() > 0) {
                binary.append(' ');
            }
            // & 0xff turns a negative byte into 0-255. For example, 'é' is C3 A9, written 11000011
            // 10101001.
            String bits = Integer.toBinaryString(b & 0xff);
            // Pads to eight digits: 'A' (65) is 1000001, written 01000001.
            binary.append("00000000", bits.length(), 8).append(bits);
        }
        return binary.toString();
    }

    /**
     * @return the text, or "" for an empty or missing value
     */
    public static String binaryToString(String binary) {
        if (binary == null || binary.trim().isEmpty()) {
            return "";
        }
        // Parts must be separated by single spaces. A double space makes an empty part, which
        // fails to parse.
        String[] bytes = binary.trim().split(" ");
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The parsed value (up to 255) is cast back to a byte. A part that is not binary
            // throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(bytes[i], 2);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
