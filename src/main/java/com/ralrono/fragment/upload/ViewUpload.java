/*
 * Shows one upload entry read-only, first from the model's cached copy and then from a fresh API
 * fetch. customizeLayout reads the list position from the fragment arguments, wires the edit and
 * cancel buttons, takes the cached entry at that position and calls loadEntry. On success the
 * fetched entry goes into mEntry and back into the shared model, then populateEntry fills the
 * name, the linkified value and one row per attached file. onResume repeats the fetch whenever the
 * model reports a logged-in user.
 */
package com.ralrono.fragment.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.framework.Constants;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.FileRowStrategy;
import com.ralrono.util.UriHelper;

import java.util.List;

/**
 * A view only file ("upload") screen.
 */
public class ViewUpload extends VaultFragment {
    
    /**
     * Entry found in the model at the list position; only its id is used, to request the current
     * copy from the API.
     */
    protected VaultEntry mIdHolder;

    @Override
    public int getLayout() {
        return R.layout.detail_screen;
    }
    
    @Override
    public void customizeLayout(View layout) {
        // Set here because the base class calls customizeLayout from onCreateView, which runs
        // before onActivityCreated assigns mActivity; the click listener and loadEntry need it.
        mActivity = (ActionBarActivity)getActivity();
        
        final Bundle args = getArguments();
        final VaultEntry.Position pos = new VaultEntry.Position(args);
        
        trackPage("/Vault/Upload/Detail");
        
        // Add action buttons
        final ViewGroup actionButtons = (ViewGroup) layout.findViewById(R.id.frag_btn_container);
        // Must run before the lookups below, which expect the container to hold views with the
        // edit and cancel ids.
        new ActionStrategy().createViewActions(actionButtons);
        View editBtn = actionButtons.findViewById(R.id.edit_action_btn);
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same favourites flag, index and search term that located this
                // entry, tagged with OP_KEY_EDIT.
                Bundle args = new Bundle();
                args.putBoolean(Constants.FAVS_KEY, pos.isFavs());
                args.putInt(Constants.OP_KEY, Constants.OP_KEY_EDIT);
                args.putInt(Constants.INDEX_KEY, pos.getPosition());
                args.putString(Constants.SEARCH_TERM_KEY, pos.getSearchTerm());
                EditUpload f = (EditUpload) Fragment.instantiate(mActivity, EditUpload.class.getName());
                f.setArguments(args);
                mFragStrat.addFragment(f);
            }
        });
        View cancelBtn = actionButtons.findViewById(R.id.cancel_action_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false); // pop back to the previous fragment
            }
        });

        // Must precede loadEntry, which reads mIdHolder's id.
        mIdHolder = mModel.getEntry(VaultEntry.Type.UPLOAD, pos);
        loadEntry();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reload the entry every time we're resumed.
        if (mModel.isLoggedIn()) {
            // onResume also runs right after the view is created, so a new screen issues this
            // fetch as well as the one from customizeLayout.
            loadEntry();
        }
    }
    
    protected void loadEntry() {
        API.getInstance().getUpload(mIdHolder.getId(), new VaultCallback<VaultEntry>(mActivity) {
            
            @Override
            public void success(VaultEntry vaultEntry) {
                // Writing the result back into the model keeps the model's copy in step with what
                // this screen shows.
                mEntry = vaultEntry;
                mModel.updateEntry(VaultEntry.Type.UPLOAD, vaultEntry);
                populateEntry();
            }
        });
    }
    
    protected void populateEntry() {
        // Null until the first fetch succeeds, so nothing is drawn before then.
        if (mEntry != null) {
            // Name
            TextView name = (TextView) mActivity.findViewById(R.id.detailNameTextView);
            name.setText(mEntry.getName());
    
            // Value
            TextView value = (TextView) mActivity.findViewById(R.id.detailValueTextView);
            value.setText(mEntry.getValue());
            // Linkify
            Linkify.addLinks(value, UriHelper.determineLinkifyAllMask(mActivity));

            // Files
            ViewGroup fileContainer = (ViewGroup) mActivity.findViewById(R.id.detailFlexContainer);
            // Cleared first because this runs on every successful fetch; without it each reload
            // would append a second set of file rows.
            fileContainer.removeAllViews();
            // Fixed text size passed to every file row.
            float textSize = 14f;
            FileRowStrategy fileStrat = new FileRowStrategy(mActivity, Constants.TYPE_UPLOAD, fileContainer);
            List<VaultEntryFile> files = mEntry.getFiles();
            // A null file list leaves the container empty.
            if (files != null) {
                for (VaultEntryFile file : files) {
                    View fileRow = fileStrat.createFileRow(file, textSize);
                    fileContainer.addView(fileRow);
                }
            }
        }
    }
}
