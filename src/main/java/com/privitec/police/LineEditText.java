/*
 * Text field that drops its default background and draws its own bottom line instead, two
 * density-independent pixels thick, in the line colour.
 */
package com.privitec.police;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 底部带一条线的输入框
 */
public class LineEditText extends AppCompatEditText {
    private final Paint linePaint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        linePaint.setColor(getResources().getColor(R.color.line));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding the scroll offsets keeps the line at the visible bottom edge when the text
        // scrolls.
        float y = getHeight() - 1 + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
    }
}
