/*
 * Both methods return null whatever arguments they receive.
 */
package jp.torbetra.benkyo;

public class NSCalendar {
	
	public static NSCalendar currentCalendar() {
		return null;
	}

	public NSDateComponents components(int year_flag, NSDate from_date,
			NSDate to_date, int day_flag) {
		return null;
	}
}
