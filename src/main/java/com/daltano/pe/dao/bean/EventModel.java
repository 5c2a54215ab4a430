package com.daltano.pe.dao.bean;

/**
 * An event posted on Arad.bus: a code and an optional object.
 */
public class EventModel<T> {

    private long eventCode;
    private T eventObj;

    public EventModel(long eventCode) {
        this.eventCode = eventCode;
    }

    public EventModel(long eventCode, T eventObj) {
        this.eventCode = eventCode;
        this.eventObj = eventObj;
    }

    public long getEventCode() {
        return eventCode;
    }

    public T getEventObj() {
        return eventObj;
    }
}
