/*
 * Downloads one VaultEntryFile on a background thread into either a private app file or a path
 * built by FileHelper, reporting percent progress to a QuickActionStrategy. After a full,
 * uncancelled copy it publishes the value 10000, which the UI thread handles by showing a
 * completion toast once. onPostExecute then passes the success flag to the strategy. On an
 * IOException the strategy's current task is cleaned up and an error dialog is shown; both streams
 * are closed in every case.
 */
package com.ralrono.framework;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.strategy.QuickActionStrategy;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handles async file download from network to filesystem.
 */
public class DownloadTask extends AsyncTask<VaultEntryFile, Integer, Boolean> implements Constants {
    
    protected QuickActionStrategy mQuickStrat;
    protected Activity mCtx;
    /**
     * Makes sure the completion toast appears at most once.
     */
    protected boolean mToasted;

    public DownloadTask(Activity ctx, QuickActionStrategy quickStrat) {
        mCtx = ctx;
        mQuickStrat = quickStrat;
    }

    @Override
    protected Boolean doInBackground(VaultEntryFile... params) {

        // Stays false after an IOException or a cancellation.
        boolean result = false;
        BufferedInputStream in = null;
        FileOutputStream out = null;
        
        try {
            // Only the first file passed to execute is downloaded.
            VaultEntryFile file = params[0];
            URL url = new URL(file.getUrl());
            // Is there an internal file set?
            String intFile = file.getDownloadToInternalFile();
            boolean isTmp = file.isDownloadToTmp();
            long fileSize = file.getSize();

            URLConnection inConn = url.openConnection();
            // 8 KiB is used both as the stream buffer and as the copy array size.
            int bufferSize = 8*1024;
            in = new BufferedInputStream(inConn.getInputStream(), bufferSize);

            // Is it an internal file?
            if (intFile != null && !isTmp) {
                out = mCtx.openFileOutput(intFile, Context.MODE_PRIVATE);
            } else {
                // If not, create it!
                String filePath = FileHelper.buildFilePath(file, isTmp, mCtx);
                File fileOut = new File(filePath);
                out = new FileOutputStream(fileOut);
            }
            byte[] bytes = new byte[bufferSize];
            long bytesWritten = 0;
            int prog = 0;
            int len;
            // Cancellation is checked before each read, so cancelling stops the copy at a chunk
            // boundary.
            while (!isCancelled() && (len = in.read(bytes)) != -1) {
                bytesWritten += len;
                // Update progress
                prog = (int) (100 * bytesWritten / fileSize);
                publishProgress(prog);
                // Write the contents to the file system
                out.write(bytes, 0, len);
            }
            // 10000 lies outside the 0–100 percent range, so onProgressUpdate can tell completion
            // apart from ordinary progress.
            if (!isCancelled()) {
                result = true;
                mQuickStrat.dismissProgress();
                publishProgress(10000); // signals download completion
            }

        } catch (IOException ioe) {
            // MalformedURLException from the URL constructor is an IOException, so a bad URL also
            // lands here.
            Log.e("DownloadFileTask", "Error during download", ioe);
            mQuickStrat.cleanupCurrentTask();
            ErrorHelper.show(R.string.errorTitle, R.string.downloadErr, R.string.okBtn, mCtx);

        } finally {
            if (out != null) {
                // Close failures are ignored so that closing one stream never prevents closing the
                // other.
                try {
                    out.close();
                } catch (IOException e) {}
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }

        return result;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; every value, including the 10000 completion signal, goes to the
        // strategy.
        mQuickStrat.updateProgress(values[0]);
        // Toast user when download completes
        if (!mToasted && values[0] == 10000) {
            mToasted = true;
            Toast t = Toast.makeText(mCtx, R.string.downloadCompleteMsg, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // AsyncTask calls onCancelled instead of this method after a cancel, so the result here is
        // true on success or false after an IOException.
        mQuickStrat.downloadFinished(result);
    }
}
