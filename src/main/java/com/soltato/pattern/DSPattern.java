/*
 * Entry point for the pattern feature. Constructing it stores the callback and lock settings in
 * static fields that the pattern screens read. Its methods launch the register, verify or change
 * screen, or read and clear the lock state kept in default shared preferences. The statics are
 * shared by all instances, so the most recently constructed or configured instance decides the
 * settings the next screen uses.
 */
package com.soltato.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltato.etc.DSCallBack;

import java.util.Hashtable;

public class DSPattern {

    private Context context;

    /**
     * Set by both constructors; the screens report their results through it.
     */
    public static DSCallBack dsCallback;
    public static int mUserRetryCountConf = 5;
    public static boolean mFullScreenFlag = true;
    public static int mLockTimeConf = 30;
    public static int minDrawLength = 4;
    public static int mMaxLockCount = 0;
    public static String mLineColor = null;
    public static String mMismatchLineColor = null;
    public static float mLineWidthDP = 0.0f;
    public static boolean mBeforeVerficationBlock = false;
    public boolean mResetCallbackEnable = false;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
	
    /**
     * retryCount is the number of failures before a lock, and lockTime is the base lock length in
     * seconds.
     */
    public DSPattern(Context context, DSCallBack callback, int retryCount,int lockTime){
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        dsCallback = callback;

        mUserRetryCountConf = retryCount;
        mLockTimeConf = lockTime;

    }

    public DSPattern(Context context, DSCallBack callback, int retryCount,int lockTime, int screenMode){
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        dsCallback = callback;
        mUserRetryCountConf = retryCount;
        mLockTimeConf = lockTime;

        // Modes 0 and 1 select full screen and mode 2 selects dialog; any other value leaves the
        // previous setting.
        if (screenMode == 0 || screenMode == 1) { // full screen
            mFullScreenFlag = true;
        }
        if (screenMode == 2 ) { // dialog screen
            mFullScreenFlag = false;
        }

    }

    public void setResetCallbackEnable(boolean bool) {
        mResetCallbackEnable = bool;
    }

    public void setMaxLockCount(int maxLockCount) {
        // Values of zero or less are ignored, so a limit set earlier cannot be cleared back to 0
        // through this method.
        if( maxLockCount > 0 ){  mMaxLockCount = maxLockCount; }
    }

    public void setUICustomValue(Hashtable hashtable){
        ItemViewBinder binder = ItemViewBinder.getInstance();
        binder.setData(hashtable);
    }

    public void setPatternViewCustom(String lineColor, String mismatchLineColor, float lineWidth){
        mLineColor = lineColor;
        mMismatchLineColor = mismatchLineColor;
        mLineWidthDP = lineWidth;
    }

    public void setBeforeVerficationBlock(boolean bool) {
        mBeforeVerficationBlock = bool;
    }

    public int getTryCount(){
        return prefs.getInt("retrycount", 0);
    }

    /**
     * context must be an Activity, because it is cast for the transition call.
     */
    public void registerPattern(){
        Intent intent = new Intent(context,DSRegisterPattern.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);

    }

    public void verifyPattern(){
        Intent intent = new Intent(context, DSVerifyPattern.class);
        // The verify screen receives the reset-callback setting as an intent extra.
        intent.putExtra("resetCallbackEnable", mResetCallbackEnable);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
    }

    public void changePattern(){
        Intent intent = new Intent(context,DSChangePattern.class);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
    }

    /**
     * Clears the saved pattern, the lock and all stored settings. With retrycount at 0, the next
     * change screen stores the current settings afresh.
     */
    public void deletePattern(){
        prefsEditor.putBoolean("lockflag", false);
        prefsEditor.putInt("retrycountConf", 0);
        prefsEditor.putInt("retrycount", 0);
        prefsEditor.putInt("locktimeConf", 0);
        prefsEditor.putLong("locktime", 0);
        prefsEditor.remove("patternPassword");
        prefsEditor.putInt("maxLockCount", 0);
        prefsEditor.commit();
    }

    /**
     * False when the saved pattern is missing or empty, true otherwise.
     */
    public boolean getPatternState() {
        if (prefs.getString("patternPassword", "") == null
            || prefs.getString("patternPassword", "").equals("")) {
            return false;
        } else {
            return true;
        }
    }
}
