package com.example.lixue.testrxjava.event;

/** 开门 Monitor 到门 */
public class OpenDoorFromMonitor {}
