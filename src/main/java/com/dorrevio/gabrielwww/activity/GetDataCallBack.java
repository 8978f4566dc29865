/*
 * Callback contract that GetDataFromNetwork invokes from onPostExecute.
 */
package com.dorrevio.gabrielwww.activity;

/** Gets a network call's result text on the main thread, or null when the call failed. */
public interface GetDataCallBack {
    void processResponse(Object result);
}
