/*
 * Stand-in for the TINE client library's compound data type: a pair that shows itself as (a, b).
 */
package de.desy.tine.types;

public interface TCompoundDataObject {
}
