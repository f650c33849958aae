/*
 * Loads a Tag Manager container, preferring a saved or network copy over the bundled default
 * resource, and keeps the result in a static holder shared by all instances.
 */
package com.fenribex.gtm;

import android.content.Context;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.ContainerHolder.ContainerAvailableListener;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.gms.common.api.ResultCallback;
import com.mdm.R;
import com.fenribex.util.Logger;

import java.util.concurrent.TimeUnit;

public class GtmManager {
    /**
     * Null until the first load callback runs, so refresh does nothing before then.
     */
    static ContainerHolder containerHolder;
    
    public GtmManager(Context context, final ContainerAvailableListener onSuccessCallback) {
        initialize(context, onSuccessCallback);
    }

    private void initialize(Context context, final ContainerAvailableListener onSuccessCallback) {
        // The callback gets a 3-second timeout; on success the caller's listener is attached to
        // the holder, on failure only an error is logged.
        TagManager.getInstance(context).loadContainerPreferNonDefault("GTM-XXXXXX", R.raw.gtm_default_container).setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder gtmContainerHolder) {
                // Stored even when the status is a failure.
                containerHolder = gtmContainerHolder;
                Logger.i("mg", "GTM loading onResult(): " + gtmContainerHolder.getStatus());
                if(!gtmContainerHolder.getStatus().isSuccess()) {
                    Logger.e("mg", "Failure loading GTM container");
                }
                else{
                    gtmContainerHolder.setContainerAvailableListener(onSuccessCallback);
                }
            }
        }, 3L, TimeUnit.SECONDS);
    }

    public void refresh(){
        if(containerHolder != null)
            containerHolder.refresh();
    }
}
