package com.example.lixue.testrxjava.event;

/**
 * 开始视频事件
 */
public class StartVideoEvent {
}
