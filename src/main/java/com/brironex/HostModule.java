/*
 * Lets JavaScript, as module "host", replace the static BaseRequest.HOST and set
 * BaseRequest.needChange. A null or empty host is ignored and leaves both fields as they were.
 */
package com.brironex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.rentarex.BaseRequest;

public class HostModule extends ReactContextBaseJavaModule {

    public HostModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "host";
    }

    @ReactMethod
    public void setHost(String host) {
        if (host != null && host.length() > 0) {
            BaseRequest.HOST = host;
            BaseRequest.needChange = true;
        }
    }
}
