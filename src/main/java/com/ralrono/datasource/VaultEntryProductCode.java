package com.ralrono.datasource;

import java.io.Serializable;

/**
 * One additional code of a product, a name and its value. Serializable because it is passed to
 * the edit screen in a Bundle. Gson reads it from the keys Name and Value.
 */
public class VaultEntryProductCode implements Serializable {

    String name;
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
