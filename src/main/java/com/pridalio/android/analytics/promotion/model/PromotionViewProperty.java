package com.pridalio.android.analytics.promotion.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a promotion's view is shown, read from its impressionPosition entry.
 */
public class PromotionViewProperty {
    int mX;
    int mY;
    int mWidth;
    int mHeight;

    /**
     * All four keys are required; a missing one throws.
     */
    static PromotionViewProperty createWithMap(JSONObject map) throws JSONException {
        PromotionViewProperty property = new PromotionViewProperty();
        property.mX = map.getInt("x");
        property.mY = map.getInt("y");
        property.mWidth = map.getInt("width");
        property.mHeight = map.getInt("height");
        return property;
    }
}
