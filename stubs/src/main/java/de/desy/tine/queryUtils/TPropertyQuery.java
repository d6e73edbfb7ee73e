/*
 * Stand-in for the TINE client library's property information: format code, size and structure tag.
 */
package de.desy.tine.queryUtils;

public class TPropertyQuery {

    public int prpFormat;
    public int prpSize;
    public String prpTag;

    public TPropertyQuery(int prpFormat, int prpSize, String prpTag) {
        this.prpFormat = prpFormat;
        this.prpSize = prpSize;
        this.prpTag = prpTag;
    }
}
