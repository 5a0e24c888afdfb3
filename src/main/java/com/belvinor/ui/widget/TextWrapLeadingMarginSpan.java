/*
 * A paragraph span that gives the first `lines` lines a leading margin of `margin` pixels and the
 * rest none. The text layout calls getLeadingMarginLineCount to decide how many lines count as
 * first. Nothing is drawn in the margin.
 */
package com.belvinor.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a paragraph by a margin and lets the later lines use the full width,
 * so text can wrap around something placed at its top left.
 */
public class TextWrapLeadingMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

	private final int lines;
	private final int margin;

	public TextWrapLeadingMarginSpan(int lines, int margin) {
		this.lines = lines;
		this.margin = margin;
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return first ? margin : 0;
	}

	@Override
	public int getLeadingMarginLineCount() {
		return lines;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout) {
	}
}
