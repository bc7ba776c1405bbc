package com.bravalio.platform.android.model;

/**
 * The result of Ping.ping: the share of failed samples (0 to 1), the average delay of the
 * successful ones in ms (-1 when all failed) and the address that was pinged.
 */
public class PingResult {
    private double lossRate = 0;
    private int averageDelay = -1;
    private String targetIp = "";

    public PingResult(double lossRate, int averageDelay, String targetIp) {
        this.lossRate = lossRate;
        this.averageDelay = averageDelay;
        this.targetIp = targetIp;
    }

    public double getLossRate() {
        return lossRate;
    }

    public int getAverageDelay() {
        return averageDelay;
    }

    public String getTargetIp() {
        return targetIp;
    }
}
