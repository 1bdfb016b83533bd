/*
 * Shared names and codes for the app: keyboard input-type flag sets, bundle and intent keys,
 * preference keys, entry type ids, request and result codes, and an API error code. Classes such
 * as VaultFragment and DownloadTask implement the interface so they can use these names
 * unqualified. Every field of an interface is implicitly public, static and final, so the explicit
 * modifiers on some lines change nothing.
 */
package com.ralrono.framework;

import android.text.InputType;

/**
 * Common/global constants across the "vault".
 */
public interface Constants {

    /**
     * Input types are built by OR-ing one class with flag bits; this one is plain text with
     * suggestions turned off.
     */
    int USERNAME_INPUT_TYPE = InputType.TYPE_CLASS_TEXT
                              | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    /**
     * Titles get sentence capitalisation, autocorrect and autocomplete.
     */
    int TITLE_INPUT_TYPE = InputType.TYPE_CLASS_TEXT
                           | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                           | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                           | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
    /**
     * Values allow several lines and show no suggestions.
     */
    int VALUE_INPUT_TYPE = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

    
    // Content Loader IDs
    int CONTENT_LOADER = 0;
    
    // General operations
    public static final String SEARCH_TERM_KEY      = "com.ralrono.SearchTerm";
    /**
     * Bundle keys that ViewUpload fills when it opens the edit screen.
     */
    public static final String FAVS_KEY             = "com.ralrono.favs";
    public static final String OP_KEY               = "com.ralrono.OpKey";
    public static final String INDEX_KEY            = "com.ralrono.EntryIndex";
    public static final String PASSCODE_REQUEST_KEY = "com.ralrono.PasscodeRequestKey";
    /**
     * Request codes only need to differ from other request codes handled by the same activity.
     */
    int PROTECTED_PASSCODE_REQUEST                  = 9998;
    int INIT_PASSCODE_REQUEST                       = 9999;
    /**
     * Operation codes carried under OP_KEY; VaultFragment's default operation of -1 matches none
     * of them.
     */
    public static final int OP_KEY_ADD              = 1;
    public static final int OP_KEY_EDIT             = 2;
    public static final int OP_KEY_DELETE           = 3;
    public static final int OP_KEY_TOGGLE           = 4;
    public static final int OP_KEY_VIEW             = 5;
    
    // Preferences
    String PREFS_KEY                                = "com.ralrono.SharedPreferences";
    /**
     * Keys for values kept in shared preferences.
     */
    String USERNAME_KEY                             = "com.ralrono.username";
    String PASSCODE_KEY                             = "com.ralrono.passcode";
    String TOKEN_KEY                                = "com.ralrono.token";
    String TOKEN_DATE_KEY                           = "com.ralrono.tokenDate";
    String SAVE_USERNAME_KEY                        = "com.ralrono.saveUserName";
    public static final String DEFAULT_TAB_KEY      = "com.ralrono.defaultTab";
    
    // Shared data
    public static final String ENTRY_ID_KEY         = "com.ralrono.EntryId";
    public static final String TYPE_KEY             = "com.masterlock.vaultType";
    /**
     * Entry type ids; ViewUpload passes TYPE_UPLOAD to its file-row builder.
     */
    int TYPE_NOTE                                   = 1;
    int TYPE_UPLOAD                                 = 2;
    int TYPE_PRODUCT                                = 3;
    public static final String LOOKUP_ENTRY_KEY     = "com.ralrono.LookupEntry";
    public static final String EDIT_ENTRY_KEY       = "com.ralrono.EditEntry";
    public static final String SHARE_ENTRY_KEY      = "com.ralrono.ShareEntry";
    
    // Custom images seleciton
    int REQUEST_PICK_IMAGE = 2;
    
    // Files list
    public static final String FILES_LIST           = "com.ralrono.EditVaultActivity.FilesList";
    /**
     * Keys for the file lists passed to and from the edit activity.
     */
    public static final String FILES_EDIT_LIST      = "com.ralrono.EditVaultActivity.FilesEditList";
    public static final String FILES_ADD_LIST       = "com.ralrono.EditVaultActivity.FilesAddList";
    public static final String FILES_DELETE_LIST    = "com.ralrono.EditVaultActivity.FilesDeleteList";
    public static final String PRODUCT_CODE_EDIT_VALUE       = "com.ralrono.EditVaultActivity.ProductCodeEditValue";
    public static final String RESULT_PRODUCT_CODE_EDIT_VALUE = "com.ralrono.EditVaultActivity.ResultProductCodesEditValue";

    // Activity results
    int RESULT_FILES_EDIT          = 3;
    int RESULT_METHODS_EDIT        = 4;
    int RESULT_PRODUCT_CODES_ADD   = 5;
    int RESULT_PRODUCT_CODES_EDIT  = 6;
    int RESULT_PRODUCT_CODES_DELETE = 7;
    
    // Api error codes
    int API_KEY_INVALID_ERROR_CODE = 4;
}
