/*
 * Stand-in for Chilkat's CkCert (com.chilkatsoft, a licensed native library that no registry
 * serves): loads one X.509 certificate with the JDK from a PKCS12 (PFX) file or from DER/PEM
 * bytes. A failed load returns false and keeps the reason for lastErrorText.
 */
package com.chilkatsoft;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class CkCert {
    private String lastError = "";

    public CkCert() {
    }

    /**
     * Only checks that the PFX opens and has a key entry; nothing is kept, while Chilkat's CkCert
     * loads the certificate into itself.
     */
    public boolean LoadPfxData(CkByteData data, String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(data.toByteArray()), password.toCharArray());
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    return true;
                }
            }
            lastError = "The PFX holds no certificate with a private key.";
        } catch (Exception e) {
            lastError = "Cannot load the PFX: " + e;
        }
        return false;
    }

    public boolean LoadFromBinary(CkByteData data) {
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data.toByteArray()));
            return true;
        } catch (Exception e) {
            lastError = "Cannot load the certificate: " + e;
            return false;
        }
    }

    public String lastErrorText() {
        return lastError;
    }
}
