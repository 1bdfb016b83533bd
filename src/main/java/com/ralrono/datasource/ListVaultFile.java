/*
 * A copy of a vault file whose string form is just its filename, for list display.
 */
package com.ralrono.datasource;

public class ListVaultFile extends VaultEntryFile {
    public ListVaultFile(VaultEntryFile core) {
        super(core);
    }

    @Override
    public String toString() {
        return getFilename();
    }
}
