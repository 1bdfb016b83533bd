package com.ralrono.datasource;

/**
 * The terms of service as the server sends them. Gson fills the fields from the keys Value and
 * Version.
 */
public class VaultTerms {

    /**
     * The terms text, as HTML.
     */
    String value;
    /**
     * The version number that is sent back when the terms are accepted.
     */
    int version;

    public String getValue() {
        return value;
    }

    public int getVersion() {
        return version;
    }
}
