/*
 * Sends S/MIME mail with Chilkat. It builds a CkEmail with the queued string and file attachments,
 * reloads that email's MIME, encrypts it to a public certificate read through FileHelper, and adds
 * a detached signature from a PFX private key. The result goes over SMTP with the host,
 * credentials and port from ELD constants. Certificates load lazily and are cached only on
 * success. The attachment lists are never cleared, so they go out with every later send from the
 * same instance.
 */
package com.jalriren.helpers.mailer;

import com.chilkatsoft.CkByteData;
import com.chilkatsoft.CkCert;
import com.chilkatsoft.CkEmail;
import com.chilkatsoft.CkMailMan;
import com.chilkatsoft.CkMime;
import com.jalriren.controls.constant.ELD;
import com.jalriren.helpers.FileHelper;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Vector;

public class SMIMEMailer implements SenderIntf{
    /**
     * Both CkMime and CkMailMan unlock with this code; a failed unlock aborts the send with an
     * error text.
     */
    private static String  CHILKAT_CODE = "YOUR_CHILKAT_UNLOCK_CODE";
    private CkCert _privateCer;
    private CkCert _publicKey;
    Vector<File> _attatchmentFiles;
    ArrayList<MailFile> _mailFiles;

    /**
     * Runs once when the class loads. A failure is only logged, and any later Chilkat native call
     * would then throw UnsatisfiedLinkError.
     */
    static
    {
        try {
            System.loadLibrary("chilkat");
        } catch (UnsatisfiedLinkError e) {
            RuleUtil.e("MyDebuggggg", "load lib err:"+e);
        }
    }

    /**
     * The PFX is decrypted with ELD.ELD_PFX_PASSWORD. A failed load returns null without caching,
     * so the next call tries again.
     */
    private CkCert getPrivateCertFromPfx() {
        if (_privateCer == null) {
            CkCert cert = new CkCert();
            String pfxFilepath = "ELD/ELD_RSA.pfx";
            // Get encrypted binary data from file:
            String pfxPassword = ELD.ELD_PFX_PASSWORD;
            byte[] buffer = FileHelper.readBytesFromAssetFile(pfxFilepath);
            CkByteData data = new CkByteData();
            data.appendByteArray(buffer);
            boolean success = cert.LoadPfxData(data,pfxPassword);
            if (success == false)
                cert = null;
            else
                _privateCer = cert;

            return cert;
        }
        return _privateCer;
    }

    /**
     * Loads the authority's public certificate, the one the mail is encrypted to; only a
     * successful load is cached.
     */
    private CkCert getPublicCertFromCer() {
        if (_publicKey == null) {
            CkCert cert = new CkCert();
            String cerFile = "ELD/FMCSA_ELD_3-Year_Certificate.cer";
            byte[] buffer = FileHelper.readBytesFromAssetFile(cerFile);
            CkByteData data = new CkByteData();
            data.appendByteArray(buffer);
            if (!cert.LoadFromBinary(data)) {
                System.out.println(cert.lastErrorText());
                cert = null;
            } else {
                RuleUtil.e("MyMyDebugggg", "load cert ok" );
                _publicKey = cert;
            }
            return cert;
        }
        return _publicKey;
    }

    /**
     * A new unlocked CkMime is made for each message. It is null if unlocking fails, after the
     * error is printed.
     */
    private CkMime createNewMime() {
        CkMime mime = new CkMime();
        boolean success = mime.UnlockComponent(CHILKAT_CODE);
        if (success != true) {
            System.out.println(mime.lastErrorText());
            mime = null;
        }
        return mime;
    }

    public void addAttachment(File file) throws Exception {
        if (_attatchmentFiles == null) {
            _attatchmentFiles = new Vector<File>();
        }
        _attatchmentFiles.add(file);
    }

    public void addAttachment(String filename, String msg) {
        if (_mailFiles == null) {
            _mailFiles = new ArrayList<MailFile>();
        }
        _mailFiles.add(new MailFile(filename, msg));
    }

    /**
     * Encryption comes first and the detached signature covers the encrypted content. The method
     * returns null if unlocking or either certificate load fails.
     */
    private CkMime getEncrptedSignedMime(CkEmail org_email, String from) {
        CkMime mime = createNewMime();
        if (mime == null) {
            return null;
        }

        mime.put_Charset("utf-8");
        mime.put_Encoding("quoted-printable");

        String strMime = org_email.getMime();
        mime.LoadMime(strMime);

        // The flag is fixed at true, so the encrypt-and-sign branch always runs.
        boolean en_sign = true;

        if (en_sign) {
            CkCert publicCer = getPublicCertFromCer();
            if (publicCer == null) {
                return null;
            }
            mime.Encrypt(publicCer);

            CkCert privateCer = getPrivateCertFromPfx();
            if (privateCer == null) {
                return null;
            }

            // To sign encrypted message
            mime.AddDetachedSignature(privateCer);
            // Set on the outer MIME after signing, so the text that SendMime transmits carries
            // these headers.
            mime.SetHeaderField("From", from);
            mime.SetHeaderField("Reply-To", from);
        }

        return mime;
    }

    /**
     * Returns null on success; otherwise it returns an error text, usually Chilkat's last error text.
     */
    @Override
    public String sendMail(String subject, String body, String sender, String recipients) throws Exception {
        CkMailMan mailman = new CkMailMan();
            mailman = new CkMailMan();


        // An unlock failure is reported through the return value, not an exception.
        boolean success = mailman.UnlockComponent(CHILKAT_CODE);
        if (success != true) {
            System.out.println(mailman.lastErrorText());
            return mailman.lastErrorText();
        }

            mailman.put_SmtpHost(ELD.ELD_SMTP_HOST);
            mailman.put_SmtpUsername(ELD.ELD_SMTP_USER);
            mailman.put_SmtpPassword(ELD.ELD_SMTP_PASSWORD);
            mailman.put_SmtpPort(ELD.ELD_SMTP_PORT);

            CkEmail email = new CkEmail();
            email.put_Subject(subject);

            email.put_Body(body);

            // String attachments are added before file attachments, which keeps that order in the
            // message.
            if (_mailFiles != null) {
                for (MailFile mf : _mailFiles) {
                    email.AddDataAttachment(mf.filename, mf.getCkByteData());
                }
            }
            if (_attatchmentFiles != null) {
                for (File file : _attatchmentFiles) {
                    // The int cast limits each file to below 2 GiB; I/O errors here propagate out
                    // of sendMail.
                    byte[] bytes = new byte[(int) file.length()];
                    FileInputStream fis = new FileInputStream(file);
                    fis.read(bytes);
                    fis.close();
                    CkByteData data = new CkByteData();
                    data.appendByteArray(bytes);
                    email.AddDataAttachment(file.getName(), data);
                }
            }

            email.put_From(sender);
            String friendly_name = "";
            // The empty friendly name adds the recipients string as a bare address.
            email.AddTo(friendly_name, recipients);

            // The CkEmail serves only as the source of the MIME. Sending uses SendMime with
            // explicit sender and recipients, so the SMTP envelope comes from these arguments.
            CkMime mime = getEncrptedSignedMime(email, sender);
            if (mime == null) {
                return "Unable to build the encrypted and signed mime";
            }
            String enc_str = mime.getMime();

            if (mailman.SendMime(sender, recipients, enc_str) != true) {
                return mailman.lastErrorText();
            }

        return null;
    }

    public static void test() {
    }
}
