package com.ralrono.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import com.ralrono.datasource.VaultEntryFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Where downloads go, and turning a chosen file into an entry file that can be uploaded.
 *
 * The four download directories: external temp and permanent (used while external storage can be
 * written), internal temp (the cache directory) and internal permanent (the files directory, where
 * openFileOutput writes). FileContentProvider serves the two internal ones.
 */
public class FileHelper {

    /**
     * The external download directory: the app's external cache directory for temp files, its
     * external Downloads directory otherwise. It may not exist yet.
     */
    public static File getExternalDownloadDir(boolean tmp, Context ctx) {
        if (tmp) {
            return ctx.getExternalCacheDir();
        }
        return ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The internal download directory: the cache directory for temp files, the files directory
     * (the one openFileOutput writes to) otherwise.
     */
    public static File getInternalDownloadDir(boolean tmp, Context ctx) {
        if (tmp) {
            return ctx.getCacheDir();
        }
        return ctx.getFilesDir();
    }

    public static boolean canWriteToExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the plain files directly in dir. Subdirectories are left alone; a missing dir is
     * ignored.
     */
    public static void deleteAllFilesIn(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && !f.delete()) {
                Log.w("FileHelper", "could not delete " + f);
            }
        }
    }

    /**
     * The absolute path a download of file goes to. External storage is used while it can be
     * written (the directory is made if needed); otherwise the internal directory, and then the
     * internal file's name is also set on the file (setDownloadToInternalFile). Returns null when
     * the directory has less usable space than the file's size.
     */
    public static String buildFilePath(VaultEntryFile file, boolean tmp, Context ctx) {
        String name = new File(file.getFilename()).getName();
        File dir;
        if (canWriteToExternalStorage()) {
            dir = getExternalDownloadDir(tmp, ctx);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            dir = getInternalDownloadDir(tmp, ctx);
            file.setDownloadToInternalFile(name);
        }
        if (dir.getUsableSpace() < file.getSize()) {
            Log.w("FileHelper", "no room for " + name + " in " + dir);
            return null;
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The content type for the file name's extension, or "application/octet-stream" when it is
     * not known.
     */
    public static String getContentType(String fileName) {
        String type = null;
        if (fileName != null) {
            type = URLConnection.guessContentTypeFromName(fileName);
        }
        return (type == null) ? "application/octet-stream" : type;
    }

    /**
     * A new entry file for a file:// address chosen on this device, not sent yet.
     */
    public static VaultEntryFile entryFromFile(Uri uri) {
        File javaFile = new File(uri.getPath());
        VaultEntryFile entry = new VaultEntryFile();
        entry.setDirty(true);
        entry.setJavaFile(javaFile);
        entry.setFilename(javaFile.getName());
        entry.setContentType(getContentType(javaFile.getName()));
        entry.setSize(javaFile.length());
        entry.setUrl(uri.toString());
        entry.setDisposition(buildDisposition(javaFile.getName()));
        return entry;
    }

    /**
     * A new entry file for content chosen through a content provider, not sent yet. The name and
     * size come from the cursor's OpenableColumns; the content is copied into the internal temp
     * directory, and that copy is the file that gets uploaded.
     */
    public static VaultEntryFile entryFromCursor(Cursor cursor, Uri uri, Activity activity) {
        String name = null;
        long size = -1;
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
                name = cursor.getString(nameIndex);
            }
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
                size = cursor.getLong(sizeIndex);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        name = new File(name).getName();

        String contentType = activity.getContentResolver().getType(uri);
        if (contentType == null) {
            contentType = getContentType(name);
        }

        // Copy the content so the upload can send it as a plain file. The copy's name is made
        // unique, so two chosen files with the same display name do not overwrite each other.
        File javaFile = new File(getInternalDownloadDir(true, activity),
                "upload-" + System.nanoTime() + "-" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(javaFile);
            byte[] bytes = new byte[8 * 1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
        } catch (IOException e) {
            Log.e("FileHelper", "could not copy " + uri, e);
        } finally {
            // Both streams are closed on every path. Close errors are ignored.
            if (out != null) {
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

        VaultEntryFile entry = new VaultEntryFile();
        entry.setDirty(true);
        entry.setJavaFile(javaFile);
        entry.setFilename(name);
        entry.setContentType(contentType);
        entry.setSize(size >= 0 ? size : javaFile.length());
        entry.setUrl(uri.toString());
        entry.setDisposition(buildDisposition(name));
        return entry;
    }

    /**
     * The Content-Disposition header for uploading a file of that name.
     */
    private static String buildDisposition(String fileName) {
        return "attachment; filename=\"" + fileName + "\"";
    }
}
