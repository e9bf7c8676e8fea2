/*
 * Stand-in for Chilkat's CkMailMan (com.chilkatsoft, a licensed native library that no registry
 * serves). There is no licence key: UnlockComponent always fails, and SendMime sends nothing and
 * fails with the same reason. The SMTP settings are taken and not used.
 */
package com.chilkatsoft;

public class CkMailMan {
    private String lastError = "";

    public CkMailMan() {
    }

    public boolean UnlockComponent(String unlockCode) {
        lastError = CkMime.NOT_UNLOCKED;
        return false;
    }

    public String lastErrorText() {
        return lastError;
    }

    public void put_SmtpHost(String host) {
    }

    public void put_SmtpUsername(String username) {
    }

    public void put_SmtpPassword(String password) {
    }

    public void put_SmtpPort(int port) {
    }

    public boolean SendMime(String from, String recipients, String mimeText) {
        lastError = CkMime.NOT_UNLOCKED;
        return false;
    }
}
