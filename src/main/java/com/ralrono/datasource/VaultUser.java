package com.ralrono.datasource;

/**
 * The account sent to and returned by the authenticate call. Gson fills it through its fields
 * with UPPER_CAMEL_CASE names, so the JSON keys are Username, Password, Token and
 * IsTermsOfServiceCurrent.
 */
public class VaultUser {

    String username;
    String password;
    /**
     * The session token the server hands back on a successful authenticate.
     */
    String token;
    /**
     * False when the server's terms have changed since the account last accepted them.
     */
    boolean isTermsOfServiceCurrent;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public boolean getIsTermsOfServiceCurrent() {
        return isTermsOfServiceCurrent;
    }
}
