package com.fenribex.gtm;

import android.content.Context;
import android.support.design.widget.f;

import com.google.android.gms.c.d;
import com.google.android.gms.c.k;
import com.google.android.gms.common.api.ResultCallback;
import com.mdm.R;
import com.fenribex.util.Logger;

import java.util.concurrent.TimeUnit;

public class GtmManager {
    static d containerHolder;
    
    /**
     * Loading starts in the constructor; onSuccessCallback is passed on only when the result
     * status is a success.
     */
    public GtmManager(Context context, final f onSuccessCallback) {
        initialize(context, onSuccessCallback);
    }

    private void initialize(Context context, final f onSuccessCallback) {
        // The result callback is given a 3 second timeout.
        k.a(context).a("GTM-XXXXXX", R.raw.gtm_default_container).setResultCallback(new ResultCallback<d>() {
            @Override
            public void onResult(d gtmContainerHolder) {
                // Stored before the status check, so it is set even when loading failed.
                containerHolder = gtmContainerHolder;
                Logger.i("mg", "GTM loading onResult(): " + gtmContainerHolder.getStatus());
                if(!gtmContainerHolder.getStatus().isSuccess()) {
                    Logger.e("mg", "Failure loading GTM container");
                }
                else{
                    gtmContainerHolder.a(onSuccessCallback);
                }
            }
        }, 3l, TimeUnit.SECONDS);
    }

    /**
     * Does nothing until the first result has arrived. containerHolder is static, so the latest
     * result from any instance is used.
     */
    public void refresh(){
        if(containerHolder != null)
            containerHolder.b();
    }
}
