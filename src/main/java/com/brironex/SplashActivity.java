/*
 * Shows a splash screen with an optional advertisement image and closes when JavaScript reports
 * that the start page is done. It registers on the default EventBus in onCreate and unregisters in
 * onDestroy, so SplashEvent posts reach it only while it exists. An event posted before
 * registration is missed, so it also checks the shared splash-finished flag in onCreate and
 * onResume. The ad is fetched asynchronously, and the first entry supplies the image and the link
 * opened on tap.
 */
package com.brironex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rentarex.AdvertBean;
import com.rentarex.AdvertRequest;
import com.rentarex.BaseRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends Activity{
    SimpleDraweeView mIv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        EventBus.getDefault().register(this);
        mIv = findViewById(R.id.iv);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing until an ad has loaded, and URLs of four characters or
                // fewer are ignored; otherwise the system picks an app to view the link.
                if (mAdvert != null && mAdvert.getAdUrl().length() > 4){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(mAdvert.getAdUrl());
                    intent.setData(contentUrl);
                    startActivity(intent);
                }
            }
        });
        new AdvertRequest().ad(new BaseRequest.CallBack<List<AdvertBean>>() {
            @Override
            public void onResponse(@NonNull List<AdvertBean> data) {
                // Only the first ad is used; an empty picture string keeps the default image, but
                // the ad's link still becomes clickable.
                if (data != null && data.size() > 0) {
                    if (data.get(0).getAdPic().length() > 0) {
                        mIv.setImageURI(data.get(0).getAdPic());
                    }
                    mAdvert = data.get(0);
                }
            }

            // A failed ad request is ignored: the splash keeps its default image and taps do
            // nothing.
            @Override
            public void onFailure(@NonNull Throwable e) {

            }
        });
        // Handles a splash started after stopStartPage already ran, when its SplashEvent was
        // posted before this activity registered.
        if (MainApplication.getApplication().isSplashFinish())
            finish();
    }
    AdvertBean mAdvert;
    /**
     * MAIN delivery runs finish on the UI thread even when the event is posted from the React
     * Native module thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSplashEvent(SplashEvent splashEvent) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainApplication.getApplication().isSplashFinish())
            finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the exit transition, so the splash disappears at once.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back on the splash exits the whole app: subscribers receive a FinishEvent, and then the
        // process is terminated.
        EventBus.getDefault().post(new FinishEvent());
        finish();
        System.exit(0);
    }
}
