/*
 * Data holder that fastjson fills from one advert object; the annotations tie the Java fields to
 * the JSON keys ad_pic and ad_url.
 */
package com.rentarex;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One advert of V1/Advert/cmList: its picture and the link a tap opens.
 */
public class AdvertBean {
    @JSONField(name = "ad_pic")
    private String adPic;
    @JSONField(name = "ad_url")
    private String adUrl;

    public String getAdPic() {
        return adPic;
    }

    public void setAdPic(String adPic) {
        this.adPic = adPic;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
