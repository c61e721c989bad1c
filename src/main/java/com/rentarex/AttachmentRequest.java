/*
 * Sends one picture to the server's upload endpoint through the shared Retrofit from BaseRequest.
 * It keeps the resulting call so that the call can be cancelled or checked.
 */
package com.rentarex;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class AttachmentRequest extends BaseRequest {
    /**
     * Only the latest upload is kept; a second uploadBitmap call replaces it, and cancel then
     * reaches only that one.
     */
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
        // Before any upload this answers true, as it would for a call that has already run.
        return true;
    }

    /**
     * Uploads the image file at path as the multipart part "file"; the server answers where it
     * serves it from.
     */
    public void uploadBitmap(String path, BaseRequest.CallBack<ImageBean> callBack) {
        File file = new File(path);
        // The body is labelled image/jpeg whatever the file holds, and OkHttp reads the file only
        // when the request is written.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        call = getRetrofit().create(Attachment.class).upload(part);
        enqueue(call, callBack);
    }

    private interface Attachment {
        @Multipart
        @POST("V1/Attachment/upload")
        Call<BaseBean<ImageBean>> upload(@Part MultipartBody.Part file);
    }
}
