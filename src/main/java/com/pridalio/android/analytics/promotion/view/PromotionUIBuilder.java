package com.pridalio.android.analytics.promotion.view;

import com.pridalio.android.analytics.promotion.model.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the promotions that the polls bring, one per data type and promo id.
 */
public class PromotionUIBuilder {
    private static final PromotionUIBuilder sInstance = new PromotionUIBuilder();

    private final Map<String, Promotion> mPromotions = new LinkedHashMap<>();
    private long mModifiedTime = 0;

    public static PromotionUIBuilder getInstance() {
        return sInstance;
    }

    /**
     * Parses a poll's reply ({"promotions": [entry, ...]}). Each entry replaces the kept one of the
     * same data type and promo id; an entry that does not parse is skipped.
     */
    public synchronized void addPromotionData(String data) throws JSONException {
        JSONArray entries = new JSONObject(data).getJSONArray("promotions");
        for (int i = 0; i < entries.length(); i++) {
            Promotion promotion = Promotion.createWithMapData(entries.getJSONObject(i));
            if (promotion != null) {
                mPromotions.put(promotion.getDataType() + ":" + promotion.getPromoId(), promotion);
                mModifiedTime = Math.max(mModifiedTime, promotion.getModifiedTime());
            }
        }
    }

    /**
     * The newest modifiedTime received. A poll sends it, so the server answers only what changed
     * since.
     */
    public synchronized long getModifiedTime() {
        return mModifiedTime;
    }

    /**
     * Drops the promotions whose end date has passed.
     */
    public synchronized void cleanupExpiredResource() {
        Date now = new Date();
        Iterator<Promotion> iterator = mPromotions.values().iterator();
        while (iterator.hasNext()) {
            Date end = iterator.next().getPromotionDateEnd();
            if (end != null && end.before(now)) {
                iterator.remove();
            }
        }
    }

    public synchronized List<Promotion> getPromotions() {
        return new ArrayList<>(mPromotions.values());
    }
}
