/*
 * Runs the pattern-change screen. If a pattern is already saved, the user must first draw it. The
 * user then draws a new pattern twice, and the matching pair is saved. Failed confirmations are
 * counted in default shared preferences under "retrycount". Reaching the configured limit sets a
 * persisted lock whose length doubles with each further failure, and lockHandler ticks once a
 * second to count it down or end the screen. Settings come from DSPattern's static fields, and
 * results go to DSPattern.dsCallback; resultReported lets onPause add a cancel report only when
 * nothing else was sent.
 */
package com.soltato.pattern;

import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_CANCEL;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_IGNORE_MAX_LOCK_COUNT_SET;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_INCONSISTENCY;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_MAX_COUNT_OVER;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_SUCCESS;
import static com.soltato.etc.DSPatternConfig.PATTERN_TYPE_CHANGE;
import static com.soltato.etc.DSPatternConfig.PATTERN_TYPE_VERIFY;
import static com.soltato.pattern.DSPattern.dsCallback;
import static com.soltato.pattern.DSPattern.mBeforeVerficationBlock;
import static com.soltato.pattern.DSPattern.mLockTimeConf;
import static com.soltato.pattern.DSPattern.mMaxLockCount;
import static com.soltato.pattern.DSPattern.mUserRetryCountConf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltato.etc.TimeUtil;
import com.soltato.patternview.PatternView;

public class DSChangePattern extends Activity {
    PatternView patternView;
    Context context;
    Handler lockHandler = null;
    Handler delayHandler = null;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set once a result has gone to the callback, so onPause does not send a second, cancel
     * result.
     */
    boolean resultReported = false;
    TextView messageText;
    private TextView titleText;
    /**
     * Hash of the first drawing of the new pattern; the second drawing must hash to the same
     * string.
     */
    String firstPatternHash = "";
    /**
     * True while waiting for the second drawing; it swaps the back button in for the cancel
     * button.
     */
    boolean reinputMode = false;
    /**
     * Set after the saved pattern is drawn correctly, so a rebuilt view goes straight to entering
     * the new pattern.
     */
    boolean oldPatternVerified = false;
    /**
     * 0 before the first drawing of the new pattern, 1 after it.
     */
    int step;

    private Button backButton = null;
    private Button cancelButton;

    /**
     * Inflates the layout and attaches the listener that fits the current state. It runs at
     * creation and again from onConfigurationChanged, and the field state is kept between runs, so
     * a half-finished change continues in the new layout.
     */
    private void setupViews() {
        // Landscape uses the row layout and portrait uses the standard one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(PatternGrid.getLayoutResource(context,
                    "dialogfragment_pattern_row"));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(PatternGrid.getLayoutResource(context,
                    "dialogfragment_pattern"));
        }

        // Views are looked up by resource name through PatternGrid. back_btn may be absent from a
        // layout, which is why backButton is null-checked everywhere.
        patternView = (PatternView) findViewById(PatternGrid.getIdResource(context,
                "dialog_patternview_certification"));
        messageText = (TextView) findViewById(PatternGrid.getIdResource(context,
                "dialog_patternview_text"));
        titleText = (TextView) findViewById(PatternGrid.getIdResource(context,
                "dialog_patternview_title"));
        cancelButton = (Button) findViewById(PatternGrid.getIdResource(context,
                "cancel_btn"));
        backButton = (Button) findViewById(PatternGrid.getIdResource(context,
                "back_btn"));

        messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_verify")));
        titleText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_t_modify")));

        View view = getWindow().getDecorView();
        // Applies the customisations stored through DSPattern.setUICustomValue to the views just
        // inflated.
        ItemViewBinder binder = ItemViewBinder.getInstance();
        binder.bindView(context, view);


        // The old pattern has to be confirmed only when one is saved and has not yet been
        // confirmed; otherwise new-pattern entry is shown. During re-input, the reinput hint
        // replaces the input hint that patternSetting just set.
        if (patternView.checkExistPattern() && !oldPatternVerified) {
            patternConfirm();
        } else {
            patternSetting();
            if (reinputMode) {
                delayHandler.removeMessages(0);
                messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_reinput")));
            }
        }

        updateButtons();

        cancelButton.setOnClickListener(clickListener);

        if (backButton != null) {
            backButton.setOnClickListener(clickListener);
        }

    }

    /**
     * The theme is chosen from DSPattern.mFullScreenFlag and set before super.onCreate so that it
     * applies to the window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TimeUtil.timeStart("Change Pattern View ");
        if (DSPattern.mFullScreenFlag) {
            setTheme(PatternGrid.getStyleResource(this, "PatternFullStyle"));
        } else {
            setTheme(PatternGrid.getStyleResource(this, "PatternDialogStyle"));
        }
        super.onCreate(savedInstanceState);
        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        delayHandler = new Handler();
        firstPatternHash = "";
        step = 0;
        reinputMode = false;
        oldPatternVerified = false;
        // Clears the static lock-input flag; the first lockHandler tick sets it again if a stored
        // lock is still running.
        PatternView.isLockPattern = false;

        // Countdown for the persisted lock, driven by what 0 messages. It is started from onResume
        // and when the retry limit is reached, and it reads all its state from preferences, so a
        // lock set in an earlier session continues here.
        lockHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each tick schedules the next one first; the branches that end the countdown
                // remove it again.
                sendEmptyMessageDelayed(0, 1000);
                int remainingSeconds;

                if (prefs.getBoolean("lockflag", false)) {

                    int failuresOverLimit = prefs.getInt("retrycount", 0) - mUserRetryCountConf;
                    // Lock length doubles per failure past the limit, e.g. limit 5 and 30 s: 5
                    // failures give 2^0*30 = 30 s, and 7 give 2^2*30 = 120 s.
                    int lockSeconds = (int) Math.pow(2, failuresOverLimit) * mLockTimeConf;

                    // Once the lock expires, only lockflag is cleared. retrycount keeps its value,
                    // so the next wrong confirmation locks again at once, for example 6 failures
                    // give 60 s.
                    if (getElapsedSecond(prefs.getLong("locktime", 0)) >= lockSeconds) {
                        prefsEditor.putBoolean("lockflag", false);
                        prefsEditor.commit();

                        PatternView.isLockPattern = false;

                        lockHandler.removeMessages(0);
                        messageText.setText(" ");
                    } else if ( (prefs.getInt("maxLockCount", 0) > 0) && ( prefs.getInt("maxLockCount", 0) <= failuresOverLimit + 1 )  ){
                        lockHandler.removeMessages(0);
                        dsCallback.patternResult(PATTERN_TYPE_CHANGE, PATTERN_RESULT_MAX_COUNT_OVER, prefs.getInt("retrycount", 0));
                        resultReported = true;
                        finish();

                    } else {
                        int lockStringRes = PatternGrid.getStringResource(context, "pt_m_lock");
                        remainingSeconds = lockSeconds - getElapsedSecond(prefs.getLong("locktime", 0));

                        messageText.setText(String.format(context.getResources().getString(lockStringRes), remainingSeconds));
                        PatternView.isLockPattern = true;
                        messageText.invalidate();
                    }

                }else{//lockflag 가 false일때

                    // No lock is stored, so the tick just scheduled is removed and the countdown
                    // stops.
                    lockHandler.removeMessages(0);

                }

            }
        };

        int storedMaxLockCount =  prefs.getInt("maxLockCount", 0);
        int storedLockTimeConf =  prefs.getInt("locktimeConf", 0);
        int storedRetryCountConf =  prefs.getInt("retrycountConf", 0);
        int storedRetryCount =  prefs.getInt("retrycount", 0);

        // With no failures counted, the current settings are stored as the reference for later
        // failures.
        if( storedRetryCount <= 0 ){
            prefsEditor.putInt("maxLockCount", mMaxLockCount);
            prefsEditor.putInt("locktimeConf", mLockTimeConf);
            prefsEditor.putInt("retrycountConf", mUserRetryCountConf);
            prefsEditor.commit();

        }else{
            // While failures are counted, any change of limit, lock time or max lock count is
            // reported as IGNORE_MAX_LOCK_COUNT_SET under the verify type and the screen closes.
            // The return skips setupViews.
            if( storedMaxLockCount != mMaxLockCount ||  storedLockTimeConf != mLockTimeConf || storedRetryCountConf != mUserRetryCountConf ){
                dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_IGNORE_MAX_LOCK_COUNT_SET, prefs.getInt("retrycount", 0));
                resultReported = true;
                finish();
                return ;
            }
        }

        setupViews();

    }


    /**
     * Both the cancel and back buttons lead to onCancel, which decides from reinputMode whether to
     * step back or leave.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == cancelButton.getId()
                    || (backButton != null && view.getId() == backButton.getId())) {
                onCancel();
            }
        }
    };

    /**
     * The back button is shown only during re-input and only if the layout has one; otherwise
     * cancel is shown.
     */
    final void updateButtons() {
        if (reinputMode && backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            if(backButton!=null){
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In re-input mode this returns to the first drawing of the new pattern without leaving the
     * screen; otherwise it reports a cancel and finishes.
     */
    final void onCancel() {
        if (reinputMode) {
            // firstPatternHash takes the current drawing's hash here; the next step-0 drawing
            // overwrites it before any comparison.
            firstPatternHash = patternView.getHashPatternString();
            patternView.clearDraw();
            delayHandler.removeMessages(0);
            messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_input")));
            step = 0;
            reinputMode = false;
            updateButtons();
        } else {
            dsCallback.patternResult(PATTERN_TYPE_CHANGE, PATTERN_RESULT_CANCEL, prefs.getInt("retrycount", 0));
            resultReported = true;
            finish();
        }
    }

    /**
     * Two-step entry of the new pattern: step 0 stores the hash of the first drawing, and step 1
     * compares the second drawing with it.
     */
    public void patternSetting() {
        messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_input")));

        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {

            @Override
            public void onPatternDetected() {
                // Too-short drawings are discarded without advancing, e.g. with minDrawLength 4 a
                // length of 3 is rejected. The hint is blanked after 800 ms.
                if (patternView.getPatternLength() < DSPattern.minDrawLength) {
                    patternView.clearDraw();
                    delayHandler.removeMessages(0);
                    int shortStringRes = PatternGrid.getStringResource(context, "pt_m_short");
                    messageText.setText(String.format(context.getResources().getString(shortStringRes), DSPattern.minDrawLength));

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText(" ");
                        }
                    }, 800);
                } else {
                    // The first valid drawing is only remembered; nothing is saved until it is
                    // repeated.
                    if (step == 0) {
                        firstPatternHash = patternView.getHashPatternString(); // 최초 패턴을 해쉬해서저장
                        patternView.clearDraw();
                        delayHandler.removeMessages(0);
                        messageText.setText(getResources().getString(PatternGrid.getStringResource(context,"pt_m_hint_reinput")));

                        step = step + 1;
                        reinputMode = true;
                        updateButtons();
                    } else {
                        if (firstPatternHash.equals(patternView.getHashPatternString())) {//첫입력패턴과 재입력패턴비교
                            // With mBeforeVerficationBlock on, reusing the saved pattern shows a
                            // message and, after 1 s, calls onCancel. Because reinputMode is true,
                            // this restarts entry rather than closing the screen.
                            if ( mBeforeVerficationBlock && firstPatternHash.equals(patternView.getSavedPattern()) ) { //기존패턴과 동일 패턴 선택한 경우
                                messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_beforelock")));
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onCancel();
                                    }
                                }, 1000);

                            } else {
                                // Success is reported to the callback before the pattern is saved
                                // and the screen finishes.
                                dsCallback.patternResult(PATTERN_TYPE_CHANGE, PATTERN_RESULT_SUCCESS, prefs.getInt("retrycount", 0));
                                delayHandler.removeMessages(0);
                                patternView.savePattern(context);//패턴 설정 성공 시 저장
                                patternView.clearDraw();

                                resultReported = true;
                                finish();
                            }

                        } else {// 일치하지않은 경우
                            // On a mismatch the screen stays at step 1 with the same first hash,
                            // so the user can redraw the second pattern.
                            delayHandler.removeMessages(0);
                            messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_reinput")));
                            patternView.wrongPattern(); //실패알림
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks the drawn pattern against the saved one before a new pattern may be set, counting
     * failures toward the lock.
     */
    public void patternConfirm() {
        messageText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_verify")));
        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {

            @Override
            public void onPatternDetected() {

                if (patternView.getPatternLength() < DSPattern.minDrawLength) {
                    patternView.clearDraw();
                    delayHandler.removeMessages(0);
                    int shortStringRes = PatternGrid.getStringResource(context, "pt_m_short");
                    messageText.setText(String.format(context.getResources().getString(shortStringRes), DSPattern.minDrawLength));

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText(" ");
                        }
                    }, 800);
                } else {
                    // A match resets the persisted failure count and switches to new-pattern
                    // entry.
                    if (patternView.getHashPatternString().equals(patternView.getSavedPattern())) {

                        oldPatternVerified = true;

                        prefsEditor.putInt("retrycount", 0);
                        prefsEditor.commit();
                        patternView.clearDraw();
                        // Replaces this listener on the same view with the new-pattern listener.
                        patternSetting();

                    } else {//패턴이 일치하지 않는 경우
                        // Failures are persisted at once, so the count also carries into other
                        // screens and later sessions that read "retrycount".
                        int trycount = prefs.getInt("retrycount", 0) + 1;
                        prefsEditor.putInt("retrycount", trycount);
                        prefsEditor.commit();

                        int retryCount = prefs.getInt("retrycount", 0);

                        // Reaching the limit, e.g. the 5th failure with a limit of 5, stores the
                        // lock start time and starts the countdown without reporting a result.
                        if (retryCount >= mUserRetryCountConf) {
                            patternView.clearDraw();
                            prefsEditor.putLong("locktime", System.currentTimeMillis());
                            prefsEditor.putBoolean("lockflag", true);
                            prefsEditor.commit();
                            delayHandler.removeMessages(0);
                            lockHandler.sendEmptyMessage(0);

                        } else {
                            // Below the limit, each failure is reported as an inconsistency along
                            // with the new count.
                            dsCallback.patternResult(PATTERN_TYPE_CHANGE, PATTERN_RESULT_INCONSISTENCY, prefs.getInt("retrycount", 0));
                            patternView.wrongPattern();
                            int failStringRes = PatternGrid.getStringResource(context, "pt_m_fail");

                            delayHandler.removeMessages(0);
                            // The fail message is filled with the current failure count and the
                            // limit.
                            messageText.setText(String.format(context.getResources().getString(failStringRes, prefs.getInt("retrycount", 0), mUserRetryCountConf)));

                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageText.setText(" ");
                                }
                            }, 800);
                        }
                    }

                }
            }
        });
    }

    /**
     * Leaving the screen always finishes it. A cancel is reported only if no result has been sent
     * yet, and the lock tick is stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        lockHandler.removeMessages(0);

        if (!resultReported) {
            dsCallback.patternResult(PATTERN_TYPE_CHANGE, PATTERN_RESULT_CANCEL, prefs.getInt("retrycount", 0));
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts the lock countdown; the handler stops it at once if no lock is stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        lockHandler.sendEmptyMessage(0);
    }

    /**
     * Whole seconds since startTime, truncated, e.g. 2500 ms gives 2.
     */
    public int getElapsedSecond(long startTime) {
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * Rebuilds the views for the new orientation while keeping the entry state in the fields.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupViews();
    }

    /**
     * The back key takes the same path as the cancel and back buttons.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onCancel();

                break;
        }
        return false;
    }
}
