/*
 * Builds a three-item popup for an entry file (open, save, export) and runs the chosen action as a
 * download, optionally followed by an intent. The click listener builds a target path and a view
 * or share intent, checks that some activity can handle it, marks the file as temporary or kept,
 * and calls downloadFile. downloadFile stores the pending intent and a new DownloadTask, which
 * receives this object, and shows a progress dialog. updateProgress, dismissProgress,
 * cleanupCurrentTask and downloadFinished act on that stored dialog, task and intent. The fields
 * describe one download at a time.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.framework.DownloadTask;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.FileHelper;
import com.ralrono.util.VaultHelper;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class QuickActionStrategy {
    protected Activity mActivity;
    protected ProgressDialog mProgress;
    protected DownloadTask mCurrentTask;
    /**
     * Set to true when a file action starts, and cleared by cancelDownload or a successful
     * downloadFinished.
     */
    protected boolean mProcessingFile;
    /**
     * Intent started after a successful download. Null means the file is only downloaded.
     */
    protected Intent mPostDownloadIntent;
    /**
     * Passed to VaultHelper to name the entry type in tracking events.
     */
    protected int mEntryType;

    public QuickActionStrategy(Activity activity, int entryType) {
        this.mActivity = activity;
        this.mEntryType = entryType;
    }

    public QuickAction createGenericQuickAction() {
        QuickAction quickAction = new QuickAction(mActivity);
        quickAction.setRootViewId(R.layout.quickaction);
        return quickAction;
    }

    public QuickAction createFileQuickAction(final VaultEntryFile file) {
        Resources res = mActivity.getResources();
        ActionItem open = new ActionItem();
        open.setTitle(res.getString(R.string.openBtn));
        open.setIcon(res.getDrawable(R.drawable.ic_action_download));
        ActionItem export = new ActionItem();
        export.setTitle(res.getString(R.string.exportLbl));
        export.setIcon(res.getDrawable(R.drawable.ic_action_import_export));
        ActionItem save = new ActionItem();
        save.setTitle(res.getString(R.string.downloadLbl));
        save.setIcon(res.getDrawable(R.drawable.ic_action_save));

        QuickAction quickAction = createGenericQuickAction();
        // The listener branches on item position, which follows the order of addition: 0 is open,
        // 1 is save, 2 is export. Reordering these calls changes which action each item runs.
        quickAction.addActionItem(open);
        quickAction.addActionItem(save);
        quickAction.addActionItem(export);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                String fileName = file.getFilename();
                String contentType = file.getContentType();
                // A generic binary type is replaced by a guess based on the file name.
                if ("application/octet-stream".equals(contentType)) {
                    contentType = FileHelper.getContentType(fileName);
                }

                // Set the download state
                mProcessingFile = true;

                // Create open/save intent
                Intent openIntent = new Intent(android.content.Intent.ACTION_VIEW);
                PackageManager pm = mActivity.getPackageManager();
                // pos != 1 asks for a temporary location for open and export, and a kept one for
                // save. A null path is reported as a storage-full error.
                String storageUrl = FileHelper.buildFilePath(file, pos != 1, mActivity);

                String internalFileName = file.getDownloadToInternalFile();

                TrackingStrategy trackingStrat = new TrackingStrategy(mActivity.getApplication());

                List<ResolveInfo> intentList;
                // Open (0) and save (1) share this path, and both use a view intent.
                if (pos < 2) {
                    if (storageUrl == null) {
                        ErrorHelper.show(R.string.storageFullErr, mActivity);
                    } else {
                        if (internalFileName != null) {
                            // A file held internally is addressed through a content provider URI
                            // instead of a file path: /cache/ for open and /internal/ for save.
                            storageUrl = "content://com.stephendnicholas.gmailattach.provider"
                                    + (pos == 0 ? "/cache/" : "/internal/") + internalFileName;
                        } else {
                            storageUrl = "file://" + storageUrl;
                        }
                        openIntent.setDataAndType(Uri.parse(storageUrl), contentType);

                        // Check if it resolves to an intent
                        intentList = pm.queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        // If no intents resolve and it is a view, check by extension
                        if (pos == 0 && (intentList == null || intentList.size() == 0)) {
                            contentType = FileHelper.getContentType(fileName);
                            if (!"application/octet-stream".equals(contentType)) {
                                Log.w("QuickActionStrategy", "correcting content type of " + fileName + " to " + contentType);
                                openIntent.setDataAndType(Uri.parse(storageUrl), contentType);
                                intentList = pm.queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            }
                        }

                        // If there are no intents that will resolve, show message, otherwise start download
                        if (pos == 0 && (intentList == null || intentList.size() == 0)) {
                            ErrorHelper.show(R.string.openErr, mActivity);
                        } else {
                            // If a file can not be found to resolve to, don't use the intent
                            if (intentList == null || intentList.size() == 0)
                                openIntent = null;

                            // Save marks the file as not temporary before the download starts,
                            // open marks it temporary again.
                            file.setDownloadToTmp(pos != 1);
                            // The event is ViewFile for open and DownloadFile for save, with -1 as
                            // the value.
                            trackingStrat.trackEvent(VaultHelper.getEntryTypeDescription(mActivity, mEntryType), pos == 0 ? "ViewFile" : "DownloadFile", contentType, -1L);
                            downloadFile(file, openIntent);
                        }
                    }
                } else if (pos == 2) {
                    trackingStrat.trackEvent(VaultHelper.getEntryTypeDescription(mActivity, mEntryType), "ExportFile", contentType, -1L);

                    // Create export/share intent
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Exported copies always use the temporary location.
                    storageUrl = FileHelper.buildFilePath(file, true, mActivity);
                    if (storageUrl == null) {
                        ErrorHelper.show(R.string.storageFullErr, mActivity);
                    } else {
                        storageUrl = "file://" + storageUrl;
                        shareIntent.setType("application/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        // Lets the receiving app read the stream URI.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (internalFileName != null) {
                            storageUrl = "content://com.stephendnicholas.gmailattach.provider/cache/" + internalFileName;
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(storageUrl));

                        // Check if it resolves to an intent
                        intentList = pm.queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);

                        // If no intents resolve, check by extension
                        if ((intentList == null || intentList.size() == 0) && !"application/octet-stream".equals(contentType)) {
                            Log.w("QuickActionStrategy", "correcting content type of " + fileName + " to " + contentType);
                            shareIntent.setType(contentType);
                            intentList = pm.queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);
                        }

                        // If there are no intents that will resolve show message, otherwise start download
                        if (intentList == null || intentList.size() == 0) {
                            ErrorHelper.show(R.string.exportErr, mActivity);
                        } else {
                            // The activity chooser is shown after the file has
                            // been downloaded
                            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                            chooser.putExtra(Intent.EXTRA_INTENT, shareIntent);
                            chooser.putExtra(Intent.EXTRA_TITLE, mActivity.getString(R.string.exportViaLbl));

                            // The export copy is kept as temporary, and the chooser is only shown
                            // after the download succeeds.
                            file.setDownloadToTmp(true);
                            downloadFile(file, chooser);
                        }
                    }
                }
            }
        });
        return quickAction;
    }

    /**
     * Kick off the download of a single file
     *
     * @param file the file to download
     */
    public void downloadFile(VaultEntryFile file, Intent intent) {
        mProcessingFile = true;
        mPostDownloadIntent = intent;
        showProgressDialog(file.getFilename());
        // The task is given this object, and the reference is kept so cleanupCurrentTask can
        // cancel it.
        mCurrentTask = new DownloadTask(mActivity, this);
        mCurrentTask.execute(file);
    }

    public void showProgressDialog(String fileName) {
        // Create and show progress
        mProgress = new ProgressDialog(mActivity);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage(mActivity.getString(R.string.downloadingLbl) + " " + fileName);
        // Cancelling the dialog, for example with the back button, cancels the download.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancelDownload();
            }
        });
        mProgress.show();
    }

    /**
     * The dialog is dismissed and the task cancelled first. The pending intent is then dropped, so
     * downloadFinished has nothing to start.
     */
    public void cancelDownload() {
        cleanupCurrentTask();
        // Reset state vars because we are no longer performing a download
        mPostDownloadIntent = null;
        mProcessingFile = false;
    }

    /**
     * Only a successful download starts the pending intent and clears mProcessingFile.
     */
    public void downloadFinished(boolean success) {
        if (success) {
            if (mPostDownloadIntent != null) {
                // Keep a reference to the intent so the field is cleared right away
                Intent intent = mPostDownloadIntent;
                mPostDownloadIntent = null;

                try {
                    // The handler was checked before the download, so a failure here is only
                    // logged and not shown to the user.
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException nf) {
                    Log.e("QuickActionStrategy", "OS claims activity not found");
                }
            }
            mProcessingFile = false;
        }
    }

    /**
     * Updates that arrive after dismissProgress, or with a null value, are ignored.
     */
    public void updateProgress(Integer progressUpdate) {
        if (mProgress != null && progressUpdate != null) {
            mProgress.setProgress(progressUpdate);
        }
    }

    public void dismissProgress() {
        if (mProgress != null) mProgress.dismiss();
        // Nulling the field makes later updateProgress calls and repeated dismiss calls do
        // nothing.
        mProgress = null;
    }

    public void cleanupCurrentTask() {
        Log.d("QuickActionStrategy", "current task CLEANUP: " + mCurrentTask);
        dismissProgress();
        if (mCurrentTask != null) {
            Log.d("QuickActionStrategy", "CANCEL download");
            // cancel(true) also asks for the running task to be interrupted.
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
    }

}
