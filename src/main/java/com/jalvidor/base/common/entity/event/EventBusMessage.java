package com.jalvidor.base.common.entity.event;

/**
 * Message posted on the EventBus: a type code and its payload.
 */
public class EventBusMessage<T> {
    public int type;
    public T data;

    public EventBusMessage(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
