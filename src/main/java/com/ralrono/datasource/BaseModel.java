package com.ralrono.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralrono.framework.Constants;
import com.ralrono.util.VaultHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds session state (username, passcode, token, startup and terms flags) and per-type
 * maps of entries and favorites. Subclasses supply the instance getPrefs.
 */
public abstract class BaseModel implements Constants {

    /**
     * The username.
     */
    protected String mUsername;

    /**
     * The passcode.
     */
    protected String mPasscode;

    /**
     * The token.
     */
    protected String mToken;

    /**
     * Whether the application is currently starting up
     */
    protected boolean mStartingUp = true;

    /**
     * The entries.
     */
    protected Map<VaultEntry.Type, List<VaultEntry>> mEntries;

    /**
     * The favorites' Entries.
     */
    protected Map<VaultEntry.Type, List<VaultEntry>> mFavs;

    protected boolean mTermsOfServiceCurrent = false;

    protected boolean mPromptTerms = false;

    protected boolean mShouldDisplayServiceUpdate = false;

    /**
     * Instantiates a new base model.
     */
    public BaseModel() {
        mUsername = null;
        // Both maps start empty, so a type has no list until one is stored for it.
        initEntries();
    }

    /**
     * The static preferences use this fixed file name. The instance getPrefs is abstract, so the
     * two refer to the same store only if the subclass returns this file.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    public static int getDefaultTab(Context ctx) {
        return getDefaultTab(getPrefs(ctx));
    }

    private static int getDefaultTab(SharedPreferences prefs) {
        // Tab 1 is returned when no default tab has been saved.
        return prefs.getInt(DEFAULT_TAB_KEY, 1);
    }

    public static void setDefaultTab(Context ctx, int tab) {
        getPrefs(ctx).edit().putInt(DEFAULT_TAB_KEY, tab).commit();
    }

    public int getDefaultTab() {
        return getDefaultTab(getPrefs());
    }

    /**
     * Sets up the entries.
     */
    protected void initEntries() {
        mEntries = new HashMap<VaultEntry.Type, List<VaultEntry>>();
        mFavs = new HashMap<VaultEntry.Type, List<VaultEntry>>();
    }

    public boolean isTermsOfServiceCurrent() {
        return mTermsOfServiceCurrent;
    }

    /**
     * Accepting the terms clears the prompt flag. Passing false leaves the prompt flag unchanged.
     */
    public void setTermsOfServiceCurrent(boolean termsOfServiceCurrent) {
        // When terms are accepted, reset the prompt flag
        if (termsOfServiceCurrent) {
            mPromptTerms = false;
        }
        mTermsOfServiceCurrent = termsOfServiceCurrent;
    }

    public boolean isPromptTerms() {
        return mPromptTerms;
    }

    public void setPromptTerms(boolean promptTerms) {
        mPromptTerms = promptTerms;
    }

    /**
     * Turning saving off also removes any stored username. Turning it on stores nothing until the
     * next setUsername.
     */
    public void setSaveUsername(boolean save) {
        saveToPrefs(SAVE_USERNAME_KEY, save);
        if (!save) {
            deleteUsernameFromPrefs();
        }
    }

    public boolean shouldSaveUsername() {
        return getPrefs().getBoolean(SAVE_USERNAME_KEY, false);
    }

    /**
     * Checks if we are still starting up the application
     */
    public boolean isStartingUp() {
        // This flag starts true, becomes false at doneStartingUp, and is set back to true when the
        // home screen is destroyed.
        return mStartingUp;
    }

    /**
     * Notify the model that homescreen has been left
     */
    public void destroyingHomeScreen() {
        Log.i("BaseModel", "destroyingHomeScreen");
        mStartingUp = true;
    }

    /**
     * Notify the model that we're done starting up.
     */
    public void doneStartingUp() {
        Log.i("BaseModel", "doneStartingUp");
        mStartingUp = false;
    }

    /**
     * The icon is locked whenever a non-blank username is known, whether or not a passcode is set.
     */
    public boolean iconIsLocked() {
        return !VaultHelper.isBlank(mUsername);
    }

    /**
     * Determines whether or not the user is currently logged in.
     *
     * @return true, if the user is logged in
     */
    public boolean isLoggedIn() {
        // Login is judged only by a non-blank passcode.
        return (!VaultHelper.isBlank(this.mPasscode));
    }

    /**
     * Entries, passcode and token are cleared and the terms are marked not current, but the
     * username and the prompt flag are kept.
     */
    public void wipePasscode() {
        Log.i("BaseModel", "wipePasscode");
        initEntries();
        mPasscode = null;
        mToken = null;
        setTermsOfServiceCurrent(false);
    }

    /**
     * When saving is on, the null username is written through putString, which removes the stored
     * key. Entries and passcode are kept.
     */
    public void wipeUser() {
        Log.i("BaseModel", "wipeUser");
        setUsername(null);
        setTermsOfServiceCurrent(false);
    }

    /**
     * Gets the passcode.
     *
     * @return the passcode
     */
    public String getPasscode() {
        return mPasscode;
    }

    /**
     * Sets the passcode.
     *
     * @param passcode the new passcode
     */
    public void setPasscode(String passcode) {
        this.mPasscode = passcode;
    }

    /**
     * Gets the token.
     *
     * @return the token
     */
    public String getToken() {
        // When no token is set, the literal "android" is returned, so callers never receive null.
        if (mToken == null) {
            return "android";
        }
        return mToken;
    }

    /**
     * Sets the token.
     *
     * @param token the new token
     */
    public void setToken(String token) {
        this.mToken = token;
    }

    public void setShouldDisplayServiceUpdate(boolean shouldDisplay) {
        this.mShouldDisplayServiceUpdate = shouldDisplay;
    }

    /**
     * Gets the preferences for the application.
     *
     * @return the shared preferences
     */
    public abstract SharedPreferences getPrefs();

    public void initUsername() {
        // An empty string is used when nothing is saved, so iconIsLocked then returns false.
        mUsername = getPrefs().getString(USERNAME_KEY, "");
    }

    /**
     * Gets the username.
     *
     * @return the username
     */
    public String getUsername() {
        return this.mUsername;
    }

    /**
     * Sets the username.
     *
     * @param username the new username
     */
    public void setUsername(String username) {
        // The username always changes in memory, but it is written to preferences only while
        // saving is enabled.
        this.mUsername = username;
        if (shouldSaveUsername()) {
            saveToPrefs(USERNAME_KEY, username);
        }
    }

    private void saveToPrefs(String key, String value) {
        getPrefsEditor().putString(key, value).commit();
    }

    private void saveToPrefs(String key, boolean value) {
        getPrefsEditor().putBoolean(key, value).commit();
    }

    private void deleteUsernameFromPrefs() {
        getPrefsEditor().remove(USERNAME_KEY).commit();
    }

    public SharedPreferences.Editor getPrefsEditor() {
        return getPrefs().edit();
    }
}
