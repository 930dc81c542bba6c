/*
 * A callback contract for the reply to an asynchronous native call, returning an int.
 */
package com.sina.crossplt;

/**
 * The answer to an asynchronous CpltUtil.invoke, on the main thread: the native status code and
 * the reply text.
 */
public interface ICpltListener {
    int OnResponse(int ecode, String result);
}
