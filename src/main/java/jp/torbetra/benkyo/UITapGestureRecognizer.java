/*
 * Declares a tap gesture recognizer type with no members.
 */
package jp.torbetra.benkyo;

public class UITapGestureRecognizer {
}
