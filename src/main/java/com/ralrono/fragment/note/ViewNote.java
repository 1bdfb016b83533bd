/*
 * Shows one note read-only. The note is first taken from VaultModel by the Position in the
 * arguments, and only its id is kept. loadEntry fetches the full note from the API by that id,
 * stores the result back into the model and fills the name and value views. A fetch runs when the
 * layout is customized and again on each resume while logged in, so the screen shows fresh data
 * after returning from EditNote.
 */
package com.ralrono.fragment.note;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntry.Position;
import com.ralrono.datasource.VaultEntry.Type;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.util.UriHelper;

public class ViewNote extends VaultFragment {
	
	/**
	 * Only its id is used, to fetch the note. mEntry holds the fetched copy that is displayed.
	 */
	protected VaultEntry mIdHolder;
	
	@Override
	public int getLayout() {
		return R.layout.detail_screen;
	}
	
	@Override
	public void customizeLayout(View layout) {
		mActivity = (ActionBarActivity) this.getActivity();
		
		Bundle args = getArguments();
		final Position pos = new Position(args);
		
		trackPage("/Vault/Note/Detail");
		
		ViewGroup actionButtons = (ViewGroup) layout.findViewById(R.id.frag_btn_container);
		
		ActionStrategy actionStrat = new ActionStrategy();
		actionStrat.createViewActions(actionButtons);
		
		// Edit //
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// Sends the same favs flag, index and search term this screen was opened with, so
				// EditNote resolves the same list slot.
				args.putBoolean(FAVS_KEY, pos.isFavs());
				args.putInt(OP_KEY, OP_KEY_EDIT);
				args.putInt(INDEX_KEY, pos.getPosition());
				args.putString(SEARCH_TERM_KEY, pos.getSearchTerm());
				EditNote editFrag = (EditNote) Fragment.instantiate(mActivity, EditNote.class.getName());
				editFrag.setArguments(args);
				mFragStrat.addFragment(editFrag);
			}
		};
		actionButtons.findViewById(R.id.edit_action_btn).setOnClickListener(listener);
		
		// Close //
		actionButtons.findViewById(R.id.cancel_action_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(false);
			}
		});
		
		// Must be set before loadEntry, which reads its id.
		mIdHolder = mModel.getEntry(Type.NOTE, pos);
		loadEntry();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Skips the fetch when logged out, since the API call would need a session.
		if (mModel.isLoggedIn()) {
			loadEntry();
		}
	}
	
	protected void loadEntry() {
		API.getInstance().getNote(mIdHolder.getId(), new VaultCallback<VaultEntry>(mActivity) {
			@Override
			public void success(VaultEntry vaultEntry) {
				mEntry = vaultEntry;
				Log.w("ViewNote", "Update after load: name=" + mEntry.getName());
				// Writes the fresh copy into the model in place by id, keeping list positions
				// stable for later lookups.
				mModel.updateEntry(Type.NOTE, vaultEntry);
				populateEntry();
			}
		});
	}
	
	protected void populateEntry() {
		if (mEntry != null) {
			TextView name = (TextView) mLayout.findViewById(R.id.detailNameTextView);
			name.setText(mEntry.getName());
			
			TextView descValue = (TextView) mLayout.findViewById(R.id.detailValueTextView);
			descValue.setText(mEntry.getValue());
			
			// Linkify runs after setText, because it scans the text already in the view. The link
			// types come from UriHelper.
			Linkify.addLinks(descValue, UriHelper.determineLinkifyAllMask(mActivity));
		}
	}

}
