/*
 * Base animation that stores the target view and reports bounds changes, leaving
 * applyTransformation empty for subclasses to override.
 */
package org.fs.letsgo.core;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class BaseAnimamtion extends Animation{

    protected View view;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public BaseAnimamtion(View view){
        this.view = view;
    }
}
