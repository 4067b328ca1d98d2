/*
 * Touches reach onTouchEvent, which starts afresh on ACTION_DOWN and passes every point, batched
 * history included, to addCellAt. That method marks a cell in the grid and appends it to the
 * ordered list when the point is near the cell's centre. onDraw reads both to paint dots and
 * connecting lines, taking colours and width from DSPattern's static fields at each draw.
 * getHashPatternString digests the list, and savePattern and getSavedPattern write and read that
 * digest under one preference key.
 */
package com.soltato.patternview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltato.pattern.DSPattern;
import com.soltato.pattern.PatternCell;
import com.soltato.pattern.PatternGrid;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * The 3 x 3 grid that takes a drawing by touch. Each cell is taken once, in the order the finger
 * reaches it, and the listener is called when the finger lifts. Only a SHA-256 hash of the cells'
 * key strings leaves the view; it is saved as "patternPassword" in the default preferences.
 */
public class PatternView extends View {

	// While true, every touch is ignored. The screens set it during a lock.
	public static boolean isLockPattern = false;

	public interface OnPatternDetectedListener {
		void onPatternDetected();
	}

	private static final int GRID_SIZE = 3;
	private static final int DEFAULT_LINE_COLOR = Color.rgb(0x21, 0x96, 0xF3);
	private static final int DEFAULT_MISMATCH_LINE_COLOR = Color.RED;
	private static final float DEFAULT_LINE_WIDTH_DP = 6.0f;

	private final PatternGrid grid = new PatternGrid(GRID_SIZE, GRID_SIZE);
	/**
	 * Holds the same cells as the grid's marks, in drawing order. clearDraw empties both and
	 * addCellAt fills both, so they never disagree.
	 */
	private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SharedPreferences prefs;
	private OnPatternDetectedListener listener;
	/**
	 * Picks the mismatch colour in onDraw. wrongPattern sets it, and clearDraw, which every
	 * ACTION_DOWN runs, resets it.
	 */
	private boolean mismatch = false;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
		this.listener = listener;
	}

	public int getPatternLength() {
		return pattern.size();
	}

	public String getHashPatternString() {
		StringBuilder keys = new StringBuilder();
		for (PatternCell cell : pattern) {
			keys.append(cell.toKeyString());
		}
		try {
			// Keys such as "12" for row 1, column 2 are joined with no separator, so the same
			// cells in another order give another digest.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keys.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero, so a byte 0x0a becomes "0a" and the 32-byte digest
				// always gives 64 hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this path is not expected; the
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public void savePattern(Context context) {
		// Writes through the Context passed in rather than through prefs; commit writes
		// synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("patternPassword", getHashPatternString()).commit();
	}

	public String getSavedPattern() {
		return prefs.getString("patternPassword", "");
	}

	public boolean checkExistPattern() {
		return !getSavedPattern().equals("");
	}

	public void clearDraw() {
		pattern.clear();
		grid.clearMarks();
		mismatch = false;
		invalidate();
	}

	/**
	 * Shows the drawing in the mismatch colour until the next touch or clearDraw.
	 */
	public void wrongPattern() {
		mismatch = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, so the rest of the gesture also arrives here and is
		// dropped, and nothing is redrawn.
		if (isLockPattern) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clearDraw();
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// One ACTION_MOVE may batch several points; feeding the history as well keeps a
				// fast stroke from skipping a cell it crossed.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				addCellAt(event.getX(), event.getY());
				// A gesture that took no cell never calls the listener; the listener reads the
				// final length through getPatternLength.
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected();
				}
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * Takes the cell under the point when the point lies near its centre, so that a line passing
	 * the corner between cells takes none of them.
	 */
	private void addCellAt(float x, float y) {
		float cellWidth = getWidth() / (float) GRID_SIZE;
		float cellHeight = getHeight() / (float) GRID_SIZE;
		// In a 300 x 300 view each cell is 100 wide. The point (150, 150) gives column 1, row 1 at
		// distance 0, within 33.3, so that cell is taken. The corner (100, 100) gives the same
		// cell at distance 70.7, so nothing is taken.
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		// The cast truncates toward zero, so x = -40 would give column 0; the sign test rejects
		// that point, and an x at or past the width gives column 3.
		if (x < 0 || y < 0 || column >= GRID_SIZE || row >= GRID_SIZE) {
			return;
		}
		double distance = Math.hypot(x - centerX(column), y - centerY(row));
		PatternCell cell = grid.getCell(row, column);
		if (distance <= Math.min(cellWidth, cellHeight) / 3 && !grid.isMarked(cell)) {
			grid.markCell(cell, true);
			pattern.add(cell);
		}
	}

	private float centerX(int column) {
		// Gives the centre of a column; for example, column 2 in a 300-wide view is at 250.
		return (column + 0.5f) * getWidth() / GRID_SIZE;
	}

	private float centerY(int row) {
		return (row + 0.5f) * getHeight() / GRID_SIZE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		// The colours are read on every draw, so a colour set on DSPattern after the drawing shows
		// at the next redraw.
		int lineColor = mismatch ? parseColor(DSPattern.mMismatchLineColor, DEFAULT_MISMATCH_LINE_COLOR)
				: parseColor(DSPattern.mLineColor, DEFAULT_LINE_COLOR);

		paint.setStyle(Paint.Style.FILL);
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int column = 0; column < GRID_SIZE; column++) {
				// Taken cells use the current line colour and the others are grey; the dot radius
				// is 8 dp scaled by density.
				paint.setColor(grid.isMarkedAt(row, column) ? lineColor : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), 8 * density, paint);
			}
		}

		paint.setColor(lineColor);
		// A width of 0 or less falls back to 6 dp.
		paint.setStrokeWidth((DSPattern.mLineWidthDP > 0 ? DSPattern.mLineWidthDP : DEFAULT_LINE_WIDTH_DP) * density);
		// n cells give n - 1 segments, so a single cell draws a dot and no line.
		for (int i = 1; i < pattern.size(); i++) {
			PatternCell from = pattern.get(i - 1);
			PatternCell to = pattern.get(i);
			canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()), centerX(to.getColumn()),
					centerY(to.getRow()), paint);
		}
	}

	private static int parseColor(String color, int defaultColor) {
		// A null setting means the default; a non-null one is parsed by Color.parseColor, which
		// accepts forms such as "#FF0000".
		return color == null ? defaultColor : Color.parseColor(color);
	}
}
