/*
 * Builds a SOAP request with one named parameter taken from the first execute argument.
 * WebServiceCall sends it on the background thread. onPostExecute then hands the reply text to the
 * listener on the UI thread.
 */
package com.jalriren.helpers.wsdlsoap;

import android.os.AsyncTask;

import org.ksoap2.serialization.SoapObject;

/**
 * Debug task: sends one temperature to a SOAP conversion service and hands the reply text to the
 * listener ("99999" when the call fails). The service address and namespace are settings (system
 * properties) that point at this machine unless set.
 */
public class ConvertTemperatureTask extends AsyncTask<String, Void, String> {
    /**
     * Read once, when the class loads; changing the system properties later has no effect.
     */
    static final String URL = System.getProperty("debug.tempconvert.url", "http://127.0.0.1:8089/TempConvert.asmx");
    static final String NAMESPACE = System.getProperty("debug.tempconvert.namespace", "http://tempuri.org/");

    private AsyncTaskListener listener;
    private String soapAction;
    private String methodName;
    private String paramName;

    public ConvertTemperatureTask(AsyncTaskListener listenerAndContext, String soapAction, String methodName, String paramName) {
        this.listener = listenerAndContext;
        this.soapAction = soapAction;
        this.methodName = methodName;
        this.paramName = paramName;
    }

    @Override
    protected String doInBackground(String... params) {
        SoapObject request = new SoapObject(NAMESPACE, methodName);
        // execute must get at least one argument; with none, params[0] throws
        // ArrayIndexOutOfBoundsException.
        request.addProperty(paramName, params[0]);
        return WebServiceCall.callWSThreadSoapPrimitive(URL, soapAction, request);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so the listener may update views directly.
        listener.callBackStringDataFromAsyncTask(result);
    }
}
