/*
 * Receives the outcome of a pattern screen: the operation type, the result code and the stored
 * failure count.
 */
package com.soltato.etc;

public interface DSCallBack {

    public void patternResult(String pType,String pResultCode,int dsErrorTryCount);
}
