/*
 * Runs a two-step pattern registration screen. The first drawing that meets
 * DSPattern.minDrawLength is kept as a hash string, and a second drawing must match it. On a
 * match, patternView saves the pattern and DSPattern.dsCallback gets a success result.
 * patternCount and patternReInput mark the active step, and the hint text and updateButtons follow
 * them. Cancel or back during the second step goes back to the first step. During the first step,
 * or on any pause without a result, the callback gets a cancel result and the screen finishes.
 */
package com.soltato.pattern;

import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_CANCEL;
import static com.soltato.etc.DSPatternConfig.PATTERN_RESULT_SUCCESS;
import static com.soltato.etc.DSPatternConfig.PATTERN_TYPE_SETTING;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltato.patternview.PatternView;

public class DSRegisterPattern extends Activity {

	//결과 값이 전달되었는지 여부
	boolean resultReported = false;

	PatternView patternView;
	TextView hintText;

	/**
	 * Hash string of the first accepted drawing; the confirmation drawing is compared against it.
	 */
	String patternString = "";
	/**
	 * 0 while waiting for the first drawing and 1 once it is accepted; it decides whether a
	 * drawing is a first entry or a confirmation.
	 */
	int patternCount;
	private Button cancelButton;
	private Button backButton = null;
	private TextView titleText;
	Context context;
	SharedPreferences prefs;

	/**
	 * Only delays blanking of the hint text on the main thread.
	 */
	Handler handler = null;
	
	/**
	 * True during the confirmation step; it selects the hint, the visible button and what onCancel
	 * does.
	 */
	boolean patternReInput = false;

	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and before any content view, so the window is
		// built with either the full-screen or the dialog style.
		if(DSPattern.mFullScreenFlag == true) {
			setTheme(PatternGrid.getStyleResource(this, "PatternFullStyle"));
		}
		else {						
			setTheme(PatternGrid.getStyleResource(this, "PatternDialogStyle"));
		}
		super.onCreate(savedInstanceState);
		// A lock left by the verify or change screen does not apply to registration.
		PatternView.isLockPattern = false;
		
		// A restored bundle brings back the step state, so a recreated screen still waits for the
		// confirmation drawing; with no bundle, registration starts at the first step.
		if(savedInstanceState != null) {
			patternString = savedInstanceState.getString("patternString");
			patternCount = savedInstanceState.getInt("patternCount");
			patternReInput = savedInstanceState.getBoolean("patternReInput");
		}
		else {
			patternString = "";
			patternCount = 0;
			patternReInput = false;
		}
		
		
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		handler = new Handler();

		initViews();

		
	}
	
	
	/**
	 * Also run from onConfigurationChanged: it inflates the layout for the current orientation,
	 * finds every view again, reattaches listeners and resets the hint and buttons from the
	 * current step state.
	 */
	private void initViews() {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(PatternGrid.getLayoutResource(context, "dialogfragment_pattern_row"));	
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(PatternGrid.getLayoutResource(context, "dialogfragment_pattern"));
		}
		
		patternView = (PatternView) findViewById(PatternGrid.getIdResource(context, "dialog_patternview_certification"));
		hintText = (TextView) findViewById(PatternGrid.getIdResource(context, "dialog_patternview_text"));
		titleText = (TextView) findViewById(PatternGrid.getIdResource(context, "dialog_patternview_title"));

		cancelButton = (Button) findViewById(PatternGrid.getIdResource(context, "cancel_btn"));
		backButton = (Button) findViewById(PatternGrid.getIdResource(context, "back_btn"));
		
		View dialogView = getWindow().getDecorView();
		ItemViewBinder binder = ItemViewBinder.getInstance();
		binder.bindView(context, dialogView);
		
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		// back_btn may be absent from the layout, so it is wired only when found.
		if(backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancel();
				}
			});
		}
		
		if(!patternReInput) {
			hintText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_input")));
		}
		else {
			hintText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_reinput")));
		}
		titleText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_t_regist")));
		patternSetting();
		
		updateButtons();
	}
	
	/**
	 * In the first step this ends registration with a cancel result and sets resultReported, so
	 * onPause does not send a second cancel. In the confirmation step it clears the drawing and
	 * any pending hint blanking, then resets patternCount and patternReInput. The next accepted
	 * drawing is then handled as a new first entry and replaces patternString.
	 */
	private void onCancel() {
		//패턴 취소시
		
		if(!patternReInput) {
			DSPattern.dsCallback.patternResult(PATTERN_TYPE_SETTING, PATTERN_RESULT_CANCEL, prefs.getInt("retrycount", 0)); //패턴취소
			resultReported = true;
			finish();
			overridePendingTransition(0, 0);
		}
		else {
			patternString = patternView.getHashPatternString();
			patternView.clearDraw();
			handler.removeMessages(0);
			hintText.setText(getResources().getString(PatternGrid.getStringResource(context, "pt_m_hint_input")));
			patternCount = 0;
			patternReInput = false;

			updateButtons();
		}
	}
	
	/**
	 * Back replaces cancel only in the confirmation step and only when the layout has back_btn;
	 * otherwise cancel stays visible, so there is always a way out.
	 */
	final void updateButtons() {

		if (!patternReInput || backButton == null) {
			cancelButton.setVisibility(View.VISIBLE);
			if(backButton != null)				
				backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}
	}
	
	// 패턴 입력 리스너 설정
	public void patternSetting() {

		patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
			public void onPatternDetected() {

				// 입력된 패턴의 길이가 최소 길이 미만일때 
				if (patternView.getPatternLength() < DSPattern.minDrawLength) {
					// Too short: the drawing is dropped without changing the step, and the hint
					// shows the minimum length, then blanks after 800 ms.
					patternView.clearDraw();
					// removeMessages(0) also drops runnables queued by postDelayed, whose messages
					// carry what 0, so an older blanking cannot clear this new hint early.
					handler.removeMessages(0);
					hintText.setText(String.format(getResources().getString(PatternGrid.getStringResource(context, 
							"pt_m_short")), DSPattern.minDrawLength));

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hintText.setText(" ");
						}
					}, 800);

				} else {

					// 사용자가 처음 입력한 패턴의 경우
					if (patternCount == 0) {
						// First entry: keep its hash, clear the grid and move to confirmation with
						// patternCount at 1.
						patternString = patternView.getHashPatternString();
						patternView.clearDraw();
						hintText.setText(getResources().getString(PatternGrid.getStringResource(context, 
								"pt_m_hint_reinput")));
						patternCount++;
						patternReInput = true;
						
						updateButtons();

					}
					// 사용자가 패턴을 재입력시
					else {
						// 재입력 하여 성공한 경우
						if (patternString.equals(patternView.getHashPatternString())) {
							
							// Match: the callback hears success, then the pattern is saved and the
							// screen closes; resultReported keeps onPause from adding a cancel.
							DSPattern.dsCallback.patternResult(PATTERN_TYPE_SETTING, PATTERN_RESULT_SUCCESS, prefs.getInt("retrycount", 0));
							handler.removeMessages(0);
							
							patternView.savePattern(context);
							patternView.clearDraw();
							
							resultReported = true;
							finish();
							overridePendingTransition(0, 0);

						}
						// 재입력한 패턴이 먼저 입력한 패턴과 맞지 않는 경우 
						else {
							// Mismatch: patternString and the step are kept, so the user can
							// redraw the confirmation without starting over.
							handler.removeMessages(0);
							hintText.setText(getResources().getString(PatternGrid.getStringResource(context, 
									"pt_m_mismatch")));
							patternView.wrongPattern();

						}
					}
				}
			}
		});

	}
	
	
	/**
	 * Leaving the screen always ends it: a cancel is reported unless a result was already sent,
	 * then the activity finishes.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		//사용자가 지정한 패턴등록에 성공하지 못하고 액티비티에서 빠져나갈시
		if(!resultReported) {
			DSPattern.dsCallback.patternResult(PATTERN_TYPE_SETTING, PATTERN_RESULT_CANCEL, prefs.getInt("retrycount", 0)); //패턴취소
		}
		
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Views are rebuilt while the fields stay, so the first pattern and the current step carry
	 * over to the new orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig); 

		//orientation 변경시 
		initViews();

			
	} 

	/**
	 * Uses the same keys that onCreate reads back.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("patternString",patternString);
		outState.putInt("patternCount",patternCount);
		outState.putBoolean("patternReInput", patternReInput);
		super.onSaveInstanceState(outState);
	}	
	
    /**
     * Back acts like the cancel button, so in the confirmation step it returns to the first entry
     * instead of closing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	if (keyCode == KeyEvent.KEYCODE_BACK)  { 
    		onCancel();
    	} 
    	return false; 
    }
}
