/*
 * Holds the shared state of a bubble controller: its view references, frame images, lifecycle
 * flags read across threads, and the counters for the drift and pulse loops.
 */
package jp.torbetra.benkyo;

import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;

public class BubbleViewController_header extends UIViewController {
public WeakReference<UIImageView> g_trans_view;
public int g_bubble_animes[];
public UIImageView g_img;
public volatile boolean g_is_end;          //remove処理が始まっていることを意味する. 
public volatile boolean g_is_susp;         //休止状態
public volatile boolean g_is_dead;         //assets, view を保持する必要がなくなった.
public volatile boolean g_is_force_end;

//mover.
public float l_move_d;
/**
 * 0 means a new drift target is picked next; 1 means stepping toward it.
 */
public int l_move_fs;
public float l_is_end_adder;
public float l_adder_x;
public float l_adder_y;
public NSTimer l_timer;
public UITapGestureRecognizer g_tap_ges;

public volatile AnimationSet g_current_anime;
public float l_lim_w;
public float l_lim_h;
public float l_bubble_alpha_max;
public float l_bubble_alpha_min;
/**
 * Number of running pulse loops, kept at 0 or 1 by l_mover.
 */
public int l_thread_cnt;

}
