// Stand-in for the ad SDK's list of ad networks.
package com.taltator.addapptr;

public enum AdNetwork {
    ADCOLONY,
    ADMOB,
    ADX,
    AMAZON,
    APPLOVIN,
    APPRUPT,
    DFP,
    EMPTY,
    FACEBOOK,
    FLURRY,
    HOUSE,
    INMOBI,
    LOOPME,
    MDOTM,
    MILLENNIAL,
    MOPUB,
    NEXAGE,
    OPENX,
    PUBMATIC,
    SMAATO,
    SMARTAD,
    SMARTSTREAMTV,
    UNITYADS
}
