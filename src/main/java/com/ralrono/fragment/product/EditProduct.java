/*
 * Edits a product entry. customizeLayout picks add or edit mode, works on a clone of the model's
 * entry in edit mode, wires save, delete and cancel, and then setupProductCodesView draws the code
 * section. The additional codes live in mProductCodes, loaded from the entry once.
 * AddEditProductCode then changes them through addProductCode, updateProductCode and
 * deleteProductCode, each of which redraws the section, and the list is written back to the entry
 * only when save is tapped. Save creates the product through the API in add mode or while the
 * entry still has the blank id, and updates it otherwise.
 */
package com.ralrono.fragment.product;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryModel;
import com.ralrono.datasource.VaultEntryProductCode;
import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.MasterCodeStrategy;
import com.ralrono.util.VaultHelper;

import java.util.ArrayList;

/**
 * Adds or edits a product entry.
 * A simple {@link com.ralrono.framework.VaultFragment}
 */
public class EditProduct extends VaultFragment
{
	/**
	 * Additional-code limit used when the model gives no count; with 0, such products never show
	 * the Add Code button.
	 */
	private static final int DEFAULT_NUM_OF_ADDL_CODES = 0;

	/**
	 * Position in mProductCodes of the row last tapped for editing, -1 meaning none;
	 * updateProductCode and deleteProductCode use it and then reset it.
	 */
	private int mEditProductCodeIndex = -1;
	/**
	 * Set in setupProductCodesView when the entry has no model or its model number is editable;
	 * save then reads the custom model number field, which exists only in that case.
	 */
	private boolean mCustomProduct = false;
	/**
	 * When true, save always creates instead of updates, even in edit mode. ProductLookup opens
	 * this screen with OP_KEY_EDIT for a blank custom product that still has to be created.
	 */
	private boolean mAddingCustomProduct = false;
	/**
	 * Working list of additional codes shown on screen; null until setupProductCodesView first
	 * loads it from the entry.
	 */
	private ArrayList<VaultEntryProductCode> mProductCodes;
	private MasterCodeStrategy mCodeStrat;

	@Override
	public int getLayout()
	{
		return R.layout.name_value_screen;
	}

	@Override
	public void customizeLayout(final View layout)
	{
		mActivity = (ActionBarActivity)getActivity();

		// figure out if this is a new entry or editing existing one
		Bundle args = getArguments();
		setOp(mFragStrat.getOp(args));

		if (getOp() == OP_KEY_EDIT)
		{
			VaultEntry.Position pos = new VaultEntry.Position(args);
			try
			{
				// The setters in save act on this clone, and the model only sees the result
				// through updateAfterSave once the API call succeeds.
				mEntry = (VaultEntry)mModel.getEntry(VaultEntry.Type.PRODUCT, pos).clone();
			}
			catch (CloneNotSupportedException e)
			{
				Log.e("EditProduct", "can not clone VaultEntry");
			}

			trackPage("/Vault/Product/Edit");
		}
		else
		{
			// Add mode starts from an empty entry that reaches the API only when save is tapped.
			mEntry = new VaultEntry();
			trackPage("/Vault/Product/Add");
		}

		// set default hint
		((EditText)mLayout.findViewById(R.id.nameAddEditText)).setHint(
			getResources().getString(R.string.name));
		((EditText)mLayout.findViewById(R.id.valueAddEditText)).setHint(
			getResources().getString(R.string.notes));
		((EditText)mLayout.findViewById(R.id.labelsAddEditText)).setHint(
			getResources().getString(R.string.keywords));

		// setup action buttons
		final ActionStrategy actionStrat = new ActionStrategy();
		final VaultEntry.Type type = VaultEntry.Type.PRODUCT;

		View.OnClickListener saveListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isInputValid())
				{
					Editable name = ((EditText)mLayout.findViewById(R.id.nameAddEditText)).getText();
					Editable value = ((EditText)mLayout.findViewById(R.id.valueAddEditText)).getText();
					Editable labels = ((EditText)mLayout.findViewById(R.id.labelsAddEditText)).getText();

					mEntry.setName(name.toString());
					mEntry.setValue(value.toString());
					mEntry.setLabels(labels.toString());
					mEntry.setIsFavorite(isFavorite());
					// The working list, including codes added or changed in AddEditProductCode, is
					// stored on the entry only here.
					mEntry.setProductCodes(mProductCodes);

					if (mCustomProduct)
					{
						Editable customModelNumber =
							((EditText)mLayout.findViewById(R.id.customModelNumberAddEditText)).getText();
						mEntry.setCustomModelNumber(customModelNumber.toString());
					}

					// check if this is an edit operation to an existing entry
					if (getOp() == OP_KEY_ADD || mAddingCustomProduct)
					{
						API.getInstance().createProduct(mEntry, null, new VaultCallback<VaultEntry>(mActivity)
						{
							@Override
							public void success(VaultEntry entry)
							{
								// the blank entry ProductLookup put in the model gives way to the created one
								VaultModel.getInstance().removeEntry(type, mEntry);
								mFragStrat.updateAfterSave(EditProduct.this, type, entry);
							}
						});
					}
					else
					{
						// Only an entry that already exists on the server reaches updateProduct;
						// the API's answer is handed to updateAfterSave.
						API.getInstance().updateProduct(mEntry, new VaultCallback<VaultEntry>(mActivity)
						{
							@Override
							public void success(VaultEntry entry)
							{
								mFragStrat.updateAfterSave(EditProduct.this, type, entry);
							}
						});
					}
				}
			}
		};

		DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The product leaves the model and the screen closes only after the API delete
				// succeeds, while the dialog closes for either button.
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					// remove entry from API
					API.getInstance().deleteProduct(mEntry.getId(), new VaultCallback<Object>(mActivity)
					{
						@Override
						public void success(Object o)
						{
							// remove entry from model
							VaultModel.getInstance().removeEntry(type, mEntry);
							dismiss();
						}
					});
				}

				dialog.dismiss();
			}
		};

		// setupEdit receives both listeners and returns the view holding the action buttons, whose
		// cancel button is wired below.
		View actionButtonLayout = mFragStrat.setupEdit(this, mEntry, getOp(), layout, actionStrat, saveListener,
			deleteListener);

		View cancelBtn = actionButtonLayout.findViewById(R.id.cancel_action_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// cancel and go back; a new custom product that was never created leaves the model
				if (getString(R.string.blankGuid).equals(mEntry.getId()))
				{
					VaultModel.getInstance().removeEntry(type, mEntry);
				}
				dismiss();
			}
		});

		// The strategy has to exist before setupProductCodesView runs, since it builds the
		// factory-set and primary code views.
		mCodeStrat = new MasterCodeStrategy(getActivity(), mEntry);
		setupProductCodesView();
	}

	/*
	 * Rebuilds the code views of the product whenever they need to be redrawn
	 */
	private void setupProductCodesView()
	{
		// The list is taken from the entry only on the first call, so later redraws keep the codes
		// changed on this screen.
		if (mProductCodes == null)
		{
			// check for individual product codes stored in entry
			mProductCodes = mEntry.getProductCodes();
		}

		ViewGroup container = (ViewGroup)mLayout.findViewById(R.id.flexContainerAddEdit);
		// Each call clears the container and rebuilds every section, so the rows and their
		// captured indices match the current list.
		container.removeAllViews();

		VaultEntryModel modelInfo = mEntry.getModel();

		// A missing model counts as a custom product, so the custom model number section replaces
		// the factory-set code.
		if (modelInfo == null || modelInfo.getIsCustomModelNumberEditable())
		{
			mCustomProduct = true;
		}

		// custom model number for custom products, otherwise the Master/ Factory set code
		if (mCustomProduct)
		{
			String customModelNumber = mEntry.getCustomModelNumber();

			if (getString(R.string.blankGuid).equals(mEntry.getId()))
			{
				// if entity id is "blank" then new custom product is being added
				mAddingCustomProduct = true;
			}

			LinearLayout customProductView = (LinearLayout)VaultHelper.getLayout(mActivity,
				R.layout.custom_product_section, container);

			TextView customModelLbl = (TextView)customProductView.findViewById(R.id.customModelNumberLbl);
			if (modelInfo != null)
			{
				customModelLbl.setText(modelInfo.getCustomModelNumberLabel());
			}

			EditText customModelValue = (EditText)customProductView.findViewById(R.id.customModelNumberAddEditText);
			customModelValue.setText(customModelNumber);
			if (modelInfo != null)
			{
				customModelValue.setHint(modelInfo.getCustomModelNumberPlaceholder());
			}

			container.addView(customProductView);
		}
		else
		{
			LinearLayout masterCodeView = (LinearLayout)VaultHelper.getLayout(mActivity,
				R.layout.factory_set_code_section, container);
			mCodeStrat.addFactorySetCodeView(masterCodeView, mCodeStrat.determineFactorySetCodeLabel(true),
				"MasterCode");
			container.addView(masterCodeView);
		}

		// The primary code section appears only when a model is present and asks for it.
		boolean displayPrimaryCode = (modelInfo != null && modelInfo.getDisplayPrimaryCode());

		// add primary code if the model displays one
		if (displayPrimaryCode)
		{
			LinearLayout primaryCodeView = (LinearLayout)VaultHelper.getLayout(mActivity,
				R.layout.factory_set_code_section, container);
			mCodeStrat.addFactorySetCodeView(primaryCodeView, mCodeStrat.determineFactorySetCodeLabel(false),
				"PrimaryCode");
			container.addView(primaryCodeView);
		}

		// add additional product codes previously saved to this Product
		if (mProductCodes != null)
		{
			for (int index = 0; index < mProductCodes.size(); index++)
			{
				final int editingIndex = index; // needs to be final to be used in click listener
				final VaultEntryProductCode productCode = mProductCodes.get(index);
				LinearLayout productCodeView = (LinearLayout)VaultHelper.getLayout(mActivity,
					R.layout.product_code_section, container);

				// setup padding
				int bottom = productCodeView.getPaddingBottom();
				int top = productCodeView.getPaddingTop();
				int right = productCodeView.getPaddingRight();
				int left = productCodeView.getPaddingLeft();

				productCodeView.setPadding(left, top, right, bottom);

				TextView nameLbl = (TextView)productCodeView.findViewById(R.id.productCodeLbl);
				nameLbl.setText(productCode.getName());

				TextView productCodeValue = (TextView)productCodeView.findViewById(R.id.productCodeValueLbl);
				productCodeValue.setText(productCode.getValue());

				ImageView indicator = (ImageView)productCodeView.findViewById(R.id.indicator);

				indicator.setVisibility(View.VISIBLE);
				productCodeView.setBackgroundResource(android.R.drawable.list_selector_background);

				productCodeView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Records which row is edited; AddEditProductCode returns the code without
						// an index, so updateProductCode and deleteProductCode depend on this
						// value.
						mEditProductCodeIndex = editingIndex;
						Bundle args = new Bundle();
						addProductCodePlaceholders(args);

						// add additional Product code details to pass to fragment
						args.putSerializable(PRODUCT_CODE_EDIT_VALUE,
							productCode);
						args.putInt(OP_KEY, OP_KEY_EDIT);
						AddEditProductCode codeFrag = (AddEditProductCode)(Fragment.instantiate(mActivity,
							AddEditProductCode.class.getName()));
						codeFrag.setArguments(args);
						codeFrag.setParent(EditProduct.this);
						mFragStrat.addFragment(codeFrag);
					}
				});
				container.addView(productCodeView);
			}
		}

		Integer codeCountObj = (modelInfo == null) ? null : modelInfo.getNumberOfAdditionalCodes();
		// Example: a model allowing 3 codes with 2 saved shows the button since 3 > 2; after a
		// third is added, 3 > 3 fails and the redraw drops the button. A null count becomes 0, so
		// no button is shown.
		Integer codeCount = (codeCountObj == null) ? Integer.valueOf(DEFAULT_NUM_OF_ADDL_CODES) : codeCountObj;

		// add "Add Code" button if there is room
		if (mProductCodes != null && codeCount > mProductCodes.size())
		{
			LinearLayout buttonContainer = new LinearLayout(mActivity);
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
			// A top margin of 5 pixels separates the button from the code rows above it.
			lp.setMargins(0, 5, 0, 0);
			buttonContainer.setLayoutParams(lp);

			Button addBtn = setupCodeButton(R.string.addCodeLbl, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle args = new Bundle();
					addProductCodePlaceholders(args);
					args.putInt(OP_KEY, OP_KEY_ADD);
					AddEditProductCode codeFrag = (AddEditProductCode)(Fragment.instantiate(mActivity,
						AddEditProductCode.class.getName()));
					codeFrag.setArguments(args);
					codeFrag.setParent(EditProduct.this);
					mFragStrat.addFragment(codeFrag);
				}
			});
			buttonContainer.addView(addBtn);

			container.addView(buttonContainer);
		}
	}

	/*
	 * Creates a wrapping code button with the given text and click listener
	 */
	private Button setupCodeButton(int buttonTextId, View.OnClickListener onClickListener)
	{
		Button codeButton = new Button(mActivity);

		codeButton.setBackgroundResource(R.drawable.btn_default);
		codeButton.setText(getString(buttonTextId));

		// make buttons wrap
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width and height wrap the text; the padding step below adds 10 pixels on the left and
		// right to the background's own padding.
		codeButton.setLayoutParams(params);

		// add extra padding
		codeButton.setPadding(codeButton.getPaddingLeft() + 10, codeButton.getPaddingTop(),
			codeButton.getPaddingRight() + 10, codeButton.getPaddingBottom());
		codeButton.setOnClickListener(onClickListener);
		return codeButton;
	}

	/**
	 * Copies the model's hint texts into the argument keys AddEditProductCode reads; it calls
	 * methods on mEntry.getModel() directly, so it expects the entry to have a model.
	 */
	protected void addProductCodePlaceholders(Bundle args)
	{
		VaultEntryModel modelInfo = mEntry.getModel();
		args.putString("AdditionalCodeNamePlaceholder",
			modelInfo.getAdditionalCodeNamePlaceholder());
		args.putString("AdditionalCodeValuePlaceholder",
			modelInfo.getAdditionalCodeValuePlaceholder());
	}

	/*
	 * adds additional Product code to list
	 */
	void addProductCode(VaultEntryProductCode code)
	{
		// Appends and then redraws; the redraw also recomputes whether the Add Code button still
		// fits.
		mProductCodes.add(code);
		setupProductCodesView();
	}

	/*
	 * updates additional Product code in list
	 */
	void updateProductCode(VaultEntryProductCode code)
	{
		// Example: with codes [A, B, C] and row B tapped, the index is 1, so the returned code
		// replaces B; the index is then cleared to -1.
		mProductCodes.set(mEditProductCodeIndex, code);
		mEditProductCodeIndex = -1;
		setupProductCodesView();
	}

	/*
	 * remove additional Product code from list
	 */
	void deleteProductCode()
	{
		// remove(int) removes by position: deleting B from [A, B, C] leaves [A, C], and the redraw
		// gives C index 1.
		mProductCodes.remove(mEditProductCodeIndex);
		mEditProductCodeIndex = -1;
		setupProductCodesView();
	}
}
