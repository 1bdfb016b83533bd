/*
 * Builds intents that start ServiceAlertActivity with an empty extras Bundle; addFlags and
 * addCategory return this so calls can be chained.
 */
package com.ralrono;

import android.os.Bundle;

import org.androidtransfuse.intentFactory.ActivityIntentFactoryStrategy;

public class ServiceAlertActivityStrategy extends ActivityIntentFactoryStrategy
{
    public ServiceAlertActivityStrategy()
    {
        super(ServiceAlertActivity.class, new Bundle());
    }

    public ServiceAlertActivityStrategy addFlags(int flags)
    {
        internalAddFlags(flags);
        return this;
    }

    public ServiceAlertActivityStrategy addCategory(String category)
    {
        internalAddCategory(category);
        return this;
    }
}
