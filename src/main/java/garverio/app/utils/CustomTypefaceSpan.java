package garverio.app.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its range in the given Typeface, e.g. an icon font loaded from the assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * The family goes only to the superclass. The typeface alone decides measuring and drawing.
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same font as drawing, or the text is laid out with wrong widths.
        paint.setTypeface(typeface);
    }
}
