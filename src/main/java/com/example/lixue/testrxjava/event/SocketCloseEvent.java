/*
 * Data-free event class; only the type of a posted instance matters.
 */
package com.example.lixue.testrxjava.event;

public class SocketCloseEvent{}
