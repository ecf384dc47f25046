/*
 * Base for the pager transitions. For each page on each frame, transformPage first resets the view
 * to defaults, then calls the subclass's transformView, then the optional transformExtra hook.
 * Subclasses change the defaults by overriding isTranslationFixed and isFadeEnabled.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class PageTransformer implements ViewPager.PageTransformer {
    /**
     * Returns the larger value, so max(0.3, 0.5) is 0.5; subclasses use it as a lower bound on
     * scale.
     */
    protected static final float max(float number, float max) {
        return number < max ? max : number;
    }
    
    @Override
    public void transformPage(final View view, final float position) {
        applyDefaults(view, position);
        transformView(view, position);
        transformExtra(view, position);
	}

    protected boolean isFadeEnabled() {
        return true;
    }

    protected boolean isTranslationFixed() {
        return false;
    }

    protected void transformExtra(final View view, final float position) {
        // Do nothing. Child implementations could change some additional properties.
    }

    protected abstract void transformView(final View view, final float position);

    protected void applyDefaults(View view,float position) {
        final float width = view.getWidth();
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // When not fixed, -width * position cancels the pager's offset so every page sits over the
        // centre. When fixed, translation is 0 and pages scroll normally.
        view.setTranslationX(isTranslationFixed() ? 0 : -width * position);
        if (isFadeEnabled()) {
            // Pages a full page or more from centre are hidden and all others are fully opaque;
            // transformView may change alpha afterwards.
            boolean isOutOfBounds = position <= -1.0f || position >= 1.0f;
            view.setAlpha(isOutOfBounds ? 0.0f : 1.0f);
        } else {
            view.setAlpha(1.0f);
        }
    }
}
