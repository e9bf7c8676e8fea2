/*
 * Stand-in for Chilkat's CkMime (com.chilkatsoft, a licensed native library that no registry
 * serves). There is no licence key: UnlockComponent always fails, and so do the operations that
 * need the unlocked component (Encrypt, AddDetachedSignature). The other members hold what they
 * are given.
 */
package com.chilkatsoft;

import java.util.LinkedHashMap;

public class CkMime {
    static final String NOT_UNLOCKED = "The component is not unlocked: no unlock code is accepted (no licence key, no trial).";

    private String mime = "";
    private String charset;
    private String encoding;
    private final LinkedHashMap<String, String> headerFields = new LinkedHashMap<String, String>();
    private String lastError = "";

    public CkMime() {
    }

    public boolean UnlockComponent(String unlockCode) {
        lastError = NOT_UNLOCKED;
        return false;
    }

    public String lastErrorText() {
        return lastError;
    }

    public void put_Charset(String charset) {
        this.charset = charset;
    }

    public void put_Encoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean LoadMime(String mimeText) {
        mime = mimeText == null ? "" : mimeText;
        return true;
    }

    public boolean Encrypt(CkCert cert) {
        lastError = NOT_UNLOCKED;
        return false;
    }

    public boolean AddDetachedSignature(CkCert cert) {
        lastError = NOT_UNLOCKED;
        return false;
    }

    public boolean SetHeaderField(String name, String value) {
        headerFields.put(name, value);
        return true;
    }

    /** The MIME text as loaded. */
    public String getMime() {
        return mime;
    }
}
