package com.ralrono.fragment.product;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.framework.VaultFragment;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.VaultHelper;

import retrofit.RetrofitError;

/**
 * ProductLookup Lets the user look up a Product by its code and add the Product. A simple {@link
 * com.ralrono.framework.VaultFragment}
 */
public class ProductLookup extends VaultFragment
{
	/**
	 * Read once when the layout is built. It decides whether the email field is shown and
	 * validated.
	 */
	private boolean userLoggedIn = false;
	private API mAPI;

	@Override
	public int getLayout()
	{
		return R.layout.product_lookup;
	}

	@Override
	public void customizeLayout(final View layout)
	{
		mAPI = API.getInstance();
		mActivity = (ActionBarActivity)this.getActivity();

		userLoggedIn = mModel.isLoggedIn();

		TextView lookupLbl = (TextView)layout.findViewById(R.id.lookupLbl);

		if (userLoggedIn)
		{
			// hide the email field
			EditText emailText = (EditText)layout.findViewById(R.id.emailText);
			// GONE removes the field from the layout. Logged-in users are never asked for an
			// email.
			emailText.setVisibility(View.GONE);

			lookupLbl.setText(R.string.lookupLoggedInLbl);
		}

		trackPage("/Vault/Product/Add");

		// continue
		Button continueBtn = (Button)layout.findViewById(R.id.continueBtn);

		continueBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Validate text boxes
				if (isInputValid())
				{
					// get product code to send
					EditText productCodeText = (EditText)layout.findViewById(R.id.productCodeText);

					// hide keyboard
					VaultHelper.hideKeyboard(productCodeText);

					String productCode = productCodeText.getText().toString();

					// create empty entity to send with productcode
					VaultEntry body = new VaultEntry();
					// An empty entry is sent together with the code, and the server returns the
					// filled-in product.
					mAPI.createProduct(body, productCode, new VaultCallback<VaultEntry>(mActivity)
					{
						@Override
						public void success(VaultEntry data)
						{
							mModel.addEntry(VaultEntry.Type.PRODUCT, data);
							startViewProduct();
						}

						@Override
						public Throwable error(Throwable error)
						{
							// an HTTP 400 is reported as a product code error
							if (error instanceof RetrofitError)
							{
								RetrofitError rfError = (RetrofitError)error;

								// Only an HTTP 400 is treated as an unknown product code. Any
								// other error is returned unchanged for the callback's default
								// handling.
								if (rfError.getKind() == RetrofitError.Kind.HTTP && rfError.getResponse().getStatus
									() == 400)
								{
									// show our own error dialog and suppress the default handling
									ErrorHelper.show(R.string.errorTitle, R.string.noProductCodeErr, R.string
										.okBtn, mActivity);
									productCodeText.requestFocus();
									// Returning null stops the default error dialog from also
									// appearing.
									error = null;
								}
							}

							return error;
						}
					});
				}
			}
		});

		// check for Custom Products
		Button addCustomBtn = (Button)layout.findViewById(R.id.missingCodeBtn);

		addCustomBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// create blank entry
				mAPI.emptyCustomProduct(new VaultCallback<VaultEntry>(mActivity)
				{
					@Override
					public void success(VaultEntry data)
					{
						mModel.addEntry(VaultEntry.Type.PRODUCT, data);

						// start EditProduct with the new empty entry
						Bundle args = new Bundle();
						// OP_KEY_EDIT opens an edit screen. The blank id of the new entry then makes
						// EditProduct create it on save.
						args.putInt(OP_KEY, OP_KEY_EDIT);
						// Assumes addEntry appended the entry to the end of the unfiltered list.
						// With 4 products after adding, the index is 3.
						int position =
							mModel.getEntries(VaultEntry.Type.PRODUCT, null, false).size() - 1;

						// put info in fragment
						args.putInt(INDEX_KEY, position);
						// A null search term means the index refers to the unfiltered list.
						args.putString(SEARCH_TERM_KEY, null);
						EditProduct editFrag = (EditProduct)(Fragment.instantiate(mActivity,
							EditProduct.class.getName()));
						editFrag.setArguments(args);
						mFragStrat.addFragment(editFrag, true);
					}
				});
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		View productCodeText = mLayout.findViewById(R.id.productCodeText);
		// focus on Product code edit field and show keyboard
		VaultHelper.showKeyboard(mActivity, productCodeText);
	}

	@Override
	public boolean isInputValid()
	{
		boolean valid = false;

		EditText productCodeText = (EditText)mLayout.findViewById(R.id.productCodeText);
		Editable productCode = productCodeText.getText();

		// The product code is checked first. Each attempt shows at most one error dialog.
		if (productCode == null || VaultHelper.isBlank(productCode.toString()))
		{
			ErrorHelper.show(R.string.productLookupTitle, R.string.noProductCodeErr, R.string.okBtn, mActivity);
		}
		else
		{
			if (userLoggedIn)
			{
				valid = true;
			}
			else
			{
				// if the email field is present, make sure its not blank
				EditText emailText = (EditText)mLayout.findViewById(R.id.emailText);

				Editable email = emailText.getText();

				if (email == null || VaultHelper.isBlank(email.toString()))
				{
					ErrorHelper.show(R.string.productLookupTitle, R.string.emailErr, R.string.okBtn, mActivity);
				}
				else
				{
					try
					{
						// Uses Android's built-in email pattern. Any mismatch shows the same error
						// as a blank email.
						if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
						{
							valid = true;
						}
						else
						{
							ErrorHelper.show(R.string.productLookupTitle, R.string.emailErr, R.string.okBtn, mActivity);
						}
					}
					catch (NullPointerException e)
					{
						// A null during matching counts as invalid input, with no dialog shown.
						return valid;
					}
				}
			}
		}

		return valid;
	}

	// show the newly created product
	private void startViewProduct()
	{
		// start ViewProduct with new entry
		Bundle args = new Bundle();
		args.putInt(OP_KEY, OP_KEY_EDIT);
		// Same end-of-list assumption as for custom products: the entry just added is taken to be
		// the last one.
		int position = mModel.getEntries(VaultEntry.Type.PRODUCT, null, false).size() - 1;

		// put info in fragment
		args.putInt(INDEX_KEY, position);
		args.putString(SEARCH_TERM_KEY, null);
		ViewProduct viewFrag = (ViewProduct)(Fragment.instantiate(mActivity, ViewProduct.class.getName()));
		viewFrag.setArguments(args);
		mFragStrat.addFragment(viewFrag, true);
	}
}
