/*
 * Wraps Retrofit's untyped Callback in a typed one. The constructor shows a progress spinner over
 * the given activity, and Retrofit's success or failure call hides it before doing anything else.
 * On success the body is cast to T and passed to the abstract success(T). On failure the error is
 * logged and a no-server dialog is shown.
 */
package com.ralrono.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.ralrono.R;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.VaultHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class VaultCallback<T> implements Callback {

  protected ProgressDialog mSpinner;
  protected Activity mActivity;

  
  public VaultCallback(Activity activity) {
    mActivity = activity;
    mSpinner = VaultHelper.showSpinner(mActivity);
  }

  @Override
  public void success(Object t, Response response) {
    VaultHelper.hideSpinner(mSpinner);
    // The cast is unchecked, so a body of the wrong type only fails inside the subclass's
    // success(T).
    success((T)t);
  }
  
  @Override
  public void failure(RetrofitError retrofitError) {
    VaultHelper.hideSpinner(mSpinner);

    Throwable t = error(retrofitError);
    Log.e("VaultCallback","message: " + retrofitError.getMessage());
    Log.e("VaultCallback","retrofitError.getBody().toString(): " + retrofitError.getBody());
    if (t != null) {
      ErrorHelper.show(R.string.errorTitle, R.string.noServerErr, R.string.okBtn, mActivity);
    }
  }
  
  /**
   * Subclasses can override this hook; returning null suppresses the generic dialog in failure,
   * and the default passes the error through.
   */
  public Throwable error(Throwable t) {
    return t;
  }

  public abstract void success(T t);

}
