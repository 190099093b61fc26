package jp.torbetra.benkyo;

import java.util.List;

/** Instance情報を保持するクラス */
public class Instances_header {

	/** ゲーム画面フラグ */
	public volatile NSMutableDictionary g_flags;

	/** シナリオ群のリスト */
	public volatile NSMutableArray g_scenario_lists;
	
	/** シナリオ中画面タッチフラグ */
	public volatile boolean s_touch_flag;
	
	/** 囲み中フラグ */
	public volatile boolean s_flag;
	
	/** 口パク状態 */
	protected volatile int l_kuchipaku_fs;
	
	/** 次のレベルアップ時に呼ぶスクリプト配列 */
	public volatile NSMutableDictionary l_next_lv_script_index;
	
	/** 停止フラグ */
	public volatile boolean g_now_break_flag;

	/** 吹き出し中断時のwait秒 */
	public float l_bubble_break_wait_time;

	/** 吹き出しの処理を中断開始したい場合にON */
	public volatile boolean g_begin_bubble_break;

	/** 現在再生中の音声 */
	public volatile AVAudioPlayer g_voice_player;

	/** 再生が終わった音声コレクション */
	public List<AVAudioPlayer> g_voice_players;

	/** 現在のボイスインデックス */
	public int g_current_voice_index;
}
