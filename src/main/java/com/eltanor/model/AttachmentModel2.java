/*
 * Plain holder for one attachment: display name, file path, MIME type and content uri. Each field
 * is set and read through its accessor with no checks, so any of them may be null.
 */
package com.eltanor.model;

import android.net.Uri;

/**
 * One file attached for the second drop.
 */
public class AttachmentModel2 {

    String attachment_name;
    String path;
    String mimetype;
    Uri uri;

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
