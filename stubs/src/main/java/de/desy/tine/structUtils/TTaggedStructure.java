/*
 * Stand-in for the TINE client library's tagged structure: it names the structure that a data
 * object holds; the stand-in keeps a structure's fields as text (field=value;...).
 */
package de.desy.tine.structUtils;

public class TTaggedStructure {

    public final String tag;

    public TTaggedStructure(String tag) {
        this.tag = tag;
    }
}
