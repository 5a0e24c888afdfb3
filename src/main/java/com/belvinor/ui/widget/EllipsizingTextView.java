package com.belvinor.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that cuts its text to its maximum number of lines and ends it with "...". The full
 * text is kept, so a wider view or more lines show more of it again.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "...";

	// No initial values: TextView's constructor already calls setMaxLines and setText.
	private int maxLines;
	private CharSequence fullText;
	private boolean isStale;
	private boolean isEllipsizing;
	private int lastWidth;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		isStale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!isEllipsizing) {
			fullText = text;
			isStale = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (maxLines > 0 && width > 0 && (isStale || width != lastWidth)) {
			lastWidth = width;
			isStale = false;
			ellipsize(width);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void ellipsize(int width) {
		String text = fullText.toString();
		Layout layout = newLayout(text, width);
		if (layout.getLineCount() > maxLines) {
			text = text.substring(0, layout.getLineEnd(maxLines - 1)).trim();
			while (text.length() > 0 && newLayout(text + ELLIPSIS, width).getLineCount() > maxLines)
				text = text.substring(0, text.length() - 1).trim();
			text = text + ELLIPSIS;
		}
		isEllipsizing = true;
		// The full text goes back unchanged, spans and all, when it fits.
		setText(text.equals(fullText.toString()) ? fullText : text);
		isEllipsizing = false;
	}

	private Layout newLayout(String text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
