/*
 * An empty marker event: posting one to the default EventBus makes MainActivity finish.
 */
package com.brironex;

/**
 * 退出消息
 */
public class FinishEvent {

    public FinishEvent() {
        super();
    }
}
