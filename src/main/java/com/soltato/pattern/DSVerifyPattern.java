/*
 * Runs the pattern check screen. A drawing matching patternView.getSavedPattern resets the failure
 * count to zero and reports success; a mismatch raises retrycount in the default SharedPreferences
 * and reports an inconsistency. When retrycount reaches DSPattern.mUserRetryCountConf, a lock
 * start time and lockflag are stored. lockHandler then ticks once a second to show the remaining
 * wait, lift the lock, or report that the stored maxLockCount is exceeded. Count and lock live in
 * preferences, so they carry over between launches, and onCreate stops early when lock settings
 * changed while failures were pending.
 */
package com.soltato.pattern;

import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_CANCEL;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_IGNORE_MAX_LOCK_COUNT_SET;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_INCONSISTENCY;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_MAX_COUNT_OVER;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_RESET_CALLBACK;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_SUCCESS;
import static com.soltato.etc.DSPatternConfig.PATTERN_TYPE_VERIFY;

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

public class DSVerifyPattern extends Activity  {

	PatternView patternView;
	TextView hintText;
	private TextView titleText;

	/**
	 * Two handlers let lock ticks and the 800 ms hint blanking be cancelled separately;
	 * removeMessages on one does not touch the other.
	 */
	Handler lockHandler = null;
	Handler messageHandler = null;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	//결과 값이 전달되었는지 여부
	boolean resultReported = false;

	Context context;

	/**
	 * Set from the launching intent in onCreate and applied when initViews runs.
	 */
	private boolean resetCallbackEnabled = false;
	private Button resetButton;
	private Button cancelButton;
	   
	
	
	public void onCreate(Bundle savedInstanceState) {	
		
		if(DSPattern.mFullScreenFlag == true) {
			setTheme(PatternGrid.getStyleResource(this, "PatternFullStyle"));
		}
		else {						
			setTheme(PatternGrid.getStyleResource(this, "PatternDialogStyle"));
		}
		
		super.onCreate(savedInstanceState);
		TimeUtil.timeEnd("ASM Stage03_VerifyUser");
		
		TimeUtil.timeStart(" 인증장치 인증 화면 ");
		PatternView.isLockPattern = false;

		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		
		messageHandler = new Handler();

		// 저장된 설정 값이 현재 설정 값과 다르고 실패 이력이 있으면 초기화 결과를 전달하고,
		// 실패 이력이 없으면 현재 설정 값을 저장한다.
		int maxLockCount = prefs.getInt("maxLockCount", 0);
		int locktimeConf = prefs.getInt("locktimeConf", 0);
		int retrycountConf = prefs.getInt("retrycountConf", 0);	
		
		int count = prefs.getInt("retrycount", 0);
		// Example: after two failures under a threshold of 5, changing
		// DSPattern.mUserRetryCountConf to 3 makes the stored retrycountConf differ. The screen
		// then reports the ignore result and closes before any view or lockHandler exists; the
		// return stops the rest of onCreate.
		if(count > 0) {
			if ( maxLockCount != DSPattern.mMaxLockCount || locktimeConf != DSPattern.mLockTimeConf || retrycountConf != DSPattern.mUserRetryCountConf ) {
				//패턴 인증 초기화
				DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_IGNORE_MAX_LOCK_COUNT_SET, prefs.getInt("retrycount", 0));
				resultReported = true;
				finish();
				return;
			}
		}
		else {
			// Settings are stored only while the count is zero, so they hold the values in effect
			// when the current run of failures began.
			prefsEditor.putInt("maxLockCount", DSPattern.mMaxLockCount);		
			prefsEditor.putInt("locktimeConf", DSPattern.mLockTimeConf);		
			prefsEditor.putInt("retrycountConf", DSPattern.mUserRetryCountConf);	
			prefsEditor.commit();
		}

			
		// The intent extra decides whether the reset button is shown.
		resetCallbackEnabled = getIntent().getBooleanExtra("resetCallbackEnable", false);
		
		//패턴 잠금 상태일때 움직이는 핸들러 
		lockHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The next tick is queued before the checks. The branches that end the lock call
				// removeMessages(0), which removes this just-queued tick and stops the loop.
				sendEmptyMessageDelayed(0, 1000);

				if (prefs.getBoolean("lockflag", false)) {
										
					int retrycount = prefs.getInt("retrycount", 0);
					// The lock length doubles for each failure past the threshold. With
					// mLockTimeConf 30 and a threshold of 5, retrycount 5 waits 30 s, 6 waits 60 s
					// and 7 waits 120 s.
					int locktime = (DSPattern.mLockTimeConf *  (int) Math.pow(2, retrycount - DSPattern.mUserRetryCountConf));

					// Once elapsed seconds reach the lock length, lockflag is cleared and drawing
					// is allowed again. retrycount stays as it is, so the next failure locks again
					// for twice as long.
					if ((getElapsedSecond(prefs.getLong("locktime", 0)) >= locktime)) {

						prefsEditor.putBoolean("lockflag", false);
						prefsEditor.commit();

						PatternView.isLockPattern = false;

						lockHandler.removeMessages(0);
						hintText.setText(" ");

					} else {
						
						int maxlock = prefs.getInt("maxLockCount", 0);
						// This uses the stored maxLockCount, where 0 disables it. For example,
						// with maxlock 3 and a threshold of 5, retrycount 7 gives 7-5+1 = 3 and
						// reports the lock code and closes instead of counting down.
						if ( maxlock > 0 && maxlock <= (retrycount - DSPattern.mUserRetryCountConf) + 1) {
							
							lockHandler.removeMessages(0); 
							DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_MAX_COUNT_OVER, prefs.getInt("retrycount", 0));
							resultReported = true;
							finish();
							
						}
						else {
							int lockStringRes = PatternGrid.getStringResource(context, "pt_m_lock");
							// Shows the remaining whole seconds, for example 30 - 12 = 18,
							// refreshed each tick; hintText is read from the field every time, so
							// it follows views rebuilt by initViews.
							hintText.setText(String.format(context.getResources().getString(lockStringRes), (locktime - getElapsedSecond(prefs.getLong("locktime", 0)))));
							PatternView.isLockPattern = true;		
							hintText.invalidate();
						}	
					}
				} else {
					// Not locked: the loop stops here, which is how the tick started by onResume
					// ends when there is no lock.
					lockHandler.removeMessages(0);
				}
			}
		};

		initViews();

	}
	/**
	 * Runs from onCreate and on every configuration change. It inflates the layout, finds the
	 * views again, reattaches listeners and resets the hint to the verify prompt; the next
	 * lockHandler tick overwrites that prompt while a lock is active.
	 */
	private void initViews() {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(PatternGrid.getLayoutResource(context, "dialogfragment_pattern_row"));	
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(PatternGrid.getLayoutResource(context, "dialogfragment_pattern"));
		}
		
		hintText = (TextView) findViewById(PatternGrid.getIdResource(context, "dialog_patternview_text"));
		titleText = (TextView) findViewById(PatternGrid.getIdResource(context, "dialog_patternview_title"));
		cancelButton = (Button) findViewById(PatternGrid.getIdResource(context, "cancel_btn"));
		resetButton = (Button) findViewById(PatternGrid.getIdResource(context, "reset_callback_btn"));

		hintText.setText(getResources().getString(
				PatternGrid.getStringResource(context, 
				"pt_m_hint_verify")));
		
		titleText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_t_verify")));


		View dialogView = getWindow().getDecorView();

		//커스터마이징 뷰를 설정한다.		
		ItemViewBinder binder = ItemViewBinder.getInstance();
		binder.bindView(context, dialogView);
	
		
		patternView = (PatternView) findViewById(PatternGrid.getIdResource(context, "dialog_patternview_certification"));


		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});

		
		// The reset result carries the current retrycount, and resultReported is set before
		// finishing, as on the other exits.
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_RESET_CALLBACK, prefs.getInt("retrycount", 0)); //패턴 초기화
				
				resultReported = true;
				finish();
				overridePendingTransition(0, 0);
			}
		});

		//패턴의 이벤트를 받아 자체적으로 처리한다. - 확인, 틀림, 실패카운트 전달 등
		patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
			public void onPatternDetected() {

				// 입력된 패턴의 길이가 최소 길이 미만일때 
				if (patternView.getPatternLength() < DSPattern.minDrawLength) {
					// Too short: no failure is counted; the hint shows the minimum length and
					// blanks after 800 ms.
					patternView.clearDraw();
					messageHandler.removeMessages(0);
					hintText.setText(String.format(context.getResources().getString(PatternGrid.getStringResource(context, 
							"pt_m_short")), DSPattern.minDrawLength));

					messageHandler.removeMessages(0);
					messageHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hintText.setText(" ");
						}
					}, 800);

				} else {

					// 패턴의 일치시 			
					if (patternView.getHashPatternString().equals( patternView.getSavedPattern())) {

						//재시도횟수 0회로 초기화
						prefsEditor.putInt("retrycount", 0);
						// retrycount is committed as 0 before the callback reads it, so success
						// always reports a count of 0.
						prefsEditor.commit();

						patternView.clearDraw();
						messageHandler.removeMessages(0); 

						
						DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_SUCCESS, prefs.getInt("retrycount", 0));
						resultReported = true;
						
						finish();
						overridePendingTransition(0, 0);
						
					} 
					
					// 패턴이 틀릴시
					else {
				
						// 재시도 횟수 증가
						prefsEditor.putInt("retrycount", prefs.getInt("retrycount", 0) + 1);
						// The increment is committed before the threshold check reads it back. For
						// example, with a threshold of 3, a third failure turns 2 into 3 and
						// locks.
						prefsEditor.commit();

						// 재시도 횟수가 설정 횟수에 도달하면 잠금
						if (prefs.getInt("retrycount", 0) >= DSPattern.mUserRetryCountConf) {
							// The lock branch sends no inconsistency result. Start time and flag
							// are committed before the first lockHandler tick, so that tick sees
							// the lock at once.
							patternView.clearDraw();

							prefsEditor.putLong("locktime", System.currentTimeMillis());
							prefsEditor.putBoolean("lockflag", true);
							prefsEditor.commit();
							messageHandler.removeMessages(0); 

							lockHandler.sendEmptyMessage(0);
						} else {
							
							//패턴인증 실패
							DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_INCONSISTENCY, prefs.getInt("retrycount", 0));
						
							patternView.wrongPattern();
							int failStringRes = PatternGrid.getStringResource(context, "pt_m_fail");
							messageHandler.removeMessages(0);
							
							// getString(failStringRes, args) already formats the text. The outer
							// String.format receives no arguments.
							hintText.setText(String.format(context.getResources().getString(failStringRes,  prefs.getInt("retrycount",0),
									DSPattern.mUserRetryCountConf)));

							// Blanks the fail message after 800 ms unless removeMessages(0) from a
							// later drawing cancels it first.
							messageHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									hintText.setText(" ");
								}
							}, 800);
						}
					}
				}
			}
		});

		//패턴 초기화 콜백 활성화 된 경우 버튼을 활성화 시킨다.
		if (this.resetCallbackEnabled && resetButton != null) {
			// The reset button becomes visible only when enabled and present in the layout.
			resetButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets resultReported so onPause does not report a second cancel.
	 */
	private void onCancel() {
		DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_CANCEL, prefs.getInt("retrycount", 0)); //패턴취소
		resultReported = true;
		
		finish();
		overridePendingTransition(0, 0);
	}
		
	
	/**
	 * Only changes the field; it affects the button only if initViews runs afterwards, such as on
	 * a configuration change.
	 */
	public void setResetCallbackEnable(boolean flag) {
		this.resetCallbackEnabled = flag;
	}
		
	/**
	 * Stops lock ticks, reports cancel unless a result was already sent, then finishes; a lock
	 * stays in preferences for the next launch.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		lockHandler.removeMessages(0);
		
		//사용자가  패턴확인에 성공하지 못하고 액티비티에서 빠져나갈시
		if(!resultReported) {
			DSPattern.dsCallback.patternResult(PATTERN_TYPE_VERIFY, PATTERN_RESULT_CANCEL, prefs.getInt("retrycount", 0)); //패턴취소
		}
		
		finish();
		overridePendingTransition(0, 0);
	}

	
	/**
	 * Starts the lock loop. With lockflag false, the first tick removes its own follow-up and
	 * stops; with it true, the countdown resumes from the stored start time.
	 */
	public void onResume()
	{
		super.onResume();
		
		lockHandler.sendEmptyMessage(0); 
		 
	}

	
	/**
	 * Whole seconds since time, truncated: a start 2500 ms ago gives 2.
	 */
	public int getElapsedSecond(long time) {

		return (int) ((System.currentTimeMillis() - time) / 1000);
	}

	
	/**
	 * Rebuilds the views; a running lock countdown keeps updating the new hint view.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig); 

		initViews();

	} 

    /**
     * Back acts like the cancel button and closes the screen with a cancel result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	if (keyCode == KeyEvent.KEYCODE_BACK)  { 
    		onCancel();
    	} 
    	return false; 
    } 
	   
}
