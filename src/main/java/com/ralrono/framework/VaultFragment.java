/*
 * Base class for the app's content screens, holding the shared activity, model, entry, tracking
 * and navigation helpers. onCreate builds the strategies and takes the model singleton;
 * onCreateView inflates the subclass layout and calls customizeLayout; onActivityCreated assigns
 * mActivity. Because onCreateView runs before onActivityCreated, a subclass that needs mActivity
 * inside customizeLayout must set it itself. dismiss leaves the screen, and the validation helpers
 * check EditText fields by id and show a message when one is blank.
 */
package com.ralrono.framework;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultModel;
import com.ralrono.strategy.FragmentStrategy;
import com.ralrono.strategy.TrackingStrategy;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.Navigate;
import com.ralrono.util.VaultHelper;

/**
 * Common logic for all content-related fragments, such as ({@link VaultEntry} management, references
 * to activity and views. 
 */
public abstract class VaultFragment extends Fragment implements Constants {

    protected View mLayout;
    protected ActionBarActivity mActivity;
    protected VaultEntry mEntry;
    protected VaultModel mModel;
    protected TrackingStrategy mTrackingStrat;
    protected FragmentStrategy mFragStrat;
    boolean mFavorite = false;
    /**
     * -1 means no operation has been set.
     */
    private int mOp = -1;

    /**
     * Get the layout resource for this screen.
     */
    public abstract int getLayout();
    
    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }
    
    public int getOp() {
        return mOp;
    }

    public void setOp(int op) {
        mOp = op;
    }
    
    public void trackEvent(String category, String action, String label, long value) {
        mTrackingStrat.trackEvent(category, action, label, value);
    }

    public void trackPage(String page) {
        mTrackingStrat.trackPage(page);
    }
    
    /**
     * With no argument, dismissing returns to the main list rather than popping the back stack.
     */
    public void dismiss() {
        dismiss(true);
    }
    
    public void dismiss(boolean returnToList) {
        // hide keyboard
        VaultHelper.hideKeyboard(mActivity.getCurrentFocus());
        
        // true returns to the main screen; false pops this fragment off the back stack.
        if (returnToList) {
            Navigate.toMain(mActivity, true);
        } else {
            mFragStrat.popTheStack();
        }

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created here so they exist before onCreateView calls customizeLayout.
        mFragStrat = new FragmentStrategy(this);
        
        mTrackingStrat = new TrackingStrategy(getActivity().getApplication());
        
        mModel = VaultModel.getInstance();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mActivity = (ActionBarActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the layout_* attributes of the layout's root element.
        mLayout  = inflater.inflate(getLayout(), null);
        // A white, clickable background covers the screen beneath this fragment and takes the
        // touches meant for it.
        mLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        mLayout.setClickable(true);

        // Any RuntimeException raised while setting up the layout sends the user to the top
        // screen, and the inflated layout is still returned.
        try {
            customizeLayout(mLayout);
        } catch (RuntimeException rte) {
            // Fall back to the top screen if the layout can't be set up
            Navigate.toTop(getActivity());
        }

        return mLayout;
    }
    
    /**
     * Perform any necessary customization of the {@link View}.
     */
    public void customizeLayout(View layout) {
        
    }

    /**
     * Validates both the entry name and value fields.
     */
    protected boolean areNameAndValueValid() {
        // Short-circuits: when the name is blank the value isn't checked, so only one message is
        // shown.
        return isEntryNameValid() && isEntryValueValid();
    }

    /**
     * Checks only the name field.
     */
    public boolean isInputValid() {
        return isEntryNameValid();
    }

    protected boolean isEditViewValid(int resId, int msgId) {
        Editable text = ((EditText) mActivity.findViewById(resId)).getText();
        // Whitespace-only text counts as empty: "  " trims to length 0, so the message is shown
        // and false returned.
        if (text == null || text.toString().trim().length() == 0) {
            ErrorHelper.show(msgId, mActivity);
            return false;
        }
    
        return true;
    }

    protected boolean isEntryNameValid() {
        return isEditViewValid(R.id.nameAddEditText, R.string.entryNameMissingMsg);
    }

    protected boolean isEntryValueValid() {
        return isEditViewValid(R.id.valueAddEditText, R.string.entryValueMissing);
    }
}
