package com.ralrono;

import android.os.Bundle;

import org.androidtransfuse.intentFactory.ActivityIntentFactoryStrategy;

/**
 * IntentFactoryStrategy implementation for com.ralrono.OpenVaultActivity
 */
public class OpenVaultActivityStrategy extends ActivityIntentFactoryStrategy{

    /**
     * Intents for OpenVaultActivity start from an empty extras bundle.
     */
    public OpenVaultActivityStrategy(){
        super(OpenVaultActivity.class, new Bundle());
    }

    /**
     * Returns this so flag and category calls can be chained.
     */
    public OpenVaultActivityStrategy addFlags(int addFlags){
        internalAddFlags(addFlags);
        return this;
    }

    public OpenVaultActivityStrategy addCategory(String category){
        internalAddCategory(category);
        return this;
    }
}
