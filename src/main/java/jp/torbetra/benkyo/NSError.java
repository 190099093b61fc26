/*
 * Empty type with no fields or methods.
 */
package jp.torbetra.benkyo;

public class NSError {

}
