package com.ralrono.framework;

import com.ralrono.datasource.VaultEntryFile;

/**
 * Interface that handles "file" selection callbacks.
 */
public interface FileChooserDelegate {
    /**
     * A (downloadable) file has been selected.
     */
    void fileSelected(VaultEntryFile file);
}
