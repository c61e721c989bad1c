/*
 * Fetches the advertisement list through the shared Retrofit client and delivers the data to a
 * CallBack via BaseRequest.enqueue. The last started call is kept so that cancel can stop it.
 * isExecuted reports true before any request is made.
 */
package com.rentarex;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public class AdvertRequest extends BaseRequest {
    private Call call;

    @Override
    public void cancel() {
        if (call != null)
            call.cancel();
    }

    @Override
    public boolean isExecuted() {
        if (call != null)
            return call.isExecuted();
        return true;
    }

    public void ad(BaseRequest.CallBack<List<AdvertBean>> callBack) {
        call = getRetrofit().create(Advert.class).ad();
        enqueue(call, callBack);
    }

    private interface Advert {
        @GET("V1/Advert/cmList?type_id=1")
        Call<BaseBean<List<AdvertBean>>> ad();
    }
}
