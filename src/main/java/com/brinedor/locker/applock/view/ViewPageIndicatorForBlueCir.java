/*
 * Draws a fixed two-dot page indicator whose width follows its height. Callers move the blue dot
 * with setSelectedPage, which redraws the view.
 */
package com.brinedor.locker.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows which of the pager's two pages is selected: a circle for each page, the selected one blue.
 */
public class ViewPageIndicatorForBlueCir extends View {
    private static final int PAGE_COUNT = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedPage = 0;

    public ViewPageIndicatorForBlueCir(Context context) {
        super(context);
    }

    public void setSelectedPage(int page) {
        // No range check: a page outside 0..1 leaves both circles grey.
        selectedPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Asks for a width of twice the height, one square cell per page. For example, height 20
        // asks for 40, which resolveSize caps to the parent's limit.
        setMeasuredDimension(resolveSize(height * PAGE_COUNT, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) PAGE_COUNT;
        // A quarter of the smaller cell side, so each circle spans half its cell. With width 40
        // and height 20 the step is 20 and the radius 5.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < PAGE_COUNT; i++) {
            paint.setColor(i == selectedPage ? Color.BLUE : Color.LTGRAY);
            // Centres each circle in its cell: in that example x is 10 and then 30, and y is 10.
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
