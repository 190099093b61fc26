/*
 * Drives a carousel of character images and the voice list that goes with it. viewDidLoad
 * registers this controller with Instances and builds the fragment. The fragment setup adds the
 * collection layout through the handler, waits for it to appear, wires the buttons and images, and
 * opens on the index for the saved game level. It then creates the voice table and refreshes it
 * for that index. Left and right moves shift the shared g_now_view_index by one and redraw both
 * the images and the table. Tapping the center image opens the character screen on a new thread,
 * and that thread keeps following its selection until the screen clears a flag. g_remove_fragment
 * undoes the setup and unregisters the controller.
 */
package jp.torbetra.benkyo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class VoiceCollectionViewController extends VoiceCollectionViewController_header {

	/**
	 * Created in viewDidLoad, only after the collection views exist.
	 */
	protected VoiceTableViewController g_VoiceTableViewController;
	/**
	 * Maps a level key to a table index, for example "9_1" to 8 or "11" to 13. It is filled by the
	 * inner fragment setup and read again by viewDidLoad, so that setup must run first.
	 */
	public Map<String, String> g_chara_lv_to_idx;
	/**
	 * Set to true for the length of a left or right switch; a click that sees it true is ignored.
	 */
	public volatile boolean g_swtich_flag;
	/**
	 * Handshake flag: the caller raises it, a task posted to the handler clears it, and the caller
	 * spins until then.
	 */
	public volatile boolean g_sync_flag;
	/**
	 * Set to true by viewDidLoad and cleared by the back button.
	 */
	public boolean g_valid_flag;

	public Fragment g_fragment;
	/**
	 * Needs the collection layout to be inflated, because every findViewById here assumes the view
	 * exists. g_init_data runs first because g_review_info reads its arrays. Slots: g_img_1 is the
	 * center, g_img_2 and g_img_3 are one step left and right, and g_img_4 and g_img_5 are two
	 * steps away.
	 */
	public void g_init_fragment_collection_inner() {
		//全服データ初期化
		g_init_data();
		//画像取得
		g_img_1 = new UIImageView(
				(ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_collection_01));
		g_img_2 = new UIImageView(
				(ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_collection_02));
		g_img_3 = new UIImageView(
				(ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_collection_03));
		g_img_4 = new UIImageView(
				(ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_collection_04));
		g_img_5 = new UIImageView(
				(ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_collection_05));
		//戻るボタン
		final VoiceCollectionViewController controller = this;
		// The back button only clears g_valid_flag; it does not remove the fragment.
		Button back_button = (Button) MyUtil.g_get_Activity().findViewById(R.id.button_collection_back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.g_valid_flag = false;
			}
		});
		//口コミボタン
		Button review_button = (Button) MyUtil.g_get_Activity().findViewById(R.id.button_review);
		// Opens the app's store listing through an ACTION_VIEW intent.
		review_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=jp.torbetra.benkyo"));
				MyUtil.g_get_Activity().startActivity(intent);
			}
		});
		//　右方向ボタン
		Button button_collection_right = (Button) MyUtil.g_get_Activity().findViewById(R.id.button_collection_right);
		// Moves one step right. At index 13 the target 14 fails both g_review_info's check (< 14)
		// and g_review_table's check (<= 13), so the click changes nothing.
		View.OnClickListener right_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!controller.g_swtich_flag) {
					controller.g_swtich_flag = true;
					//全体を右方向に転換する
					int idx = g_now_view_index;
					// Both refreshes use the index read once above, so the image redraw and the
					// table refresh agree on one target.
					controller.g_review_info(idx + 1,-1);
					g_review_table(idx + 1);
					controller.g_swtich_flag = false;
				}
			}
		};
		button_collection_right.setOnClickListener(right_listener);
		// Tapping the right-hand image does the same as the right button.
		g_img_3.m_view.get().setOnClickListener(right_listener);
		//　左方向ボタン
		Button button_collection_left = (Button) MyUtil.g_get_Activity().findViewById(R.id.button_collection_left);
		// Moves one step left. At index 0 the target -1 fails both range checks, so nothing
		// changes.
		View.OnClickListener left_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!controller.g_swtich_flag) {
					controller.g_swtich_flag = true;
					//全体を左方向に転換する
					int idx = g_now_view_index;
					controller.g_review_info(idx - 1,-1);
					g_review_table(idx - 1);
					controller.g_swtich_flag = false;
				}
			}
		};
		button_collection_left.setOnClickListener(left_listener);
		// The left-hand image shares the left handler.
		g_img_2.m_view.get().setOnClickListener(left_listener);
		// table idx to lv
		final NSMutableDictionary f_dic = NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				// Table index to level key. Indexes 8 to 12 split levels 9 and 10 into sub-levels;
				// for example, 9 maps to "9_2".
				put("0", "1");
				put("1", "2");
				put("2", "3");
				put("3", "4");
				put("4", "5");
				put("5", "6");
				put("6", "7");
				put("7", "8");
				put("8", "9_1");
				put("9", "9_2");
				put("10", "10_1");
				put("11", "10_2");
				put("12", "10_3");
				put("13", "11");
			}
		});
		// lv to table idx
		final NSMutableDictionary f_dic_r = NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				// Inverse of the map above; it turns the level key chosen in the character screen
				// back into a table index.
				put("1", "0");
				put("2", "1");
				put("3", "2");
				put("4", "3");
				put("5", "4");
				put("6", "5");
				put("7", "6");
				put("8", "7");
				put("9_1", "8");
				put("9_2", "9");
				put("10_1", "10");
				put("10_2", "11");
				put("10_3", "12");
				put("11", "13");
			}
		});




		//画像のクリック
		View.OnClickListener click_image = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new thread is used because the loop below blocks until the character screen
				// resets its flag.
				new Thread(){
					@Override
					public void run(){
						//CharaCollectionViewController
						Instances.g_inst().g_flags.put("select_collection_index",
								f_dic.get_str(MyUtil.stringValue(g_now_view_index)));
						// The level key for the current index, for example "9_1" for index 8, is
						// stored under select_collection_index before the character screen is
						// created.
						CharaCollectionViewController charaCollectionViewController =
								new CharaCollectionViewController();
						// Loads, builds and shows the character screen, in that order.
						charaCollectionViewController.viewDidLoad();
						charaCollectionViewController.g_init_fragment();
						charaCollectionViewController.g_do_fragment();
						//戻る時、一枚目の画像更新
						Instances.g_flags().put("g_show_chara_collectin", "1");
						// Polls every 0.1 s while the flag reads "1". If select_collection_index
						// has meanwhile changed, the carousel is redrawn at the matching index;
						// for example, "10_2" moves it to 11.
						while(Instances.g_flags().get_str("g_show_chara_collectin").equals("1")){
							MyUtil.g_wait(0.1);
							//table idx更新
							int now_index = MyUtil.intValue(f_dic_r.get_str(Instances.g_inst().g_flags.
									get_str("select_collection_index")));
							if (controller.g_now_view_index != now_index) {
								controller.g_review_info(now_index, -1);
							}
						}
					}
				}.start();
			}
		};
		// Only the center image opens the character screen.
		g_img_1.m_view.get().setOnClickListener(click_image);

		//反対側の２枚の画像を消す
		MyUtil.g_get_handler().post(new Runnable() {
			@Override
			public void run() {
				// The two outer slots are hidden from the start, leaving three images visible.
				g_img_4.m_view.get().setVisibility(View.INVISIBLE);
				g_img_5.m_view.get().setVisibility(View.INVISIBLE);
			}
		});
		//今のルル・ルーラの隊員imgIDを取得
		g_chara_lv_to_idx = new HashMap<String,String>(){
			{
				// Same mapping as f_dic_r, kept in a field so that viewDidLoad can reuse it.
				put("1","0");
				put("2","1");
				put("3","2");
				put("4","3");
				put("5","4");
				put("6","5");
				put("7","6");
				put("8","7");
				put("9_1","8");
				put("9_2","9");
				put("10_1","10");
				put("10_2","11");
				put("10_3","12");
				put("11","13");
			}
		};
		// Starts on the character for the saved game level; for example, level "10_1" opens at
		// index 10.
		String lv = MyUtil.get_kc_value("g_game_lv");
		String idx = g_chara_lv_to_idx.get(lv);
		g_now_view_index = MyUtil.intValue(idx);
		g_review_info(g_now_view_index,-1);
	}

	/**
	 * Commits the fragment through the handler, then polls every 10 ms until collection_base can
	 * be found, because the commit and the inflation happen later. Only after that are the views
	 * wired.
	 */
	public void g_init_fragment_collection() {
		g_fragment = new Fragment(){
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
				return inflater.inflate(R.layout.fragment_collection, container, false);
			}
		};
		g_fragment.setArguments(new Bundle());
		final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		// 追加処理
		final Fragment fragment = g_fragment;
		MyUtil.g_get_handler().post(new Runnable() {
			@Override
			public void run() {
				// トランザクションを開始する
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(R.id.root_layout, fragment, "fragment");
				transaction.commit();
			}
		});

		//アクティビティに、ViewControllerからリソースを取得
		RelativeLayout layout =
				(RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.collection_base);
		while (layout == null)
		{
			MyUtil.g_wait(0.01);
			layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.collection_base);
		}
		g_init_fragment_collection_inner();

		//　同期フラグ、ON
		g_sync_flag = true;
		//同期
		VoiceCollectionViewController controller = this;
		// Posts a task that only clears the flag, then waits for it. The caller continues only
		// once the handler has reached this task, which is posted after the setup's own posts.
		MyUtil.g_get_handler().post(new Runnable() {
			@Override
			public void run() {
				controller.g_sync_flag = false;
			}
		});
		while(g_sync_flag){
			MyUtil.g_wait(0.01);
		}
	}

	/**
	 * Removes the fragment through the handler and waits for that commit to be made before
	 * unregistering this controller from Instances.
	 */
	public void g_remove_fragment(){
		//Fragment削除
		final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		final Fragment delete_me = g_fragment;
		//　同期フラグ、ON
		g_sync_flag = true;
		final VoiceCollectionViewController controller = this;

		MyUtil.g_get_handler().post(new Runnable() {
			@Override
			public void run() {
				// 削除処理
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(delete_me);
				transaction.commit();
				controller.g_sync_flag = false;
			}
		});
		while(g_sync_flag){
			MyUtil.g_wait(0.01);
		}
		Instances.g_set_VoiceCollectionViewController(null);
	}

	/**
	 * Order matters here. Registration and the fragment come first, and g_chara_lv_to_idx, read
	 * below, is filled only by the fragment setup.
	 */
	public void viewDidLoad(){
		Instances.g_set_VoiceCollectionViewController(this);
		g_valid_flag = true;
		g_init_fragment_collection();
		// The voice table controller is created only after the collection views exist.
		g_VoiceTableViewController = new VoiceTableViewController();
		g_VoiceTableViewController.viewDidLoad();
		//画面開くときに、table view更新
		//今のルル・ルーラの隊員imgIDを取得
		String lv = MyUtil.get_kc_value("g_game_lv");
		String idx = g_chara_lv_to_idx.get(lv);
		g_now_view_index = MyUtil.intValue(idx);
		//mp3リスト、更新
		g_review_table(g_now_view_index);
	}

	/**
	 * Refreshes the voice table for a table index from 0 to 13; any other value is ignored. An
	 * unlocked character, whose shown_ key reads 1, passes its level key (for example, 12 gives
	 * "10_3") to both table resets. A locked one resets only VoiceTableViewController, with null.
	 */
	public void g_review_table(int _idx) {
		//idx <- intのみ
		if (_idx >= 0 && _idx <= 13) {
			String idx = MyUtil.stringValue(_idx);

			// os idx to model idx
			final NSMutableDictionary dic = NSMutableDictionary.dictionary(new HashMap<String, String>() {
				{
					// Same index-to-level mapping as in the fragment setup.
					put("0", "1");
					put("1", "2");
					put("2", "3");
					put("3", "4");
					put("4", "5");
					put("5", "6");
					put("6", "7");
					put("7", "8");
					put("8", "9_1");
					put("9", "9_2");
					put("10", "10_1");
					put("11", "10_2");
					put("12", "10_3");
					put("13", "11");
				}
			});

			//アンロックチェック
			String code = g_chara_shown_ids[_idx];
			String lock_status = MyUtil.get_kc_value(code);

			if (MyUtil.intValue(lock_status) == 1) {
				String new_idx = dic.get_str(idx);// os idx to model idx
				VoiceTableViewController.g_reset_table_view(new_idx);
				Instances.g_reset_table_view(new_idx);
			} else {
				VoiceTableViewController.g_reset_table_view(null);
			}
		}
	}

	protected void g_on_review_button() {
		Instances.g_call_review();
	}

	protected void g_on_end_button() {
		this.navigationController.popViewControllerAnimated(true);
	}

}
