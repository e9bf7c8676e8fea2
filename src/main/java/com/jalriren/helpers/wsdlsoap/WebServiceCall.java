/*
 * Sends SOAP 1.2 requests with ksoap2 and builds the TLS material for the mutually authenticated
 * ELD call. callWSThreadSoapPrimitive posts over plain HTTP. callWebServiceHttps gets an
 * SSLContext from getSSLContext, which combines the client PKCS12 store from getClientKeyStore
 * with a trust store from getServerKeyStore, then posts a .NET-style envelope with WS-Addressing
 * headers. Both callers read the reply as a single primitive value and return its text, and the
 * key stores are rebuilt from asset files on every HTTPS call.
 */
package com.jalriren.helpers.wsdlsoap;

import android.util.Log;

import com.jalriren.controls.constant.ELD;
import com.jalriren.helpers.FileHelper;
import com.jalriren.rules.RuleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceCall {

    @SuppressWarnings("unused")
    private static final String TAG = WebServiceCall.class.getSimpleName();
    /**
     * Converted once at class load; JKS_PASSWORD1 refers to the same array, so both names always
     * hold identical characters.
     */
    static final char[] JKS_PASSWORD   = ELD.ELD_PFX_PASSWORD.toCharArray();
    static final char[] JKS_PASSWORD1   = JKS_PASSWORD;
    /**
     * Posts the request over plain HTTP in a SOAP 1.2 envelope without the .NET flag and returns
     * the text of the response primitive; any exception, including a reply that is not a
     * primitive, is printed and mapped to the fixed string below.
     */
    public static String callWSThreadSoapPrimitive(String strURL,String strSoapAction,SoapObject request){
        String result = null;
        try {

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(strURL);

            ht.debug = true;
            ht.call(strSoapAction, envelope);

            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            StringBuffer resultBuffer = new StringBuffer(response.toString());
            Log.i(TAG, "result: " + resultBuffer.toString());
            result = resultBuffer.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            result = "99999"; //Dummy response for testing purpose.
        }
        return result;
    }

    /**
     * Wraps the bundled X.509 certificate in an empty key store of the platform default type,
     * stored under its subject distinguished name as alias; if reading the asset or parsing fails
     * before the store is created, null is returned.
     */
    public static KeyStore getServerKeyStore() {


        KeyStore ks = null;
        try {

            InputStream f = FileHelper.getAssetInputStream("ELD/ELD_RSA.crt");    // crt file from assets
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(f);
            String alias = cert.getSubjectX500Principal().getName();
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initializes an empty store, which must happen before an
            // entry can be set.
            ks.load(null);
            ks.setCertificateEntry(alias, cert);

            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ks;

    }
    /**
     * Opens the bundled PFX file as a PKCS12 store using the ELD password; each failure is only
     * printed and the variable is returned as it stands, so callers get null when the store type
     * itself is unavailable.
     */
    public static KeyStore getClientKeyStore()
    {

        KeyStore ks = null;

        try {

            InputStream f = FileHelper.getAssetInputStream("ELD/ELD_RSA.pfx");   // pfx file from assets
            ks = KeyStore.getInstance("PKCS12");


            ks.load(f, JKS_PASSWORD1);
            f.close();
        } catch (NoSuchAlgorithmException n_alg) {
        n_alg.printStackTrace();
        } catch (CertificateException cer_e) {
        cer_e.printStackTrace();
        } catch (Exception ce) {
        ce.printStackTrace();
        }

        return ks;
    }

    public static void test() {
    }
    /**
     * Builds a TLS context whose key managers present the client certificate and whose trust
     * manager is a CustomTrustManager over the server store; any exception is logged and null is
     * returned, which callWebServiceHttps treats as a failed call.
     */
    public static SSLContext getSSLContext()
    {
        SSLContext context=null;
        try
        {
        KeyStore keyStore_manager = getClientKeyStore();    // My certificate
        KeyStore keyStore_trust = getServerKeyStore();

        // Get a KeyManager and initialize it

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password that opened the file unlocks the private keys inside it.
        keyManagerFactory.init(keyStore_manager, JKS_PASSWORD);

        //Create SSL Context


        TrustManager trustManagers[] = {new CustomTrustManager(keyStore_trust)};

        context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), trustManagers, null);


        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Memory exceptions", "exceptions1" + e);
        }

        return context;
    }

    /**
     * Sends a SOAP 1.2 call over mutual TLS with WS-Addressing headers. It returns the primitive
     * result, or null on SSL setup, I/O or parse errors.
     */
    public static String callWebServiceHttps(String end_point, String soap_action, SoapObject client)
    {
        try
        {
            final SSLContext context = getSSLContext();
            if (context == null)
            {
                return null;
            }

            URI u = URI.create(end_point);
            // Create the envelope

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // Set output SOAP object
            envelope.bodyOut = client;
            // Set dotNet compatibility
            envelope.dotNet = true;

            //Below code writes the WS-Addressing headers of the SOAP request, same as DOT NET.
            Element e = new Element();
            // The To header carries the fixed ELD endpoint constant rather than the end_point
            // argument, and the Action header below always carries ELDWebService.ACTION_SUBMIT
            // whatever soap_action is passed.
            e.setName("To");
            e.setNamespace("http://www.w3.org/2005/08/addressing");
            e.addChild(Element.TEXT, ELD.ELDWebServiceEndPoint);

            Element e1 = new Element();
            e1.setName("Action");
            e1.setNamespace("http://www.w3.org/2005/08/addressing");
            e1.addChild(Element.TEXT, ELDWebService.ACTION_SUBMIT);

            envelope.headerOut = new Element[]{e, e1};

            HttpsTransportSE ht = new HttpsTransportSE(u.getHost(), u.getPort() > 0 ? u.getPort() : 443, u.getPath(), 10 * 1000);

            ((HttpsServiceConnectionSE) ht.getServiceConnection()).setSSLSocketFactory(context.getSocketFactory());


            ht.debug = true;

            ht.call(soap_action, envelope);

            // These dumps are filled because debug was enabled before the call.
            Log.d("dump Request: ", ht.requestDump);
            Log.d("dump response: ", ht.responseDump);
            envelope.getResponse();
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            StringBuffer resultBuffer = new StringBuffer(response.toString());
            Log.i(TAG, "result: " + resultBuffer.toString());
            return resultBuffer.toString();
        }
        catch (IOException io_e)
        {
            io_e.printStackTrace();
            RuleUtil.e("debuggggg", "catch ioex" + io_e);
        }
        catch (XmlPullParserException xml_e)
        {
            // Parse failures are logged without a stack trace, and both catch paths fall through
            // to the null return.
            RuleUtil.e("Debuggg","Cattch xmal parse exceptipn:" + xml_e);
        }

        return null;
    }
}
