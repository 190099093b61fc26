package jp.torbetra.benkyo;

import java.util.List;

/** ヘッダ */
public class LevelupNotifViewController_header extends UIViewController {
	
	/** スクロールビュー */
	public UIScrollView g_scroll_view;
	
	/** スクロールビューの「コンテナ」 */
	public UIView g_scroll_container_view;
	
	/** スタッフロール用ベースView */
	public UIView g_staff_role_base;
	
	/** メインViewのbase */
	public UIView g_base_view;
	
	/** 花びらViewのID一覧 */
	public List<Integer> g_hanabiras;
	
	/** 情報ラベル */
	public UILabel g_info_label;
	
	/** 新しい役職情報 */
	public UILabel g_her_role;
	
	/** 新しい年齢情報 */
	public UILabel g_her_age;
	
	/** 現在ロールを指すビュー */
	public UIView g_role_view;
	
	/** スタッフロールかどうか */
	public boolean sb_is_staff_role;
	
	/** EXモードかどうか */
	public boolean sb_is_ex_mode;
}
