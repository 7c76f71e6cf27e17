/*
 * Gives ApiResponseCallback a second name: it only passes the tag through to the parent
 * constructor.
 */
package com.nortator.share;

/**
 * 与 ApiResponseCallback 相同: 整个应答交给 handleJson, 失败走 onFailure.
 */
public class JsonRequestCallback extends ApiResponseCallback {

    public JsonRequestCallback(String tag) {
        super(tag);
    }
}
