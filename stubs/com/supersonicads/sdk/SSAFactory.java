// Stand-in for the ad network's factory: hands out an advertiser that reports nothing.
package com.supersonicads.sdk;

public class SSAFactory {
    private static final SSAAdvertiser ADVERTISER = new SSAAdvertiser();

    public static SSAAdvertiser getAdvertiserInstance() {
        return ADVERTISER;
    }
}
