/*
 * Builds Promotion objects from org.json entries with createWithMapData and checks how each key is
 * parsed. COMMON holds the keys shared by promo and reward entries. promo() adds the promo-only
 * keys to form a complete entry. Each test then removes or changes keys to show which ones fall
 * back to a default, which ones give null and which ones make the factory refuse the whole entry.
 */
package com.pridalio.android.analytics.promotion.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * The trailing comma lets COMMON be followed directly by type-specific keys. modifiedTime is
     * 99 here, but only promo entries end up keeping it.
     */
    private static final String COMMON = "\"promoId\":5,\"campaignId\":7,\"type\":\"banner\",\"name\":\"n\","
            + "\"impressionType\":\"popup\",\"frameType\":\"full\",\"frameImgUrl\":\"f\",\"closeType\":\"c\","
            + "\"closeImgUrl\":\"ci\",\"portraitImgUrl\":\"p\",\"landscapeImgurl\":\"l\",\"modifiedTime\":99,";

    /**
     * A new object on every call, so keys removed in one test never leak into another.
     */
    private static JSONObject promo() throws Exception {
        return new JSONObject("{\"dataType\":\"promo\"," + COMMON + "\"missionType\":\"start\","
                + "\"targetPackageName\":\"t\",\"startupImgUrl\":\"s\",\"landingType\":10,\"landingUrl\":\"u\","
                + "\"isRepeatImpression\":\"Y\",\"repeatOptionSentence\":\"r\",\"repeatOptionColor\":\"#fff\","
                + "\"repeatOptionText\":\"1\",\"allowAlreadyInstalledUser\":true,\"customKey\":\"k\","
                + "\"customValue\":3,\"promoDateBegin\":\"2024-03-01 12:30:00.250\","
                + "\"promoDateEnd\":\"2099-12-31 23:59:59.000\","
                + "\"impressionPosition\":{\"x\":1,\"y\":2,\"width\":640,\"height\":960}}");
    }

    @Test
    public void promoEntry() throws Exception {
        Promotion promotion = Promotion.createWithMapData(promo());
        assertTrue(promotion.isPromotion());
        assertTrue(promotion.isStartMission());
        assertEquals(99, promotion.getModifiedTime());
        // landingType 10 is read as DeepLink.
        assertEquals(Promotion.LandingType.DeepLink, promotion.getLandingType());
        assertTrue(promotion.isAllowAlreadyInstalledUser());
        // 1709296200250 ms is 2024-03-01 12:30:00.250 UTC, so this expects the begin string to be
        // read as UTC, milliseconds included.
        assertEquals(1709296200250L, promotion.getPromotionDateBegin().getTime());
        // The end date comes back as the raw string from the entry, not as a parsed value.
        assertEquals("2099-12-31 23:59:59.000", promotion.getExpire());
        // The width is taken from the nested impressionPosition object.
        assertEquals(640, promotion.getPromotionViewProperty().mWidth);
    }

    @Test
    public void optionalKeysKeepTheirDefaults() throws Exception {
        JSONObject entry = promo();
        entry.remove("landingType");
        entry.remove("allowAlreadyInstalledUser");
        entry.put("promoDateBegin", "");
        Promotion promotion = Promotion.createWithMapData(entry);
        // Without landingType the default is WebLink, and without allowAlreadyInstalledUser the
        // flag stays false.
        assertEquals(Promotion.LandingType.WebLink, promotion.getLandingType());
        assertFalse(promotion.isAllowAlreadyInstalledUser());
        // An empty begin string gives a null date rather than a parse error.
        assertNull(promotion.getPromotionDateBegin());
        // A landingType of 3 also yields WebLink, the same value as a missing key.
        assertEquals(Promotion.LandingType.WebLink,
                Promotion.createWithMapData(promo().put("landingType", 3)).getLandingType());
    }

    @Test
    public void rewardEntry() throws Exception {
        // The reward entry has COMMON plus reward keys only, with no promo dates, landing or
        // mission keys.
        Promotion reward = Promotion.createWithMapData(new JSONObject(
                "{\"dataType\":\"reward\"," + COMMON + "\"rewardCode\":\"COIN\",\"rewardValue\":500}"));
        assertFalse(reward.isPromotion());
        assertEquals("COIN", reward.getRewardCode());
        assertEquals(500, reward.getRewardValue());
        // The reward's modifiedTime is 0 even though COMMON sends 99, so reward entries do not
        // take modifiedTime.
        assertEquals(0, reward.getModifiedTime());
        assertNull(reward.getPromotionDateEnd());
    }

    @Test
    public void missingKeys() throws Exception {
        JSONObject entry = promo();
        entry.remove("customKey");
        // Without customKey the factory gives null for the whole entry.
        assertNull(Promotion.createWithMapData(entry));

        entry = promo();
        entry.remove("impressionPosition");
        Promotion promotion = Promotion.createWithMapData(entry);
        assertEquals(5, promotion.getPromoId());
        // A missing impressionPosition is tolerated: the entry is still built and only its view
        // property is null.
        assertNull(promotion.getPromotionViewProperty());
    }
}
