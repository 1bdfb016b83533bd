/*
 * Shared helper for a host fragment. It reads the add/edit operation from the fragment arguments,
 * reads and writes entries in the VaultModel singleton, and opens a detail fragment when a list
 * item is clicked. It also fills and wires the add/edit form and its save, cancel and delete
 * buttons. Every transaction goes through the host fragment's FragmentManager and adds into
 * content_frame on the back stack, so Back undoes each add.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.Constants;
import com.ralrono.framework.VaultFragment;

public class FragmentStrategy implements Constants {
  protected Fragment mFrag;

  public FragmentStrategy(Fragment frag) {
    mFrag = frag;
  }

  /**
   * A null bundle or a missing key both give OP_KEY_ADD.
   */
  public int getOp(Bundle args) {
    int op = OP_KEY_ADD;
    if (args != null) {
      op = args.getInt(OP_KEY, OP_KEY_ADD);
    }

    return op;
  }

  public VaultEntry getEntry(VaultEntry.Type type, VaultEntry.Position pos) {
    VaultModel vaultModel = VaultModel.getInstance();
    return vaultModel.getEntry(type, pos);
  }

  /**
   * The fragment class is instantiated by name and receives the favourites flag, the list index
   * and the search term. It is added on top of the list rather than replacing it, so Back returns
   * to the list.
   */
  public void listItemClicked(int position, String term, Class<?> frag, boolean isFavs) {
    Bundle args = new Bundle();
    args.putBoolean(FAVS_KEY, isFavs);
    args.putInt(INDEX_KEY, position);
    args.putString(SEARCH_TERM_KEY, term);
    Fragment newFrag =
            Fragment.instantiate(mFrag.getActivity(), frag.getName());
    newFrag.setArguments(args);
    addFragment(newFrag);
  }

  /**
   * With a non-null entry, the form is filled from it. With null, the fields stay as inflated and
   * the favourite flag starts false. The favourite state lives in the VaultFragment through
   * setFavorite and isFavorite, and the star icon is kept in step with it on each click. The view
   * must contain the form fields, the star button and a frag_btn_container.
   */
  public ViewGroup setupEdit(final VaultFragment frag, VaultEntry entry, int op,
                             View view, ActionStrategy actionStrat,
                             View.OnClickListener saveListener,
                             final DialogInterface.OnClickListener deleteHandler) {
    final Activity activity = frag.getActivity();
    ImageButton btn;
    if (entry != null) {
      EditText nameEditText = (EditText) view.findViewById(R.id.nameAddEditText);
      nameEditText.setText(entry.getName());
      Log.w("FragmentStrategy", "Name: " + entry.getName());

      EditText valueEditText = (EditText) view
              .findViewById(R.id.valueAddEditText);
      valueEditText.setText(entry.getValue());

      EditText labelsEditText = (EditText) view
              .findViewById(R.id.labelsAddEditText);
      labelsEditText.setText(entry.getLabels());
      Log.w("FragmentStrategy", "-keywords:" + entry.getLabels());

      btn = (ImageButton) view.findViewById(R.id.btnAddEditFav);
      if (entry.getIsFavorite()) {
        btn.setImageResource(android.R.drawable.btn_star_big_on);
      } else {
        btn.setImageResource(android.R.drawable.btn_star_big_off);
      }
    }

    // Input types are set in both the add and the edit case, after any values have been filled in.
    EditText nameEditText = (EditText) view.findViewById(R.id.nameAddEditText);
    nameEditText.setInputType(TITLE_INPUT_TYPE);

    EditText valueEditText = (EditText) view
            .findViewById(R.id.valueAddEditText);
    valueEditText.setInputType(VALUE_INPUT_TYPE);

    btn = (ImageButton) view.findViewById(R.id.btnAddEditFav);
    // Seeds the fragment's favourite flag before any star click can toggle it.
    frag.setFavorite(entry == null ? false : entry.getIsFavorite());
    final ImageButton button = btn;
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (frag.isFavorite()) {
          frag.setFavorite(false);
          button.setImageResource(android.R.drawable.btn_star_big_off);
        } else {
          frag.setFavorite(true);
          button.setImageResource(android.R.drawable.btn_star_big_on);
        }
      }
    });

    ViewGroup actionButtons = actionStrat.createEditActions(view);
    View save = actionButtons.findViewById(R.id.save_action_btn);
    save.setOnClickListener(saveListener);
    View cancel = actionButtons.findViewById(R.id.cancel_action_btn);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        frag.dismiss(false);
      }
    });
    View delete = actionButtons.findViewById(R.id.delete_action_btn);
    // Delete is hidden when adding, since there is no saved entry to remove.
    if (op == OP_KEY_ADD) {
      delete.setVisibility(View.INVISIBLE);
    } else {
      delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
          // The same handler gets both the yes and the no click, so it must tell them apart by the
          // button argument DialogInterface passes it.
          alertbox.setTitle(R.string.deleteBtn)
                  .setMessage(R.string.confirmPrompt)
                  .setPositiveButton(R.string.yes, deleteHandler)
                  .setNegativeButton(R.string.no, deleteHandler).show();
        }
      });
    }

    return actionButtons;
  }

  public void updateAfterSave(VaultFragment frag, VaultEntry.Type type, VaultEntry entry) {
    updateAfterSave(frag, type, entry, true);
  }

  /**
   * The model is updated before the fragment is dismissed. Pass false to stay on the form after
   * saving.
   */
  public void updateAfterSave(VaultFragment frag, VaultEntry.Type type, VaultEntry entry,
                              boolean dismiss) {
    VaultModel vaultModel = VaultModel.getInstance();
    vaultModel.updateEntry(type, entry);
    if (dismiss) {
      frag.dismiss();
    }
  }

  public void addFragment(Fragment frag) {
    addFragment(frag, false);
  }

  public void addFragment(Fragment frag, boolean replace) {
    FragmentManager fm = mFrag.getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    if (replace) {
      // popBackStack is queued before this transaction is committed, so the previous entry is
      // removed first and the new fragment takes its place instead of stacking on top.
      popTheStack(); // pop the previous entry
    }
    ft.add(R.id.content_frame, frag);
    // A null name records an unnamed back-stack entry, so a single Back press removes the added
    // fragment.
    ft.addToBackStack(null);
    ft.commit();
  }

  public void popTheStack() {
    mFrag.getFragmentManager().popBackStack();
  }

}
