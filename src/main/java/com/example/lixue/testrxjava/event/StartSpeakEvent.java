package com.example.lixue.testrxjava.event;

/**
 * 开始语音事件
 */
public class StartSpeakEvent {
}
