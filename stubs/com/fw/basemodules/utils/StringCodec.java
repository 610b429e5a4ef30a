// Replaces the maker's com.fw.basemodules.utils.StringCodec: the config server's response encoding (each char shifted by a key).
package com.fw.basemodules.utils;

public final class StringCodec {
    /** Shifts every char of text by key; shifting by -key undoes it, so the server encodes with the opposite key. */
    public String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] + key);
        }
        return new String(chars);
    }
}
