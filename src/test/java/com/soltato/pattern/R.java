package com.soltato.pattern;

/**
 * Test data: a host's R with one styleable, as aapt would generate it, for
 * PatternGrid.getStyleableArray and getStyleableIndex.
 */
public final class R {
    public static final class styleable {
        public static final int[] PatternView = {0x7f010000, 0x7f010001};
        public static final int PatternView_lineColor = 1;
    }
}
