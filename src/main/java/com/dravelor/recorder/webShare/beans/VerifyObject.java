/*
 * Plain serializable holder for five int values, each with a getter and setter and no other logic;
 * a field that was never set reads as 0.
 */
package com.dravelor.recorder.webShare.beans;

import java.io.Serializable;

/**
 * Accessor names repeat the underscored field names, so renaming a field means renaming its getter
 * and setter to keep the pairs matching.
 */
public class VerifyObject implements Serializable {
    private int allow_upload;
    private int code;
    private int storage_all;
    private int storage_free;
    private int verify_code;

    public int getAllow_upload() {
        return this.allow_upload;
    }

    public void setAllow_upload(int allow_upload) {
        this.allow_upload = allow_upload;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStorage_all() {
        return this.storage_all;
    }

    public void setStorage_all(int storage_all) {
        this.storage_all = storage_all;
    }

    public int getStorage_free() {
        return this.storage_free;
    }

    public void setStorage_free(int storage_free) {
        this.storage_free = storage_free;
    }

    public int getVerify_code() {
        return this.verify_code;
    }

    public void setVerify_code(int verify_code) {
        this.verify_code = verify_code;
    }
}
