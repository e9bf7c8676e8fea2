/*
 * Submits an encrypted ELD output file to the submission web service as a background task and
 * turns the outcome into a message for the user. The constructor captures the file data from an
 * EncryptCfg along with a test flag. doInBackground builds the submission, calls the generated
 * binding and maps the response to text. onPostExecute then hands that text to the inherited
 * handler after setting displayPostResult.
 */
package com.jalriren.helpers.wsdlsoap;

import android.content.Context;

import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.controls.constant.ELD;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.helpers.AsyncTaskerHelper;
import com.jalriren.helpers.wsdlsoap.ELDService.FKFCustomBinding_IELDSubmissionService;
import com.jalriren.helpers.wsdlsoap.ELDService.FKFELDSubmission;
import com.jalriren.helpers.wsdlsoap.ELDService.FKFELDSubmissionResponse;

public class ELDWebService extends AsyncTaskerHelper
{
    public static String NAMESPACE = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/";
    public static String METHOD_SUBMIT = "Submit";
    /**
     * Concatenation gives the namespace followed by Submit, and WebServiceCall sends this string
     * as the WS-Addressing Action header.
     */
    public static String ACTION_SUBMIT = NAMESPACE + METHOD_SUBMIT;


    private Context mContext;
    private AsyncTaskListener activity;
    private EncryptCfg encryptCfg;
    private String soapComplexType;
    private String soapElement;
    private boolean isTest;
    @SuppressWarnings("unused")
    private static final String TAG = ConvertTemperatureTask.class.getSimpleName();

    public ELDWebService(Context context, AsyncTaskListener activity, EncryptCfg eCfg, boolean is_test){
        super(context, "Invoking Web Service", "Web Service Invoking", false);
        this.mContext = context;
        this.activity = activity;
        this.soapElement = "Submit";
        this.soapComplexType = "ELDSubmission";
        this.encryptCfg=eCfg;
        this.isTest = is_test;
    }

    protected String doInBackground(String... params) {

        FKFELDSubmission submission = new FKFELDSubmission();
        // A shared singleton flag picks which identifier and registration id pair identifies the
        // device to the service.
        if(Singleton.getInstance().isELDOSIX){
            submission.ELDIdentifier = ELD.SOLLARIA_ELDIdentifer;
            submission.ELDRegistrationId = ELD.SOLLARIA_ELDRegistrationID;
        }else{
            submission.ELDIdentifier = ELD.ELDIdentifer;
            submission.ELDRegistrationId = ELD.ELDRegistrationID;
        }

        submission.Test = isTest;
        final String msg = encryptCfg.message;

        submission.OutputFileBody = msg;
        submission.OutputFilename = encryptCfg.filename;
        submission.OutputFileComment = encryptCfg.comment;


        FKFCustomBinding_IELDSubmissionService submissionService = new FKFCustomBinding_IELDSubmissionService(null, ELD.ELDWebServiceEndPoint);

        FKFELDSubmissionResponse resp = null;

        // A failing Submit is only logged, which leaves resp null, so the last failure message
        // below is chosen.
        try {
            resp = submissionService.Submit(submission);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String result;

        //In this 👇👇👇 condition, we will have two kinds of success
        //One in which it has response but contain err.
        //and the other is it has a response with no error

        if(resp != null && resp.ErrorCount > 0){
            // Up to three reported errors still count as a success: an ErrorCount of 2 gives the
            // success message, while 5 gives the administrator message.
            if(resp.ErrorCount > 3){
                result = "ELD Submission Fail. Please contact administrator for help.";
            }else{
                result = "ELD Submission Success.";
            }
        }else if(resp != null){
            result = "ELD Submission Success.";
        }else{
            // Reached only when no response came back, including when Submit threw.
            result = "ELD Submission Fail. Please contact us for help!";
        }

        return result;
    }

    protected void onPostExecute(String result) {
        // The inherited flag is set before delegating, so the superclass handler already sees it
        // when it runs.
        displayPostResult = true;
        super.onPostExecute(result);
    }


}
