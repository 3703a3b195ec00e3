/*
 * Carries both a version-check reply, with its nested Version details, and the outcome of
 * downloading a new version as a File, so one callback type serves both steps.
 */
package com.privitec.police.update;

import java.io.File;

/**
 * 版本检测的返回结果，以及下载新版本的结果
 */
public class Result {
    // 新建即成功(1)；版本检测的返回为200
    private int code = 1;
    private String msg;
    private File file;
    private Version data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Version getData() {
        return data;
    }

    public void setData(Version data) {
        this.data = data;
    }

    /**
     * Details of the latest version from the check reply: a status flag, version name, release
     * note and download url.
     */
    public static class Version {
        // "1"：有新版本
        private String status;
        private String version;
        private String note;
        private String url;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
