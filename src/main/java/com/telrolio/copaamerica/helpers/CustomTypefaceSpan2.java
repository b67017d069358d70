package com.telrolio.copaamerica.helpers;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A style span that applies a custom typeface and keeps the text size.
 */
public class CustomTypefaceSpan2 extends TypefaceSpan {
	private final Typeface newType;

	public CustomTypefaceSpan2(String family, Typeface type) {
		super(family);
		newType = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setTypeface(newType);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(newType);
	}
}
