package com.ralrono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.ListVaultEntry;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;
import com.ralrono.sorting.VaultEntryNameComparator;
import com.ralrono.sorting.VaultEntryRankComparator;
import com.ralrono.sorting.VaultSortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Adapter for vault entries, backed by the entries held in the model.
 */
public class EntryListAdapter extends ArrayAdapter<VaultEntry> {

    /**
     * The model.
     */
    protected VaultModel mModel;
    /**
     * The search term
     */
    protected String mSearchTerm = null;
    /**
     * The sort type
     */
    protected VaultSortType mSortType = VaultSortType.ALPHANUMERIC;
    /**
     * The ctx.
     */
    protected Context mCtx;
    /**
     * This flag is passed to every model read and write, so the adapter shows and stores the
     * favorites list for mType whenever it is true.
     */
    protected boolean mFavs;
    protected VaultEntry.Type mType;

    /**
     * The superclass gets no list of its own. Every read and write below goes through the model,
     * so ArrayAdapter's internal array stays empty.
     */
    protected EntryListAdapter(Context ctx, int layout, int textViewResourceId, String searchTerm, VaultEntry.Type type, boolean favs) {
        super(ctx, layout, textViewResourceId);
        mFavs = favs;
        //get the list of items from the model
        mCtx = ctx;
        mModel = VaultModel.getInstance();
        mSearchTerm = searchTerm;
        mType = type;
    }

    public EntryListAdapter(Context ctx, String searchTerm, VaultEntry.Type type, boolean favs) {
        this(ctx, R.layout.vault_item, R.id.entryNameLbl, searchTerm, type, favs);
    }

    /**
     * The model is asked again on each call. A null result becomes a new empty list so callers
     * need no null check, but changes made to that empty list are not kept anywhere.
     */
    public List<VaultEntry> getEntries() {
        List<VaultEntry> entries = mModel.getEntries(mType, mSearchTerm, mFavs);
        return entries == null ? new ArrayList<VaultEntry>() : entries;
    }

    /**
     * Gets the search term.
     *
     * @return the search term
     */
    public String getSearchTerm() {
        return mSearchTerm;
    }

    /**
     * Sets the search term.
     *
     * @param term the new search term
     */
    public void setSearchTerm(String term) {
        mSearchTerm = term;
    }

    /**
     * Gets the sort type
     *
     * @return the sort type
     */
    public VaultSortType getSortType() {
        return mSortType;
    }

    /**
     * Sets the sort type
     *
     * @param sortType the sort type
     */
    public void setSortType(VaultSortType sortType) {
        // reSort runs before mSortType is updated, so getSortType still returns the previous type
        // while the sort runs.
        reSort(sortType);
        mSortType = sortType;
    }

    /**
     * Sorts the entry list according to the given sort type.
     */
    public void reSort(VaultSortType newSortType) {
        // Name order is the default, so a sort type that the switch does not list falls back to
        // it.
        Comparator<VaultEntry> sorter = new VaultEntryNameComparator();

        switch (newSortType) {
            case ALPHANUMERIC: {
                sorter = new VaultEntryNameComparator();
                break;
            }
            case RANKING: {
                sorter = new VaultEntryRankComparator();
                break;
            }
        }
        this.sort(sorter);
        // Refresh the view
        notifyDataSetChanged();
    }

    @Override
    public void sort(Comparator<? super VaultEntry> comparator) {
        // The model's whole list (not the search-filtered copy) is sorted and then handed back
        // through setEntries, so later getEntries calls return the new order.
        List<VaultEntry> entries = mModel.getEntries(mType, null, mFavs);
        Collections.sort(entries, comparator);
        mModel.setEntries(mType, entries, mFavs);
    }

    /**
     * The two icons are set opposite to each other, so exactly one of them is visible per row.
     */
    public void setFavStatus(View row, VaultEntry entry) {
        boolean isFav = entry.getIsFavorite();
        row.findViewById(R.id.list_fav).setVisibility(isFav ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.list_fav_selected).setVisibility(isFav ? View.VISIBLE : View.GONE);
    }

    public View getView(int position, View v, ViewGroup parent) {

        // The superclass inflates only when there is no recycled row. A recycled row is rebound
        // below without it.
        if (v == null) {
            v = super.getView(position, v, parent);
        }

        //get the item from the model
        VaultEntry item = getEntries().get(position);

        if (item != null) {
            setFavStatus(v, item);

        }

        TextView tv = (TextView) v.findViewById(R.id.entryNameLbl);
        if (tv != null) {
            tv.setText(item.getName());
        }

        return v;
    }

    /**
     * These mutators work on the list from getEntries. They reach the model only when the model
     * returned its stored list rather than the empty fallback.
     */
    public void add(VaultEntry object) {
        getEntries().add(object);
    }

    public void clear() {
        getEntries().clear();
    }

    public int getCount() {
        return getEntries().size();
    }

    public VaultEntry getItem(int position) {
        // A new ListVaultEntry is returned on each call, so the superclass's default row text,
        // which uses toString, shows the name.
        return new ListVaultEntry(getEntries().get(position));
    }

    public int getPosition(VaultEntry item) {
        return getEntries().indexOf(item);
    }

    public void insert(VaultEntry object, int index) {
        getEntries().add(index, object);
    }

    public void remove(VaultEntry object) {
        getEntries().remove(object);
    }
}
