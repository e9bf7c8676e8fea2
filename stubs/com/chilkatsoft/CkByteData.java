/*
 * Stand-in for Chilkat's CkByteData (com.chilkatsoft, a licensed native library that no registry
 * serves): a growable byte buffer.
 */
package com.chilkatsoft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class CkByteData {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public CkByteData() {
    }

    /** Appends the string's UTF-8 bytes. */
    public void appendStr(String str) {
        if (str != null) {
            appendByteArray(str.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void appendByteArray(byte[] data) {
        if (data != null) {
            bytes.write(data, 0, data.length);
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
