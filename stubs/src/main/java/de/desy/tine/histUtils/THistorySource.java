/*
 * Stand-in for the TINE client library's archive source information: how many points a call gave.
 */
package de.desy.tine.histUtils;

public class THistorySource {

    int numberOfPointsReturned;

    public int getNumberOfPointsReturned() {
        return numberOfPointsReturned;
    }
}
