/*
 * Declares an empty public class with no fields or methods.
 */
package jp.torbetra.benkyo;

public class EventScript {
}
