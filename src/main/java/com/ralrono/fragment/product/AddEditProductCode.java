/*
 * Shows a two-field form for one additional product code. When the op is OP_KEY_EDIT it is filled
 * from a serialized code in the arguments; otherwise it starts from a new code. On save the code
 * goes back to the EditProduct given to setParent, through addProductCode or updateProductCode. On
 * a confirmed delete it goes through deleteProductCode, so setParent has to be called before any
 * button is tapped. Hint texts come from the "AdditionalCodeNamePlaceholder" and
 * "AdditionalCodeValuePlaceholder" argument keys that EditProduct fills.
 */
package com.ralrono.fragment.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntryProductCode;
import com.ralrono.framework.VaultFragment;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.util.ErrorHelper;

/**
 * Adds or edits an additional code of a product.
 * A simple {@link com.ralrono.framework.VaultFragment}
 */
public class AddEditProductCode extends VaultFragment
{
	/**
	 * Receives the saved or deleted code; every save and delete click dereferences it, so it must
	 * be set through setParent first.
	 */
	EditProduct mParent;
	/**
	 * The code being worked on: the deserialized argument in edit mode, or a fresh instance in add
	 * mode; save writes the field texts into it before passing it to the parent.
	 */
	protected VaultEntryProductCode mEditProductCode;

	void setParent(EditProduct parent)
	{
		mParent = parent;
	}

	@Override
	public int getLayout()
	{
		return R.layout.add_product_code;
	}

	@Override
	public void customizeLayout(final View layout)
	{
		// figure out if this is a new entry or editing existing one
		Bundle args = getArguments();
		// A missing argument bundle or a missing op key both mean OP_KEY_ADD, a new code.
		setOp((args == null) ? OP_KEY_ADD : args.getInt(OP_KEY, OP_KEY_ADD));

		if (getOp() == OP_KEY_EDIT)
		{
			mEditProductCode = (VaultEntryProductCode)args.getSerializable(
				PRODUCT_CODE_EDIT_VALUE);
		}

		EditText name = (EditText)layout.findViewById(R.id.nameAddEditText);
		EditText value = (EditText)layout.findViewById(R.id.valueAddEditText);

		// A missing, empty or whitespace-only placeholder is ignored, so the field keeps whatever
		// hint it already had.
		String codePlaceholder = (args == null) ? null : args.getString("AdditionalCodeNamePlaceholder");

		if (codePlaceholder != null && codePlaceholder.trim().length() > 0)
		{
			name.setHint(codePlaceholder);
		}

		String valuePlaceholder = (args == null) ? null : args.getString("AdditionalCodeValuePlaceholder");

		if (valuePlaceholder != null && valuePlaceholder.trim().length() > 0)
		{
			value.setHint(valuePlaceholder);
		}

		if (getOp() == OP_KEY_EDIT)
		{
			name.setText(mEditProductCode.getName());
			value.setText(mEditProductCode.getValue());
			trackPage("/Vault/Product/ProductCode/Edit");
		}
		else
		{
			mEditProductCode = new VaultEntryProductCode();
			trackPage("/Vault/Product/ProductCode/Add");
		}

		ViewGroup actionButtons = (ViewGroup)layout.findViewById(R.id.frag_btn_container);

		// setup action buttons
		ActionStrategy actionStrat = new ActionStrategy();
		actionStrat.createEditActions(actionButtons);

		View saveBtn = actionButtons.findViewById(R.id.save_action_btn);
		saveBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Editable name = ((EditText)mLayout.findViewById(R.id.nameAddEditText)).getText();
				Editable value = ((EditText)mLayout.findViewById(R.id.valueAddEditText)).getText();

				// Both fields must be non-empty; otherwise an error is shown and the form stays
				// open with its input.
				if (name.length() != 0 && value.length() != 0)
				{
					mEditProductCode.setName(name.toString());
					mEditProductCode.setValue(value.toString());

					// update parents
					if (getOp() == OP_KEY_ADD)
					{
						mParent.addProductCode(mEditProductCode);
					}
					else
					{
						// The parent writes this at the index it recorded when the row was tapped,
						// since this fragment carries no position of its own.
						mParent.updateProductCode(mEditProductCode);
					}

					dismiss(false);
				}
				else
				{
					ErrorHelper.show(R.string.missingInfoErr, mActivity);
				}
			}
		});

		View cancelBtn = actionButtons.findViewById(R.id.cancel_action_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// cancel and go back
				dismiss(false);
			}
		});

		View deleteBtn = actionButtons.findViewById(R.id.delete_action_btn);

		if (getOp() == OP_KEY_ADD)
		{
			// INVISIBLE rather than GONE, so the hidden button still keeps its place in the button
			// row.
			deleteBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			deleteBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// confirm delete
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
					DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The parent's list is changed before either dialog closes; choosing
							// No only closes the confirm dialog and leaves this form open.
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								// remove additional code from Product
								mParent.deleteProductCode();
							}

							dialog.dismiss();

							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								// close add/edit window also
								dismiss(false);
							}
						}
					};
					dialogBuilder.setTitle(R.string.deleteBtn).setMessage(R.string.confirmPrompt)
								 .setPositiveButton(R.string.yes, dialogOnClickListener)
								 .setNegativeButton(R.string.no, dialogOnClickListener).show();
				}
			});
		}
	}
}
