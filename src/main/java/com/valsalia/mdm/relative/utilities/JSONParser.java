/*
 * Reads a whole input stream into a string and parses it as a single JSON object or array.
 */
package com.valsalia.mdm.relative.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONParser {

    private JSONParser() {
    }

    public static JSONObject parseObject(InputStream requestInputStream) throws IOException, JSONException {
        StringWriter writer = new StringWriter();
        // Decodes with the platform default charset and leaves the stream open for the caller to
        // close. Text that doesn't parse as the requested JSON type throws JSONException.
        IOUtils.copy(new InputStreamReader(requestInputStream), writer);
        writer.flush();
        writer.close();

        return new JSONObject(writer.toString());
    }
    
    public static JSONArray parseArray(InputStream requestInputStream) throws IOException, JSONException {
        StringWriter writer = new StringWriter();
        IOUtils.copy(new InputStreamReader(requestInputStream), writer);
        writer.flush();
        writer.close();

        return new JSONArray(writer.toString());
    }
}
