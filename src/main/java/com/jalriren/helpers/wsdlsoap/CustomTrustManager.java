/*
 * Combines two X509TrustManagers from TrustManagerFactory: the platform default and, optionally,
 * one built from a local KeyStore. A server chain is tried against the default first and goes to
 * the local manager only when the default rejects it, so it passes if either accepts it.
 * getAcceptedIssuers merges both issuer lists. Both managers are built once in the constructor and
 * never change.
 */
package com.jalriren.helpers.wsdlsoap;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server that either the platform's trust store or the bundled local trust store accepts.
 * Client certificates are checked by the platform's trust store only.
 */
class CustomTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;
    private final X509TrustManager localTrustManager;

    /**
     * A null local store leaves only the platform's trust store.
     */
    CustomTrustManager(KeyStore localTrustStore) throws NoSuchAlgorithmException, KeyStoreException {
        // A null KeyStore makes the factory load the platform's default trust store.
        defaultTrustManager = x509TrustManager(null);
        localTrustManager = localTrustStore == null ? null : x509TrustManager(localTrustStore);
    }

    private static X509TrustManager x509TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // Thrown when the factory offers no X.509 manager, so construction fails rather than
        // leaving a field null.
        throw new KeyStoreException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Only the default manager's failure is caught; when the local manager also rejects
            // the chain, its own CertificateException reaches the caller, not the first one.
            if (localTrustManager == null) {
                throw e;
            }
            localTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and addAll would throw
        // UnsupportedOperationException on it.
        ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>(Arrays.asList(defaultTrustManager.getAcceptedIssuers()));
        if (localTrustManager != null) {
            issuers.addAll(Arrays.asList(localTrustManager.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
