/*
 * Stand-in for the TINE client library's pair of a name and a double; in an archive trend, (text, time).
 */
package de.desy.tine.types;

import java.math.BigDecimal;

public class NAME64DBL implements TCompoundDataObject {

    public String name;
    public double dval;

    public NAME64DBL(String name, double dval) {
        this.name = name;
        this.dval = dval;
    }

    @Override
    public String toString() {
        return "(" + name + ", " + BigDecimal.valueOf(dval).toPlainString() + ")";
    }
}
