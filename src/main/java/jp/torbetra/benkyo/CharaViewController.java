/*
 * Animates a character's face built from layered images: a body plus eyebrow, eye, mouth, cheek
 * and accessory views. viewDidLoad scales the root layout to fit the display and builds per-level
 * tables that map each face category and expression name to image resource names. It then starts a
 * background timer that posts l_eye_twinkle_thread to the main handler about every 0.1 s; that
 * method animates blinks, naps, the sleeping mouth and accessory frames from one shared tick
 * counter. Expression changes go through g_change_chara_parts, by name or by position in
 * g_faces_index, and record current part names that the level switch and mouth animations reuse.
 * viewDidLoad must run before the face-changing methods, since it fills g_faces_index and
 * g_chara_imgs and sets the current level.
 */
package jp.torbetra.benkyo;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CharaViewController extends CharaViewController_header {

	// 目パチ切り替えの同期用フラグ
	public boolean g_eye_flash_sycn;
	// 画像切り替えの同期用フラグ
	protected volatile boolean g_sync_flag_image;
	/**
	 * Set true on entry to viewDidLoad and cleared once the root layout has been scaled,
	 * positioned and shown.
	 */
	public volatile boolean g_sync_view_did_load;

	// 瞬きモード
	protected final int eTM_normal = 0;
	/**
	 * Blink modes for l_eye_twinkle_thread. That method also uses 2 during a wake-up action, and
	 * neither blink switch handles 2, so the eye image is then left as set elsewhere.
	 */
	protected final int eTM_nap = 1;

	// l_mode_fs の状態値
	protected final int eNormal = 0;
	/**
	 * Each _c value is its base state plus 2. l_mode_event applies a state's expression once and
	 * then moves to the _c value, which its switch ignores, so a repeat call without a new
	 * g_post_* does nothing.
	 */
	protected final int eNormal_c = 2;
	protected final int eSleep = 16;
	protected final int eSleep_c = 18;
	protected final int eWakeup = 32;
	protected final int eWakeup_c = 34;

	final Handler m_handler;
	
	// コンストラクタ
	CharaViewController(final Handler _handler) {
		m_handler = _handler;
	}

	/**
	 * Fills a level into every image-name template of one category, keeping face names and frame
	 * order. For example, the eye "Normal" list with level "02" becomes g_chara_02_01_000,
	 * g_chara_02_01_001, g_chara_02_01_002. Returns a new dictionary, and src is only read.
	 */
	public NSMutableDictionary set_level(String level,NSMutableDictionary src) {

		NSMutableDictionary dist = NSMutableDictionary.dictionary_array(new HashMap<String, NSMutableArray>());
		for(String face : src.keyEnumerator()) {
			NSMutableArray templates = src.get_array(face);
			NSMutableArray n_data = NSMutableArray.array(new ArrayList<String>());
			for(String template : templates.keyEnumerator()) {
				n_data.add(String.format(template, level));
			}
			dist.put(face, n_data);
		}
		return dist;
	}

	/**
	 * Returns the level code a category uses at one scenario level; for example, "mouth" in the
	 * valids entry for "4" gives "04".
	 */
	public String conv_index(String parts, NSMutableDictionary dic) {
		return dic.get_str(parts);
	}

	/**
	 * Reads the display size and its width ratio to 640 into local variables only. No field or
	 * view is changed.
	 */
	protected void g_refix_view_pos() {
		WindowManager wm = MyUtil.g_get_Activity().getWindowManager();
		Display disp = wm.getDefaultDisplay();
		Point outSize = new Point();
		disp.getSize(outSize);
		float frame_w = outSize.x;
		float frame_h = outSize.y;

		float per = frame_w / 640;
	}

	// 座標とかの初期化 親要素作る
	protected void viewDidLoad() {
		// Later steps depend on this order: g_faces_index and g_chara_imgs must exist before
		// g_reset_chara_image draws the first level, and the controller must be registered before
		// the timer posts work that looks it up.
		g_sync_view_did_load = true;

		WindowManager wm = MyUtil.g_get_Activity().getWindowManager();
		Display disp = wm.getDefaultDisplay();
		Point outSize = new Point();
		disp.getSize(outSize);
		float frame_w = outSize.x;
		float frame_h = outSize.y;
		float per = 0.0f;
		Log.v("Comment", "frame_w:" + frame_w + " frame_h" + frame_h + " per:"
				+ per);

		g_sync_view_did_load = true;
		Activity acty = MyUtil.g_get_Activity();
		RelativeLayout root_layout = (RelativeLayout) acty
				.findViewById(R.id.root_layout);
		
		// Uniform fit scale: the smaller of the two ratios keeps the whole layout on screen
		// without distortion. For example, a 1080x1920 display and a 640x1136 layout give 1.6875
		// and about 1.690, so the scale is 1.6875. This expects the layout params to hold fixed
		// positive sizes.
		float new_per_x = frame_w / root_layout.getLayoutParams().width;
		float new_per_y = frame_h / root_layout.getLayoutParams().height;
		float new_per = 0;
		if( new_per_x < new_per_y ){
			new_per = new_per_x;
		}
		else{
			new_per = new_per_y;
		}
		
		// Splits the leftover space evenly to centre the scaled layout. In the example above,
		// push_x = (1080 - 1080) * 0.5 = 0 and push_y = (1920 - 1917) * 0.5 = 1.5, truncated to 1.
		int push_x = (int) ((frame_w - (root_layout.getLayoutParams().width * new_per))*0.5f);
		int push_y = (int) ((frame_h - (root_layout.getLayoutParams().height * new_per))*0.5f);
		
		// A top-left pivot keeps the scaled layout's corner at its X/Y position, so setX/setY
		// below place it exactly at the centring offsets.
		root_layout.setPivotX(0);
		root_layout.setPivotY(0);		
		root_layout.setScaleX(new_per);
		root_layout.setScaleY(new_per);
		root_layout.setX(push_x);
		root_layout.setY(push_y);

		root_layout.setVisibility(View.VISIBLE);

		g_sync_view_did_load = false;

		// ロード直後はかくしておく
		g_face_accessory.hidden(true);
		g_face_accessory_anger.hidden(true);
		g_face_accessory_sweat.hidden(true);
		g_sync_view_did_load = false;
		
		// The timer's posted runnable reaches this controller through
		// Instances.g_get_charaViewController, so registration must come before the timer is
		// fired.
		Instances.g_set_charaViewController(this);
		g_chara_base_center_org  = g_chara_base.center();

		// Position matters: the int overload of g_change_chara_parts picks names by index modulo
		// list size. With this list, eye 2 is "Sleep", 8 is "Wakeup1", 9 is "Wakeup2" and 11 is
		// "SleepEx". Reordering or inserting entries changes which expression every numeric caller
		// gets.
		NSMutableArray eye = NSMutableArray.array(new ArrayList<String>() {
			/**
			 * Serial Version UID
			 */
			private static final long serialVersionUID = 1L;
			{
				add("Normal");
				add("Fuel");
				add("Sleep");
				add("Charm");
				add("Surprise");
				add("Cry");
				add("Sick");
				add("Smile");
				
				add("Wakeup1");
				add("Wakeup2");
				add("Nap");
				add("SleepEx");
			}
		});

		NSMutableArray eyeblow = NSMutableArray.array(new ArrayList<String>() {
			{
				add("Normal");
				add("Angry");
				add("Shy");
				add("Charm");
				add("Surprise");
				add("Cry");
			}
		});
		NSMutableArray mouth = NSMutableArray.array(new ArrayList<String>() {
			{
				add("Normal");
				add("Angry");
				add("Shy");
				add("Cry");
				add("Half");
				add("Sleep");
			}
		});
		NSMutableArray cheek = NSMutableArray.array(new ArrayList<String>() {
			{
				add("Normal");
				add("Shy");
				add("Charm");
			}
		});
		NSMutableArray accessory = NSMutableArray
				.array(new ArrayList<String>() {
					{
						add("None");

						add("Sleep");
						add("Angry");
						add("Sweat");
					}
				});

		// Keys here must equal the category keys in each level dictionary, because
		// g_change_chara_parts uses one category string for both lookups.
		g_faces_index = NSMutableDictionary
				.dictionary_array(new HashMap<String, NSMutableArray>());
		g_faces_index.put("eyeblow", eyeblow);
		g_faces_index.put("eye", eye);
		g_faces_index.put("mouth", mouth);
		g_faces_index.put("cheek", cheek);
		g_faces_index.put("accessory", accessory);

		// 画像登録
		NSMutableDictionary level_img = NSMutableDictionary
				.dictionary(new HashMap<String, String>() {
					{
						// Body image per scenario key, stored under "body" in that key's level
						// dictionary. Every key in g_scenario_lists is looked up here.
						put("1", "g_chara_01_00_000");
						put("2", "g_chara_02_00_000");
						put("3", "g_chara_03_00_000");
						put("4", "g_chara_04_00_000");
						put("5", "g_chara_05_00_000");
						put("6", "g_chara_06_00_000");
						put("7", "g_chara_07_00_000");
						put("8", "g_chara_08_00_000");
						
						put("9_1", "g_chara_09_1_00_000");
						put("9_2", "g_chara_09_2_00_000");
						
						put("10_1", "g_chara_10_1_00_000");
						put("10_2", "g_chara_10_2_00_000");
						put("10_3", "g_chara_10_3_00_000");
						put("11", "g_chara_11_00_000");
					}
				});

		// Each eye expression has three frames, indexed 0 to 2 by the blink schedules. Expressions
		// whose three frames are the same name show no visible blink. %s is replaced by the
		// level's eye code in set_level.
		NSMutableDictionary eye1 = NSMutableDictionary.dictionary_array(new HashMap<String, NSMutableArray>());

		eye1.put("Normal", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_01_000");
				add("g_chara_%s_01_001");
				add("g_chara_%s_01_002");
			}
		}));
		eye1.put("Fuel",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_01_001");
						add("g_chara_%s_01_001");
						add("g_chara_%s_01_001");
					}
				}));
		eye1.put("Sleep",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_01_002");
						add("g_chara_%s_01_002");
						add("g_chara_%s_01_002");
					}
				}));
		eye1.put("Charm", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_02_000");
				add("g_chara_%s_02_000");
				add("g_chara_%s_02_000");
			}
		}));
		eye1.put("Surprise", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_03_000");
				add("g_chara_%s_03_000");
				add("g_chara_%s_03_000");
			}
		}));
		eye1.put("Cry", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_04_000");
				add("g_chara_%s_04_000");
				add("g_chara_%s_04_000");
			}
		}));
		eye1.put("Sick", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_05_000");
				add("g_chara_%s_05_000");
				add("g_chara_%s_05_000");
			}
		}));
		eye1.put("Smile", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_06_000");
				add("g_chara_%s_06_000");
				add("g_chara_%s_06_000");
			}
		}));
		eye1.put("Wakeup1", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_04_000");
				add("g_chara_%s_04_000");
				add("g_chara_%s_04_000");
			}
		}));
		eye1.put("Wakeup2",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_01_002");
						add("g_chara_%s_01_002");
						add("g_chara_%s_01_002");
					}
				}));
		
		
		// Frames used by the nap schedule in l_eye_twinkle_thread, which switches between index 0
		// or 1 and index 2.
		eye1.put("Nap",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_01_001");
						add("g_chara_%s_01_001");
						add("g_chara_%s_01_002");
					}
				}));
		eye1.put("SleepEx", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_05_000");
				add("g_chara_%s_05_000");
				add("g_chara_%s_05_000");
			}
		}));		

		// Eyebrows have a single frame, and the shown calls only ask for index 0.
		NSMutableDictionary eyeblow1 = NSMutableDictionary.dictionary_array(new HashMap<String, NSMutableArray>());

		eyeblow1.put("Normal",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_07_000");
					}
				}));
		eyeblow1.put("Angry",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_08_000");
					}
				}));
		eyeblow1.put("Shy",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_09_000");
					}
				}));
		eyeblow1.put("Charm", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_10_000");
			}
		}));
		eyeblow1.put("Surprise", NSMutableArray
				.array(new ArrayList<String>() {
					{
						add("g_chara_%s_11_000");
					}
				}));
		eyeblow1.put("Cry",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_12_000");
					}
				}));

		// Two frames per mouth: the mouth events pick index 0 or 1 from g_current_cheek_mode, and
		// the sleep animation alternates the same two.
		NSMutableDictionary mouth1 = NSMutableDictionary
				.dictionary_array(new HashMap<String, NSMutableArray>());

		mouth1.put("Normal", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_13_000");
				add("g_chara_%s_13_001");
			}
		}));
		mouth1.put("Angry",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_14_000");
						add("g_chara_%s_14_001");
					}
				}));
		mouth1.put("Shy",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_15_000");
						add("g_chara_%s_15_001");
					}
				}));
		mouth1.put("Cry",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_16_000");
						add("g_chara_%s_16_001");
					}
				}));
		mouth1.put("Half",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_17_000");
						add("g_chara_%s_17_001");
					}
				}));
		mouth1.put("Sleep",
				NSMutableArray.array(new ArrayList<String>() {
					{
						add("g_chara_%s_18_000");
						add("g_chara_%s_18_001");
					}
				}));

		// Cheeks have one frame each, always drawn at index 0.
		NSMutableDictionary cheek1 = NSMutableDictionary
				.dictionary_array(new HashMap<String, NSMutableArray>());

		cheek1.put("Normal", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_19_000");
			}
		}));
		cheek1.put("Shy", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_20_000");
			}
		}));
		cheek1.put("Charm", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_%s_21_000");
			}
		}));

		// Accessory names contain no %s and are not passed through set_level. The same dictionary
		// object is placed into every level, and its three frames feed the 20-tick accessory
		// cycle.
		NSMutableDictionary accessory1 = NSMutableDictionary
				.dictionary_array(new HashMap<String, NSMutableArray>());
		accessory1.put("None", NSMutableArray.array(new ArrayList<String>() {
			{
				add("");
				add("");
				add("");
			}
		}));
		accessory1.put("Sleep", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_00_22_000");
				add("g_chara_00_22_001");
				add("g_chara_00_22_002");
			}
		}));
		accessory1.put("Angry", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_00_23_000");
				add("g_chara_00_23_000");
				add("g_chara_00_23_000");
			}
		}));
		accessory1.put("Sweat", NSMutableArray.array(new ArrayList<String>() {
			{
				add("g_chara_00_24_000");
				add("g_chara_00_24_000");
				add("g_chara_00_24_000");
			}
		}));

		NSMutableDictionary chara_imgs = NSMutableDictionary.dictionary_dic(new HashMap<String, NSMutableDictionary>());
		
		// レベルごとの表情差し替え指定
		NSMutableDictionary valids = NSMutableDictionary.dictionary_dic(new HashMap<String, NSMutableDictionary>());
		
		// Per scenario key, the image code each category uses. For example, "4" takes eye and
		// mouth "04" but eyeblow and cheek "01", so that level reuses the first level's eyebrow
		// and cheek images. Every key must also appear in level_img.
		valids.put("1", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "01");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));		
		valids.put("2", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "02");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));
		valids.put("3", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "03");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));
		valids.put("4", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "04");
				put("cheek", "01");
				put("mouth", "04");
			}
		}));
		valids.put("5", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "05");
				put("cheek", "01");
				put("mouth", "05");
			}
		}));
		valids.put("6", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "06");
				put("cheek", "01");
				put("mouth", "06");
			}
		}));
		valids.put("7", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "07");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));
		valids.put("8", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "08");
				put("cheek", "01");
				put("mouth", "08");
			}
		}));
		valids.put("9_1", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "09_1");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));
		valids.put("9_2", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "09_2");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));		
		valids.put("10_1", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "10_1");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));
		valids.put("10_2", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "10_2");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));
		valids.put("10_3", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "10_3");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));	
		valids.put("11", NSMutableDictionary.dictionary(new HashMap<String, String>() {
			{
				put("eyeblow", "01");
				put("eye", "11");
				put("cheek", "01");
				put("mouth", "01");
			}
		}));		
		
		// Builds one level dictionary per scenario key, holding the "body" name plus one filled-in
		// dictionary per category.
		for( String s_no : Instances.g_inst().g_scenario_lists.keyEnumerator()){
			NSMutableDictionary dc = valids.get_dic(s_no);
			
			
			NSMutableDictionary dic = NSMutableDictionary.dictionary_dic(new HashMap<String, NSMutableDictionary>());
			dic.set_map(new HashMap<String,String>());
			String tmp =level_img.get_str(s_no);
			dic.put("body", tmp);
			
			tmp = conv_index("eyeblow", dc);
			// Traced for s_no "4": eyeblow code "01" makes Normal map to g_chara_01_07_000, and
			// the mouth code "04" later makes Normal map to g_chara_04_13_000 and
			// g_chara_04_13_001.
			dic.put("eyeblow", set_level(tmp,eyeblow1));

			tmp = conv_index("eye", dc);
			dic.put("eye", set_level(tmp,eye1));

			tmp = conv_index("cheek", dc);
			dic.put("cheek", set_level(tmp,cheek1));

			tmp = conv_index("mouth", dc);
			dic.put("mouth", set_level(tmp,mouth1));
			
			dic.put("accessory", accessory1);

			chara_imgs.put(s_no, dic);
		}

		// Must be assigned before g_reset_chara_image, whose level switch reads g_chara_imgs.
		g_chara_imgs = chara_imgs;

		// 画像関連初期化
		g_reset_chara_image();

		// ///////////////////////////////////////////////
		// 瞬き＆アクセサリ用
		// ///////////////////////////////////////////////
		if (g_eye_twinkle_thread != null) {
			// 即時停止
			g_eye_twinkle_thread.invalidate();
		}

		// タイマー＆メインと非同期処理
		g_eye_twinkle_thread = new NSTimer(new MyThread() {

			// Runs off the main thread until g_valid_flag is cleared. Each pass hands one
			// animation tick to the main thread, waits for it to finish, then sleeps 0.1 s, so
			// ticks never overlap.
			public void run() {
				// Counts live loops: it goes up on entry and down when the loop exits.
				g_birth_count += 1;
				while (g_valid_flag) {					
					
					// ポーズ処理
					if (!Instances.g_inst().g_now_pause) {
					// メインスレッドの処理同期用フラグを有効に
					g_inner_wait_flag = true;
					// メインスレッド
					final MyThread thread = this;
					// View changes run on the main thread. The runnable clears the flag only after
					// l_eye_twinkle_thread returns, which releases the wait loop below.
					MyUtil.g_get_handler().post(new Runnable() {						
						public void run() {
							 Instances.g_get_charaViewController().l_eye_twinkle_thread();								
							thread.g_inner_wait_flag = false;
						}
					});			

					// メインスレッドからのレスポンスを受け取り
					
					while (g_inner_wait_flag) {
						// Polls in 16 ms steps until the posted tick has completed.
						MyUtil.g_wait(0.016);
					}
					
					}
					// Sleeps even while paused, so the loop keeps checking g_valid_flag and
					// resumes ticking after the pause ends.
					MyUtil.g_wait(0.1);
				}
				g_birth_count -= 1;
			}

		});
		// //////////////////////////////////////////////////////////////////
		// スレッドの実行
		g_eye_twinkle_thread.fire();

		// 最初は下記でアクセサリ変更しとく
		g_change_accessory("None");
	}

	private WindowManager getWindowManager() {
		return null;
	}

	/**
	 * One animation tick, run on the main thread. It advances l_wtinkle_fs and uses it modulo 60
	 * (blinks), 45 (sleeping mouth) or 20 (accessory) to decide which frame, if any, to show this
	 * tick. With about 0.1 s per tick, a 60-tick cycle lasts at least 6 s.
	 */
	public void l_eye_twinkle_thread() {

		String chara_idx = null;
		NSMutableDictionary dic = l_get_chara_dic();
		chara_idx = g_current_eye;

		l_wtinkle_fs += 1; // 瞬きカウンタ

		int eye_twinkle_mode = eTM_normal; // 瞬き・睡眠２が存在

		// During a wake-up action both blink schedules are skipped, but the sleeping-mouth and
		// accessory animations below still run.
		if (Instances.g_is_wakeup_action()) {
			eye_twinkle_mode = 2;
		} else {
			if (Instances.g_is_her_nap()) {
				// 瞬き変更
				chara_idx = "Nap";
				eye_twinkle_mode = eTM_nap;
			}

			// Normal blink: ticks 12–15 show eye frames 0, 2, 1, 0 for the current eye expression.
			// Other ticks leave the eye image unchanged.
			if (eye_twinkle_mode == eTM_normal) {
				// 瞬きの間隔 画像数で除して、その数から分岐させる
				switch ((l_wtinkle_fs % 60)) {
				case 12:
					// Halfにして閉じる
					String id = get_parts_id(dic, "eye", chara_idx, 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 13:
					id = get_parts_id(dic, "eye", chara_idx, 2);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 14:
					id = get_parts_id(dic, "eye", chara_idx, 1);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 15:
					// 開く
					id = get_parts_id(dic, "eye", chara_idx, 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				// Ticks 42–48 play a double blink: frames 0, 2, 1, 0, 2, 1, 0.
				case 42:

					id = get_parts_id(dic, "eye", chara_idx, 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 43:
					id = get_parts_id(dic, "eye", chara_idx, 2);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 44:

					id = get_parts_id(dic, "eye", chara_idx, 1);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 45:

					id = get_parts_id(dic, "eye", chara_idx, 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 46:

					id = get_parts_id(dic, "eye", chara_idx, 2);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 47:
					id = get_parts_id(dic, "eye", chara_idx, 1);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 48:
					id = get_parts_id(dic, "eye", chara_idx, 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));					
					break;

				default:
					break;

				}
			} else if (eye_twinkle_mode == eTM_nap) {
				// Nap cycle: ticks 11, 13, 14, 15 show frames 0, 1, 2, 0, and ticks 41, 43, 44, 45
				// repeat that pattern. Every other tick resets to frame 0, so the eyes return to
				// frame 0 between the listed ticks.
				switch ((l_wtinkle_fs % 60)) {
				case 11:
					// Halfにして閉じる
					String id = get_parts_id(dic, "eye", "Nap", 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 13:
					id = get_parts_id(dic, "eye", "Nap", 1);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 14:
					id = get_parts_id(dic, "eye", "Nap", 2);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 15:
					// 開く
					id = get_parts_id(dic, "eye", "Nap", 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 41:

					// Halfにして閉じる
					id = get_parts_id(dic, "eye", "Nap", 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 43:
					id = get_parts_id(dic, "eye", "Nap", 1);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 44:

					id = get_parts_id(dic, "eye", "Nap", 2);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				case 45:

					id = get_parts_id(dic, "eye", "Nap", 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				default:
					id = get_parts_id(dic, "eye", "Nap", 0);
					g_face_eye.imageCache(UIImage.imageNamed(id));
					break;

				}
				// In nap mode the mouth is set to "Half" frame 0 on every tick, because each case
				// and the default choose the same image.
				switch ((l_wtinkle_fs % 60)) {
				case 10:
					String id = get_parts_id(dic, "mouth", "Half", 0);
					g_face_mouth.imageCache(UIImage.imageNamed(id));
					break;
				case 40:
					id = get_parts_id(dic, "mouth", "Half", 0);
					g_face_mouth.imageCache(UIImage.imageNamed(id));
					break;

				default:

					id = get_parts_id(dic, "mouth", "Half", 0);
					g_face_mouth.imageCache(UIImage.imageNamed(id));
					break;

				}

			}

			// When the eye expression is "Sleep", the mouth uses a 45-tick cycle: frame 1 at tick
			// 2 and frame 0 at tick 24. This uses the current eye name as the mouth part name, so
			// the mouth table needs a "Sleep" entry.
			if (eye_twinkle_mode != eTM_nap) {
				if (chara_idx.equals("Sleep")) {
					String id = "";
					switch ((l_wtinkle_fs % 45)) {
					case 2:
						// Halfにして閉じる
						id = get_parts_id(dic, "mouth", chara_idx, 1);
						g_face_mouth.imageCache(UIImage.imageNamed(id));

						break;

					case 24:

						id = get_parts_id(dic, "mouth", chara_idx, 0);
						g_face_mouth.imageCache(UIImage.imageNamed(id));
						break;

					default:
						break;
					}
				}
			}

			// //////////////////////////////////////////
			// ここから寝息のアニメーション
			// 0:膨らみ始め	1:膨らみピーク	2:しぼんでいるとき

			if (g_current_accessory_image != null) {
				// Runs only while an accessory view is active (set by g_change_accessory for
				// Sleep, Angry or Sweat). Frames 0, 1, 2 appear at ticks 6, 12 and 18 of every 20.
				String id = null;
				switch (l_wtinkle_fs % 20) {
				case 6:
					id = get_parts_id(dic, "accessory", g_current_accessory, 0);
					g_current_accessory_image.imageCache(UIImage.imageNamed(id));
					break;
				case 12:
					
					id = get_parts_id(dic, "accessory", g_current_accessory, 1);					
					g_current_accessory_image.imageCache(UIImage.imageNamed(id));					
					break;

				case 18:

					id = get_parts_id(dic, "accessory", g_current_accessory, 2);					
					g_current_accessory_image.imageCache(UIImage.imageNamed(id));
					break;

				default:
					break;
				}

			}
		}

	}

	// 画像ステータス系の初期化
	// 別で画像の指定とかをやらんといけないのでチョット違う
	protected void g_reset_chara_image() {
		// Names are reset first because g_change_chara_lv redraws each category using these
		// current names at frame 0.
		g_current_eyeblow = "Normal";
		g_current_eye = "Normal";
		g_current_mouth = "Normal";
		g_current_cheek = "Normal";


		
		// ここで「Lv変化が発生したかどうか」について再発出来ないとダメ
		g_change_chara_lv(MyUtil.get_kc_value("g_game_lv"));
		

	}

	// 瞬きスレッドを閉じる
	protected void g_end_thread() {
		// Needs the timer created in viewDidLoad; the field is null before that.
		g_eye_twinkle_thread.invalidate();

	}

	// ///////////////////////////////////////////////////////////////
	// ステータスチェンジ
	protected void g_post_normal() {
		// l_mode_event acts only on eNormal, eSleep and eWakeup.
		l_mode_fs = eNormal;
		l_mode_event();
	}

	// Sleep状態へ
	protected void g_post_sleep() {
		l_mode_fs = eSleep;
		l_mode_event();
	}

	// Wakeup状態へ
	protected void g_post_wakeup() {
		l_mode_fs = eWakeup;
		l_mode_event();
	}

	// /////////////
	// 文字を打つときの表情切り替え
	public void g_eye_closer() {
		// By g_faces_index position this gives eye "Sleep", eyebrow "Charm", mouth "Half" and
		// cheek "Charm".
		g_change_chara_parts("eye", 2, 0);
		g_change_chara_parts("eyeblow", 3, 0);
		g_change_chara_parts("mouth", 4, 0);
		g_change_chara_parts("cheek", 2, 0);
	}

	// 実質画像変更合成絵で一括登録
	protected void l_mode_event() {
		// Applies the expression for the state set by a g_post_* method, then moves l_mode_fs to a
		// value the switch ignores.
		switch (l_mode_fs) {
		// 待機状態
		case eNormal:

			// 表情全リセット
			g_change_chara_parts("eyeblow", 0, 0);
			g_change_chara_parts("eye", 0, 0);
			g_change_chara_parts("mouth", 0, 0);
			g_change_chara_parts("cheek", 0, 0);

			g_change_accessory("None");

			l_mode_fs = eNormal_c;
			break;

		// 寝てる状態へ
		case eSleep:

			// Level "10_1" takes eye index 11 ("SleepEx"); other levels take index 2 ("Sleep"),
			// which also turns on the sleeping-mouth animation in l_eye_twinkle_thread.
			if(MyUtil.g_get_value("g_game_lv").equals("10_1")){
				g_change_chara_parts("eye", 11, 0);
			}else{
				g_change_chara_parts("eye", 2, 0);	//デフォルトは瞬きの一番最初にしとかないと、瞬きと同期させる場合の挙動がおかしくなる
			}

			g_change_chara_parts("eyeblow", 0, 0);
			// Index 4 is the mouth "Half" and cheek index 1 is "Shy".
			g_change_chara_parts("mouth", 4, 0);
			g_change_chara_parts("cheek", 1, 0);

			// Index 0 is "None": the accessory view shows its first frame before the Sleep
			// accessory takes over.
			g_change_chara_parts("accessory", 0, 0);
			g_change_accessory("Sleep");

			l_mode_fs = eSleep_c;
			break;

		// 起きた時のインパクトのためのイベント・その状態のまま待機状態へ
		case eWakeup:

			// Eyebrow and eye index 4 are "Surprise", mouth 3 is "Cry" and cheek 2 is "Charm". No
			// accessory is started here.
			g_change_chara_parts("eyeblow", 4, 0);
			g_change_chara_parts("eye", 4, 0);
			g_change_chara_parts("mouth", 3, 0);
			g_change_chara_parts("cheek", 2, 0);

			g_change_chara_parts("accessory", 0, 0);

			// 18 equals eSleep_c, which the switch ignores, so further calls do nothing until a
			// g_post_* method sets a new state.
			l_mode_fs = 18;
			break;
		}
	}


	/**
	 * カテゴリのパーツ画像を切り替え、現在のパーツ名を保存する
	 */
	protected void g_change_chara_parts(String catego, String parts, int index) {

		// Built lazily on the first change and then reused: it maps each category key to the view
		// that shows it.
		if (g_ui_pairs == null) {
			g_ui_pairs = NSMutableDictionary
					.dictionary(new HashMap<String, String>());
			g_ui_pairs.put("body", g_chara_image);

			g_ui_pairs.put("eyeblow", g_face_eyeblow);
			g_ui_pairs.put("eye", g_face_eye);
			g_ui_pairs.put("mouth", g_face_mouth);
			g_ui_pairs.put("cheek", g_face_cheek);
			g_ui_pairs.put("accessory", g_face_accessory);
		}

		if (g_current_pairts == null) {
			g_current_pairts = NSMutableDictionary
					.dictionary(new HashMap<String, String>() {
						{
							put("eye", "setG_current_eye:");
							put("mouth", "setG_current_mouth:");
							put("eyeblow", "setG_current_eyeblow:");
							put("cheek", "setG_current_cheek:");
						}
					});
		}

		// Resolves current level, then category, then part name, then frame. index must be below
		// that part's frame count: 3 for eye and accessory, 2 for mouth, 1 for eyebrow and cheek.
		NSMutableDictionary dic = l_get_chara_dic();

		UIImageView face_ui = g_ui_pairs.get_imageview(catego);
		NSMutableDictionary parts_dic = dic.get_dic(catego);
		NSMutableArray parts_ary = parts_dic.get_array(parts);
		String id = parts_ary.get(index);
		face_ui.imageCache(UIImage.imageNamed(id));

		// 保存用
		if (catego.equals("eye")) {
			// Stores the current name for four categories only; the accessory name is tracked by
			// g_change_accessory.
			g_current_eye = parts;
		}
		if (catego.equals("mouth")) {
			g_current_mouth = parts;
		}
		if (catego.equals("eyeblow")) {
			g_current_eyeblow = parts;
		}
		if (catego.equals("cheek")) {
			g_current_cheek = parts;
		}

	}

	/**
	 * Chooses a part name by position, wrapping with modulo. For example, cheek 5 with 3 entries
	 * gives index 2, "Charm", and eye 12 with 12 entries wraps to "Normal".
	 */
	protected void g_change_chara_parts(String catego, int parts, int index) {
		NSMutableArray list_mary = g_faces_index.get_array(catego);

		String act = list_mary.get(parts % list_mary.count());

		g_change_chara_parts(catego, act, index);
	}

	/**
	 * Reads the dictionary for g_current_lv, which l_change_chara_lv sets. Every image lookup here
	 * depends on it.
	 */
	protected NSMutableDictionary l_get_chara_dic() {

		return g_chara_imgs.get_dic(g_current_lv);

	}

	/**
	 * Looks up one image name. For example, at a level whose eye code is "02", (dic, "eye",
	 * "Normal", 2) gives g_chara_02_01_002.
	 */
	protected String get_parts_id(NSMutableDictionary dictionary,
			String catego, String parts, int index) {

		NSMutableDictionary dic = dictionary.get_dic(catego);

		NSMutableArray ary = dic.get_array(parts);
		return ary.get(index);
	}
	
	
	/**
	 * Switches the level and redraws the body and four face parts at frame 0 of their current
	 * names. It also clears the accessory and hides the effect view. On the main thread this runs
	 * directly; from any other thread the work is posted and the caller blocks until it is done.
	 */
	protected void g_change_chara_lv(final String lv) {
		// 同期処理か、非同期処理 メインスレッドから
		if (MyUtil.g_is_current() == true) {

			NSMutableDictionary dic = l_change_chara_lv(lv);
			g_chara_image.image(UIImage.imageNamed(dic.get_str("body")));

			g_face_eyeblow.image(UIImage.imageNamed(get_parts_id(dic,
					"eyeblow", g_current_eyeblow, 0)));

			g_face_eye.image(UIImage.imageNamed(get_parts_id(dic, "eye",
					g_current_eye, 0)));

			g_face_mouth.image(UIImage.imageNamed(get_parts_id(dic, "mouth",
					g_current_mouth, 0)));

			g_face_cheek.image(UIImage.imageNamed(get_parts_id(dic, "cheek",
					g_current_cheek, 0)));

			g_change_accessory("None");
			
			g_lovelove_effect_img.m_view.get().setVisibility(View.INVISIBLE);

		}
		else{
			final CharaViewController controller = this;
			
			// Set before posting, so the wait loop below cannot see false before the posted
			// runnable has finished.
			g_sync_flag_image = true;
			MyUtil.g_get_handler().post(new Runnable() {
				
				public void run() {
					
					 NSMutableDictionary dic = controller.l_change_chara_lv(lv);
						controller.g_chara_image.image(UIImage.imageNamed(dic.get_str("body")));

						controller.g_face_eyeblow.image(UIImage.imageNamed(get_parts_id(dic,
								"eyeblow", controller.g_current_eyeblow, 0)));

						controller.g_face_eye.image(UIImage.imageNamed(get_parts_id(dic, "eye",
								controller.g_current_eye, 0)));

						controller.g_face_mouth.image(UIImage.imageNamed(get_parts_id(dic, "mouth",
								controller.g_current_mouth, 0)));

						controller.g_face_cheek.image(UIImage.imageNamed(get_parts_id(dic, "cheek",
								controller.g_current_cheek, 0)));

						controller.g_change_accessory("None");
						g_lovelove_effect_img.m_view.get().setVisibility(View.INVISIBLE);

						
					g_sync_flag_image = false;
				}
			});
			
			// Polls in 1 ms steps; the posted runnable clears the flag as its last step.
			while( g_sync_flag_image){
				MyUtil.g_wait(0.001);
			}
		}

	}

	protected void g_anime_caller_sleep() {

	}

	// Androidだとファイル切り替えのみ呼び出しが出来ない
	protected void g_change_accessory(String msg) {

		// Every change starts from a cleared state: all three accessory views show "None" frame 0
		// with any animation stopped.
		NSMutableDictionary dic = l_get_chara_dic();
		String id = get_parts_id(dic, "accessory", "None", 0);
		g_face_accessory.imageCache(UIImage.imageNamed(id));
		g_face_accessory_anger.imageCache(UIImage.imageNamed(id));
		g_face_accessory_sweat.imageCache(UIImage.imageNamed(id));

		g_face_accessory.animationImages = null;
		g_face_accessory_anger.animationImages = null;
		g_face_accessory_sweat.animationImages = null;

		g_face_accessory.stopAnimating();
		g_face_accessory_anger.stopAnimating();
		g_face_accessory_sweat.stopAnimating();

		// Ends the previous accessory controller before a new one may be created, so only one is
		// kept at a time.
		if (g_current_accessry_view != null) {
			g_current_accessry_view.g_is_end = true;
			g_current_accessry_view.g_finisher_pop();// 自分でポップする
			g_current_accessry_view = null;
		}

		// "0" and "None" both mean no accessory. A null image turns off the accessory step in
		// l_eye_twinkle_thread. Any other unmatched msg leaves g_current_accessory and its image
		// as they were, though the views were cleared above.
		if (msg.equals("0") || msg.equals("None")) {

			g_current_accessory = "None";
			g_current_accessory_image = null;
		}

		// Unlike Angry and Sweat, this branch does not set alpha or visibility on the view.
		if (msg.equals("Sleep")) {
			g_current_accessory = "Sleep";
			g_current_accessory_image = g_face_accessory;
			
			
			// A new controller is created for each change and given an id: 1 for Sleep, 2 for
			// Angry, 3 for Sweat.
			AccessryViewController accCtrl = new AccessryViewController();

			accCtrl.sb_accessry_id = "1";
			
			g_current_accessry_view = accCtrl;
			
			accCtrl.viewDidLoad(g_current_accessory_image);
		}
		if (msg.equals("Angry")) {
			g_current_accessory = "Angry";
			g_current_accessory_image = g_face_accessory_anger;
			g_current_accessory_image.alpha(1.0f);
			g_current_accessory_image.hidden(false);
			
			AccessryViewController accCtrl = new AccessryViewController();

			accCtrl.sb_accessry_id = "2";
			
			g_current_accessry_view = accCtrl;
			
			accCtrl.viewDidLoad(g_current_accessory_image);
		}
		if (msg.equals("Sweat")) {
			g_current_accessory = "Sweat";
			g_current_accessory_image = g_face_accessory_sweat;
			
			g_current_accessory_image.alpha(1.0f);
			g_current_accessory_image.hidden(false);
			
			AccessryViewController accCtrl = new AccessryViewController();

			accCtrl.sb_accessry_id = "3";
			
			g_current_accessry_view = accCtrl;
			
			accCtrl.viewDidLoad(g_current_accessory_image);
		}
	}

	// ただのパラメータ変更なので同じ
	protected NSMutableDictionary l_change_chara_lv(String lv) {

		// Setting g_current_lv here is what l_get_chara_dic reads afterwards.
		g_current_lv = lv;

		return g_chara_imgs.get_dic(lv);

	}

	public void g_tap_heart() {

		// 1にするとつぶやきが出るようになる。
		Instances.g_inst().g_flags.put("g_wait_twitter_flag", "1");
	}

	public boolean g_is_wakeup_action() {

		return g_is_end_wakeup_anime;
	}
	

	// ///////////
	// たまごっち式口パク（文字音再生時）
	/**
	 * ★たまごっち式の口パク ★その代わり口の形のみで涙や怒り、痛み、涙などを表現する必要あり
	 */
	protected void g_post_mouth_event(final String now_char) {

		// // 閉じるべき文字の検出
		NSMutableArray s_ary = null;
		// Characters that close the mouth: pauses and punctuation.
		if (s_ary == null) {
			s_ary = NSMutableArray.array(new ArrayList<String>() {
				{
					add("、");
					add("…");
					add("・");
					add("。");
					add("ー");
				
				}
			});
		}
		// A null character closes the mouth and resets the wait, so the next run of text restarts
		// its count.
		if (now_char == null ){
			// 口の中閉じる
			g_current_cheek_mode = 0;
			g_current_cheek_mode_wait = 0;
			
			
		}
		else if (s_ary.indexOfObject(now_char) != NSMutableArray.NSNotFound) {
			
			// 口の中閉じる
			g_current_cheek_mode = 0;

		} else {

			// 口開くモードへ

			// 現在の制御の仕方では、デクリメント数とウェイトは同じでいい
			g_current_cheek_mode_wait += 1;
			// Toggles on every third spoken character. Starting from mode 0 and wait 0, characters
			// 1 and 2 only raise wait, character 3 opens the mouth (mode 1, wait 0), and character
			// 6 closes it again.
			if (g_current_cheek_mode_wait > 2) {

				// タマゴッチ式口パク 3回に1回やればいいだろ
				g_current_cheek_mode = 1 - g_current_cheek_mode;

				g_current_cheek_mode_wait = 0;
			}

		}

		// 表情設定 動的テクスチャの読み出しのみ
		NSMutableDictionary dic = l_get_chara_dic();
		// g_current_cheek_mode indexes the current mouth expression's two frames: 0 for closed, 1
		// for open.
		NSMutableDictionary mouth_dic = dic.get_dic("mouth");
		NSMutableArray mouth_modes = mouth_dic.get_array(g_current_mouth);
		final String _id = mouth_modes.get(g_current_cheek_mode);
		// 画像切り替えのみ
		final CharaViewController controller = this;
		// Only the image swap is posted, and the caller does not wait for it.
		MyUtil.g_get_handler().post(new Runnable() {
			
			public void run() {
				controller.g_face_mouth.imageCache(UIImage.imageNamed(_id));
			}
		});
	}

	// 目パチ呼び出し
	public void l_eye_flash() {

		// X09・X10に切り替え
		final View _g_face_eye = g_face_eye.m_view.get();

		// 変更処理完了まで待つ
		
		g_eye_flash_sycn = true;
		
		// Plays eye "Wakeup1", "Wakeup2", "Wakeup1", "Wakeup2" (indices 8 and 9) on the main
		// thread. Before each next step, the caller waits one 0.1 s sleep if the previous runnable
		// has not yet cleared the flag.
		MyUtil.g_get_handler().post(new Runnable() {			
			public void run() {
				   // 瞑り状態
				   g_change_chara_parts("eye", 8, 0);
					 
					 g_eye_flash_sycn = false;
			}
		});
		
		// A single sleep, not a loop: the next step follows after at most 0.1 s whether or not the
		// post has run.
		if(g_eye_flash_sycn == true){
			MyUtil.g_wait(0.1);
		}		

		// //////////////////////////////////////////
		g_eye_flash_sycn = true;
		MyUtil.g_get_handler().post(new Runnable() {			
			public void run() {
				 g_change_chara_parts("eye", 9, 0);
					 
					 g_eye_flash_sycn = false;
			}
		});
		
		if(g_eye_flash_sycn == true){
			MyUtil.g_wait(0.1);
		}
		
		// /////////////////////////////////////////////////
		g_eye_flash_sycn = true;
		
		
		MyUtil.g_get_handler().post(new Runnable() {			
			public void run() {
				 g_change_chara_parts("eye", 8, 0);
					g_eye_flash_sycn = false;
			}
		});
		
		if(g_eye_flash_sycn == true){
			MyUtil.g_wait(0.1);
		}
		
		g_eye_flash_sycn = true;
		
		g_eye_flash_sycn = true;
		
		
		// The last step is posted without a wait, so the method can return before this frame is
		// shown.
		MyUtil.g_get_handler().post(new Runnable() {			
			public void run() {
				 g_change_chara_parts("eye", 9, 0);
					g_eye_flash_sycn = false;
			}
		});

	}

	/**
	 * Voice-driven mouth: while the voice is not finished the mouth stays closed. Otherwise the
	 * service's "open" or "close" picks frame 1 or 0.
	 */
	protected void g_post_mouth_event_voice_kuchipaku(final String now_char) {
		// ○ボイス有りの場合の処理
			
		String mode = Instances.g_kuchipaku_service();
		boolean is_end_voice = Instances.g_is_end_voice();
		
		if(is_end_voice == false){
			g_current_cheek_mode = 0;
		}else{
			if( mode.equals("open")){
				g_current_cheek_mode = 1;	
			}else if( mode.equals("close")){
				g_current_cheek_mode = 0;
			}else{
				// Any other mode returns early, leaving both g_current_cheek_mode and the mouth
				// image unchanged.
				return;
			}
		}
			
		

		// 表情設定 動的テクスチャの読み出しのみ
		NSMutableDictionary dic = l_get_chara_dic();
		NSMutableDictionary mouth_dic = dic.get_dic("mouth");
		NSMutableArray mouth_modes = mouth_dic.get_array(g_current_mouth);
		final String _id = mouth_modes.get(g_current_cheek_mode);
		// 画像切り替えのみ
		final CharaViewController controller = this;
		MyUtil.g_get_handler().post(new Runnable() {
			
			public void run() {
				controller.g_face_mouth.imageCache(UIImage.imageNamed(_id));
			}
		});
	
	
	}
}
