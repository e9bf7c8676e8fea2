/*
 * Base64-encodes signature SVG bytes and wraps the result in a minimal HTML page as an inline data
 * URI for display; it also decodes Base64 strings back to bytes. getSignatureWebViewHtml runs the
 * encoder, then the HTML builder.
 */
package com.jalriren.data_model;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Signature {
    public static String getStrBase64FromBytes(byte [] signatureSvg) {
        try {
            String data = new String(signatureSvg, "UTF-8");
            String sig_string;
            // When the SVG text contains this exact stroke value, it is replaced with another
            // before encoding, so the output differs from the input; otherwise the original bytes
            // are encoded as they are.
            if (data.contains("stroke: #000000")){
                data = data.replace("stroke: #000000", "stroke: #00ddff");
                // NO_PADDING drops the trailing '=' characters, and NO_WRAP keeps the output on
                // one line.
                sig_string = Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP);
            }else{
                sig_string = Base64.encodeToString(signatureSvg, Base64.NO_PADDING | Base64.NO_WRAP);
            }

            return sig_string;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getSignatureWebViewHtml(byte [] sigBuffer){
        String sig_string = Signature.getStrBase64FromBytes(sigBuffer);
        return Signature.getSignatureWebViewHtmlByStr(sig_string);
    }

    public static String getSignatureWebViewHtmlByStr(String sigBase64) {
        String sig_string = sigBase64;
        // A null string, as returned when encoding fails, yields an empty html page.
        if (sig_string != null) {
            return "<html><head><style>body { background-color:#000; }</style></head><body><img src=\"data:image/svg+xml;base64," + sig_string +"\"></body></html>";
        } else {
            return "<html></html>";
        }
    }

    public  static byte[] decodeBase64StrToBytes(String base64_str){
        // Expects the URL-safe alphabet, with '-' and '_' in place of '+' and '/'; the encoder
        // above uses the standard alphabet, which decodeBase64StrToBytesNoSafe reads.
        return  Base64.decode(base64_str,
                Base64.URL_SAFE |Base64.NO_PADDING| Base64.NO_WRAP);
    }

    public  static byte[] decodeBase64StrToBytesNoSafe(String base64_str){
        return  Base64.decode(base64_str,  Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
