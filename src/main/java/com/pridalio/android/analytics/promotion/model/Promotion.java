/*
 * Holds one promotion or reward entry parsed from JSON, with getters and setters for display,
 * landing, reward, repeat-impression and custom fields. createWithMapData() reads the keys common
 * to every entry, then reads a further set only when dataType is "promo" and reward keys
 * otherwise, and copies all values in through the setters. A read failure before the object is
 * built yields null, while a failure on the impression position leaves a built object without a
 * view property. isPromotion() and isStartMission() test the parsed strings.
 */
package com.pridalio.android.analytics.promotion.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Promotion Object Model
 */

public class Promotion {
    /**
     * createWithMapData chooses DeepLink only when the optional "landingType" value is 10, and
     * WebLink in every other case.
     */
    public static enum LandingType {
        DeepLink,
        WebLink
    }

    /**
     * The string "promo" marks a promotion entry; any other value sends createWithMapData down the
     * reward branch.
     */
    String mDataType;

    int mPromoId;
    /**
     * Both dates are parsed as GMT and stay null for non-promo entries or when their strings are
     * empty.
     */
    Date promotionDateBegin;
    Date promotionDateEnd;
    /**
     * Keeps the raw "promoDateEnd" string, alongside the parsed promotionDateEnd.
     */
    String mExpire;
    int mCampaignId;
    /**
     * createWithMapData never sets this field, so it stays 0 unless setUserType is called.
     */
    int mUserType;
    String mType;
    String mPromotionName;
    /**
     * Stays 0 for non-promo entries, because only the promo branch reads "modifiedTime".
     */
    long mModifiedTime;

    String mTargetPackageName;
    String mMissionType;

    String mImpressionType;
    boolean mAllowAlreadyInstalledUser;
    String mFrameType;
    String mFrameImageUrl;
    String mCloseType;
    String mCloseImgUrl;
    String mStartupImgUrl;
    String mPortraitImgUrl;
    String mLandscapeImgUrl;

    LandingType mLandingType;
    String mLandingUrl;

    /**
     * createWithMapData sets none of the three skip-option fields, so they keep their defaults of
     * null and 0 unless their setters are called.
     */
    String mEnableSkipOption;
    int mSkipOptionText;
    String mSkipOptionColor;

    /**
     * The reward code and value are read only for non-promo entries. mReserved is not set by
     * createWithMapData.
     */
    String mRewardCode;
    int mRewardValue;
    String mReserved;

    /**
     * All four repeat-impression strings are read only for promo entries and stay null otherwise.
     */
    String mIsRepeatImpression;
    String mRepeatOptionSentence;
    String mRepeatOptionColor;
    String mRepeatOptionText;

    /**
     * The custom key and value are read only for promo entries; for others they stay null and 0.
     */
    String mCustomKey;
    long mCustomValue;

    /**
     * Built from the "impressionPosition" object; it stays null if that read fails.
     */
    PromotionViewProperty mProperty;

    public void setCustomKey(String customKey) {
        mCustomKey = customKey;
    }

    public void setCustomValue(long customValue) {
        mCustomValue = customValue;
    }

    public String getCustomKey() {
        return mCustomKey;
    }

    public long getCustomValue() {
        return mCustomValue;
    }

    public void setPromotionDateBegin(Date promotionDateBegin) {
        this.promotionDateBegin = promotionDateBegin;
    }

    public Date getPromotionDateBegin() {
        return promotionDateBegin;
    }

    public void setPromotionDateEnd(Date promotionDateEnd) {
        this.promotionDateEnd = promotionDateEnd;
    }

    public Date getPromotionDateEnd() {
        return promotionDateEnd;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public PromotionViewProperty getPromotionViewProperty() {
        return mProperty;
    }

    public void setPromotionViewProperty(PromotionViewProperty property) {
        if (mProperty != property) {
            mProperty = null;
        }
        mProperty = property;
    }

    public String getExpire() {
        return mExpire;
    }

    public void setExpire(String expire) {
        this.mExpire = expire;
    }

    public String getDataType() {
        return mDataType;
    }

    public int getPromoId() {
        return mPromoId;
    }

    public int getCampaignId() {
        return mCampaignId;
    }

    public String getPromotionName() {
        return mPromotionName;
    }

    public long getModifiedTime() {
        return mModifiedTime;
    }

    public String getTargetPackageName() {
        return mTargetPackageName;
    }

    public String getMissionType() {
        return mMissionType;
    }

    public String getImpressionType() {
        return mImpressionType;
    }

    public boolean isAllowAlreadyInstalledUser() {
        return mAllowAlreadyInstalledUser;
    }

    public String getFrameType() {
        return mFrameType;
    }

    public String getFrameImageUrl() {
        return mFrameImageUrl;
    }

    public String getCloseType() {
        return mCloseType;
    }

    public String getCloseImgUrl() {
        return mCloseImgUrl;
    }

    /**
     * Null for non-promo entries, because only the promo branch reads "startupImgUrl".
     */
    public String getmStartupImgUrl() {
        return mStartupImgUrl;
    }

    public String getPortraitImgUrl() {
        return mPortraitImgUrl;
    }

    public String getLandscapeImgUrl() {
        return mLandscapeImgUrl;
    }

    public LandingType getLandingType() {
        return mLandingType;
    }

    public String getLandingUrl() {
        return mLandingUrl;
    }

    public String getEnableSkipOption() {
        return mEnableSkipOption;
    }

    public int getSkipOptionText() {
        return mSkipOptionText;
    }

    public String getSkipOptionColor() {
        return mSkipOptionColor;
    }

    public String getRewardCode() {
        return mRewardCode;
    }

    public int getRewardValue() {
        return mRewardValue;
    }

    public String getReserved() {
        return mReserved;
    }

    public String getType() {
        return mType;
    }

    public void setDataType(String dataType) {
        this.mDataType = dataType;
    }

    public void setPromoId(int promoId) {
        this.mPromoId = promoId;
    }

    public void setCampaignId(int campaignId) {
        this.mCampaignId = campaignId;
    }

    public void setPromotionName(String promotionName) {
        this.mPromotionName = promotionName;
    }

    public void setModifiedTime(long modifiedTime) {
        this.mModifiedTime = modifiedTime;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.mTargetPackageName = targetPackageName;
    }

    public void setMissionType(String missionType) {
        this.mMissionType = missionType;
    }

    public void setImpressionType(String impressionType) {
        this.mImpressionType = impressionType;
    }

    public void setAllowAlreadyInstalledUser(boolean allowAlreadyInstalledUser) {
        this.mAllowAlreadyInstalledUser = allowAlreadyInstalledUser;
    }

    public void setFrameType(String frameType) {
        this.mFrameType = frameType;
    }

    public void setFrameImageUrl(String frameImageUrl) {
        this.mFrameImageUrl = frameImageUrl;
    }

    public void setCloseType(String closeType) {
        this.mCloseType = closeType;
    }

    public void setCloseImgUrl(String closeImgUrl) {
        this.mCloseImgUrl = closeImgUrl;
    }

    public void setStartupImgUrl(String startupImgUrl) {
        this.mStartupImgUrl = startupImgUrl;
    }

    public void setPortraitImgUrl(String portraitImgUrl) {
        this.mPortraitImgUrl = portraitImgUrl;
    }

    public void setLandscapeImgUrl(String landscapeImgUrl) {
        this.mLandscapeImgUrl = landscapeImgUrl;
    }

    public void setLandingType(LandingType landingType) {
        this.mLandingType = landingType;
    }

    public void setLandingUrl(String landingUrl) {
        this.mLandingUrl = landingUrl;
    }

    public void setEnableSkipOption(String enableSkipOption) {
        this.mEnableSkipOption = enableSkipOption;
    }

    public void setSkipOptionText(int skipOptionText) {
        this.mSkipOptionText = skipOptionText;
    }

    public void setSkipOptionColor(String skipOptionColor) {
        this.mSkipOptionColor = skipOptionColor;
    }

    public void setRewardCode(String rewardCode) {
        this.mRewardCode = rewardCode;
    }

    public void setRewardValue(int rewardValue) {
        this.mRewardValue = rewardValue;
    }

    public void setReserved(String reserved) {
        this.mReserved = reserved;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getIsRepeatImpression() {
        return mIsRepeatImpression;
    }

    /**
     * Private, so within this class only createWithMapData fills this field.
     */
    private void setIsRepeatImpression(final String isRepeatImpression) {
        mIsRepeatImpression = isRepeatImpression;
    }

    public String getRepeatOptionSentence() {
        return mRepeatOptionSentence;
    }

    public void setRepeatOptionSentence(String repeatOptionSentence) {
        mRepeatOptionSentence = repeatOptionSentence;
    }

    public String getRepeatOptionColor() {
        return mRepeatOptionColor;
    }

    public void setRepeatOptionColor(String repeatOptionColor) {
        mRepeatOptionColor = repeatOptionColor;
    }

    public String getRepeatOptionText() {
        return mRepeatOptionText;
    }

    public void setRepeatOptionText(String repeatOptionText) {
        mRepeatOptionText = repeatOptionText;
    }

    /**
     * Lists only some fields and omits user type, dates, expire, landing type and URL, repeat
     * options, custom key and value, and the view property.
     */
    @Override
    public String toString() {
        return "Promotion [mDataType=" + mDataType + ", mPromoId=" + mPromoId
                + ", mCampainId=" + mCampaignId + ", mType=" + mType
                + ", mPromotionName=" + mPromotionName + ", mModifiedTime="
                + mModifiedTime + ", mTargetPackageName=" + mTargetPackageName
                + ", mMissionType=" + mMissionType + ", mImpressionType="
                + mImpressionType + ", mAllowAlreadyInstalledUser="
                + mAllowAlreadyInstalledUser + ", mFrameType=" + mFrameType
                + ", mFrameImageUrl=" + mFrameImageUrl + ", mCloseType="
                + mCloseType + ", mCloseImgUrl=" + mCloseImgUrl
                + ", mStartupImgUrl=" + mStartupImgUrl + ", mPortraitImgUrl="
                + mPortraitImgUrl + ", mLandscapeImgUrl=" + mLandscapeImgUrl
                + ", mEnableSkipOption=" + mEnableSkipOption
                + ", mSkipOptionText=" + mSkipOptionText
                + ", mSkipOptionColor=" + mSkipOptionColor + ", mRewardCode="
                + mRewardCode + ", mRewardValue=" + mRewardValue
                + ", mReserved=" + mReserved + "]";
    }

    /**
     * Exact, case-sensitive match on "promo"; a null data type gives false.
     */
    public boolean isPromotion() {
        return (mDataType != null && mDataType.equals("promo"));
    }

    public boolean isStartMission() {
        return (mMissionType != null && mMissionType.equals("start"));
    }

    /**
     * Each getString or getInt below throws when its key is absent, and the catch then returns
     * null, so every key read before the object is built is required for its branch.
     */
    public static Promotion createWithMapData(JSONObject mapData) {
        Promotion promotion = null;

        try {
            String dataType = mapData.getString("dataType");
            int promoId = mapData.getInt("promoId");
            int campaignId = mapData.getInt("campaignId");
            String type = mapData.getString("type");
            String name = mapData.getString("name");
            // Both start null and are filled only in the promo branch.
            String startupImgUrl = null;
            String landingUrl = null;
            String impressionType = mapData.getString("impressionType");
            String frameType = mapData.getString("frameType");
            String frameImgUrl = mapData.getString("frameImgUrl");
            String closeType = mapData.getString("closeType");
            String closeImgUrl = mapData.getString("closeImgUrl");
            String portraitImgUrl = mapData.getString("portraitImgUrl");
            // Read from the key as spelled here, with a lowercase "url".
            String landscapeImgUrl = mapData.getString("landscapeImgurl");
            // Default landing type, kept when "landingType" is absent or is not 10.
            LandingType landingType = LandingType.WebLink;
            long modifiedTime = 0;
            String missionType = null;
            String expire = null;
            String targetPackageName = null;
            String customKey = null;
            long customValue = 0;
            int rewardValue = 0;
            String rewardCode = null;
            Date dateBegin = null;
            Date dateEnd = null;
            String isRepeatImpression = null;
            String repeatOptionSentence = null;
            String repeatOptionColor = null;
            String repeatOptionText = null;
            boolean allowAlreadyInstalledUser = false;

            if (dataType.equals("promo")) {
                modifiedTime = mapData.getLong("modifiedTime");
                missionType = mapData.getString("missionType");

                // The same "promoDateEnd" string is stored raw here and parsed into dateEnd below.
                expire = mapData.getString("promoDateEnd");

                targetPackageName = mapData.getString("targetPackageName");
                startupImgUrl = mapData.getString("startupImgUrl");
                // Optional key: for example, 10 gives DeepLink, while 20 or a missing key leaves
                // WebLink.
                if (mapData.has("landingType")) {
                    int landingTypeValue = mapData.getInt("landingType");
                    if (landingTypeValue == 10) {
                        landingType = LandingType.DeepLink;
                    }
                }
                landingUrl = mapData.getString("landingUrl");
                isRepeatImpression = mapData.getString("isRepeatImpression");
                repeatOptionSentence = mapData.getString("repeatOptionSentence");
                repeatOptionColor = mapData.getString("repeatOptionColor");
                repeatOptionText = mapData.getString("repeatOptionText");
                // Optional key that defaults to false when absent.
                if (mapData.has("allowAlreadyInstalledUser")) {
                    allowAlreadyInstalledUser = mapData.getBoolean("allowAlreadyInstalledUser");
                }

                customKey = mapData.getString("customKey");
                customValue = mapData.getLong("customValue");

                // A new formatter is made on each call, so no SimpleDateFormat instance is shared
                // between threads. The pattern includes milliseconds and is read in GMT.
                SimpleDateFormat promoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                promoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                String dateString = mapData.getString("promoDateBegin");
                // An empty string leaves the date null. A non-empty string that does not match the
                // pattern throws ParseException, which makes the whole method return null.
                if (null != dateString && dateString.length() > 0) {
                    dateBegin = promoDateFormat.parse(dateString);
                }

                dateString = mapData.getString("promoDateEnd");
                if (null != dateString && dateString.length() > 0) {
                    dateEnd = promoDateFormat.parse(dateString);
                }
            } else {
                rewardCode = mapData.getString("rewardCode");
                rewardValue = mapData.getInt("rewardValue");
            }

            // The object is created only after every required read has succeeded, so earlier
            // failures never return a partly filled instance.
            promotion = new Promotion();
            promotion.setDataType(dataType);
            promotion.setPromoId(promoId);
            promotion.setExpire(expire);
            promotion.setCampaignId(campaignId);
            promotion.setType(type);
            promotion.setPromotionName(name);
            promotion.setModifiedTime(modifiedTime);
            promotion.setTargetPackageName(targetPackageName);
            promotion.setMissionType(missionType);
            promotion.setImpressionType(impressionType);
            promotion.setAllowAlreadyInstalledUser(allowAlreadyInstalledUser);
            promotion.setFrameType(frameType);
            promotion.setFrameImageUrl(frameImgUrl);
            promotion.setCloseType(closeType);
            promotion.setCloseImgUrl(closeImgUrl);
            promotion.setStartupImgUrl(startupImgUrl);
            promotion.setPortraitImgUrl(portraitImgUrl);
            promotion.setLandscapeImgUrl(landscapeImgUrl);
            promotion.setLandingType(landingType);
            promotion.setLandingUrl(landingUrl);
            promotion.setRewardCode(rewardCode);
            promotion.setRewardValue(rewardValue);
            promotion.setCustomKey(customKey);
            promotion.setCustomValue(customValue);
            promotion.setPromotionDateBegin(dateBegin);
            promotion.setPromotionDateEnd(dateEnd);
            // Uses the private setter, which is why the repeat flag can only come from this
            // factory.
            promotion.setIsRepeatImpression(isRepeatImpression);
            promotion.setRepeatOptionSentence(repeatOptionSentence);
            promotion.setRepeatOptionColor(repeatOptionColor);
            promotion.setRepeatOptionText(repeatOptionText);

            // Because the object already exists here, a missing or invalid "impressionPosition" is
            // caught below and the promotion is still returned, without a view property.
            JSONObject impressionJsonObject = mapData.getJSONObject("impressionPosition");
            if (impressionJsonObject != null) {
                PromotionViewProperty property = PromotionViewProperty.createWithMap(impressionJsonObject);
                promotion.setPromotionViewProperty(property);
            }
        } catch (Exception e) {
            // Failures are only printed. The return value is null if the failure came before the
            // object was created.
            e.printStackTrace();
        }

        return promotion;
    }
}
