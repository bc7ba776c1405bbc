// Stand-in for the Adjust SDK's LogLevel: the two levels the project sets (the SDK spells SUPRESS so).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPRESS
}
