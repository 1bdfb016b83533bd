/*
 * Builds launch intents for MainActivity: the constructor fixes the target class with an empty
 * extras bundle, and addFlags and addCategory return this so calls can be chained before the
 * intent is built.
 */
package com.ralrono;

import android.os.Bundle;

import org.androidtransfuse.intentFactory.ActivityIntentFactoryStrategy;

/**
 * IntentFactoryStrategy implementation for com.ralrono.MainActivity
 */
public class MainActivityStrategy extends ActivityIntentFactoryStrategy{

    public MainActivityStrategy(){
        super(MainActivity.class, new Bundle());
    }

    public MainActivityStrategy addFlags(int addFlags){
        internalAddFlags(addFlags);
        return this;
    }

    public MainActivityStrategy addCategory(String category){
        internalAddCategory(category);
        return this;
    }
}
