/*
 * The answer to an upload: the stored file's key, path and url and a success flag. Every field
 * carries @Expose, which matters when Gson is built with excludeFieldsWithoutExposeAnnotation:
 * then only these fields are read.
 */
package com.example.beixin.model;

import com.google.gson.annotations.Expose;

/**
 * What an upload answers: where the stored file can be found.
 */
public class UploadFileModel {
    @Expose
    private String file_key;
    @Expose
    private String file_path;
    @Expose
    private String url;
    /**
     * This field can be set but has no getter in this class.
     */
    @Expose
    private boolean success;

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
