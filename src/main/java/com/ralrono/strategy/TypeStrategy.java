/*
 * Defines per-entry-type behaviour for a vault list fragment. Each subclass names its entry type,
 * the fragment classes used to add and view an entry, and the API calls that fetch entries.
 * loadEntries clears the shared VaultModel list for that type and favourites flag, then makes an
 * asynchronous request. On success populateData stores the result and setupListAdapter binds a new
 * EntryListAdapter and routes item clicks to FragmentStrategy. Upload, Product and Note differ
 * only in the type, the API methods and the classes they return.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrono.adapter.EntryListAdapter;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;
import com.ralrono.fragment.note.EditNote;
import com.ralrono.fragment.note.ViewNote;
import com.ralrono.fragment.product.ProductLookup;
import com.ralrono.fragment.product.ViewProduct;
import com.ralrono.fragment.upload.EditUpload;
import com.ralrono.fragment.upload.ViewUpload;
import com.ralrono.framework.Constants;
import com.ralrono.framework.VaultListFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class TypeStrategy implements Constants {

    public static TypeStrategy forKey(int key) {
        return new Product();
    }

    abstract public VaultEntry.Type getType();
    abstract public void loadEntries(VaultListFragment frag, String searchTerm, boolean favs);
    abstract public Class getAddClass();
    abstract public Class getViewClass();

    /**
     * Entries are stored in the model before setupListAdapter builds the adapter for the same type
     * and favs flag.
     */
    public void populateData(VaultListFragment frag, List<VaultEntry> vaultEntries, String searchTerm, boolean favs) {
        VaultModel model = VaultModel.getInstance();
        // Set the entries
        model.setEntries(getType(), vaultEntries, favs);
        setupListAdapter(frag, searchTerm, favs);
    }

    public void setupListAdapter(final VaultListFragment frag, final String searchTerm, final boolean favs) {
        Activity activity = frag.getActivity();
        // Created once per adapter setup and captured by the click listener.
        final FragmentStrategy fragStrat = new FragmentStrategy(frag);

        ListView list = frag.getListView();
        // A new adapter replaces any previous one each time the list is populated.
        final EntryListAdapter listAdapter = new EntryListAdapter(activity, searchTerm, getType(), favs);
        frag.setListAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // getViewClass is resolved on each click, so the subclass's view fragment is
                // opened with the clicked position, search term and favs flag.
                fragStrat.listItemClicked(position, searchTerm, getViewClass(), favs);
            }
        });
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Upload entries are added with EditUpload and viewed with ViewUpload.
     */
    public static class Upload extends TypeStrategy {
        public VaultEntry.Type getType() {
            return VaultEntry.Type.UPLOAD;
        }

        public void loadEntries(final VaultListFragment frag, final String searchTerm, final boolean favs) {
            // Insert callback depending on favouriteOnly state
            API api = API.getInstance();
            VaultModel model = VaultModel.getInstance();
            // Until the request succeeds, the model holds an empty list for this type and flag.
            // For example, switching to favourites first clears the favourite uploads.
            model.setEntries(getType(), new ArrayList<VaultEntry>(), favs);

            if (favs) {
                // Only success is overridden here, and the callback is tied to the fragment's
                // activity.
                api.favoriteUploads(new VaultCallback<List<VaultEntry>>(frag.getActivity()) {
                    @Override
                    public void success(List<VaultEntry> vaultEntries) {
                        populateData(frag, vaultEntries, searchTerm, favs);
                    }
                });

            } else {
                api.getUploads(new VaultCallback<List<VaultEntry>>(frag.getActivity()) {
                    @Override
                    public void success(List<VaultEntry> vaultEntries) {
                        populateData(frag, vaultEntries, searchTerm, favs);
                    }
                });
            }
        }

        public Class getAddClass() {
            return EditUpload.class;
        }
        public Class getViewClass() {
            return ViewUpload.class;
        }
    }


    /**
     * Product entries are fetched with the product API calls.
     */
    public static class Product extends TypeStrategy {
        public VaultEntry.Type getType() {
            return VaultEntry.Type.PRODUCT;
        }

        public void loadEntries(final VaultListFragment frag, final String searchTerm, final boolean favs) {
            // Insert callback depending on favouriteOnly state
            API api = API.getInstance();
            VaultModel model = VaultModel.getInstance();
            model.setEntries(getType(), new ArrayList<VaultEntry>(), favs);

            if (favs) {
                api.favoriteProducts(new VaultCallback<List<VaultEntry>>(frag.getActivity()) {
                    @Override
                    public void success(List<VaultEntry> vaultEntries) {
                        populateData(frag, vaultEntries, searchTerm, favs);
                    }
                });

            } else {
                api.getProducts(new VaultCallback<List<VaultEntry>>(frag.getActivity()) {
                    @Override
                    public void success(List<VaultEntry> vaultEntries) {
                        populateData(frag, vaultEntries, searchTerm, favs);
                    }
                });
            }
        }

        /**
         * Adding a product opens ProductLookup rather than an edit screen.
         */
        public Class getAddClass() {
            return ProductLookup.class;
        }

        public Class getViewClass() {
            return ViewProduct.class;
        }
    }


    /**
     * Note entries are added with EditNote and viewed with ViewNote.
     */
    public static class Note extends TypeStrategy {
        public VaultEntry.Type getType() {
            return VaultEntry.Type.NOTE;
        }

        public void loadEntries(final VaultListFragment frag, final String searchTerm, final boolean favs) {
            // Insert callback depending on favouriteOnly state
            API api = API.getInstance();
            VaultModel model = VaultModel.getInstance();
            model.setEntries(getType(), new ArrayList<VaultEntry>(), favs);

            if (favs) {
                api.favoriteNotes(new VaultCallback<List<VaultEntry>>(frag.getActivity()) {
                    @Override
                    public void success(List<VaultEntry> vaultEntries) {
                        populateData(frag, vaultEntries, searchTerm, favs);
                    }
                });

            } else {
                api.getNotes(new VaultCallback<List<VaultEntry>>(frag.getActivity()) {
                    @Override
                    public void success(List<VaultEntry> vaultEntries) {
                        populateData(frag, vaultEntries, searchTerm, favs);
                    }
                });
            }
        }

        public Class getAddClass() {
            return EditNote.class;
        }

        public Class getViewClass() {
            return ViewNote.class;
        }
    }


}
