/*
 * Wraps every server reply in a code, a message and a payload whose type the caller chooses. Gson
 * fills the fields by reflection, so a reply without a payload leaves content null. The setters
 * let callers build replies of their own.
 */
package com.norratra.fire.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Content is a type parameter. The server sends the payload under the key "data", which the
 * repository also reads by that name, so the field name alone would not match it.
 */
public class ResponseData<Content> {
    private int code;
    private String message;
    @SerializedName("data")
    private Content content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
