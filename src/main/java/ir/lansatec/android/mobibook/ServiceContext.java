package ir.lansatec.android.mobibook;

import android.app.Activity;

import ir.lansatec.android.mobibook.webservice.ResponseListener;

/**
 * A plain Activity that takes the replies of its own requests: new WebServiceClient(ServiceContext)
 * uses it both as context and as callback.
 */
public abstract class ServiceContext extends Activity implements ResponseListener {
}
