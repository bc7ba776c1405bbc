// Stand-in for the Adjust SDK's AdjustAttribution: only the Adjust device id the project reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
}
