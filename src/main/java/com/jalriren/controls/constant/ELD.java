/*
 * Static ELD settings: account-status and transfer-method enums, provider identifiers and
 * submission endpoints. Each value is read once through setting(), from a JVM system property at
 * class initialization, with a built-in default. The identifier fields are not final, so they can
 * be changed at runtime.
 */
package com.jalriren.controls.constant;

/**
 * ELD provider settings. The identifiers are placeholders until the ELD is registered; the
 * endpoints and mail account are settings (system properties), and point at this machine unless
 * set otherwise.
 */
public class ELD {
    public enum ELD_ACCOUNT_STATUS {
        ELD_NONE,
        ELD_NON_AUTHENTICATED,
        ELD_DISABLED,
        ELD_AOBRD,
        ELD_EXEMPT,
        ELD_IN_SERVICE
    }

    public enum ELD_TRANSFER_METHOD {
        ELD_TRANSFER_EMAIL,
        ELD_TRANSFER_WEB_SERVICE,
        ELD_TRANSFER_USB,
        ELD_TRANSFER_BLUETOOTH,
        ELD_TRANSFER_EMAIL_TEST
    }

    /** Labels of the transfer methods, in the order of ELD_TRANSFER_METHOD. */
    public static final String[] ELDTransferMethods = {"Email", "Web Service", "USB", "Bluetooth"};
    /**
     * Index 1 into ELDTransferMethods, which is "Web Service".
     */
    public static final int ELDTranderMethodDefIdx = 1;

    /**
     * A mutable flag, off unless some code sets it.
     */
    public static boolean enableEncrypt = false;

    public static final String ELDProvider = "Hawk Eye";
    /**
     * emailSubjectGetter picks this pair or the SOLLARIA pair according to isELDOSIX.
     */
    public static String ELDIdentifer = setting("eld.identifier", "ELDID0");
    public static String ELDRegistrationID = setting("eld.registration", "REG0");
    public static String SOLLARIA_ELDIdentifer = setting("eld.sollaria.identifier", "ELDID1");
    public static String SOLLARIA_ELDRegistrationID = setting("eld.sollaria.registration", "REG1");

    public static String ELDWebServiceEndPoint = setting("eld.webservice", "http://127.0.0.1:8089/ELDSubmissionService.svc");
    public static String ELDEmailFrom = setting("eld.email.from", "eld@localhost");
    public static String ELDEmailTo = setting("eld.email.to", "eld-submission@localhost");
    public static String ELD_SMTP_HOST = setting("eld.smtp.host", "127.0.0.1");
    /**
     * Parsed at class initialization; a non-numeric property throws there and the class fails to
     * initialize.
     */
    public static int ELD_SMTP_PORT = Integer.parseInt(setting("eld.smtp.port", "2525"));
    public static String ELD_SMTP_USER = setting("eld.smtp.user", "eld");
    public static String ELD_SMTP_PASSWORD = setting("eld.smtp.password", "");
    /** Password of the provider's PKCS12 file (assets ELD/ELD_RSA.pfx) and of its key. */
    public static String ELD_PFX_PASSWORD = setting("eld.pfx.password", "");

    static String setting(String key, String def) {
        // System.getProperty returns def when the key is not set.
        return System.getProperty(key, def);
    }
}
