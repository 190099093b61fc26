/*
 * Segue type whose identifier accessor returns an empty string.
 */
package jp.torbetra.benkyo;

public class UIStoryboardSegue {
	public String identifier()
	{
		return "";
	}
}
