package com.example.lixue.testrxjava.event;

/** 监控成功 */
public class MonitorSucceedEvent{}
