/*
 * Timer with two modes. Built with a handler, it posts the runnable at once, and repost schedules
 * it again after a delay. Built with a MyThread, fire starts that thread.
 */
package jp.torbetra.benkyo;

import android.os.Handler;

public class NSTimer {
	protected MyThread m_thread;
	protected Handler m_handler;
	protected Runnable m_runner;

	public NSTimer (Handler handler, Runnable runner) {
		m_handler = handler;
		m_runner = runner;
		m_handler.post(runner);
	}
	public NSTimer (MyThread thread) {
		m_thread = thread;
	}
	public void fire() {
		if(m_thread != null){
			m_thread.start();
		}
	}
	/**
	 * Handler-mode timers always report false.
	 */
	public boolean is_valid() {
		return m_thread != null? m_thread.g_valid_flag : false;
	}
	/**
	 * In thread mode it clears the thread's validity flag; in handler mode it removes pending
	 * posts of the runnable.
	 */
	public void invalidate() {
		if(m_thread != null){
			m_thread.g_valid_flag = false;
		}else{
			m_handler.removeCallbacks(m_runner);
		}
	}
	public void repost(int delayed_ms) {
		m_handler.postDelayed(m_runner,delayed_ms);
	}
}
