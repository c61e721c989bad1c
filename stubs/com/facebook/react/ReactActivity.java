// Stand-in for React Native's ReactActivity: it starts the host's context, is that context's
// current activity once resumed, and hands each activity result to its listeners.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {
    private ReactApplicationContext mReactContext;

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactContext.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactContext.getCurrentActivity() == this) {
            mReactContext.setCurrentActivity(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactContext.onActivityResult(this, requestCode, resultCode, data);
    }
}
