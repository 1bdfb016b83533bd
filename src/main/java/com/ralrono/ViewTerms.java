/*
 * Shows the terms screen: it fetches the terms through the API and renders their HTML with links
 * in a text view. When the model says the terms must still be accepted, it keeps an agree button
 * disabled until the terms arrive. That button opens a confirm dialog, and accepting sends the
 * version of the shown terms. Otherwise the agree button is hidden and cancel is relabelled as
 * done. mTerms is the state shared between the load callback and the dialog, and every exit path
 * calls finish on the host activity.
 */
package com.ralrono;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrono.datasource.VaultModel;
import com.ralrono.datasource.VaultTerms;
import com.ralrono.rest.API;
import com.ralrono.rest.VaultCallback;
import com.ralrono.strategy.ActionStrategy;
import com.ralrono.strategy.SecurityStrategy;
import com.ralrono.strategy.TrackingStrategy;
import com.ralrono.util.Navigate;
import com.ralrono.util.UriHelper;

import javax.inject.Inject;

import org.androidtransfuse.annotations.Activity;
import org.androidtransfuse.annotations.ConfigChanges;
import org.androidtransfuse.annotations.Layout;
import org.androidtransfuse.annotations.OnCreate;
import org.androidtransfuse.annotations.ScreenOrientation;

@Activity(type = ActionBarActivity.class,
        label = "@string/termsBtn",
        screenOrientation = ScreenOrientation.PORTRAIT,
        excludeFromRecents = true,
        configChanges = ConfigChanges.ORIENTATION)
@Layout(R.layout.terms_screen)
public class ViewTerms
{
    @Inject
    protected ActionBarActivity mActivity;
    @Inject
    protected ActionStrategy mActionStrategy;
    @Inject
    protected API mAPI;
    @Inject
    protected SecurityStrategy mSecStrat;
    @Inject
    protected VaultModel mModel;
    @Inject
    protected Application mApp;

    /**
     * Stays null until getTerms succeeds; promptAgree reads its version, which is why agreeing
     * waits for the load.
     */
    protected VaultTerms mTerms;

    @OnCreate
    public void create(Bundle savedInstanceState)
    {
        //Set screen security
        mSecStrat.preventScreenshots(mActivity);

        //Load the terms
        mAPI.getTerms( new VaultCallback<VaultTerms>(mActivity)
        {
            @Override
            public void success(VaultTerms terms)
            {
                mTerms = terms;
                TextView txtView = (TextView) mActivity.findViewById(R.id.termsTextView);
                txtView.setText(Html.fromHtml( mTerms.getValue() ));
                // The link types are chosen by UriHelper for this activity rather than fixed here.
                Linkify.addLinks( txtView , UriHelper.determineLinkifyAllMask(mActivity));
                // agreeing needs the version of the terms just shown
                mActivity.findViewById(R.id.agreeBtn).setEnabled(true);
            }
        });

        Button agreeBtn = (Button) mActivity.findViewById(R.id.agreeBtn);
        Button cancelBtn = (Button) mActivity.findViewById(R.id.cancelBtn);
        // Cancel always just finishes; in the no-prompt case it carries the done label set below.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        //If user has not accepted our terms, prompt
        if(mModel.isPromptTerms())
        {
            // enabled once the terms have loaded
            agreeBtn.setEnabled(false);
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptAgree();
                }
            });
        }
        //Otherwise hide the agree button
        else
        {
            // GONE removes the button from layout, so enabling it later in the load callback does
            // not bring it back.
            agreeBtn.setVisibility( View.GONE );
            cancelBtn.setText( R.string.doneBtn );
        }

        //Setup actionbar strategy
        mActionStrategy.setup(mActivity.getSupportActionBar(), false);

        //Send page tracker event
        new TrackingStrategy(mApp).trackPage("/Settings/Terms");
    }

    /**
     * Opens a two-button confirm dialog whose buttons share one listener and are told apart by the
     * which argument.
     */
    protected void promptAgree()
    {
        //Agree prompt dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Any result other than the positive button, including the negative one, finishes
                // the screen without accepting.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    //Accept terms
                    mAPI.acceptTerms(mTerms.getVersion(), new VaultCallback<Object>(mActivity) {
                        @Override
                        public void success(Object results) {
                            //Update we have accepted the terms
                            mModel.setTermsOfServiceCurrent(true);

                            //Navigate to main
                            Navigate.toMain(mActivity);

                            //Finish this acitivity
                            mActivity.finish();
                        }
                    });
                }
                //No
                else
                {
                    mActivity.finish();
                }

                //Dismiss dialog
                dialog.dismiss();
            }
        };
        builder.setTitle(R.string.termsBtn).setMessage(R.string.termsReadAndAgreePrompt).setPositiveButton(R.string.agreeBtn, dialogClickListener)
                .setNegativeButton(R.string.cancelBtn, dialogClickListener).show();
    }
}
