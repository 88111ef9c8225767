/*
 * No-argument hook that MapsActivity's inner classes implement, each running one map or icon
 * update.
 */
package com.daldelor.daldelor;

public interface CallBack {
    public void methodToCallBack();
}
