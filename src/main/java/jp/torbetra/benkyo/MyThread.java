/*
 * Thread subclass whose volatile g_valid_flag starts true and is cleared by NSTimer.invalidate;
 * each construction resets the static g_birth_count to zero.
 */
package jp.torbetra.benkyo;

public class MyThread extends Thread{
	public volatile boolean g_valid_flag = true;
	public static int g_birth_count ;
	protected volatile boolean g_inner_wait_flag;

	public  MyThread (){
	g_birth_count = 0;
	}
}
