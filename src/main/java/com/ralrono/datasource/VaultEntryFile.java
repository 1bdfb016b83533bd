package com.ralrono.datasource;

import java.io.File;
import java.io.Serializable;

/**
 * A file attached to an entry, or a product image or manual. The server fields are filled by Gson
 * from the keys Id, Filename, ContentType, Icon, Size, SizeForDisplay and Url. The other fields
 * are state kept on this device only. Both clone and the copy constructor are shallow.
 */
public class VaultEntryFile implements Cloneable, Serializable {

    String id;
    String filename;
    String contentType;
    String icon;
    long size;
    String sizeForDisplay;
    String url;

    /**
     * True for a file chosen on this device that is not on the server yet. Its url is then the
     * local file:// or content:// address.
     */
    boolean dirty;
    /**
     * Name of the app-internal copy, set when the download cannot go to external storage.
     */
    String downloadToInternalFile;
    /**
     * A download goes to the temp directory unless the file is saved.
     */
    boolean downloadToTmp = true;
    /**
     * The local file that createFile sends. Transient, so Gson neither sends nor reads it.
     */
    transient File javaFile;
    /**
     * The Content-Disposition header sent with the upload, for example
     * attachment; filename="x.pdf".
     */
    String disposition;

    public VaultEntryFile() {

    }

    /**
     * Fields are read through the getters. The local file is the same object as in core.
     */
    public VaultEntryFile(VaultEntryFile core) {
        id = core.getId();
        filename = core.getFilename();
        contentType = core.getContentType();
        icon = core.getIcon();
        size = core.getSize();
        sizeForDisplay = core.getSizeForDisplay();
        url = core.getUrl();

        dirty = core.isDirty();
        downloadToInternalFile = core.getDownloadToInternalFile();
        downloadToTmp = core.isDownloadToTmp();
        javaFile = core.getJavaFile();
        disposition = core.getDisposition();
    }

    @Override
    public String toString() {
        return "id: " + id + ", filename: " + filename + ", url: " + url + ", dirty: " + dirty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeForDisplay() {
        return sizeForDisplay;
    }

    public void setSizeForDisplay(String sizeForDisplay) {
        this.sizeForDisplay = sizeForDisplay;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getDownloadToInternalFile() {
        return downloadToInternalFile;
    }

    public void setDownloadToInternalFile(String downloadToInternalFile) {
        this.downloadToInternalFile = downloadToInternalFile;
    }

    public boolean isDownloadToTmp() {
        return downloadToTmp;
    }

    public void setDownloadToTmp(boolean downloadToTmp) {
        this.downloadToTmp = downloadToTmp;
    }

    public File getJavaFile() {
        return javaFile;
    }

    public void setJavaFile(File javaFile) {
        this.javaFile = javaFile;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    /**
     * Whether other names the same file: for files on the server the same id, for files not sent
     * yet the same local url. A file on the server is never the same as one not sent yet.
     */
    public boolean isEquivalentTo(VaultEntryFile other) {
        return dirty == other.isDirty() && (dirty ? url.equals(other.getUrl()) : id.equals(other.getId()));
    }

    /**
     * super.clone copies fields only, like the copy constructor. Because the class implements
     * Cloneable, the declared exception is not thrown here.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
