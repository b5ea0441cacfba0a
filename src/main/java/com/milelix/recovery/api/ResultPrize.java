package com.milelix.recovery.api;

/**
 * Common reply envelope. code 1 means success, and data holds the payload.
 */
public class ResultPrize<T> {

    public int code;
    public String msg;
    public T data;
}
