/*
 * Holds the currently shown level and its voice rows.
 */
package jp.torbetra.benkyo;

import java.util.Map;

public class VoiceTableViewController_header extends UITableViewController {
public String g_look_level;
	
public Map<String,String>[] g_items;

}
