package com.galsavan.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Galsavan ad view, an outside ad service that is not rebuilt here: a plain
 * view that layout ads inflates and AdsHandler shows or hides. It fetches and shows no ads.
 */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
