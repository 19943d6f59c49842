package com.app.ggma.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer: the page moving left slides out as usual, the page coming from the right
 * fades in and grows from MIN_SCALE as if rising from below.
 */
public class DepthPageAdapter implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) {
			// Off-screen to the left
			view.setAlpha(0);
		} else if (position <= 0) {
			// Default slide for the page moving left
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// Fade the page out and keep it in place against the slide
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			// Off-screen to the right
			view.setAlpha(0);
		}
	}
}
