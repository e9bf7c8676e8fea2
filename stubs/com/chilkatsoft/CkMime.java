/*
 * Stand-in for Chilkat's CkMime (com.chilkatsoft, a licensed native library that no registry
 * serves). There is no licence key: UnlockComponent always fails, and so do the operations that
 * need the unlocked component (Encrypt, AddDetachedSignature). LoadMime keeps the text; the
 * settings and header fields are taken and not used.
 */
package com.chilkatsoft;

public class CkMime {
    static final String NOT_UNLOCKED = "The component is not unlocked: no unlock code is accepted (no licence key, no trial).";

    private String mime = "";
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
    }

    public void put_Encoding(String encoding) {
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
        return true;
    }

    /** The MIME text as loaded. */
    public String getMime() {
        return mime;
    }
}
