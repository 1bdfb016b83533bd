package com.ralrono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralrono.R;
import com.ralrono.datasource.ListVaultFile;
import com.ralrono.datasource.VaultEntryFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The ArrayAdapter for actual user files
 */
public class FileListAdapter extends ArrayAdapter<VaultEntryFile> {

    /**
     * All three lists belong to the caller and are changed in place. The add batch collects dirty
     * files that are checked; the delete batch collects non-dirty files that are unchecked.
     */
    private List<VaultEntryFile> mFiles = null;
    private List<VaultEntryFile> mAddBatch = null;
    private List<VaultEntryFile> mDeleteBatch = null;

    public FileListAdapter(Context context, int resource, int textViewResourceId, List<VaultEntryFile> files, List<VaultEntryFile> addBatch, List<VaultEntryFile> deleteBatch) {
        super(context, resource, textViewResourceId);
        mFiles = files;
        mAddBatch = addBatch;
        mDeleteBatch = deleteBatch;
    }

    public View getView(final int pos, View view, ViewGroup parent) {
        View row = super.getView(pos, view, parent);
        CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkbox);
        final VaultEntryFile file = mFiles.get(pos);
        // A row is checked unless an equivalent file is on the delete batch.
        boolean include_checked = true;
        for (VaultEntryFile del_file : mDeleteBatch) {
            if (file.isEquivalentTo(del_file)) {
                // Item is not checked since it's on our perm delete list
                include_checked = false;
                break;
            }
        }
        // A recycled checkbox still holds the listener of the position it was bound to before, so
        // that listener is dropped before the box is set.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(include_checked);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton box, boolean checked) {
                VaultEntryFile file = mFiles.get(pos);
                if (checked) {
                    // Check if we have it in our delete list first
                    VaultEntryFile delete_file = null;
                    // On checking, a non-dirty file is taken off the delete batch and a dirty file
                    // is added to the add batch. Only one branch applies per file.
                    if (!file.isDirty()) {
                        for (VaultEntryFile deleted : mDeleteBatch) {
                            if (file.isEquivalentTo(deleted)) {
                                delete_file = deleted;
                                break;
                            }
                        }
                    }
                    if (delete_file != null) {
                        mDeleteBatch.remove(delete_file);
                    }
                    if (file.isDirty()) {
                        // But we also need it in our add list
                        mAddBatch.add(file);
                    }
                } else {
                    // Check if we have it in our add list first
                    VaultEntryFile add_file = null;
                    // Unchecking mirrors this: a dirty file leaves the add batch and a non-dirty
                    // file joins the delete batch.
                    if (file.isDirty()) {
                        for (VaultEntryFile added : mAddBatch) {
                            if (file.isEquivalentTo(added)) {
                                add_file = added;
                                break;
                            }
                        }
                    }
                    if (add_file != null) {
                        mAddBatch.remove(add_file);
                    }
                    if (!file.isDirty()) {
                        // But we also need it on our delete list
                        mDeleteBatch.add(file);
                    }
                }
            }
        });
        return row;
    }

    @Override
    public void add(VaultEntryFile object) {
        mFiles.add(object);
    }

    @Override
    public void clear() {
        mFiles.clear();
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public VaultEntryFile getItem(int position) {
        // The file is wrapped so that toString returns the filename for the default row text.
        return new ListVaultFile(mFiles.get(position));
    }

    @Override
    public int getPosition(VaultEntryFile item) {
        return mFiles.indexOf(item);
    }

    @Override
    public void insert(VaultEntryFile object, int index) {
        mFiles.add(index, object);
    }

    @Override
    public void remove(VaultEntryFile object) {
        mFiles.remove(object);
    }

    @Override
    public void sort(Comparator<? super VaultEntryFile> comparator) {
        // This sorts the caller's list in place and does not notify the view.
        Collections.sort(mFiles, comparator);
    }
}
