/*
 * Each host button calls one DSPattern method, and the screens those calls start answer through
 * patternResult, which writes a log line and keeps a string for the tests.
 */
package com.soltato.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.soltato.etc.DSCallBack;
import com.soltato.pattern.DSPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * The example host of the README: an Activity of the host app that implements DSCallBack and
 * calls the pattern screens through DSPattern.
 */
public class ExampleActivity extends Activity implements DSCallBack {

    /**
     * Package-private so that tests can reach it and change its settings.
     */
    DSPattern pattern;
    final List<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 5 wrong tries, then a lock of 30 s that doubles with each further wrong try.
        pattern = new DSPattern(this, this, 5, 30);
    }

    // Called by the buttons of the host's own screen.
    void onLockButton() {
        // Verifies once a pattern is saved, and otherwise registers one.
        if (pattern.getPatternState()) {
            pattern.verifyPattern();
        } else {
            pattern.registerPattern();
        }
    }

    void onChangeButton() {
        pattern.changePattern();
    }

    void onForgotButton() {
        pattern.deletePattern();
    }

    @Override
    public void patternResult(String pType, String pResultCode, int dsErrorTryCount) {
        Log.i("Example", "type " + pType + ", result " + pResultCode + ", wrong tries " + dsErrorTryCount);
        // Kept as type/result/count, for example "03/02/1", so that tests can compare whole lists.
        results.add(pType + "/" + pResultCode + "/" + dsErrorTryCount);
    }
}
