/*
 * Borderless image button that sizes itself to take an equal share of a horizontal LinearLayout
 * row.
 */
package com.ralrono.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * An button that can be added into a "bottom" button/"action bar" layout.
 */
public class VaultActionButton extends ImageButton {

    public VaultActionButton(Context ctx) {
        this(ctx, null);
    }

    public VaultActionButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // A width of 0 with weight 1 shares the row width evenly among sibling buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        setLayoutParams(params);
        setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
    }

}
