/*
 * Stand-in for the TINE client library's pair of doubles; in an archive trend, (value, time).
 */
package de.desy.tine.types;

import java.math.BigDecimal;

public class DBLDBL implements TCompoundDataObject {

    public double d1val;
    public double d2val;

    public DBLDBL(double d1val, double d2val) {
        this.d1val = d1val;
        this.d2val = d2val;
    }

    @Override
    public String toString() {
        return "(" + BigDecimal.valueOf(d1val).toPlainString() + ", " + BigDecimal.valueOf(d2val).toPlainString() + ")";
    }
}
