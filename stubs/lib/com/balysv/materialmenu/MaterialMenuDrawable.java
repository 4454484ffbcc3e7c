/*
 * Stand-in for the material-menu library's MaterialMenuDrawable: the drawer toggle's icon. It
 * draws three bars for BURGER and a cross for X in the given colour; the state switch is
 * immediate (no animation).
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        THIN(2);

        final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    /**
     * Only BURGER and X exist here. The library's IconState also has ARROW and CHECK, and its
     * Stroke has more widths than THIN.
     */
    public enum IconState {
        BURGER, X
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.widthDp * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void animateIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float unit = Math.min(b.width(), b.height()) / 24f;
        float left = b.exactCenterX() - 12 * unit;
        float top = b.exactCenterY() - 12 * unit;
        if (iconState == IconState.X) {
            canvas.drawLine(left + 6 * unit, top + 6 * unit, left + 18 * unit, top + 18 * unit, paint);
            canvas.drawLine(left + 18 * unit, top + 6 * unit, left + 6 * unit, top + 18 * unit, paint);
        } else {
            for (int y = 7; y <= 17; y += 5) {
                canvas.drawLine(left + 4 * unit, top + y * unit, left + 20 * unit, top + y * unit, paint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
