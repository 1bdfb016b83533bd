/*
 * Empties the temporary download directories when the application is created and again when it is
 * destroyed. Both lifecycle hooks call cleanTempDirectories. When external storage is writable, it
 * first makes sure the permanent and temporary external download directories exist, then clears
 * the temporary one. It clears the internal temporary download directory in every case. The
 * injected application object gives FileHelper the context it needs to locate these directories.
 */
package com.ralrono.application;

import android.util.Log;

import com.ralrono.util.FileHelper;

import java.io.File;

import javax.inject.Inject;

import org.androidtransfuse.annotations.Application;
import org.androidtransfuse.annotations.OnCreate;
import org.androidtransfuse.annotations.OnDestroy;

@Application(
        icon = "@drawable/ic_launcher",
        allowBackup = false,
        theme = "@style/AppTheme"
)
public class Vault {
    @Inject
    android.app.Application mApplication;

    @OnCreate
    public void create() {
        cleanTempDirectories();
    }

    @OnDestroy
    public void destroy() {
        cleanTempDirectories();
    }

    /**
     * Each directory is created only if it does not exist yet, so calling this again has no
     * further effect.
     */
    public void prepExternalDirectories() {
        // Ensure the permanent external directory for downloads is there
        File downloadDir = FileHelper.getExternalDownloadDir(false, mApplication);
        if (!downloadDir.exists()) {
            Log.d("Vault", "creating download perm external directory");

            downloadDir.mkdirs();
        }

        // Ensure the temp external directory for downloads is there
        File tempDownloadDir = FileHelper.getExternalDownloadDir(true, mApplication);
        if (!tempDownloadDir.exists()) {
            Log.d("Vault", "creating download temp external directory");

            tempDownloadDir.mkdirs();
        }
    }

    public void cleanTempDirectories() {
        Log.d("Vault", "ACTUALLY cleaning temp dirs");
        // Clean out the "temp" external directory
        if (FileHelper.canWriteToExternalStorage()) {
            // Creating the directories first means the temporary external directory is in place
            // before FileHelper.deleteAllFilesIn is asked to clear it.
            prepExternalDirectories();

            File tempExternalDir = FileHelper.getExternalDownloadDir(true, mApplication);
            FileHelper.deleteAllFilesIn(tempExternalDir);
        }
        // Clean out the internal temp directory
        File internalTmpDir = FileHelper.getInternalDownloadDir(true, mApplication);
        FileHelper.deleteAllFilesIn(internalTmpDir);
    }
}
