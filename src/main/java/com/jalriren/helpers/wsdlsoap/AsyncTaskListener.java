package com.jalriren.helpers.wsdlsoap;

//Created this for handling onPostExecute Data of Async Task
public interface AsyncTaskListener
{
    /**
     * Receives the result string once the background work has finished.
     */
    public void callBackStringDataFromAsyncTask(String result);
}
