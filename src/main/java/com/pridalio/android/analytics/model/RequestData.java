package com.pridalio.android.analytics.model;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request's data, sent as the JSON text of its map.
 */
public class RequestData {
    private final JSONObject mData;

    private RequestData(JSONObject data) {
        mData = data;
    }

    public static RequestData createWithMapData(Map<String, Object> mapData) {
        return new RequestData(new JSONObject(mapData));
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}
