/*
 * Keeps a single lazily created instance that holds one pending Flutter result and answers it at
 * most once.
 */
package com.talrivan.idcard_detector;

import io.flutter.plugin.common.MethodChannel;

public class DetectorManager {

    public static DetectorManager _manager;
    public static DetectorManager getInstance(){
        if (_manager == null){
            _manager = new DetectorManager();
        }
        return _manager;
    }

    public boolean hasExecuteResult = false;

    public MethodChannel.Result _result;

    // delivers only the first value for the current result
    public void executeResult(Object value){
        if (!hasExecuteResult){
            hasExecuteResult = true;
            // setResult must run first because _result starts null, and later calls are dropped
            // until setResult arms the flag again.
            _result.success(value);
        }
    }

    public void setResult(MethodChannel.Result result){
        hasExecuteResult = false;
        _result = result;
    }

}
