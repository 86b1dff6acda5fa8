/*
 * Value holder that pairs an advertising identifier with the user's limit-ad-tracking flag; it has
 * getters only and is filled by the GMS and HMS lookup helpers.
 */
package ru.selranex.qsdk;

public class AdvertisementInfo
{
    private String mId;
    private boolean mLimitAdTrackingEnabled;

    public AdvertisementInfo(String id, boolean limitAdTrackingEnabled)
    {
        mId = id;
        mLimitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getId() { return mId; }
    public boolean isLimitAdTrackingEnabled() { return mLimitAdTrackingEnabled; }
}
