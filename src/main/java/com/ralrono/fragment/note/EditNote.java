/*
 * A form screen for adding or editing a note; the op read from the fragment arguments picks which.
 * For edit, it resolves the note from VaultModel through the Position in the arguments and works
 * on a clone of it. The save listener copies the three text fields into the entry and sends it to
 * create or update through the API, handing the server's result to the fragment strategy. The
 * delete listener removes the note on the server and then from the model. Both listeners are given
 * to mFragStrat.setupEdit, which wires them into the layout.
 */
package com.ralrono.fragment.note;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntry.Position;
import com.ralrono.datasource.VaultEntry.Type;
import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;

public class EditNote extends VaultFragment {

	@Override
	public int getLayout() {
		return R.layout.name_value_screen;
	}

	@Override
	public void customizeLayout(View layout) {
		mActivity = (ActionBarActivity) this.getActivity();
		
		Bundle args = getArguments();
		
		// The op must be set before the branch below and before the save listener runs, since both
		// read getOp().
		setOp(mFragStrat.getOp(args));
		if (getOp() == OP_KEY_EDIT) {
			
			// Rebuilt from the same arguments ViewNote sends, so getEntry resolves the same slot
			// in the same filtered list.
			final Position pos = new Position(args);
			
			try {
				VaultEntry original = mModel.getEntry(Type.NOTE, pos);
				Log.w("EditNote", "Before clone: name=" + original.getName());
				// Edits go onto a separate clone, so the object held in the model keeps its old
				// values until a save succeeds. If cloning fails, mEntry keeps whatever it held
				// before.
				mEntry = (VaultEntry) mModel.getEntry(Type.NOTE, pos).clone();
				Log.w("EditNote", "-after clone: name=" + mEntry.getName());
			} catch (CloneNotSupportedException e) {
				Log.e("EditNote", "can not clone VaultEntry");
			}
			
			trackPage("/Vault/Note/Edit");
		} else {
			mEntry = new VaultEntry();
			trackPage("/Vault/Note/Add");
		}
		
		EditText nameText = (EditText) mLayout.findViewById(R.id.nameAddEditText);
		nameText.setHint(getResources().getString(R.string.name));
		
		// The value field is given a password hint, but save stores its text as the note's value.
		EditText passwordText = (EditText) mLayout.findViewById(R.id.valueAddEditText);
		passwordText.setHint(getResources().getString(R.string.password));
		
		EditText keywordsText = (EditText) mLayout.findViewById(R.id.labelsAddEditText);
		keywordsText.setHint(getResources().getString(R.string.keywords));
		
		ActionStrategy actionStrat = new ActionStrategy();
		final Type type = Type.NOTE;
		
		// Save //
		View.OnClickListener save = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation is delegated to areNameAndValueValid; nothing is read or sent when it
				// fails.
				if (isInputValid()) {
					// The fields are read again at click time rather than through the references
					// captured above; both point to the same views in mLayout.
					Editable nameValue = ((EditText) mLayout.findViewById(R.id.nameAddEditText)).getText();
					Editable descValue = ((EditText) mLayout.findViewById(R.id.valueAddEditText)).getText();
					Editable tagsValue = ((EditText) mLayout.findViewById(R.id.labelsAddEditText)).getText();

					mEntry.setName(nameValue.toString());
					mEntry.setValue(descValue.toString());
					mEntry.setLabels(tagsValue.toString());
					
					mEntry.setIsFavorite(isFavorite());
					
					if (getOp() == OP_KEY_ADD) {
						// Only OP_KEY_ADD creates a note. Any other op sends an update.
						API.getInstance().createNote(mEntry, new VaultCallback<VaultEntry>(mActivity) {
							@Override
							public void success(VaultEntry entry) {
								mFragStrat.updateAfterSave(EditNote.this, type, entry);
							}
						});
					// Update //
					} else {
						API.getInstance().updateNote(mEntry, new VaultCallback<VaultEntry>(mActivity) {
							@Override
							public void success(VaultEntry entry) {
								mFragStrat.updateAfterSave(EditNote.this, type, entry);
							}
						});
					}
				}
			}
		};
		
		// Delete //
		DialogInterface.OnClickListener delete = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				// Only the positive button deletes. The dialog is closed whichever button was
				// pressed.
				if (button == DialogInterface.BUTTON_POSITIVE) {
					API.getInstance().deleteNote(mEntry.getId(), new VaultCallback<Object>(mActivity) {
						@Override
						public void success(Object o) {
							// The local model changes only after the server confirms, and
							// removeEntry clears the note from both the full and favourites lists.
							VaultModel.getInstance().removeEntry(type, mEntry);
							EditNote.this.dismiss();
						}
					});
				}
				
				dialog.dismiss();
			}
		};
		
		// Receives both listeners along with the op, so the strategy decides which actions the
		// layout shows.
		mFragStrat.setupEdit(this, mEntry, getOp(), layout, actionStrat, save, delete);
		
	}

	@Override
	public boolean isInputValid() {
		return areNameAndValueValid();
	}

}
