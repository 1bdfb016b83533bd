/*
 * Image button that switches between two drawables; mOn starts false to match the FAV_OFF image
 * set in the constructor, and each toggle() flips the flag and the image together.
 */
package com.ralrono.framework;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrono.R;

/**
 * A {@link VaultActionButton} with state and custom images.
 */
public class FavActionButton extends VaultActionButton {

    public static final int FAV_ON  = R.drawable.favorite;
    public static final int FAV_OFF = R.drawable.ic_star;
    protected boolean mOn = false;

    public FavActionButton(Context ctx) {
        this(ctx, null);
    }

    public FavActionButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setImageResource(FAV_OFF);
    }

    /**
     * Toggle the button image.
     */
    public void toggle() {
        mOn = !mOn;
        setImageResource(mOn ? FAV_ON : FAV_OFF);
    }
}
