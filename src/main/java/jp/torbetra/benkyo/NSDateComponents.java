/*
 * Holds hour, minute and second values that only same-package code or subclasses can set.
 */
package jp.torbetra.benkyo;

/** 時刻の差分(時・分・秒) */
public class NSDateComponents {
	protected int m_hour;
	protected int m_minute;
	protected int m_second;

	public int hour() {
		return m_hour;
	}

	public int minute() {
		return m_minute;
	}

	public int second() {
		return m_second;
	}
}
