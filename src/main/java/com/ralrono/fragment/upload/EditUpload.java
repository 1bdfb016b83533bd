package com.ralrono.fragment.upload;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrono.Main;
import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.FileChooserDelegate;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.FileRowStrategy;
import com.ralrono.strategy.TrackingStrategy;
import com.ralrono.util.VaultHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Add/edit screen for an upload entry. File additions and deletions are collected in batches and
 * sent one request at a time, only after the entry itself has saved.
 */
public class EditUpload extends VaultFragment implements FileChooserDelegate
{
  //////////////////////////////////////////////
  ///
  ///  INSTANCE VARS
  ///
  //////////////////////////////////////////////
  private API                    mAPI;
  /**
   * Set true only after the entry save succeeds. A failed file request clears it, which stops the
   * chain of file requests.
   */
  private boolean                mBatchMode         = false;

  /**
   * Files chosen but not yet sent.
   */
  private ArrayList<VaultEntryFile> mAddBatch          = new ArrayList<VaultEntryFile>();
  /**
   * Attached files marked for removal but not yet deleted on the server.
   */
  private ArrayList<VaultEntryFile> mDeleteBatch       = new ArrayList<VaultEntryFile>();
  /**
   * What the screen lists: the entry's files minus the delete batch plus the add batch, matched by
   * URL.
   */
  private ArrayList<VaultEntryFile> mWorkingFileList   = new ArrayList<VaultEntryFile>();

  /////////////////////////////////////////////
  ///
  ///   START : override parent behavior
  ///
  ////////////////////////////////////////////
  @Override
  public int getLayout()
  {
    return R.layout.name_value_screen;
  }

  @Override
  public void customizeLayout(View layout)
  {
    mActivity = (ActionBarActivity) this.getActivity();
    mAPI = API.getInstance();
    // this will avoid re-creating the Fragment
    setRetainInstance(true);
    // get our args
    Bundle args = this.getArguments();
    // get op
    setOp(mFragStrat.getOp(args));
    // check the entry so we know what we are dealing with
    if (getOp() == OP_KEY_EDIT)
    {
      // OP_KEY_EDIT edits an existing entry. Any other op builds a new, empty entry.
      VaultEntry.Position pos = new VaultEntry.Position(args);
      try
      {
        // Works on a clone so edits leave the model's copy untouched until a save. If cloning
        // fails, mEntry is not assigned here.
        mEntry = (VaultEntry) mModel.getEntry(VaultEntry.Type.UPLOAD, pos).clone();
      }
      catch (CloneNotSupportedException e)
      {
        Log.e("EditUpload", "can not clone VaultEntry");
      }
      trackPage("/Vault/Upload/Edit");
    }
    // no, we are dealing with a new entry
    else
    {
      mEntry = new VaultEntry();
      trackPage("/Vault/Upload/Add");
    }
    
    LinearLayout filesContainer = (LinearLayout) layout.findViewById(R.id.filesContainer);
    filesContainer.setVisibility(View.VISIBLE); 
    ((EditText) mLayout.findViewById(R.id.nameAddEditText)).setHint(getResources().getString(
        R.string.name));
    ((EditText) mLayout.findViewById(R.id.valueAddEditText)).setHint(getResources().getString(
        R.string.notes));
    ((EditText) mLayout.findViewById(R.id.labelsAddEditText)).setHint(getResources().getString(
        R.string.keywords));

    // create event handlers
    ActionStrategy actionStrat = new ActionStrategy();

    // saving action will fire this event when the Save button is pressed
    final VaultEntry.Type type = VaultEntry.Type.UPLOAD;
    View.OnClickListener saveListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (isInputValid())
        {
          Editable name = ((EditText) mLayout.findViewById(R.id.nameAddEditText)).getText();
          Editable value = ((EditText) mLayout.findViewById(R.id.valueAddEditText)).getText();
          Editable labels = ((EditText) mLayout.findViewById(R.id.labelsAddEditText)).getText();
          mEntry.setName(name.toString());
          mEntry.setValue(value.toString());
          mEntry.setLabels(labels.toString());
          mEntry.setIsFavorite(isFavorite());

          final TrackingStrategy trackingStrat = new TrackingStrategy(mActivity.getApplication());
          // OP_KEY_ADD creates the entry. Every other op updates it.
          if (getOp() == OP_KEY_ADD)
          {
            API.getInstance().createUpload(mEntry, new VaultCallback<VaultEntry>(mActivity)
            {
              @Override
              public void success(VaultEntry entry)
              {
                // The server copy carries the entry id that createFile needs. Switching to OP_KEY_EDIT
                // makes a later Save update the entry instead of creating it again.
                mEntry = entry;
                setOp(OP_KEY_EDIT);
                trackingStrat.trackEvent(VaultHelper.getEntryTypeDescription(mActivity, TYPE_UPLOAD), "Created", null, -1L);
                // Batch mode must be on before processBatch, or no file request is sent. The last
                // argument is true only when no file request was started.
                mBatchMode = true;
                mFragStrat.updateAfterSave(EditUpload.this, type, entry, !processBatch());
              }
            });
          }
          else
          {
            API.getInstance().updateUpload(mEntry, new VaultCallback<VaultEntry>(mActivity)
            {
              @Override
              public void success(VaultEntry entry)
              {
                trackingStrat.trackEvent(VaultHelper.getEntryTypeDescription(mActivity, TYPE_UPLOAD), "Updated", null, -1L);
                mBatchMode = true;
                mFragStrat.updateAfterSave(EditUpload.this, type, entry, !processBatch());
              }
            });
          }
        }
      }
    };

    // deleting action will fire this event when the Delete button is pressed
    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Only the positive button deletes. The dialog is closed for every button.
        if (which == DialogInterface.BUTTON_POSITIVE) // means YES
        {
          API.getInstance().deleteUpload(mEntry.getId(), new VaultCallback<Object>(mActivity)
          {
            @Override
            public void success(Object data)
            {
              // The entry leaves the model only after the server confirms the delete.
              VaultModel.getInstance().removeEntry(type, mEntry);
              dismiss();
            }
          });
        }
        dialog.dismiss();
      }
    };

    // set up add/edit with strategy
    mFragStrat.setupEdit(this, mEntry, getOp(), layout, actionStrat, saveListener, deleteListener);

    // setup the buttons
    Button addFiles = (Button) layout.findViewById(R.id.btnAddFiles);
    addFiles.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // open intent
        Intent intent = new Intent();
        // Restricts the picker to openable image content. The delegate is set before launch so the
        // selection reaches this fragment.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // set delegate
        Main.setFileChooserDelegate(EditUpload.this);
        // start it up
        mActivity.startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPicLbl)), REQUEST_PICK_IMAGE);
      }
    });
    // setup file listing
    List<VaultEntryFile> entryFiles = mEntry.getFiles();
    // The file list is built here only when the entry already has files. Otherwise it waits for
    // the first selection.
    if (entryFiles != null && entryFiles.size() > 0)
    {
      createWorkingFileList();
      addFilesToView(mWorkingFileList);
    }
  }
  /////////////////////////////////////////////
  ///
  ///  END: override parent behavior
  ///
  ///////////////////////////////////////////

  
  
  
  /////////////////////////////////////////////
  ///
  ///  START : main methods
  ///
  ///////////////////////////////////////////
  
  // sends one pending file deletion or addition; returns true if one was sent
  private boolean processBatch()
  {
    // Deletions are all sent before any addition. Each success calls this again, and the screen is
    // dismissed once nothing is left. An error clears batch mode, so the chain stops.
    boolean shouldContinue = false;
    if (mBatchMode == true)
    {         
         
      if (mAddBatch.isEmpty() == false || mDeleteBatch.isEmpty() == false)
      {
        shouldContinue = true;
        if (mDeleteBatch.isEmpty() == false)
        {
          // The item leaves the batch before the request, so a failed item is not retried.
          final VaultEntryFile file = mDeleteBatch.remove(0);
          mAPI.deleteFile(file.getId(), new VaultCallback<Object>(mActivity)
          {
            @Override
            public void success(Object data)
            {
              if (!processBatch()) dismiss();
            }      
            @Override
            public Throwable error(Throwable error)
            {
              mBatchMode = false;
              return super.error(error);
            }    
          });          
        }
        else if (mAddBatch.isEmpty() == false)
        {
          final VaultEntryFile file = mAddBatch.remove(0);
          // Relies on mEntry holding the saved entry's id, which after a create is the server
          // copy.
          file.setId(mEntry.getId());
          mAPI.createFile(file, new VaultCallback<Object>(mActivity)
          { 
            @Override
            public void success(Object data)
            {
              if (!processBatch()) dismiss();
            }      
            @Override
            public Throwable error(Throwable error)
            {
              mBatchMode = false;
              return super.error(error);
            }      
          });
        }
      }      
    }
    return shouldContinue;
  }
  
  /**
   * Rebuilds the list from scratch. Example: entry files A and B, delete batch B, add batch C and
   * A gives A, C. Clones keep edits away from the entry's own files. A clone failure stops copying
   * the remaining entry files.
   */
  protected void createWorkingFileList()
  {
    // allocate
    mWorkingFileList = new ArrayList<VaultEntryFile>();
    // get files currently successfully attached
    List<VaultEntryFile> entryFiles = mEntry.getFiles();
    // use entryFiles unless it is non-existent in which case use empty list
    if (entryFiles != null && entryFiles.size() > 0)
    {
      // first do a copy
      try
      {
        for (VaultEntryFile file : entryFiles)
        {
          mWorkingFileList.add((VaultEntryFile) file.clone());
        }
      }
      catch (CloneNotSupportedException e)
      {
        Log.e("EditUpload", "can not clone VaultEntry");
      }
      // now eliminate ones marked for deletion
      for (VaultEntryFile deletedFile : mDeleteBatch)
      {
        Iterator<VaultEntryFile> iter = mWorkingFileList.iterator();
        while (iter.hasNext())
        {
          VaultEntryFile file = iter.next();
          // Every entry file with a matching URL is removed, not just the first.
          if (file.getUrl().equals(deletedFile.getUrl()))
          {
            iter.remove();
          }
        }
      }
    }
    // now add ones marked for addition
    for (VaultEntryFile addedFile : mAddBatch)
    {
      boolean found = false;
      for (VaultEntryFile file : mWorkingFileList)
      {
        if (file.getUrl().equals(addedFile.getUrl()))
        {
          found = true;
          break;
        }
      }
      // An added file whose URL is already listed is not shown twice.
      if (!found)
      {
        try
        {
          mWorkingFileList.add((VaultEntryFile) addedFile.clone());
        }
        catch (CloneNotSupportedException e)
        {
          Log.e("EditUpload", "can not clone VaultEntry");
        }
      }
    }
    
  }
  /**
   * Clears and refills the file rows. With no files, the edit button is hidden.
   */
  protected void addFilesToView(final List<VaultEntryFile> files)
  {
    // add files
    final ViewGroup fileContainer = (ViewGroup) mLayout.findViewById(R.id.fileListContainer);
    // need to remove any existing views
    fileContainer.removeAllViews();
    // strategy object for creating the file row
    final FileRowStrategy fileStrat = new FileRowStrategy(mActivity, TYPE_UPLOAD, fileContainer);
    final Button fileBtn = (Button) mLayout.findViewById(R.id.btnEditFiles);
    if (files == null || files.size() == 0)
    {
      fileBtn.setVisibility(View.GONE);
    }
    else
    {
      // create rows and populate container
      for (VaultEntryFile file : files)
      {
        fileContainer.addView(fileStrat.createFileRow(file, 14f));
      }
      // set the handler
      fileBtn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Bundle args = new Bundle();
          // Passes the lists as they are at click time. ListFiles works on copies of them.
          args.putSerializable(FILES_LIST, mWorkingFileList);
          args.putSerializable(FILES_ADD_LIST, mAddBatch);
          args.putSerializable(FILES_DELETE_LIST, mDeleteBatch);
          ListFiles listFiles = (ListFiles) Fragment.instantiate(mActivity, ListFiles.class.getName());
          listFiles.setArguments(args);
          // set the parent so listFiles can notify us
          
          listFiles.setParent(EditUpload.this);
          mFragStrat.addFragment(listFiles);
        }
      });
      //set visibility
      fileBtn.setVisibility(View.VISIBLE);
    }
  }
  
  /////////////////////////////////////////////
  ///
  ///  END : main methods
  ///
  ///////////////////////////////////////////
  
  /////////////////////////////////////////////
  ///
  ///  START : FileChooserDelegate implementation
  ///
  ////////////////////////////////////////////
  /**
   * Will fire when a user has selected a file in the file chooser.
   */
  @Override
  public void fileSelected(VaultEntryFile file)
  {
    Log.i("EditUpload", "END: file selection: " + file);
    mAddBatch.add(file);
    // An equal item is dropped from the delete batch so the same file is not both added and
    // deleted.
    mDeleteBatch.remove(file);
    createWorkingFileList();
    // Redraws at once so the new file shows before anything is sent.
    addFilesToView(mWorkingFileList);
    // track analytics for file upload added
    this.trackEvent("Upload", "AddFile", file.getContentType(), -1L);
    // remove delegate
    Main.setFileChooserDelegate(null);
  }
  ///////////////////////////////////////////////
  ///////////////////////////////////////////////
  
  void updateBatches(ArrayList<VaultEntryFile> addBatch, ArrayList<VaultEntryFile> delBatch)
  {
    // Replaces both batches with the lists edited in ListFiles, then redraws the file rows.
    mAddBatch = addBatch;
    mDeleteBatch = delBatch;
    createWorkingFileList();
    addFilesToView(mWorkingFileList);

  }
}
