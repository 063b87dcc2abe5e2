package com.example.lixue.testrxjava.event;

/**
 * 开门事件
 */
public class OpenDoorEvent {
}
