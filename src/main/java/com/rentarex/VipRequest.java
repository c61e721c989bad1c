/*
 * Sends identity and face verification data to the VIP completion endpoint through the shared
 * Retrofit client. Both methods issue a form-encoded PUT to the same path and differ only in which
 * field group they send. Replies are delivered through BaseRequest.enqueue as a String result.
 * Each method replaces the stored call, so cancel and isExecuted refer only to the most recently
 * started request.
 */
package com.rentarex;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;

public class VipRequest extends BaseRequest {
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
        // True before any request starts, so a fresh instance looks as if it has already executed.
        return true;
    }
    /**
     * All eight strings go in one request; Retrofit leaves out any field whose value is null.
     */
    public void vipCompletion(String name ,String id_no,String idcard_date_begin,String idcard_date_end,String idcard_address,String idcard_from,String idcard_pic_front,String idcard_pic_behind,CallBack<String> callback) {
        call = getRetrofit().create(Vip.class).vipCompletion(name,id_no,idcard_date_begin,idcard_date_end,idcard_address,idcard_from,idcard_pic_front,idcard_pic_behind);
        enqueue(call, callback);
    }

    public void face(String image_url , CallBack<String> callback) {
        call = getRetrofit().create(Vip.class).face(image_url);
        enqueue(call, callback);
    }


    /**
     * Field names use bracket keys so the form body groups values under realName_verification or
     * face_verification; for example, name is sent URL-encoded as
     * realName_verification[name]=value.
     */
    public interface Vip {
        @FormUrlEncoded
        @PUT("V1/Vip/VipCompletion")
        Call<BaseBean<String>> vipCompletion(@Field("realName_verification[name]") String name,
                                             @Field("realName_verification[id_no]") String id_no,
                                             @Field("realName_verification[idcard_date_begin]") String idcard_date_begin,
                                             @Field("realName_verification[idcard_date_end]") String idcard_date_end,
                                             @Field("realName_verification[idcard_address]") String idcard_address,
                                             @Field("realName_verification[idcard_from]") String idcard_from,
                                             @Field("realName_verification[idcard_pic_front]") String idcard_pic_front,
                                             @Field("realName_verification[idcard_pic_behind]") String idcard_pic_behind);
        @FormUrlEncoded
        @PUT("V1/Vip/VipCompletion")
        Call<BaseBean<String>> face(@Field("face_verification[image_url]") String image_url);
    }
}
