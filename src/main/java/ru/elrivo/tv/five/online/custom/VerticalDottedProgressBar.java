package ru.elrivo.tv.five.online.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.elrivo.tv.five.online.R;

/**
 * Progress shown as a vertical column of dots (the advertisement countdown). As many dots as fit
 * the height are drawn; they light up from the bottom in proportion to progress / max, e.g. with
 * 10 dots and progress 30 of 100 the lowest 3 are lit.
 */
public class VerticalDottedProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private Paint activePaint;
    private Paint inactivePaint;

    public VerticalDottedProgressBar(Context context) {
        super(context);
        init();
    }

    public VerticalDottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setColor(getResources().getColor(R.color.main_orange_color));
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setColor(getResources().getColor(R.color.gray));
    }

    /**
     * The current progress is not clamped again here, so set the max before the progress.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * The value is kept within 0..max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A max of 0 or less would divide by zero below, so nothing is drawn.
        if (width <= 0 || height <= 0 || max <= 0) {
            return;
        }
        // Each dot takes a square cell as wide as the view; the dot is half the cell across.
        float cell = width;
        // Example: width 20 and height 210 give 10 dots. The 10 pixels left over stay empty at the
        // top.
        int dots = (int) (height / cell);
        float radius = cell / 4;
        float centerX = getPaddingLeft() + width / 2f;
        // Multiplied first and then divided, so the count rounds down: 10 dots at 39 of 100 light
        // 3.
        int lit = dots * progress / max;
        for (int i = 0; i < dots; i++) {
            // Dot i = 0 is the lowest cell, centered half a cell above the bottom padding.
            float centerY = getPaddingTop() + height - (i + 0.5f) * cell;
            canvas.drawCircle(centerX, centerY, radius, i < lit ? activePaint : inactivePaint);
        }
    }
}
