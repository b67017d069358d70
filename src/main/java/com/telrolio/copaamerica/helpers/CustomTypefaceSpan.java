/*
 * Applies a fixed typeface and a text size given in dp to spanned text. The same settings are
 * applied both when the text is measured and when it is drawn, so line metrics match the rendered
 * glyphs.
 */
package com.telrolio.copaamerica.helpers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A style span that applies a custom typeface and a text size given in dp.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private Context context;
    private final Typeface newType;
    private final int size;

    public CustomTypefaceSpan(Context context, String family, Typeface type, int s) {
        super(family);
        this.context = context;
        newType = type;
        size = s;
    }

    @Override
    public void updateDrawState(TextPaint ds) {       
        applyCustomTypeFace(ds, newType, size, context);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {       
    	applyCustomTypeFace(paint, newType, size, context);
    }
    
    private static void applyCustomTypeFace(Paint paint, Typeface tf, int size, Context context) {
        Typeface old = paint.getTypeface();
        if (old != null) {
            old.getStyle();
        }

        paint.setTypeface(tf);
        
        float scale = context.getResources().getDisplayMetrics().density;
    	// Converts dp to whole pixels by rounding. For example, a size of 14 at density 2.0 gives
    	// 28.0 + 0.5 = 28.5, which truncates to 28 px.
    	int finalSize = (int) (size * scale + 0.5f);
        paint.setTextSize(finalSize);
    }

}
