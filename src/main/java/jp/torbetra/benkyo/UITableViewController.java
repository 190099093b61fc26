/*
 * A UIViewController subtype that adds no fields or methods.
 */
package jp.torbetra.benkyo;

public class UITableViewController extends UIViewController {

}
