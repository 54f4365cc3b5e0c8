/*
 * Holds the three inputs that the download dialogs read for the V-Fun guide. The guide shows only
 * when the feature flag and the card flag are both true, and its url is null unless the caller
 * supplied one.
 */
package com.vivo.upgradelibrary.upmode;

import android.text.TextUtils;

/**
 * V-Fun card: a SIM plan on which the app's traffic is free. When the feature is on and the user has
 * such a card, the download dialogs on mobile data show a guide to it.
 */
public class UpgradeVFunConfigure {
    private boolean mIsVFunCard = false;
    private boolean mIsSupportVFunCardFeature = false;
    private String mVFunGuideUrl;

    public void setIsVFunCard(boolean isVFunCard) {
        mIsVFunCard = isVFunCard;
    }

    /**
     * The caller's url is used when it supplies one (isCourierSupplyHelper), else the library's own.
     */
    public void setVFunGuideUrl(String url, boolean isCourierSupplyHelper) {
        // An empty url, or isCourierSupplyHelper set to false, stores null. A later call always
        // overwrites the url set by an earlier one.
        mVFunGuideUrl = isCourierSupplyHelper && !TextUtils.isEmpty(url) ? url : null;
    }

    public void setIsSupportVFunCardFeature(boolean isSupport) {
        mIsSupportVFunCardFeature = isSupport;
    }

    boolean isShowGuide() {
        return mIsSupportVFunCardFeature && mIsVFunCard;
    }

    String getVFunGuideUrl() {
        return mVFunGuideUrl;
    }
}
