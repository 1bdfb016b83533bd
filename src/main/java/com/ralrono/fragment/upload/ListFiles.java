/*
 * Lets the user review an upload's files and change the pending add and delete batches, then
 * returns the result to the EditUpload that opened it. onCreateView copies the three lists from
 * the arguments and gives them to FileListAdapter, so any changes land on the copies rather than
 * the parent's lists. Save passes the copied batches to the parent's updateBatches, which rebuilds
 * its working list, and then pops this fragment; Cancel only pops, leaving the parent's batches as
 * they were.
 */
package com.ralrono.fragment.upload;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrono.R;
import com.ralrono.adapter.FileListAdapter;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.framework.Constants;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.FragmentStrategy;

import java.util.ArrayList;

public class ListFiles extends ListFragment implements Constants
{
  private FragmentStrategy mFragStrat;

  private ArrayList<VaultEntryFile> mFiles       = new ArrayList<VaultEntryFile>();
  private ArrayList<VaultEntryFile> mAddBatch    = new ArrayList<VaultEntryFile>();
  private ArrayList<VaultEntryFile> mDeleteBatch = new ArrayList<VaultEntryFile>();

  /**
   * Set through setParent before this fragment is shown; the Save handler dereferences it, so a
   * fragment without a parent fails on Save.
   */
  EditUpload                        parent;

  void setParent(EditUpload parent)
  {
    this.parent = parent;
  }

  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.category_list, null);
    mFragStrat = new FragmentStrategy(this);
    
    Bundle args = this.getArguments();
    // ArrayList.clone is shallow: the lists are new, but the VaultEntryFile objects inside are
    // still shared with the parent's lists.
    mAddBatch = (ArrayList<VaultEntryFile>) ((ArrayList<VaultEntryFile>) args.get(FILES_ADD_LIST)).clone();
    mDeleteBatch = (ArrayList<VaultEntryFile>) ((ArrayList<VaultEntryFile>) args.getSerializable(FILES_DELETE_LIST)).clone();
    mFiles = (ArrayList<VaultEntryFile>) ((ArrayList<VaultEntryFile>) args.getSerializable(FILES_LIST)).clone();
    // create our ListAdapter
    ListAdapter listAdapter = new FileListAdapter(this.getActivity(), R.layout.check_item, R.id.checkLbl, mFiles, mAddBatch, mDeleteBatch);   
    ListView listView = (ListView) v.findViewById(android.R.id.list);
    listView.setAdapter(listAdapter);
    setListAdapter(listAdapter);
    
    // create the action buttons
    ViewGroup actionButtons = (ViewGroup) v.findViewById(R.id.frag_btn_container);
    new ActionStrategy().createEditActions(actionButtons);

    // create event handlers
    actionButtons.findViewById(R.id.save_action_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // hand the edited batches back to the parent
        parent.updateBatches(mAddBatch,mDeleteBatch);
        mFragStrat.popTheStack();
      }
    });
    actionButtons.findViewById(R.id.cancel_action_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mFragStrat.popTheStack();
      }
    });
    // just hide the Delete button for this View
    actionButtons.findViewById(R.id.delete_action_btn).setVisibility(View.INVISIBLE);

    return v;
  }    

}
