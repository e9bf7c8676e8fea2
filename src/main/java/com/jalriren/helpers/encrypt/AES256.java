/*
 * Static string encryption helpers. bytesRsaEncrypted encrypts with the RSA public key of an X.509
 * certificate read through FileHelper and cached after the first successful load. bytesEncrypted
 * derives an AES-256 key by PBKDF2 from the message itself with a fresh salt, encrypts in CBC
 * mode, and stores the key and IV in static fields. bytesDecrypt reads those fields, so it can
 * decrypt only the output of the most recent bytesEncrypted call in the same process. Each
 * bytesEncrypted call overwrites that shared state. The base64 methods wrap the byte methods.
 */
package com.jalriren.helpers.encrypt;

import android.util.Base64;

import com.jalriren.helpers.FileHelper;
import com.jalriren.rules.RuleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {
    // Number of iterations
    private static int iterations = 65536;
    // key size
    private static int keySize = 256;
    private static String cerFile              = "ELD/FMCSA_ELD_3-Year_Certificate.cer";
    private static SecretKey secretKey;
    private static PublicKey publicKey;
    private static byte[] ivBytes;
    //  salt

    private static  String salt;

    /**
     * PBKDF2WithHmacSHA1 runs 65536 iterations and yields a 256-bit key. As a side effect it
     * replaces the static salt and secretKey that bytesDecrypt depends on.
     */
    private static SecretKey getSelfSecretKey(char[] plaintext) throws Exception {
        salt = getSalt();
        byte[] saltBytes = salt.getBytes();
        // Derive the key
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec spec = new PBEKeySpec(plaintext, saltBytes, iterations, keySize);

        secretKey = skf.generateSecret(spec);
        return secretKey;
    }

    /**
     * Any CertificateException or IOException is swallowed and null is returned. Because publicKey
     * stays null, the next call retries the load.
     */
    private static PublicKey getPublicKeyFromCerFile() {
        try {
            if (publicKey == null) {
                CertificateFactory fact = CertificateFactory.getInstance("X.509");
                InputStream is = FileHelper.getAssetInputStream(cerFile);
                X509Certificate cer = (X509Certificate) fact.generateCertificate(is);
                publicKey = cer.getPublicKey();
                is.close();
            }
        }
        catch (CertificateException ce) {
        }
        catch (IOException e) {

        }
        return publicKey;
    }

    /**
     * Uses RSA/ECB/PKCS1Padding on the UTF-8 bytes. PKCS#1 v1.5 limits the input to the key length
     * minus 11 bytes, e.g. 245 bytes for a 2048-bit key.
     */
    public static byte[] bytesRsaEncrypted(String message) throws Exception {
        try {
            char[] plaintext = message.toCharArray();

            PublicKey publicKey = getPublicKeyFromCerFile();

            //Encrypt plaintext
            Cipher cipher1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher1.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encryptedTextBytes = cipher1.doFinal(String.valueOf(plaintext).getBytes("UTF-8"));
            RuleUtil.now("Message encrpted OK:"+encryptedTextBytes);
            return encryptedTextBytes;
        } catch (Exception e) {
            e.printStackTrace();
            RuleUtil.now("Message encrptyed failed, Catch e:"+e.toString());
            return ("err:"+e.toString()).getBytes();
        }
    }

    public static byte[] bytesEncrypted(String message) throws Exception {
        try {
            char[] plaintext = message.toCharArray();
            PublicKey publicKey = getPublicKeyFromCerFile();

            //Encrypt plaintext
            Cipher cipher1 = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // init gets no IV, so the cipher generates a random one. That IV must be kept for
            // decryption.
            cipher1.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getSelfSecretKey(plaintext).getEncoded(), "AES"));
            // For AES this is 16 bytes; bytesDecrypt reuses it through the static field.
            ivBytes = cipher1.getIV();

            // PKCS5 padding rounds up to the next 16-byte block, always adding at least one byte.
            // For example, 20 bytes become 32, and 16 bytes also become 32.
            byte[] encryptedTextBytes = cipher1.doFinal(String.valueOf(plaintext).getBytes("UTF-8"));
            // Concatenating a byte[] logs the array's type and hash code, not its contents.
            RuleUtil.now("Message encrpted OK:"+encryptedTextBytes);
            return encryptedTextBytes;
        } catch (Exception e) {
            e.printStackTrace();
            RuleUtil.now("Message encrptyed failed, Catch e:"+e.toString());
            return ("err:"+e.toString()).getBytes();
        }
    }

    public static String base64Encrypt(String message) throws Exception {
        byte[] encryptedTextBytes = bytesEncrypted(message);
        RuleUtil.now("Message encrpted:"+encryptedTextBytes);
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. An "err:" result
        // from bytesEncrypted is encoded just like ciphertext.
        String str_b64 = Base64.encodeToString(encryptedTextBytes, Base64.DEFAULT);
        RuleUtil.now("Ecyrt base64:"+str_b64);
        return str_b64;
    }

    public static String base64Decrypt(String base64_str) throws Exception {
        byte[] encryptedTextBytes = Base64.decode(base64_str, Base64.DEFAULT);
        return bytesDecrypt(encryptedTextBytes);
    }

    /**
     * Requires an earlier bytesEncrypted in this process; otherwise secretKey is null and a
     * NullPointerException is thrown. A block-size or padding failure is only printed, which
     * leaves decryptedTextBytes null, so the final new String throws.
     */
    public static String bytesDecrypt(byte[] encryptedText) throws Exception {
        byte[] encryptedTextBytes = encryptedText;
        RuleUtil.now("Going to decode base64:"+encryptedText);

        // Decrypt cipher
        SecretKeySpec secretSpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, secretSpec, new IvParameterSpec(ivBytes));

        byte[] decryptedTextBytes = null;

        try {
            decryptedTextBytes = cipher.doFinal(encryptedTextBytes);

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return new String(decryptedTextBytes);
    }

    /**
     * @return a randomly-generated 20-byte salt as a string
     */
    public static String getSalt() throws Exception {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        byte[] salt = new byte[20];
        sr.nextBytes(salt);
        return new String(salt);
    }
}
