package com.ralrono.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.Log;

import com.ralrono.EnterPasscodeActivityStrategy;
import com.ralrono.MainActivityStrategy;
import com.ralrono.OpenVaultActivityStrategy;
import com.ralrono.R;
import com.ralrono.ServiceAlertActivityStrategy;
import com.ralrono.ViewTermsActivityStrategy;
import com.ralrono.adapter.EntryListAdapter;
import com.ralrono.datasource.VaultModel;
import com.ralrono.framework.Constants;
import com.ralrono.framework.VaultListFragment;

import org.androidtransfuse.intentFactory.IntentFactory;
import org.androidtransfuse.intentFactory.IntentFactoryStrategy;

/**
 * Moves between the screens. Every intent is built by Transfuse's IntentFactory from the
 * ActivityStrategy of the screen it opens.
 */
public class Navigate implements Constants {

    /**
     * Opens the passcode screen with INIT_PASSCODE_REQUEST as the request code.
     */
    public static void requestPasscode(Activity activity) {
        requestPasscode(activity, INIT_PASSCODE_REQUEST);
    }

    /**
     * Opens the passcode screen for a result. The request code also travels as the extra
     * PASSCODE_REQUEST_KEY, so the passcode screen can tell why it was opened.
     */
    public static void requestPasscode(Activity activity, int requestCode) {
        Intent intent = new IntentFactory(activity).buildIntent(new EnterPasscodeActivityStrategy());
        intent.putExtra(PASSCODE_REQUEST_KEY, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the list screen. A list screen already in the task is brought back, and the screens
     * above it are closed, instead of a second one being made.
     */
    public static void toMain(Activity activity) {
        new IntentFactory(activity).start(new MainActivityStrategy()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Goes back to the root list inside the list screen (its only caller, VaultFragment, passes
     * true): every fragment above it is popped, and the root list is told that the model's
     * entries changed so it shows them as they are now.
     */
    public static void toMain(Activity activity, boolean returnToList) {
        popToRoot(activity);
        VaultListFragment rootList = (VaultListFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.root_fragment_tag));
        EntryListAdapter adapter = (EntryListAdapter) rootList.getListAdapter();
        // Before the list has loaded there is no adapter, as in VaultListFragment.setSort. The
        // adapter reads the model on every call, so a change notice is all it needs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to the root list by popping every fragment above it.
     */
    public static void toList(Activity activity) {
        popToRoot(activity);
    }

    /**
     * Opens the service alert screen.
     */
    public static void toServiceAlert(Activity activity) {
        new IntentFactory(activity).start(new ServiceAlertActivityStrategy());
    }

    /**
     * Opens the terms screen. Whether it asks for agreement depends on the model's prompt flag.
     */
    public static void toTerms(Activity activity) {
        new IntentFactory(activity).start(new ViewTermsActivityStrategy());
    }

    /**
     * Opens the site's page that explains the service alert.
     */
    public static void toLearnMore(Activity activity) {
        UriHelper.openUri(activity, UriHelper.getFullPath(R.string.learnMoreUrlSuffix, activity));
    }

    /**
     * Opens the activity that Transfuse generated for a component, for example ViewTermsActivity
     * for ViewTerms. The intent comes from the component's ActivityStrategy, found by name
     * (component name + "ActivityStrategy").
     *
     * @param finish not used: EnterPasscode, the only caller, passes false because it finishes
     *               itself once its dialog is closed.
     */
    public static void openTransfuseActivity(Activity activity, Class<?> component, boolean finish) {
        IntentFactoryStrategy strategy;
        try {
            strategy = (IntentFactoryStrategy) Class.forName(component.getName() + "ActivityStrategy").newInstance();
        } catch (Exception e) {
            Log.e("Navigate", "no activity strategy for " + component.getName(), e);
            return;
        }
        new IntentFactory(activity).start(strategy);
    }

    /**
     * Goes back to the login screen. The screens above it in the task are closed.
     */
    public static void toTop(Activity activity) {
        new IntentFactory(activity).start(new OpenVaultActivityStrategy()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Ends the session: the model drops passcode, token and entries. Then goes to the login
     * screen. The username is kept.
     */
    public static void logout(Activity activity) {
        VaultModel.getInstance().wipePasscode();
        toTop(activity);
    }

    /**
     * Pops every fragment on the back stack, leaving the root list.
     */
    private static void popToRoot(Activity activity) {
        activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
