package org.fs.letsgo.core;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing; subclasses override only the ones they need.
 */
public class BaseAnimationListener implements Animation.AnimationListener {

	public BaseAnimationListener() {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
