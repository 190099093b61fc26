/*
 * Holds the countdown screen's state: the end time, the digit image views keyed by position, the
 * digit-to-image-name table, the running timer and the last drawn second difference.
 */
package jp.torbetra.benkyo;

import java.util.Map;

public class TimeCounterViewController_header extends UIViewController {
    public NSDate g_time_now;
    public NSDate g_time_end;
    
    public int g_max_sec;

    public	Map<String, UIImageView> g_segments;
    public	UIImageView g_division_0;
    public	UIImageView g_division_1;
    public	UIImageView g_ato;
    public NSTimer g_timer;
    public	UIImageView g_segment_0;
    public	UIImageView g_segment_1;
    public	UIImageView g_segment_2;
    public	UIImageView g_segment_3;
    public	UIImageView g_segment_4;
    public	UIImageView g_segment_5;

    public  NSMutableDictionary   g_num_to_pic;
    
    /**
     * Last whole-second difference drawn by reload_image; an equal value on the next call makes it
     * return early.
     */
    public long l_back_d;
}
