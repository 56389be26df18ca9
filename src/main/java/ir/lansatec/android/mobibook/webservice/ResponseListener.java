package ir.lansatec.android.mobibook.webservice;

/**
 * Receives every reply of WebServiceClient with the request's success or failure code.
 */
public interface ResponseListener {
    void onResult(Object result, int requestCode);
}
