package com.ralrono.fragment.product;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.datasource.VaultEntryModel;
import com.ralrono.datasource.VaultEntryProductCode;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.FileRowStrategy;
import com.ralrono.strategy.MasterCodeStrategy;
import com.ralrono.util.UriHelper;
import com.ralrono.util.VaultHelper;

import java.util.List;
import java.util.Map;

/**
 * Read-only detail screen for one product entry. The Edit button opens EditProduct at the same
 * list position, and returning here reloads the entry from the server.
 */
public class ViewProduct extends VaultFragment
{
  protected VaultEntry    mIdHolder;            // holder to store ID of entry
  private boolean         mCustomProduct = false;

  @Override
  public int getLayout()
  {
    return R.layout.product_detail_screen;
  }

  @Override
  public void customizeLayout(View layout)
  {
    mActivity = (ActionBarActivity) this.getActivity();
    Bundle args = this.getArguments();
    // Built from this fragment's arguments. Its index and search term are passed on unchanged so
    // the edit screen can locate the same entry.
    final VaultEntry.Position pos = new VaultEntry.Position(args);
    trackPage("/Vault/Product/Detail");
    // create the action buttons
    ViewGroup actionButtons = (ViewGroup) layout.findViewById(R.id.frag_btn_container);
    new ActionStrategy().createViewActions(actionButtons);
    // create event handlers
    actionButtons.findViewById(R.id.edit_action_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Bundle args = new Bundle();
        // OP_KEY_EDIT is passed with the entry index, search term and favourites flag so the edit screen
        // can find this same entry.
        args.putInt(OP_KEY, OP_KEY_EDIT);
        args.putInt(INDEX_KEY, pos.getPosition());
        args.putString(SEARCH_TERM_KEY, pos.getSearchTerm());
        args.putBoolean(FAVS_KEY, pos.isFavs());
        EditProduct editFrag = (EditProduct) Fragment.instantiate(mActivity, EditProduct.class.getName());
        editFrag.setArguments(args);
        mFragStrat.addFragment(editFrag);
      }
    });
    actionButtons.findViewById(R.id.cancel_action_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss(false);
      }
    });
    // find entry
    mIdHolder = mModel.getEntry(VaultEntry.Type.PRODUCT, pos);
    loadEntry();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Fetches the entry again on every resume while logged in, so changes saved elsewhere appear
    // on return.
    if (mModel.isLoggedIn())
    {
      loadEntry();
    }
  }

  protected void loadEntry()
  {
    // On success the fetched entry replaces mEntry and the cached copy in the model, then the
    // screen is redrawn.
    API.getInstance().getProduct(mIdHolder.getId(), new VaultCallback<VaultEntry>(mActivity)
    {
      @Override
      public void success(VaultEntry vaultEntry)
      {
        mEntry = vaultEntry;
        mModel.updateEntry(VaultEntry.Type.PRODUCT, vaultEntry);
        populateEntry();
      }
    });
  }

  protected void populateEntry()
  {
    // mEntry stays null until a fetch succeeds, and nothing is drawn before then.
    if (mEntry != null)
    {
      final VaultEntryModel modelInfo = mEntry.getModel();
      // Once set, the flag is never cleared for the life of this fragment.
      if (modelInfo.getDisplayCustomModelNumber())
      {
        mCustomProduct = true;
      }
      // set the product name
      TextView name = (TextView) mLayout.findViewById(R.id.detailNameTextView);
      String productName = this.mEntry.getName();
      name.setText(productName == null ? "" : productName);
      // set the model name
      TextView modelNameTextView = (TextView) mLayout.findViewById(R.id.modelNameTextView);
      String description = modelInfo.getDescription();
      // A custom product shows its custom model number instead of the model description. When the
      // chosen value is null, the text view keeps whatever it held before.
      if (this.mCustomProduct)
      {
        String customModelNumber = this.mEntry.getCustomModelNumber();
        if (customModelNumber != null)
        {
          modelNameTextView.setText(customModelNumber);
        }
      }
      else
      {
        if (description != null)
        {
          modelNameTextView.setText(description);
        }
      }
      // retrieve image list
      List<VaultEntryFile> images = modelInfo.getImages();
      // Only the first image of the model is shown.
      if (images != null && images.size() > 0)
      {
        ImageView iv = (ImageView) mLayout.findViewById(R.id.productImgView);
        VaultEntryFile image = images.get(0);
        VaultHelper.loadImage(mActivity, iv, image.getUrl());
      }
      // set up the master codes
      if (!mCustomProduct)
      {
        MasterCodeStrategy codeStrat = new MasterCodeStrategy(mActivity, mEntry);
        codeStrat.createFactorySetCodesDisplay(mLayout);
      }
      // get the product codes
      List<VaultEntryProductCode> productCodes = mEntry.getProductCodes();
      // the container
      ViewGroup container = (ViewGroup) mLayout.findViewById(R.id.detailFlexContainer);
      // need to remove any existing views
      container.removeAllViews();
      // strategy object for creating the file row
      FileRowStrategy fileStrat = new FileRowStrategy(mActivity, TYPE_PRODUCT, container);
      // create views for each product code
      if (productCodes != null)
      {
        // The container fills in a fixed order: product code rows, then the notes section, then
        // one row per manual. Each redraw clears it first, so rows are never duplicated.
        for (VaultEntryProductCode productCode : productCodes)
        {
          // view representing the row
          LinearLayout productCodeView = (LinearLayout) VaultHelper.getLayout(mActivity, R.layout.product_code_section, container);
          // get the title text view
          TextView nameLbl = (TextView) productCodeView.findViewById(R.id.productCodeLbl);
          // set the text for title
          nameLbl.setText(productCode.getName());
          // get the value text view
          TextView productCodeValue = (TextView) productCodeView.findViewById(R.id.productCodeValueLbl);
          // set text for value
          productCodeValue.setText(productCode.getValue());
          // add row to container
          container.addView(productCodeView);
        }
      }
      // create notes section
      LinearLayout notesView = (LinearLayout) VaultHelper.getLayout(mActivity, R.layout.product_notes_section, container);
      TextView valueTextView = (TextView) notesView.findViewById(R.id.productNotesValueLbl);
      // Notes may be null. Links are detected with the mask from UriHelper.
      String value = mEntry.getValue();
      // set text
      valueTextView.setText(value);
      //set up linkify mask
      Linkify.addLinks(valueTextView, UriHelper.determineLinkifyAllMask(mActivity));
      // add notes view
      container.addView(notesView);
      // retrieve manuals
      List<Map<String, Object>> manuals = modelInfo.getManuals();
      // create views for each manual
      if (manuals != null)
      {
        for (Map<String, Object> manual : manuals)
        {
          // strategy object for creating the file row
          View fileView = fileStrat.createFileRow(manual, 18f);
          // hide the details section
          TextView sizeLbl = (TextView) fileView.findViewById(R.id.fileDetailsLbl);
          // Manual rows never show the size/details line.
          sizeLbl.setVisibility(View.GONE);
          // fill in the name
          TextView nameLbl = (TextView) fileView.findViewById(R.id.fileNameLbl);
          String manualName = (String) manual.get("DisplayName");
          // A missing or whitespace-only DisplayName falls back to the default manual name.
          if (manualName == null || manualName.trim().length() == 0)
          {
            manualName = getString(R.string.defaultManualName);
          }
          nameLbl.setText(manualName);
          nameLbl.setTypeface(Typeface.DEFAULT_BOLD);
          // add row to container
          container.addView(fileView);
        }
      }
    }
  }
}
