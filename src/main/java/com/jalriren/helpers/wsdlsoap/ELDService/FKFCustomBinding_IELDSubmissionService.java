/*
 * Calls the Submit operation of a SOAP 1.2 service, either synchronously or on an AsyncTask.
 * Submit builds a WS-Addressing profile and hands execute a method object. execute creates the
 * transport and envelope, and sendRequest sends them. The reply in envelope.bodyIn is then either
 * thrown as a fault or turned into a typed response by getResult. The async variants wrap the
 * synchronous call and report to the FKFIServiceEvents callback. Fields url, timeOut,
 * enableLogging and httpHeaders are read on every call, so changes to them apply to later calls.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import android.os.AsyncTask;
import android.util.Log;

import com.obrinia.exksoap2.transport.AdvancedHttpTransportSE;
import com.obrinia.exksoap2.transport.AdvancedHttpsTransportSE;
import com.obrinia.exksoap2.ws_specifications.addressing.WS_Addressing;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;
import com.jalriren.helpers.wsdlsoap.WebServiceCall;

import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.Transport;

public class FKFCustomBinding_IELDSubmissionService {
	/**
	 * Default endpoint. The two- and three-argument constructors replace it; Submit sends the
	 * address in use in the WS-Addressing To header.
	 */
	String url = "https://eldws.fmcsa.dot.gov/ELDSubmissionService.svc";
	/**
	 * Timeout in milliseconds, passed to the transport constructor on every call; 60000 is one
	 * minute.
	 */
	int timeOut = 60000;
	
	// when true, request and response dumps are written to Logcat
	public boolean enableLogging = false;

	/**
	 * Receives Starting and Completed from executeAsync. It stays null after the no-argument
	 * constructor, so in that case only the synchronous Submit can be used.
	 */
	FKFIServiceEvents callback;

	/**
	 * Extra HTTP headers sent with every request; null unless the caller sets them.
	 */
	public List<HeaderProperty> httpHeaders;

	public FKFCustomBinding_IELDSubmissionService() {	
	}
	
	public FKFCustomBinding_IELDSubmissionService(FKFIServiceEvents callback) {
		this.callback = callback;
	}

	public FKFCustomBinding_IELDSubmissionService(FKFIServiceEvents callback, String url) {
		this.callback = callback;
		this.url = url;
	}
	
	public FKFCustomBinding_IELDSubmissionService(FKFIServiceEvents callback, String url, int timeOut) {
		this.callback = callback;
		this.url = url;
		this.timeOut = timeOut;
	}

	/**
	 * Picks the transport by URL scheme. For https, host, port and path are split out, and the
	 * port defaults to 443 when the URL gives none (getPort returns -1). So host/svc gets port 443
	 * while host:8443/svc keeps 8443. Other schemes pass the whole URL. Any parse error is logged
	 * and null is returned.
	 */
	protected Transport createTransport() {
		
		HttpTransportSE ht = null;
		
		try {
			URI uri = new URI(this.url);
			if (uri.getScheme().equalsIgnoreCase("https")) {
				int port = uri.getPort() > 0 ? uri.getPort() : 443;
				ht = new AdvancedHttpsTransportSE(uri.getHost(), port, uri.getPath(), this.timeOut);
				
			} else {
				ht = new AdvancedHttpTransportSE(this.url, this.timeOut);
			}			
		} catch (Exception e) {
			Log.e("Hung1234","exceptions "+e);
		}
		 
		return ht;
	}

	protected FKFExtendedSoapSerializationEnvelope createEnvelope() {
		FKFExtendedSoapSerializationEnvelope envelope = new FKFExtendedSoapSerializationEnvelope(FKFExtendedSoapSerializationEnvelope.VER12);
		
		return envelope;
	}

	/**
	 * When the call throws, the exception is logged and rethrown as a RuntimeException. Callers read the
	 * reply from envelope.bodyIn, not from this return value.
	 */
	protected List sendRequest(String methodName, FKFExtendedSoapSerializationEnvelope envelope, Transport transport, WS_Profile profile) {	
		List responses = null;
		try {
			// For HTTPS, the connection's socket factory is replaced with one from this shared
			// context before the call is sent.
			SSLContext sslContext = WebServiceCall.getSSLContext();
			if (transport instanceof AdvancedHttpTransportSE) {
				responses = ((AdvancedHttpTransportSE) transport).call(methodName, envelope, this.httpHeaders, null, profile);
			} else {
				((HttpsServiceConnectionSE) transport.getServiceConnection())
						.setSSLSocketFactory(sslContext.getSocketFactory());
				responses = ((AdvancedHttpsTransportSE) transport).call(methodName, envelope, this.httpHeaders, null, profile);
			}
		} catch (Exception e) {
			Log.e("Memory exceptions","exceptions" +e);
			throw new RuntimeException(e);
		}

		return responses;
	}
	
	/**
	 * Finds the result in three ways. A primitive named resultName is converted itself. A
	 * SoapObject holding a child named resultName has that child converted, and a null child gives
	 * null. A SoapObject that is itself named resultName is converted whole. Any other shape, or a
	 * null source, returns null.
	 */
	Object getResult( Class destObj, Object source, String resultName, FKFExtendedSoapSerializationEnvelope __envelope ) throws Exception {
		Object result = null;
		
		if ( source != null ) {
			if ( source instanceof SoapPrimitive) {
				SoapPrimitive soap = (SoapPrimitive) source;
				if ( soap.getName().equals( resultName ) ) {
					result = (Object) __envelope.get( source,  destObj, false );
				}
			}	else {
				SoapObject soap = (SoapObject) source;
				if (soap.hasProperty( resultName )) {
	                Object j =  soap.getProperty( resultName );
					if ( j!=null) {
						result = (Object) __envelope.get( j, destObj, false );
					}
				} else if ( soap.getName().equals( resultName ) ){
					 result = (Object) __envelope.get( source,  destObj, false );
				}
			}
		}
		return result;
	}

	/**
	 * The two steps execute runs around the network call: build the request envelope first, then
	 * map bodyIn to the typed result.
	 */
	interface FKFIWcfMethod {
		FKFExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		Object ProcessResult(FKFExtendedSoapSerializationEnvelope __envelope, Object result) throws Exception;
	}

	
	public FKFELDSubmissionResponse Submit (final FKFELDSubmission data) throws Exception	{
		// The profile carries the WS-Addressing values for the transport call. To is the current
		// url, and Action equals the action string passed to execute below.
		WS_Profile __profile = new WS_Profile();
		__profile.Addressing = new WS_Addressing();
		__profile.Addressing.To = url;
		__profile.Addressing.ReplyTo = "http://www.w3.org/2005/08/addressing/anonymous";
		__profile.Addressing.Action = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit";
		__profile.Addressing.Enabled = true;
		 
		return (FKFELDSubmissionResponse)execute(	new FKFIWcfMethod() {	
			public FKFExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
		FKFExtendedSoapSerializationEnvelope __envelope = createEnvelope();
		
		// Registers FKFELDSubmission for the element data in the service namespace, so the
		// envelope serializes and reads it as that type.
		__envelope.addMapping("http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure", "data", new FKFELDSubmission().getClass());
		SoapObject __soapReq = new SoapObject("http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure","Submit");
		__envelope.setOutputSoapObject(__soapReq);
		PropertyInfo __info;
					
		__info = new PropertyInfo();
		__info.namespace = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
		__info.name = "data";
		__info.type = FKFELDSubmission.class;
		// A null submission is sent as NullSkip rather than as a null value.
		__info.setValue(data != null ? data : SoapPrimitive.NullSkip);
		__soapReq.addProperty(__info);
		return __envelope;
			}
			
			public Object ProcessResult(FKFExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception {
				// The reply carries its payload under SubmitResult. getResult converts it to
				// FKFELDSubmissionResponse, or returns null when no such element is found.
				return (FKFELDSubmissionResponse)getResult( FKFELDSubmissionResponse.class, __result, "SubmitResult", __envelope );
			}
			}, "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit", __profile);
		
		
	}
	
	public AsyncTask <Void,Void, FKFOperationResult<FKFELDSubmissionResponse>> SubmitAsync (final FKFELDSubmission data)	{
		
		// Runs Submit on a background thread. Success or failure is delivered to
		// callback.Completed rather than thrown to the caller.
		return executeAsync(
				new FKFFunctions.IFunc<FKFELDSubmissionResponse>(){public FKFELDSubmissionResponse Func() throws Exception {return Submit( data );}}, "Submit");
	}

	public String Ping (final String data) throws Exception	{
		throw new UnsupportedOperationException("This feature is available in Premium account. To test if generated classes work correctly with your webservice, please use different method. " +
				"Check http://ObriNia.com/Payment/PremiumAccountDetails to see all benefits of Premium account.");
	}
	
	public AsyncTask <Void,Void, FKFOperationResult<String>> PingAsync (final String data)	{
		
		return executeAsync(
				new FKFFunctions.IFunc<String>(){public String Func() throws Exception {return Ping( data );}}, "Ping");
	}
	
	/**
	 * The debug flag is set before sending so the transport records dumps, and the finally block
	 * logs them even when sendRequest throws. After a call succeeds, a SoapFault in bodyIn is
	 * thrown through convertToException, and any other body goes to ProcessResult. methodName is
	 * the SOAP action string and goes straight to the transport call.
	 */
	protected Object execute(FKFIWcfMethod wcfMethod, String methodName, WS_Profile profile) throws Exception	{
		Transport __httpTransport = createTransport();
		__httpTransport.debug = this.enableLogging;
		FKFExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();

		try {
			sendRequest(methodName, __envelope, __httpTransport, profile);
		} finally {
			if (__httpTransport.debug) {
				if (__httpTransport.requestDump != null) {
					Log.i("requestDump", __httpTransport.requestDump);
				}
				if (__httpTransport.responseDump != null) {
					Log.i("responseDump", __httpTransport.responseDump);
				}
			}
		}


		// When the reply has no body, bodyIn may be null and ProcessResult returns null.
		Object __retObj = __envelope.bodyIn;
		if (__retObj instanceof SoapFault){
			SoapFault __fault = (SoapFault)__retObj;
			throw convertToException(__fault, __envelope);
		}else{
			return wcfMethod.ProcessResult(__envelope, __retObj);
		}
	}


	/**
	 * onPreExecute and onPostExecute run on the main thread and call the callback. doInBackground
	 * runs func and catches every Exception, including the RuntimeException from sendRequest, into
	 * result.Exception. MethodName is set before func runs, so a failed result still carries it.
	 * The task is started here and returned already running.
	 */
	protected <T> AsyncTask <Void,Void, FKFOperationResult<T>> executeAsync(
			final FKFFunctions.IFunc<T> func,
			final String methodName)
	{ 
	    AsyncTask <Void,Void, FKFOperationResult<T>> asyncTask = new AsyncTask <Void,Void, FKFOperationResult<T>>(){		
		    
	    	@Override protected void onPreExecute() {
		    	callback.Starting();		        
		    }		    
	    	
	    	@Override protected FKFOperationResult<T> doInBackground(Void... params) {
				FKFOperationResult<T> result = new FKFOperationResult<T>();
				try {
					result.MethodName = methodName;
					result.Result = func.Func();				
				}
				catch (Exception ex) {
					ex.printStackTrace();
					result.Exception = ex;
	    		}
	    		return result;
	    	}
	    	
		    @Override protected void onPostExecute(final FKFOperationResult<T> result) {
		    	callback.Completed(result);
		    }
		};
		
		return asyncTask.execute();
	}		
	
	/**
	 * Returns the fault itself. ksoap2's SoapFault is an exception, so callers of Submit receive
	 * it with its fault code and message.
	 */
	protected Exception convertToException( SoapFault fault, FKFExtendedSoapSerializationEnvelope envelope){
        SoapFault newException = fault;
        return newException;
    }
}
