/*
 * Generic envelope the parser fills for every endpoint, with T set per call, such as ImageBean for
 * uploads or List<AdvertBean> for adverts.
 */
package com.rentarex;

/**
 * The server's answer: {"status":..., "data":..., "tips":...}. status false carries the reason in
 * tips.
 */
public class BaseBean<T> {
    private boolean status;
    private T data;
    private String tips;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
