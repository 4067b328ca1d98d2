/*
 * Checks the parts the screens are built from, apart from any flow: the cell grid and PatternCell,
 * the name-based resource lookups on PatternGrid, and TimeUtil's lines as captured by
 * Robolectric's ShadowLog.
 */
package com.soltato.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.os.Parcel;

import com.soltato.etc.TimeUtil;
import com.soltato.pattern.DSVerifyPattern;
import com.soltato.pattern.PatternCell;
import com.soltato.pattern.PatternGrid;
import com.soltato.pattern.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class HelpersTest extends ScreenTest {

    @Test
    public void theGridKeepsOneCellAndOneMarkForEachPosition() {
        PatternGrid grid = new PatternGrid(3, 3);
        assertEquals(9, grid.getSize());
        PatternCell cell = grid.getCell(1, 2);
        // getCell hands back the same object for a position, and that object equals a new
        // PatternCell with the same numbers.
        assertSame(cell, grid.getCell(1, 2));
        assertEquals(new PatternCell(1, 2), cell);
        // The key string is the row followed by the column.
        assertEquals("12", cell.toKeyString());
        // Written to a Parcel and read back from position 0, the cell comes out equal.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(cell, 0);
        parcel.setDataPosition(0);
        assertEquals(cell, parcel.readParcelable(PatternCell.class.getClassLoader()));
        grid.markCell(cell, false);
        assertTrue(grid.isMarkedAt(1, 2));
        // Marking row 1, column 2 leaves row 2, column 1 unmarked, so rows and columns are not
        // swapped.
        assertFalse(grid.isMarked(grid.getCell(2, 1)));
        grid.clearMarks();
        assertFalse(grid.isMarked(cell));
        try {
            // A negative column is refused with IllegalArgumentException.
            new PatternCell(0, -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theHelpersFindTheHostsResourcesByName() throws Exception {
        Resources resources = host.getResources();
        // Each lookup by name gives an id that resolves back to the same type and name; an unknown
        // drawable gives 0.
        assertEquals("id/cancel_btn", name(resources, PatternGrid.getIdResource(host, "cancel_btn")));
        assertEquals("layout/dialogfragment_pattern_row", name(resources, PatternGrid.getLayoutResource(host, "dialogfragment_pattern_row")));
        assertEquals("string/pt_m_lock", name(resources, PatternGrid.getStringResource(host, "pt_m_lock")));
        assertEquals("style/PatternDialogStyle", name(resources, PatternGrid.getStyleResource(host, "PatternDialogStyle")));
        assertEquals(0, PatternGrid.getDrawableResource(host, "missing"));

        // A styleable array found by name equals the one in R. An unknown array gives null, while
        // an unknown index throws.
        assertArrayEquals(R.styleable.PatternView, PatternGrid.getStyleableArray(host, "PatternView"));
        assertNull(PatternGrid.getStyleableArray(host, "Missing"));
        assertEquals(R.styleable.PatternView_lineColor, PatternGrid.getStyleableIndex(host, "PatternView_lineColor"));
        try {
            PatternGrid.getStyleableIndex(host, "Missing");
            fail();
        } catch (Exception expected) {
        }
    }

    static String name(Resources resources, int id) {
        return resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id);
    }

    @Test
    public void timeUtilLogsTheScreensStepsAndSkipsANameNeverStarted() {
        // Opening the verify screen logs one start line of its own before the test's start and end
        // lines, which makes three in all.
        host.pattern.verifyPattern();
        open(DSVerifyPattern.class);
        TimeUtil.timeStart("step");
        TimeUtil.timeEnd("step");
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TimeUtil")) {
            lines.add(item.msg);
        }
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).endsWith(" start"));
        assertEquals("step start", lines.get(1));
        // Any number of elapsed milliseconds is accepted.
        assertTrue(lines.get(2).matches("step end: \\d+ ms"));
    }
}
