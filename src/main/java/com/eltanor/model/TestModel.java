/*
 * Plain holder for one attachment: file name, file path, MIME type and content uri. It has the
 * same shape as AttachmentModel2 with different field names, and its setters accept any value,
 * null included.
 */
package com.eltanor.model;

import android.net.Uri;

/**
 * One file attached for the first drop.
 */
public class TestModel {

    String file_name;
    String filepath;
    String mimetype;
    Uri uri;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
