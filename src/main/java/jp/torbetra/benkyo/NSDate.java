/*
 * The interval query returns 0 and both factories return null, whatever arguments are passed.
 */
package jp.torbetra.benkyo;

public class NSDate {
	public long timeIntervalSinceDate(NSDate after) {return 0L;}

	public static NSDate dateWithTimeIntervalSinceNow(int i) {
		return null;
	}

	public static Object date() {
		return null;
	}

}
