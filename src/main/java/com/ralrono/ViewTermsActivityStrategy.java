/*
 * Builds intents that start ViewTermsActivity with an empty extras Bundle; addFlags and
 * addCategory return this so calls can be chained.
 */
package com.ralrono;

import android.os.Bundle;

import org.androidtransfuse.intentFactory.ActivityIntentFactoryStrategy;

public class ViewTermsActivityStrategy extends ActivityIntentFactoryStrategy
{
    public ViewTermsActivityStrategy()
    {
        super(ViewTermsActivity.class, new Bundle());
    }

    public ViewTermsActivityStrategy addFlags(int flags)
    {
        internalAddFlags(flags);
        return this;
    }

    public ViewTermsActivityStrategy addCategory(String category)
    {
        internalAddCategory(category);
        return this;
    }
}
