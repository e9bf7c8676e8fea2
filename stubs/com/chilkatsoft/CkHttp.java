/*
 * Stand-in for Chilkat's CkHttp (com.chilkatsoft, a licensed native library that no registry
 * serves). There is no licence key: UnlockComponent always fails, and PostXml sends nothing and
 * returns null with the same reason. Request headers are taken and not used.
 */
package com.chilkatsoft;

public class CkHttp {
    private String lastError = "";

    public CkHttp() {
    }

    public boolean UnlockComponent(String unlockCode) {
        lastError = CkMime.NOT_UNLOCKED;
        return false;
    }

    public String lastErrorText() {
        return lastError;
    }

    public void SetRequestHeader(String name, String value) {
    }

    public CkHttpResponse PostXml(String url, String xml, String charset) {
        lastError = CkMime.NOT_UNLOCKED;
        return null;
    }

    /** The header of the last request sent; none is ever sent. */
    public String lastHeader() {
        return "";
    }
}
