package com.valsalia.mdm.relative.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

/**
 * Gson shape of every API reply: {"status": int, "data": any JSON}. The fields carry @Expose
 * because SeniorsRequestService reads replies with a Gson that skips fields without it. A JSON
 * null data is read as JsonNull.
 */
public class RequestContent {

    @Expose
    private int status;

    @Expose
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public JsonElement getData() {
        return data;
    }
}
