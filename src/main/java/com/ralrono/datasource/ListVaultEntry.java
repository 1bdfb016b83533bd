/*
 * A copy of a vault entry whose string form is just its name, for list display.
 */
package com.ralrono.datasource;

public class ListVaultEntry extends VaultEntry {
    public ListVaultEntry(VaultEntry core) {
        super(core);
    }

    @Override
    public String toString() {
        return getName();
    }
}
