package com.example.lixue.testrxjava.event;

/** check busy event*/
public class IsBusyEvent{
    /**
     * String key for this event, separate from its class name.
     */
    public static final String ID = "IsBusyEvent";
}
