/*
 * Builds the launch intent for EnterPasscodeActivity with an empty extras bundle. addFlags and
 * addCategory return this so calls can be chained.
 */
package com.ralrono;

public class EnterPasscodeActivityStrategy extends org.androidtransfuse.intentFactory.ActivityIntentFactoryStrategy {

    public EnterPasscodeActivityStrategy() {
        super(EnterPasscodeActivity .class, new android.os.Bundle());
    }

    public EnterPasscodeActivityStrategy addFlags(int flags) {
        internalAddFlags(flags);
        return this;
    }

    public EnterPasscodeActivityStrategy addCategory(String category) {
        internalAddCategory(category);
        return this;
    }
}
