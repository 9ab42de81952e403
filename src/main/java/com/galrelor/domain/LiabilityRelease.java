package com.galrelor.domain;

/** The studio's liability waiver. */
public class LiabilityRelease extends ParcelableModel {
    private String text;
    private boolean requireInConsumerMode;

    public String getText() {
        return text;
    }

    /** Whether a client must sign the waiver in the app. */
    public boolean isRequireInConsumerMode() {
        return requireInConsumerMode;
    }
}
