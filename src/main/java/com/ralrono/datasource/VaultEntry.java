/*
 * A serializable, cloneable record of one vault entry: its id, name, value, labels, favorite flag,
 * view count, model data, archive map, product codes and attached files. The nested Type enum
 * sorts entries into kinds, and the nested Position records a list index together with the filter
 * that produced that list.
 */
package com.ralrono.datasource;

import android.os.Bundle;

import com.ralrono.framework.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class VaultEntry implements Cloneable, Serializable, Constants {

    /**
     * BaseModel keys its entry and favorites maps by this kind, and EntryListAdapter asks the
     * model for one kind's list.
     */
    public static enum Type {
        NOTE,
        UPLOAD,
        PRODUCT
    }

    String id;
    String name;
    String value;
    String labels;
    /**
     * EntryListAdapter.setFavStatus reads this flag to decide whether the plain or the selected
     * favorite view of a row is visible.
     */
    boolean isFavorite;
    int viewCount;
    String customModelNumber;
    VaultEntryModel model;
    HashMap<String, Object> archive;
    ArrayList<VaultEntryProductCode> productCodes;
    ArrayList<VaultEntryFile> files;

    /**
     * Only id, name and value appear here; ListVaultEntry overrides this to return the name alone.
     */
    @Override
    public String toString() {
        return "id: " + id + ", name: " + name + ", value: " + value;
    }

    public VaultEntry() {

    }

    /**
     * Copies each field through the getters of core. The model, the archive map and the
     * product-code and file lists are assigned by reference, not duplicated, so a change made
     * through one entry's list shows up in the copy.
     */
    public VaultEntry(VaultEntry core) {
        id = core.getId();
        name = core.getName();
        value = core.getValue();
        labels = core.getLabels();
        isFavorite = core.getIsFavorite();
        viewCount = core.getViewCount();

        customModelNumber = core.getCustomModelNumber();
        model = core.getModel();
        archive = core.getArchive();
        productCodes = core.getProductCodes();
        files = core.getFiles();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getCustomModelNumber() {
        return customModelNumber;
    }

    public void setCustomModelNumber(String customModelNumber) {
        this.customModelNumber = customModelNumber;
    }

    public VaultEntryModel getModel() {
        return model;
    }

    public void setModel(VaultEntryModel model) {
        this.model = model;
    }

    public HashMap<String, Object> getArchive() {
        return archive;
    }

    public void setArchive(HashMap<String, Object> archive) {
        this.archive = archive;
    }

    public ArrayList<VaultEntryProductCode> getProductCodes() {
        return productCodes;
    }

    public void setProductCodes(ArrayList<VaultEntryProductCode> productCodes) {
        this.productCodes = productCodes;
    }

    public ArrayList<VaultEntryFile> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<VaultEntryFile> files) {
        this.files = files;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the model, archive, product codes and
     * files with this entry.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * An index makes sense only against the list that the model returns for one search term and
     * favorites setting, so both travel with it.
     */
    public static class Position {
        private int position;
        private String searchTerm;
        private boolean favs;

        public Position(Bundle bundle) {
            // If a key is missing, the position is -1, the search term is null and favs is false.
            this.position = bundle.getInt(INDEX_KEY, -1);
            this.searchTerm = bundle.getString(SEARCH_TERM_KEY);
            this.favs = bundle.getBoolean(FAVS_KEY, false);
        }

        /**
         * Refers to the unfiltered, non-favorites list: the search term is null and favs is false.
         */
        public Position(int position) {
            this(position, null, false);
        }

        public Position(int position, String searchTerm, boolean favs) {
            this.position = position;
            this.searchTerm = searchTerm;
            this.favs = favs;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public void setSearchTerm(String searchTerm) {
            this.searchTerm = searchTerm;
        }

        public boolean isFavs() {
            return this.favs;
        }

        public void setFavs(boolean favs) {
            this.favs = favs;
        }
    }
}
