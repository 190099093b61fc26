package jp.torbetra.benkyo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * @brief Game Class
 */
@SuppressLint("DefaultLocale")
public class Instances extends Instances_header {
    /**
     * Log tag for the warnings written when saving a shared image to a file fails in
     * addImageAsApplication.
     */
    private static final String TAG = "ImageManager";
    private static final String APPLICATION_NAME = "benkyo";
    /**
     * MediaStore table that addImageAsApplication inserts each saved JPEG into, so the share
     * intent can carry a content URI.
     */
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Directory on external storage where captured images are written; the path is built once,
     * when the class loads.
     */
    private static final String PATH = Environment.getExternalStorageDirectory()
            .toString() + "/" + APPLICATION_NAME;

    /**
     * Global lookup for the screen controllers used by the static methods. Each setter below puts
     * the same WeakReference in one of these fields and in the matching m_inst_ field of the
     * singleton, so g_reset_instance can rebuild them from a saved Instances. Most callers chain
     * .get() straight into a member access, so the controller must be registered and still
     * reachable before those calls.
     */
    static protected WeakReference<CharaSelectViewController> g_inst_CharaSelectViewController = null;
    static protected WeakReference<HeartBaseView> g_inst_HeartBaseView;
    static protected WeakReference<CharaViewController> g_inst_CharaViewController;
    static protected WeakReference<LevelAndExpViewController> g_inst_LevelAndExpViewController;
    static protected WeakReference<MainViewController> g_inst_MainViewController;
    static protected WeakReference<BubblePopViewController> g_inst_BubblePopViewController;
    static protected WeakReference<MessageViewController> g_inst_MessageViewController;
    static protected WeakReference<TimeCounterViewController> g_inst_TimeCounterViewController;
    static protected WeakReference<SelectorViewController> g_inst_SelectorViewController;
    static protected WeakReference<HeartViewController> g_inst_HeartViewController;
    static protected WeakReference<VoiceCollectionViewController> g_inst_VoiceCollectionViewController;
    static protected WeakReference<VoiceTableViewController> g_inst_VoiceTableViewController;
    static protected WeakReference<LevelupNotifViewController> g_inst_LevelupNotifViewController;


    /**
     * Per-instance copies of the static references, kept so a saved Instances carries its
     * controllers with it; g_reset_instance reads them back.
     */
    protected WeakReference<CharaSelectViewController> m_inst_CharaSelectViewController = null;

    protected WeakReference<HeartBaseView> m_inst_HeartBaseView;
    protected WeakReference<CharaViewController> m_inst_CharaViewController;
    protected WeakReference<LevelAndExpViewController> m_inst_LevelAndExpViewController;
    protected WeakReference<MainViewController> m_inst_MainViewController;
    protected WeakReference<BubblePopViewController> m_inst_BubblePopViewController;
    protected WeakReference<MessageViewController> m_inst_MessageViewController;
    protected WeakReference<TimeCounterViewController> m_inst_TimeCounterViewController;
    protected WeakReference<SelectorViewController> m_inst_SelectorViewController;
    protected WeakReference<HeartViewController> m_inst_HeartViewController;
    protected WeakReference<VoiceCollectionViewController> m_inst_VoiceCollectionViewController;
    protected WeakReference<VoiceTableViewController> m_inst_VoiceTableViewController;
    protected WeakReference<LevelupNotifViewController> m_inst_LevelupNotifViewController;

    /**
     * Installs a saved singleton and re-registers each non-null controller reference. s_instances
     * is assigned first so that g_inst() inside each setter returns the saved object rather than
     * building a new one. Going through the setters rebuilds the static references and writes new
     * WeakReference objects back into the saved object's fields. If a referent was already
     * collected, get() yields null: the VoiceCollection setter then clears both fields, the
     * LevelupNotif setter clears only the static one, and the other setters wrap null.
     */
    static public void g_reset_instance(final Instances saved_instances) {
        s_instances = saved_instances;
        //
        if (s_instances.m_inst_HeartBaseView != null) {
            g_set_HeartBaseView(s_instances.m_inst_HeartBaseView.get());
        }
        if (s_instances.m_inst_CharaViewController != null) {
            g_set_charaViewController(s_instances.m_inst_CharaViewController.get());
        }
        if (s_instances.m_inst_LevelAndExpViewController != null) {
            g_set_levelAndExpViewController(s_instances.m_inst_LevelAndExpViewController.get());
        }
        if (s_instances.m_inst_MainViewController != null) {
            g_set_mainViewController(s_instances.m_inst_MainViewController.get());
        }
        if (s_instances.m_inst_BubblePopViewController != null) {
            g_set_bubblePopViewController(s_instances.m_inst_BubblePopViewController.get());
        }
        if (s_instances.m_inst_MessageViewController != null) {
            g_set_messageViewController(s_instances.m_inst_MessageViewController.get());
        }
        if (s_instances.m_inst_TimeCounterViewController != null) {
            g_set_timeCounterViewController(s_instances.m_inst_TimeCounterViewController.get());
        }
        if (s_instances.m_inst_SelectorViewController != null) {
            g_set_selectorViewController(s_instances.m_inst_SelectorViewController.get());
        }
        if (s_instances.m_inst_HeartViewController != null) {
            g_set_heartViewController(s_instances.m_inst_HeartViewController.get());
        }
        if (s_instances.m_inst_VoiceCollectionViewController != null) {
            g_set_VoiceCollectionViewController(s_instances.m_inst_VoiceCollectionViewController.get());
        }
        if (s_instances.m_inst_VoiceTableViewController != null) {
            g_set_VoiceTableViewController(s_instances.m_inst_VoiceTableViewController.get());
        }
        if (s_instances.m_inst_CharaSelectViewController != null) {
            g_set_CharaSelectViewController(s_instances.m_inst_CharaSelectViewController.get());
        }
        if (s_instances.m_inst_LevelupNotifViewController != null) {
            g_set_levelupNotifViewController(s_instances.m_inst_LevelupNotifViewController.get());
        }
    }

    /**
     * Same pattern for every plain setter: a new WeakReference goes in the static field, and the
     * same object goes in the singleton's mirror field; g_inst() creates the singleton if none
     * exists yet.
     */
    static public void g_set_HeartBaseView(HeartBaseView inst) {
        g_inst_HeartBaseView = new WeakReference<HeartBaseView>(inst);
        g_inst().m_inst_HeartBaseView = g_inst_HeartBaseView;
    }

    static public void g_set_charaViewController(CharaViewController inst) {
        g_inst_CharaViewController = new WeakReference<CharaViewController>(inst);
        g_inst().m_inst_CharaViewController = g_inst_CharaViewController;
    }

    /**
     * Returns null once the controller has been collected. Before the first
     * g_set_charaViewController call the static field itself is null, so .get() throws.
     */
    static public CharaViewController g_get_charaViewController() {
        return g_inst_CharaViewController.get();
    }

    static public void g_set_levelAndExpViewController(LevelAndExpViewController inst) {
        g_inst_LevelAndExpViewController = new WeakReference<LevelAndExpViewController>(inst);
        g_inst().m_inst_LevelAndExpViewController = g_inst_LevelAndExpViewController;
    }

    static public void g_set_mainViewController(MainViewController inst) {
        g_inst_MainViewController = new WeakReference<MainViewController>(inst);
        g_inst().m_inst_MainViewController = g_inst_MainViewController;
    }

    static public void g_set_bubblePopViewController(BubblePopViewController inst) {
        g_inst_BubblePopViewController = new WeakReference<BubblePopViewController>(inst);
        g_inst().m_inst_BubblePopViewController = g_inst_BubblePopViewController;
    }

    static public void g_set_messageViewController(MessageViewController inst) {
        g_inst_MessageViewController = new WeakReference<MessageViewController>(inst);
        g_inst().m_inst_MessageViewController = g_inst_MessageViewController;
    }

    static public void g_set_timeCounterViewController(TimeCounterViewController inst) {
        g_inst_TimeCounterViewController = new WeakReference<TimeCounterViewController>(inst);
        g_inst().m_inst_TimeCounterViewController = g_inst_TimeCounterViewController;
    }

    static public void g_set_selectorViewController(SelectorViewController inst) {
        g_inst_SelectorViewController = new WeakReference<SelectorViewController>(inst);
        g_inst().m_inst_SelectorViewController = g_inst_SelectorViewController;
    }

    static public void g_set_heartViewController(HeartViewController inst) {
        g_inst_HeartViewController = new WeakReference<HeartViewController>(inst);
        g_inst().m_inst_HeartViewController = g_inst_HeartViewController;
    }

    static public void g_set_VoiceCollectionViewController(VoiceCollectionViewController inst) {
        // A null argument clears both references, so g_valid_VoiceCollectionViewController can be
        // used as a presence check.
        if (inst == null) {
            g_inst_VoiceCollectionViewController = null;
            g_inst().m_inst_VoiceCollectionViewController = null;
        } else {
            g_inst_VoiceCollectionViewController = new WeakReference<VoiceCollectionViewController>(
                    inst);
            g_inst().m_inst_VoiceCollectionViewController = g_inst_VoiceCollectionViewController;
        }
    }

    /**
     * Checks only that a reference is registered, not that its controller is still reachable;
     * get() can still return null.
     */
    static public boolean g_valid_VoiceCollectionViewController() {
        return g_inst_VoiceCollectionViewController != null;
    }

    static public void g_set_VoiceTableViewController(VoiceTableViewController inst) {
        g_inst_VoiceTableViewController = new WeakReference<VoiceTableViewController>(inst);
        g_inst().m_inst_VoiceTableViewController = g_inst_VoiceTableViewController;
    }

    static public void g_set_CharaSelectViewController(CharaSelectViewController inst) {
        g_inst_CharaSelectViewController = new WeakReference<CharaSelectViewController>(inst);
        g_inst().m_inst_CharaSelectViewController = g_inst_CharaSelectViewController;
    }

    static public void g_set_levelupNotifViewController(LevelupNotifViewController inst) {
        // A null argument clears only the static reference; the mirror field on the singleton
        // keeps its last value.
        if (inst != null) {
            g_inst_LevelupNotifViewController = new WeakReference<LevelupNotifViewController>(inst);
            g_inst().m_inst_LevelupNotifViewController = g_inst_LevelupNotifViewController;
        } else {
            g_inst_LevelupNotifViewController = null;
        }
    }

    static public LevelupNotifViewController g_get_levelupNotifViewController() {
        // Null-safe, unlike the other getters: it returns null both when nothing is registered and
        // when the controller has been collected.
        return g_inst_LevelupNotifViewController != null ? g_inst_LevelupNotifViewController.get()
                : null;
    }

    /**
     * The single shared instance; read directly by many static methods, so code that uses
     * s_instances without g_inst() relies on an earlier call having created it.
     */
    static protected Instances s_instances = null;

    /**
     * Lazily creates the singleton on first use, then returns it.
     */
    static public Instances g_inst() {
        g_make_instances();
        return s_instances;
    }

    /**
     * First-call setup: an empty flag dictionary, seven placeholder audio slots, the next-level
     * script table, the ordered scenario keys, a one-second bubble-break wait, an empty drawable
     * cache, and bubble touch turned off until g_active_bubble runs. Later calls change nothing.
     */
    static public void g_make_instances() {
        if (s_instances == null) {
            s_instances = new Instances();
            s_instances.g_flags = NSMutableDictionary.dictionary(new HashMap<String, String>());
            s_instances.l_init_voice();
            // Maps the level just reached to the event script that l_do_levelup plays. For
            // example, reaching "4" plays script "7" and reaching "9_2" plays "21". Level "1" has
            // no entry.
            s_instances.l_next_lv_script_index = NSMutableDictionary
                    .dictionary(new HashMap<String, String>() {
                        {
                            put("0", "0");
                            put("2", "3");
                            put("3", "5");
                            put("4", "7");
                            put("5", "9");
                            put("6", "11");
                            put("7", "13");
                            put("8", "15");
                            put("9_1", "17");
                            put("9_2", "21");
                            put("10_1", "19");
                            put("10_2", "23");
                            put("10_3", "25");
                            put("11", "27");
                        }
                    });
            // Ordered list of every scenario key. g_get_next_lv uses it to check that a redirect
            // target exists, and g_retry_game_data uses it to clear each otameshied_ flag.
            s_instances.g_scenario_lists = NSMutableArray.array(new ArrayList<String>() {
                {
                    add("1");
                    add("2");
                    add("3");
                    add("4");
                    add("5");
                    add("6");
                    add("7");
                    add("8");
                    add("9_1");
                    add("9_2");
                    add("10_1");
                    add("10_2");
                    add("10_3");
                    add("11");
                };
            });
            // Minimum time, in the same units as MyUtil.g_get_now_sec, that the non-level-up path
            // of g_add_exp_core lasts before playing the power-up sound.
            s_instances.l_bubble_break_wait_time = 1.0f;
            s_instances.g_drawable_buffer = new HashMap<String, Drawable>();
            s_instances.g_bubble_userInteractionEnabled = false;
        }
    }

    /**
     * @param now_level
     * @return next lv key
     */
    static protected String g_get_next_lv(String now_level) {
        // Normal successor of each level. "10_1", "10_2" and "11" map to themselves, and
        // g_add_exp_core reads that as "no level-up". No entry leads to "9_2" or "10_3"; those are
        // reached only through the g_expand_end redirect below.
        NSMutableDictionary dic = NSMutableDictionary.dictionary(new HashMap<String, String>() {
            {
                put("1", "2");
                put("2", "3");
                put("3", "4");
                put("4", "5");
                put("5", "6");
                put("6", "7");
                put("7", "8");
                put("8", "9_1");
                put("9_1", "10_1");
                put("9_2", "10_2");
                put("10_1", "10_1");
                put("10_2", "10_2");
                put("10_3", "11");
                put("11", "11");
            }
        });
        String lv = dic.get_str(now_level);
        //
        String expand_end = g_inst().g_flags.get_str("g_expand_end");
        String expand_param = g_inst().g_flags.get_str("g_expand_param");
        //
        g_inst().g_flags.put("g_expand_end", "");
        g_inst().g_flags.put("g_expand_param", "");
        //
        if (expand_end.equals("normal_f") && g_inst().g_scenario_lists.indexOfObject(expand_param) != NSMutableArray.NSNotFound) {
            lv = expand_param;
        }
        // A "staff_role" end restarts at level "1" and raises g_call_staff_role.
        // l_cheak_and_do_role_prosess later consumes that flag in g_add_exp_core to play the staff
        // roll and return home.
        if (expand_end.equals("staff_role")) {
            lv = "1";
            g_inst().g_flags.put("g_call_staff_role", "1");
        }
        //
        return lv;
    }

    /**
     * Raised and lowered around l_play_powerup_sound; it stays non-zero only while that sound is
     * being set up.
     */
    public int g_b_counter;

    /**
     * Entry point of a play block; it blocks its thread, so it runs off the UI thread
     * (g_add_exp_core calls it from its worker). On the very first play, while g_did_level_1_event
     * reads 0, it runs the opening event script with a null index, marks it done, and starts the
     * session without the level review at the end.
     */
    static public void g_begin_game_block() {
        g_make_instances();
        // check first time
        if (MyUtil.intValue(MyUtil.get_kc_value("g_did_level_1_event")) == 0) {
            // The script thread is created before the flag is raised but started after it, so the
            // script cannot clear is_active_event_script before it has been set. The wait below
            // ends only when something removes the key so that get_str returns null.
            Thread th = new Thread() {
                public void run() {
                    s_instances.l_event_script(null);
                };
            };
            g_inst().g_flags.put("is_active_event_script", "1");
            th.start();
            while (g_inst().g_flags.get_str("is_active_event_script") != null) {
                MyUtil.g_wait(0.3);
            }
            MyUtil.set_kc_value("1", "g_did_level_1_event");
            // Selects the main voice slot and stops whatever the opening script left playing
            // before the background music starts.
            g_change_voice_mode__voice();
            g_stop_voice();
            l_play_bgm();
            g_view_benkyo_start();
            g_active_bubble();
            return;
        }
        //
        if (MyUtil.intValue(g_inst().g_flags.get_str("bgm-breaker")) == 0) {
            l_play_bgm();
        }
        g_inst().g_flags.put("bgm-breaker", "0");
        g_view_benkyo_start();
        g_active_bubble();
        g_check_and_review_lv();
    }

    /**
     * Runs the opening cut-in on its own thread while the calling thread flashes the otameshi
     * image and plays the start voice, then waits for both to finish. The flag is set before the
     * thread starts, so the wait loop cannot see a stale false value.
     */
    static public void g_view_benkyo_start() {
        g_inst().g_benkyo_sync = true;
        new Thread() {
            @Override
            public void run() {
                g_inst().l_view_benkyo_start(null);
                g_inst().g_benkyo_sync = false;
            }
        }.start();

        // check otameshi
        if (l_did_otameshi_in_current_level(MyUtil.get_kc_value("g_game_lv"))) {
            g_flash_lovelove_img();
        }
        g_view_benkyo_start_voice();
        while (g_inst().g_benkyo_sync) {
            MyUtil.g_wait(0.1);
        }
    }

    volatile protected boolean s_kuchipaku_sync;

    /**
     * Raises s_cutin_wait_loop (g_end_benkyo_cutin lowers it), then runs the flash fragment's
     * init, do and remove steps in order on the caller's thread.
     */
    protected void l_view_benkyo_start(Thread th) {
        s_cutin_wait_loop = true;
        FlashBaseViewController flash_view = new FlashBaseViewController();
        flash_view.g_init_fragment();
        flash_view.g_do_fragment();
        flash_view.g_remove_fragment();
    }

    /**
     * Posts the text clear instead of running it inline, so it can be called from a worker thread.
     */
    static public void g_clear_message_view() {
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                g_inst_MessageViewController.get().g_message_view.setMyText("");
            };
        });
    }

    /**
     * Tap handler for the message box. While the typing timer runs, a tap shows the whole message
     * at once, stops the timer and resets the mouth. With no timer running, it sets g_is_touch,
     * which ends the wait in g_progress_say_event.
     */
    static public void g_top_message_view() {

        MessageViewController l_this = g_inst_MessageViewController.get();
        //
        if (l_this.g_mouth_thread != null) {
            l_this.g_message_view.setMyText(l_this.g_full_message);
            l_this.g_mouth_thread.invalidate();
            l_this.g_mouth_thread = null;
            g_post_mouth_event(null);
        } else {
            l_this.g_is_touch = true;
        }
    }

    static public void g_post_eye_closer() {
        g_inst_CharaViewController.get().g_eye_closer();
    }

    static public void g_post_mouth_event_kuchipaku() {
        g_inst_CharaViewController.get().g_post_mouth_event_voice_kuchipaku(null);
    }

    static public void g_post_mouth_event(String one_char) {
        g_inst_CharaViewController.get().g_post_mouth_event(one_char);
    }

    /**
     * True once more than 3 time units have passed since s_start_time. l_bubble_thread feeds whole
     * seconds from g_get_now_sec, so a start of 100 and now of 104 gives true.
     */
    static public boolean g_is_her_say_end() {
        return (s_now_time - s_start_time) > 3;
    }

    /**
     * Nap is the window above s_to_nap_time that ends when sleep begins. With nap 30 and sleep 60,
     * an elapsed time of 45 naps and 70 sleeps. Equal start and now times, such as both zero after
     * g_unactive_bubble, never count.
     */
    static public boolean g_is_her_nap() {
        return (s_start_time != s_now_time) && ((s_now_time - s_start_time) > s_to_nap_time)
                && !g_is_her_sleep();
    }

    /**
     * Same zero guard as g_is_her_nap; true once the elapsed time exceeds s_to_sleep_time.
     */
    static public boolean g_is_her_sleep() {
        return (s_start_time != s_now_time) && ((s_now_time - s_start_time) > s_to_sleep_time);
    }

    /**
     * Bubbles due since falling asleep, minus those already born. For example, start 0, sleep 60,
     * now 160 and birth_per_sec 10 give 10 due; limit 20 with 15 remaining means 5 are born, so 5
     * more are returned. Integer division truncates, and before sleep time the result is negative.
     */
    static public int g_get_current_birth_bubble_count(final long remaind_bubble_count,
            final long bubble_limit, final long birth_per_sec) {
        long current_birth_count = (s_now_time - (s_start_time + s_to_sleep_time)) / birth_per_sec;
        long now_birth_count = current_birth_count - (bubble_limit - remaind_bubble_count);
        //
        return (int) now_birth_count;
    }

    static public void g_set_start_time(final long tm) {
        s_start_time = tm;
    }

    static public void g_set_now_time(final long tm) {
        s_now_time = tm;
    }

    static public void g_set_sleep_time(final long tm) {
        s_to_sleep_time = tm;
    }

    static public void g_set_nap_time(final long tm) {
        s_to_nap_time = tm;
    }

    /**
     * Picks the mouth shape for lip sync: "open", "close", or "" to leave it as it is. Weight
     * comes to 2 in both branches, so the static CounterEx lets every second call toggle while the
     * voice peak is above 0.027. Silence always forces "close".
     */
    public static String g_kuchipaku_service() {

        float peak = 0.0f;

        peak = l_calc_voice_threshold(s_instances.g_voice_player);

        int currentFlag = 0;

        float Weight = MyUtil.floatValue("2");
        //
        if (s_instances.l_kuchipaku_fs == 0) {
            Weight *= 1.0f;
        } else {
            Weight *= 1.0f;
        }

        // Worked pacing with loud audio: the first call moves CounterEx to 1 and returns ""; the
        // second reaches 2, resets it and toggles the mouth.
        CounterEx++;
        if (CounterEx >= Weight) {
            CounterEx = 0;
            currentFlag = 1;
        }

        String s;
        if (peak > 0.027) {

            if (currentFlag == 1) {
                if (s_instances.l_kuchipaku_fs == 0) {
                    s_instances.l_kuchipaku_fs = 1;
                    s = "close";
                } else {
                    s_instances.l_kuchipaku_fs = 0;
                    s = "open";
                }
            } else {
                s = "";
            }
        } else {
            s_instances.l_kuchipaku_fs = 1;
            s = "close";
        }
        //
        return s;
    }

    /**
     * Starts a breathing loop for sleep, picked at random from four clips, on the main voice slot.
     * numberOfLoops(-1) is the same value l_play_bgm uses for its looping music, and
     * g_unactive_bubble stops this slot again.
     */
    static public void l_bubble_thread__play_breath() {
        Log.d("**INFO**", "吐息開始。");
        NSMutableArray pathes = NSMutableArray.array(new ArrayList<String>() {
            {
                add("cv_h_00_011");
                add("cv_h_00_012");
                add("cv_h_01_011_0");
                add("cv_h_01_012_0");
            }
        });
        String msg_path = pathes.get(new Random().nextInt(pathes.count()));
        //
        g_change_voice_mode__voice();
        g_load_voice(msg_path);
        g_set_loop_voice(-1);
        g_play_voice();
    }

    /**
     * @brief 泡生成
     */
    static public void l_bubble_thread__make_bubble() {
        // A normally born bubble: it updates the birth and alive counters, unlike the restore
        // variant.
        l_bubble_thread__make_bubble(false);
    }

    /**
     * Builds one bubble controller, registers it, places it at random inside the bubble area and
     * shows it on the handler, then records suspension data. It blocks until the posted show step
     * has run, so it must not be called on the thread that handler runs on.
     */
    static public void l_bubble_thread__make_bubble(boolean restore_flag) {
        final BubbleViewController bubbleCtrl = new BubbleViewController();
        //
        bubbleCtrl.g_sync_flag = true;
        bubbleCtrl.viewDidLoad();
        //
        bubbleCtrl.g_sync_flag = false;
        while (true) {
            if (!bubbleCtrl.g_sync_flag) {
                break;
            }
            MyUtil.g_wait(0.001);
        }
        final BubblePopViewController l_inst = g_inst_BubblePopViewController.get();
        // Restored bubbles replay ones that existed before a suspension, so they leave the birth
        // and alive counters untouched.
        if (!restore_flag) {
            l_inst.g_bubble_birth_counter--;
            l_inst.g_bubble_counter++;
        }
        l_inst.g_bubble_entry.add(bubbleCtrl);
        // Creating a random number for random bubble placement
        UIView put_view = new UIView(
                MyUtil.g_get_Activity().findViewById(R.id.g_bubble_put_view));
        CGRect rc = put_view.frame();
        // A 50-pixel margin on every side keeps bubbles inside the area. A width of 400 gives w =
        // 300 and x from 50 to 349. Random.nextInt throws IllegalArgumentException when the area
        // is 100 pixels or less in either direction.
        int wd1 = 50;
        int w = (int) rc.size.width - (wd1 * 2);
        int h = (int) rc.size.height - (wd1 * 2);
        int x = new Random().nextInt(w) + wd1;
        int y = new Random().nextInt(h) + wd1;
        final CGPoint pt = CGPoint.CGPointMake(x, y);

        bubbleCtrl.g_sync_flag2 = true;
        // Centering, unhiding and showing run on the handler; g_sync_flag2 is cleared last, which
        // ends the wait below.
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                bubbleCtrl.view.center(pt);
                bubbleCtrl.view.hidden(false);
                bubbleCtrl.l_show();
                bubbleCtrl.g_sync_flag2 = false;
            };
        });
        while (bubbleCtrl.g_sync_flag2) {
            MyUtil.g_wait(0.01);
        }
        // Each new bubble writes the suspension record, so an interrupted session can restore the
        // current count.
        g_bubble_terminate_ex();
        return;
    }

    static public UIViewController instantiateViewControllerWithIdentifier(String string) {
        if (string.equals("bubble")) {

        }
        return null;
    }

    /**
     * Runs when a sleep round ends with every bubble popped. It wakes the character, resets the
     * bubble mode to 0 so the next tick starts a new round, and, if experience is still below the
     * next-level target, speaks a random voice. When experience has already reached the target, no
     * voice plays and the bubbles are not restarted here.
     */
    static public void l_bubble_thread__wakeup_action(float clear_per) {
        g_remove_susp_param();

        g_wakeup_action();
        while (g_is_wakeup_action()) {
            MyUtil.g_wait(0.3);
        }

        // Mode 0 makes the next l_bubble_thread tick reinitialize timers and counters.
        g_inst_BubblePopViewController.get().g_bubble_mode = 0;

        int now_e = MyUtil.intValue(MyUtil.get_kc_value("g_game_now_exp"));
        int next_e = MyUtil.intValue(MyUtil.get_kc_value("g_game_next_exp"));
        //
        if (now_e < next_e) {
            // The list is already shuffled, so index 0 of each group below is a random pick.
            List<Map<String, String>> items = g_pickup_random_voice_by_current_level();
            if (items.size() != 0) {
                g_show_message_view(false);
                //
                ArrayList<Map<String, String>> success = new ArrayList<Map<String, String>>();
                ArrayList<Map<String, String>> failed = new ArrayList<Map<String, String>>();

                // Splits the candidates into voices already heard (success) and voices not yet
                // collected (failed).
                for (Map<String, String> item : items) {
                    if (g_is_voice_flag(item.get("c_path"))) {
                        success.add(item);
                    } else {
                        failed.add(item);
                    }
                }

                // Chance, in percent, of choosing an uncollected voice; it grows with clear_per,
                // the best on-screen count divided by 20. For example, a maximum of 12 bubbles
                // gives 0.6, which maps to 50.
                int hit_per;
                if (clear_per < 0.05f) {
                    hit_per = 10;
                } else if (clear_per < 0.1f) {
                    hit_per = 20;
                } else if (clear_per < 0.25f) {
                    hit_per = 30;
                } else if (clear_per < 0.5f) {
                    hit_per = 40;
                } else if (clear_per < 0.75f) {
                    hit_per = 50;
                } else {
                    hit_per = 65;
                }
                // When only one group is non-empty it is used without a roll. The debug key
                // g_debug_force_getter set to "1" always picks an uncollected voice. Otherwise the
                // uncollected voice wins when hit_per is at least MyUtil.rand(100).
                Map<String, String> target_item;
                if (success.size() == 0) {
                    target_item = failed.get(0);
                } else if (failed.size() == 0) {
                    target_item = success.get(0);
                } else {
                    String str = MyUtil.get_kc_value("g_debug_force_getter");
                    if ((str != null) && str.equalsIgnoreCase("1")) {
                        target_item = failed.get(0);
                    } else if (hit_per >= MyUtil.rand(100)) {
                        target_item = failed.get(0);
                    } else {
                        target_item = success.get(0);
                    }
                }

                // Fixed layout of the script array: 0 word, 1 eyeblow, 2 eye, 3 cheek, 4 mouth, 5
                // acc, 6 path.
                NSMutableArray script_ary = g_make_one_event_script_by_random_voice_record(NSMutableDictionary
                        .dictionary(target_item));

                // ボイスフラグ処理
                if (g_check_voice_flag(script_ary.get(6))) {
                    if (g_check_voice_comp()) {
                        g_call_get_voice_view();
                        g_do_voice_comp_view(script_ary.get(6));
                    } else {
                        g_call_get_voice_view();
                        g_do_voice_get_view(script_ary.get(6));
                    }
                }

                g_progress_say_event(script_ary);
                //
                g_show_message_view(true);
            }

            // The share or ad chance is checked only after a voice round, then bubbles restart for
            // the next round.
            g_check_today_twitter_chance();
            g_active_bubble();
        }
    }

    /**
     * @param ap
     * @return voice input vol to kuchipaku per
     */
    static public float l_calc_voice_threshold(AVAudioPlayer ap) {
        float peak;
        if ((ap != null) && ap.isPlaying()) {
            // Meters must be refreshed before peakPowerForChannel is read; g_load_voice enables
            // metering only for the main voice slot.
            ap.updateMeters();
            float dB = 20.0f * MyUtil.log10(ap.volume());
            float peakdB = ap.peakPowerForChannel(0);
            peak = MyUtil.pow(10, ((peakdB + dB) / 20.0f));
        } else {
            peak = 0.0f;
        }
        return peak;
    }

    /**
     * Starts or restarts the typing and lip-sync timer for the current message. g_post_new_message
     * has already stored the new text in g_full_message, so when an old timer is stopped here the
     * full new message is posted in its place.
     */
    static public void g_wakeup_mouth_event() {
        g_post_mouth_event_kuchipaku();
        if (g_inst_MessageViewController.get().g_mouth_thread != null) {
            g_inst_MessageViewController.get().g_mouth_thread.invalidate();
            final MessageViewController l_this = g_inst_MessageViewController.get();
            final String new_msg = l_this.g_full_message;
            MyUtil.g_get_handler().post(new Runnable() {
                public void run() {
                    l_this.g_message_view.setMyText(new_msg);
                }
            });
        }
        // The timer body calls l_mouth_thread_kuchipaku every 0.05 wait step while its
        // g_valid_flag stays set; fire() starts it.
        g_inst_MessageViewController.get().g_mouth_thread = new NSTimer(new MyThread() {

            @Override
            public void run() {
                while (g_valid_flag) {
                    g_inst().l_mouth_thread_kuchipaku();
                    MyUtil.g_wait(0.05);
                }
            }

        });
        g_inst_MessageViewController.get().g_mouth_thread.fire();
    }

    static public void g_call_voice_collection() {
        g_inst_MainViewController.get().performSegueWithIdentifier("call_study_segue",
                g_inst_MainViewController.get());
    }

    /**
     * @brief OTAMESHI EVENT
     */
    static public void g_flash_lovelove_img() {

        // Fades the lovelove effect image from transparent to opaque over one second. Fill-after
        // keeps it opaque when the animation ends, and the view is made visible as the animation
        // starts. The image reference is read on the calling thread; only startAnimation is
        // posted.
        final ImageView view = (ImageView) g_inst_CharaViewController.get().g_lovelove_effect_img
                .m_view.get();

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(1000);
        final AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                view.startAnimation(set);
            }
        });
    }

    /**
     * Plays the level's start voice after a normal face is set. Both the start and end voices are
     * marked as heard before it plays, so both count toward collection from the first session at
     * this level. Nothing is spoken when the level has no start voice.
     */
    static public void g_view_benkyo_start_voice() {
        g_post_normal();

        // スタート音声のピックアップ
        NSMutableDictionary item = g_pickup_start_voice_by_current_level();
        if (item != null) {
            g_check_voice_flag(item.get_str("c_path"));
            g_check_voice_flag(g_pickup_end_voice_by_current_level().get_str("c_path"));
            //
            g_show_message_view(false);
            NSMutableArray script_ary = g_make_one_event_script_by_random_voice_record(item);
            g_progress_say_event(script_ary);
            g_show_message_view(true);

            // フラグ処理
            g_check_voice_flag(script_ary.get(6));
        }
    }

    /**
     * Speaks one script line: it loads and plays index 6 on the main voice slot, sets the face and
     * starts the typing text. It then waits while the message has not been tapped and
     * g_is_end_voice() reads true; g_post_new_message clears g_is_touch first, so an old tap
     * cannot end the wait early.
     */
    static public void g_progress_say_event(NSMutableArray script_ary) {
        String path = script_ary.get(6);
        g_change_voice_mode__voice();
        g_load_voice(path);
        g_play_voice();
        g_set_face_event(script_ary);
        while (!g_get_touch_message_view() && g_is_end_voice()) {
            MyUtil.g_wait(0.3);
        }
    }

    static public void g_clear_touch_message_view_flag() {
        g_inst_MessageViewController.get().g_is_touch = false;
    }

    static public boolean g_get_touch_message_view() {
        return g_inst_MessageViewController.get().g_is_touch;
    }

    /**
     * Applies the face parts and accessory from indices 1 to 5 on the handler, then starts the
     * message from index 0. The voice path at index 6 is passed along but is not played here.
     */
    static public void g_set_face_event(NSMutableArray faces_script) {
        final String message = faces_script.get(0);
        final String eyeblow = faces_script.get(1);
        final String eye = faces_script.get(2);
        final String cheek = faces_script.get(3);
        final String mouth = faces_script.get(4);
        final String acce = faces_script.get(5);
        final String path = faces_script.get(6);
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                g_inst_CharaViewController.get().g_change_chara_parts("eyeblow", eyeblow, 0);
                g_inst_CharaViewController.get().g_change_chara_parts("eye", eye, 0);
                g_inst_CharaViewController.get().g_change_chara_parts("cheek", cheek, 0);
                g_inst_CharaViewController.get().g_change_chara_parts("mouth", mouth, 0);
                g_inst_CharaViewController.get().g_change_accessory(acce);
            }
        });
        g_post_new_message(message, path);
    }

    /**
     * Starts showing a new message: it clears the tap flag, swaps each "…" for three "・"
     * characters, resets the typing position to 0 and starts the timer. The replacement changes
     * the length that the typing loop counts against.
     */
    static public void g_post_new_message(final String message, final String path) {
        final MessageViewController l_this = g_inst_MessageViewController.get();
        //

        l_this.g_is_touch = false;

        String s = message;
        s = s.replace("…", "・・・");

        l_this.g_view_count = 0;
        l_this.g_full_message = s;
        if (MyUtil.intValue(l_this.sb_mouth_speed) == 0.0f) {

        }

        g_wakeup_mouth_event();
    }

    /**
     * Clears the text and shows or hides the message box; is_hidden true hides it. When
     * MyUtil.g_is_current() is true the change runs inline; otherwise it is posted and the caller
     * waits on g_message_view_sync. Nothing happens if the text view is not in the current layout.
     */
    static public void g_show_message_view(final boolean is_hidden) {
        final View base_vw = MyUtil.g_get_Activity().findViewById(R.id.g_message_base_view);
        final TextView text_vw = (TextView) MyUtil.g_get_Activity().findViewById(R.id.g_message_view);
        if (text_vw != null) {
            if (MyUtil.g_is_current()) {
                text_vw.setText("");
                if (is_hidden) {
                    base_vw.setVisibility(View.INVISIBLE);
                } else {
                    base_vw.setVisibility(View.VISIBLE);
                }
            } else {
                g_inst().g_message_view_sync = true;
                MyUtil.g_get_handler().post(new Runnable() {
                    public void run() {
                        text_vw.setText("");
                        if (is_hidden) {
                            base_vw.setVisibility(View.INVISIBLE);
                        } else {
                            base_vw.setVisibility(View.VISIBLE);
                        }
                        g_inst().g_message_view_sync = false;
                    }
                });
                while (g_inst().g_message_view_sync) {
                    MyUtil.g_wait(0.01);
                }
            }
        }
    }

    /**
     * First row of the level's start-voice category, in the order the query returns it; null when
     * the category has no rows for this level.
     */
    static public NSMutableDictionary g_pickup_start_voice_by_current_level() {
        String key = "スタートボイス";
        String lv = MyUtil.get_kc_value("g_game_lv");
        List<Map<String, String>> item = g_pickup_random_voice_by_level_and_categ(lv, key);
        //
        return item.size() > 0 ? NSMutableDictionary.dictionary(item.get(0)) : null;
    }

    /**
     * Same lookup as the start voice, for the end-voice category; null when nothing matches.
     */
    static public NSMutableDictionary g_pickup_end_voice_by_current_level() {
        String key = "エンドボイス";
        String lv = MyUtil.get_kc_value("g_game_lv");
        List<Map<String, String>> item = g_pickup_random_voice_by_level_and_categ(lv, key);
        //
        return item.size() > 0 ? NSMutableDictionary.dictionary(item.get(0)) : null;
    }

    /**
     * Builds the WHERE body by joining the fragments, for example c_lv = '9_1' AND c_category =
     * '<category>'. g_pickup_random_voice then rewrites 9_1 to 9-1 before querying the table for
     * the current otameshi state.
     */
    static public List<Map<String, String>> g_pickup_random_voice_by_level_and_categ(
            final String target_lv, final String category) {
        return g_pickup_random_voice(NSMutableArray.array(
                new ArrayList<String>() {
                    {
                        add("c_lv = ");
                        add("'");
                        add(target_lv);
                        add("'");
                        add(" AND ");
                        add("c_category = ");
                        add("'");
                        add(category);
                        add("'");
                    }
                }).componentsJoinedByString(""), l_current_table_name());
    }

    /**
     * The second voice table applies once otameshi has been done at the stored level; otherwise
     * the first table is used.
     */
    static protected String l_current_table_name() {
        NSMutableArray tables = NSMutableArray.array(new ArrayList<String>() {
            {
                add("charavoices_Heroine_1");
                add("charavoices_Heroine_2");
            }
        });

        String now_lv = MyUtil.get_kc_value("g_game_lv");
        return l_did_otameshi_in_current_level(now_lv) ? tables.get(1) : tables.get(0);
    }

    /**
     * Rewrites every underscore scenario key in the string to its hyphen form, for example "c_lv =
     * '10_2'" to "c_lv = '10-2'". The map is built on first use. replaceAll acts on the whole
     * string, so any matching text elsewhere in a query changes too. The keys hold only digits and
     * underscores, so the regex matches them literally, and no key is contained in another, so the
     * order of the HashMap does not change the result.
     */
    static public String g_conv_scenario_index(final String target) {
        if (g_inst().g_scenario_name_converter == null) {
            g_inst().g_scenario_name_converter = new HashMap<String, String>() {
                {
                    put("9_1", "9-1");
                    put("9_2", "9-2");
                    put("10_1", "10-1");
                    put("10_2", "10-2");
                    put("10_3", "10-3");
                }
            };
        }
        //
        HashMap<String, String> map = g_inst().g_scenario_name_converter;
        String ret_str = target;
        for (final String tag : map.keySet()) {
            ret_str = ret_str.replaceAll(tag, map.get(tag));
        }
        return ret_str;

    }

    /**
     * Runs SELECT * on the given table with the converted condition and returns one map per row in
     * query order; the rows are not shuffled. An empty condition drops the WHERE clause and
     * returns the whole table. Only the 13 listed columns are read, and a column whose value is
     * null is left out of the map, so map.get returns null for it. No rows gives an empty list.
     */
    static public List<Map<String, String>> g_pickup_random_voice(final String query,
            final String voice_table) {
        String key = g_conv_scenario_index(query);
        dOpenDB db = new dOpenDB(MyUtil.g_get_context());
        db.openDataBase();
        List<Map<String, String>> item_lists = new ArrayList<Map<String, String>>();
        NSMutableArray ary = NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_path");
                add("c_word");
                add("c_category");
                add("c_ex_1");
                add("c_lv");
                add("c_eyeblow");
                add("c_eye");
                add("c_cheek");
                add("c_mouth");
                add("c_acc");
                add("c_def_flag");
                add("c_blank");
                add("c_ex_2");
            }
        });
        if (key.length() > 0) {
            key = "WHERE " + key;
        }

        String que = String.format("SELECT * FROM %s %s;", voice_table, key);
        db.dQuery(que);
        if (db.dGetCount() != 0) {
            while (db.dNext()) {
                Map<String, String> dic = new HashMap<String, String>();
                for (String db_key : ary.keyEnumerator()) {
                    String value = db.stringForColumn(db_key);
                    if (value != null) {
                        dic.put(db_key, value);
                    }
                }
                item_lists.add(dic);
            }
        } else {
            item_lists = new ArrayList<Map<String, String>>();
        }
        db.dCloseDB();
        return item_lists;
    }

    /**
     * Posts the normal face; like the sleep and wakeup posts below, it can be called from a worker
     * thread.
     */
    static public void g_post_normal() {
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                g_inst_CharaViewController.get().g_post_normal();
            }
        });
    }

    static public void g_post_sleep() {
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                g_inst_CharaViewController.get().g_post_sleep();
            }
        });
    }

    static public void g_post_wakeup() {
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                g_inst_CharaViewController.get().g_post_wakeup();
            }
        });
    }

    /**
     * Lowered by g_end_benkyo_cutin; raised before each cut-in fragment runs.
     */
    static protected volatile boolean s_cutin_wait_loop;
    /**
     * Shared call counter for the lip-sync pacing in g_kuchipaku_service.
     */
    static public int CounterEx = 0;
    /**
     * 0 for game mode and 1 for study mode; set by g_game_mode and g_study_mode and read by the
     * g_is_ checks.
     */
    static protected int s_game_mode;
    /**
     * Bubble-round clock values, in whole seconds as l_bubble_thread passes them;
     * g_unactive_bubble zeroes the start and now values.
     */
    static protected long s_start_time;
    static protected long s_now_time;
    static protected long s_to_sleep_time;
    static protected long s_to_nap_time;

    /**
     * Instance wrapper that runs an event script on the caller's thread; g_begin_game_block passes
     * null for the opening event, and the other callers pass script numbers as strings.
     */
    protected void l_event_script(String index) {
        g_event_script(index);
    }

    public static void g_event_script(String index) {
        new ScriptViewController().g_event_script(index);
    }

    static public void g_study_mode() {
        s_game_mode = 1;
    }

    /**
     * Switches to game mode and sets up first-run data.
     */
    static public void g_game_mode() {
        s_game_mode = 0;
        g_game_entrance();

    }

    static public void g_game_entrance() {
        // A stored level of "0" means a new game (g_retry_game_data and the staff-roll path both
        // write "0"): it starts at level 1 with zero experience and the opening event still to
        // play.
        if (MyUtil.get_kc_value("g_game_lv").equals("0")) {
            MyUtil.set_kc_value("1", "g_game_lv");
            MyUtil.set_kc_value("1", "shown_1");
            MyUtil.set_kc_value("0", "g_game_now_exp");
            MyUtil.set_kc_value("0", "g_did_level_1_event");
        }
    }

    static public boolean g_is_study_mode() {
        return (s_game_mode == 1);
    }

    static public boolean g_is_game_mode() {
        return (s_game_mode == 0);
    }

    /**
     * Opens the voice collection screen and blocks until it closes. Setting g_now_pause first
     * stops the bubble loop from ticking, and the same flag rejects a second open while one is
     * showing. An interstitial is requested after the screen is removed.
     */
    static public void g_progress_voice_collection() {
        if (!g_inst().g_now_pause) {
            g_inst().g_now_pause = true;
            final VoiceCollectionViewController table_view = new VoiceCollectionViewController();
            table_view.viewDidLoad();
            while (table_view.g_valid_flag) {
                MyUtil.g_wait(0.01);
            }
            table_view.g_remove_fragment();
            g_inst().g_now_pause = false;
            MyUtil.g_call_interstitial();
        }
    }

    static public void g_setup_levelAndExpViewController() {
        final LevelAndExpViewController l_this = g_inst_LevelAndExpViewController.get();
        Button button1 = (Button) MyUtil.g_get_Activity().findViewById(R.id.g_info_base);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click starts a worker thread because g_progress_voice_collection polls until
                // the screen closes.
                new Thread() {
                    @Override
                    public void run() {
                        g_progress_voice_collection();
                    }
                }.start();
            }
        });
        // Maps each scenario key to its title image name, for example "9_1" to "g_status_lv9_1".
        Map<String, String> dic = new HashMap<String, String>();
        NSMutableArray lvs = NSMutableArray.array(new ArrayList<String>() {
            {
                add("1");
                add("2");
                add("3");
                add("4");
                add("5");
                add("6");
                add("7");
                add("8");
                add("9_1");
                add("9_2");
                add("10_1");
                add("10_2");
                add("10_3");
                add("11");
            }
        });
        for (String lv : lvs.keyEnumerator()) {
            dic.put(lv, String.format("g_status_lv%s", lv));
        }
        l_this.g_lv_title_images = dic;
        //
        g_check_and_review_lv();
    }

    /**
     * @brief init voice player container
     */
    protected void l_init_voice() {
        // Selects the main voice slot and fills seven placeholder players, so every index used
        // below is valid before any real audio is loaded. g_load_voice and g_stop_voice test
        // is_null to skip placeholders.
        g_current_voice_index = e_voice;
        g_voice_players = new ArrayList<AVAudioPlayer>();
        g_voice_players.add(AVAudioPlayer.g_null());
        g_voice_players.add(AVAudioPlayer.g_null());
        g_voice_players.add(AVAudioPlayer.g_null());
        g_voice_players.add(AVAudioPlayer.g_null());
        g_voice_players.add(AVAudioPlayer.g_null());
        g_voice_players.add(AVAudioPlayer.g_null());
        g_voice_players.add(AVAudioPlayer.g_null());
    }

    /**
     * Slot indices into g_voice_players, chosen by the g_change_voice_mode__ methods.
     */
    static protected final int e_voice = 0;
    static protected final int e_voice_2 = 1;
    static protected final int e_voice_3 = 2;
    static protected final int e_bgm = 3;
    static protected final int e_se_1 = 4;
    static protected final int e_se_2 = 5;

    /**
     * @brief switch player container index
     * @return return player instance
     */
    static public AVAudioPlayer g_change_voice_mode__voice() {
        g_inst().g_current_voice_index = e_voice;
        s_instances.g_voice_player = l_secure_current_voice(null);
        return s_instances.g_voice_player;
    }

    static public AVAudioPlayer g_change_voice_mode__voice_2() {
        g_inst().g_current_voice_index = e_voice_2;
        s_instances.g_voice_player = l_secure_current_voice(null);
        return s_instances.g_voice_player;
    }

    static public AVAudioPlayer g_change_voice_mode__voice_3() {
        g_inst().g_current_voice_index = e_voice_3;
        s_instances.g_voice_player = l_secure_current_voice(null);
        return s_instances.g_voice_player;
    }

    static public AVAudioPlayer g_change_voice_mode__BGM() {
        g_inst().g_current_voice_index = e_bgm;
        s_instances.g_voice_player = l_secure_current_voice(null);
        return s_instances.g_voice_player;
    }

    static public AVAudioPlayer g_change_voice_mode__SE_1() {
        g_inst().g_current_voice_index = e_se_1;
        s_instances.g_voice_player = l_secure_current_voice(null);
        return s_instances.g_voice_player;
    }

    static public AVAudioPlayer g_change_voice_mode__SE_2() {
        g_inst().g_current_voice_index = e_se_2;
        s_instances.g_voice_player = l_secure_current_voice(null);
        return s_instances.g_voice_player;
    }

    /**
     * @param fullPath
     * @return AVAudioPlayer
     * @brief create AVAudioPlayer new instance if param is not null
     */
    static public AVAudioPlayer l_secure_current_voice(final String fullPath) {
        g_make_instances();
        if (fullPath != null) {
            final AVAudioPlayer av = AVAudioPlayer.initWithContentsOfURL(fullPath);
            s_instances.g_voice_players.set(s_instances.g_current_voice_index, av);
            av.delegate = new WeakReference<>(s_instances);
        }
        return s_instances.g_voice_players.get(s_instances.g_current_voice_index);
    }

    /**
     * Stops the current player unless it is a placeholder, then loads the lower-cased path into
     * the current slot. On the main voice slot it enables metering for l_calc_voice_threshold and
     * resets the lip-sync state. Nothing is loaded while g_voice_player is null, so a mode switch
     * must come first.
     */
    static public void g_load_voice(final String fullPath) {
        g_make_instances();
        final String s = fullPath.toLowerCase();
        if (s_instances.g_voice_player != null) {
            if (!s_instances.g_voice_player.is_null) {
                s_instances.g_voice_player.stop();
            }
            s_instances.g_voice_player = null;
            s_instances.g_voice_player = l_secure_current_voice(s);
            if (s_instances.g_current_voice_index == e_voice) {
                s_instances.g_voice_player.meteringEnabled = true;
                s_instances.l_kuchipaku_fs = 0;
            }
            switch (s_instances.g_current_voice_index) {
                case e_voice:
                    break;
                case e_bgm:
                    break;
                case e_se_1:
                    break;
                case e_se_2:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True when no player is selected; otherwise returns the isPlaying state of the main voice
     * slot (index 0), whichever slot is current. g_progress_say_event and the typing loop both
     * branch on this value.
     */
    static public boolean g_is_end_voice() {
        if (s_instances.g_voice_player == null) {
            return true;
        } else {
            AVAudioPlayer ap = s_instances.g_voice_players.get(e_voice);
            return ap.isPlaying();
        }
    }

    /**
     * Does nothing when no player is selected; this also holds for the stop, loop and play helpers
     * below.
     */
    static public void g_set_volume(final float volume) {
        if (s_instances.g_voice_player != null) {
            s_instances.g_voice_player.volume(volume);
        }
    }

    static public void g_stop_voice() {
        g_make_instances();
        if ((s_instances.g_voice_player != null) && (!s_instances.g_voice_player.is_null)) {
            s_instances.g_voice_player.stop();
        }
    }

    static public void g_set_loop_voice(final int count) {
        if (s_instances.g_voice_player != null) {
            s_instances.g_voice_player.numberOfLoops(count);
        }
    }

    static public void g_play_voice() {
        if (s_instances.g_voice_player != null) {
            s_instances.g_voice_player.play();
        }
    }

    /**
     * Plays the single power-up effect once on SE slot 1, with numberOfLoops(0); the g_b_counter
     * pair brackets the setup.
     */
    static protected void l_play_powerup_sound() {
        g_inst().g_b_counter += 1;

        int idx = 0;
        final NSMutableArray pathes = NSMutableArray.array(new ArrayList<String>() {
            {
                add("a2_030_power_up_04");
            }
        });
        String full_path = pathes.get(idx);
        g_change_voice_mode__SE_1();
        g_load_voice(full_path);
        g_set_loop_voice(0);
        g_play_voice();

        g_inst().g_b_counter -= 1;
    }

    /**
     * Stops the main voice, then plays a random short reaction on voice slot 2. When that clip
     * finishes, audioPlayerDidFinishPlaying switches back to the main slot and calls play on it.
     */
    static protected void l_play_har_q_voice() {
        NSMutableArray pathes = NSMutableArray.array(new ArrayList<String>() {
            {
                add("cv_h_00_013");
                add("cv_h_00_014");
                add("cv_h_00_015");
                add("cv_h_00_016");
            }
        });
        String path = pathes.get(new Random().nextInt(pathes.count()));
        g_change_voice_mode__voice();
        g_stop_voice();
        g_change_voice_mode__voice_2();
        g_load_voice(path);
        g_play_voice();
        g_set_loop_voice(0);

    }

    /**
     * Picks the music by stored level: "10_1" uses index 1, "11" uses index 2, and every other
     * level uses index 0. The music plays on the BGM slot with numberOfLoops(-1).
     */
    static protected void l_play_bgm() {
        int idx = 0;
        if (MyUtil.get_kc_value("g_game_lv").equals("10_1")) {
            idx = 1;
        }
        if (MyUtil.get_kc_value("g_game_lv").equals("11")) {
            idx = 2;
        }
        NSMutableArray pathes = NSMutableArray.array(new ArrayList<String>() {
            {
                add("normal_bgm");
                add("lastboss_bgm");
                add("trueend_bgm");
            }
        });
        String full_path = pathes.get(idx);
        g_change_voice_mode__BGM();
        g_load_voice(full_path);
        g_set_loop_voice(-1);
        g_play_voice();
    }

    static protected void l_stop_bgm() {
        g_change_voice_mode__BGM();
        g_stop_voice();
    }

    /**
     * Raises s_touch_flag on the singleton; l_do_stall_role and l_do_levelup lower it before their
     * screens run.
     */
    static public void g_post_touch_lvup_notif() {
        g_make_instances();
        s_instances.s_touch_flag = true;
    }

    static public void l_reset_chara_view() {
        g_inst_CharaViewController.get().g_reset_chara_image();
        g_check_and_review_lv();
    }

    /**
     * Recomputes the next-level target from the table and stores it, then refreshes the level,
     * experience and heart displays. A stored "0" becomes "1" first. Example: level "3" gives 75 ×
     * 2 = 150.
     */
    static public void g_check_and_review_lv() {
        String lv_ = MyUtil.get_kc_value("g_game_lv");
        if (lv_.equals("0")) {
            lv_ = "1";
            MyUtil.set_kc_value(lv_, "g_game_lv");
        }
        final String lv = lv_;
        //
        final int now_exp = MyUtil.intValue(MyUtil.get_kc_value("g_game_now_exp"));
        int next_exp = MyUtil.intValue(MyUtil.get_kc_value("g_game_next_exp"));
        next_exp /= 2;
        next_exp = g_get_next_exp(lv);

        MyUtil.set_kc_value(MyUtil.stringValue(next_exp), "g_game_next_exp");
        //
        final int b_now_exp = now_exp;
        final int b_next_exp = next_exp;
        //
        if (MyUtil.g_is_current()) {
            g_inst_LevelAndExpViewController.get().g_setup_lv(lv);
            g_inst_LevelAndExpViewController.get().g_setup_now(b_now_exp);
            g_inst_LevelAndExpViewController.get().g_setup_next(b_next_exp);
            //
            l_resize_hearth_by_level();
            g_inst_HeartViewController.get().g_redraw_hearth();
        } else {
            MyUtil.g_get_handler().post(new Runnable() {
                public void run() {
                    g_inst_LevelAndExpViewController.get().g_setup_lv(lv);
                    g_inst_LevelAndExpViewController.get().g_setup_now(b_now_exp);
                    g_inst_LevelAndExpViewController.get().g_setup_next(b_next_exp);
                    //
                    l_resize_hearth_by_level();
                    g_inst_HeartViewController.get().g_redraw_hearth();
                }
            });
        }

    }

    /**
     * Heart scale factors indexed by the numeric part of the level, built on first use by
     * l_get_heart_size_base.
     */
    public float g_hearth_x_d;
    public float g_hearth_y_d;
    public float[] g_heart_size_powers;
    public float g_hearth_size_d;

    /**
     * Uses the digits before "_" as the index, so "10_2" reads index 10 (1.875) and "1" reads 1.0.
     * Index 0 applies only to a stored level "0". The array has 13 entries, so indices 0 to 12 are
     * valid.
     */
    static public float l_get_heart_size_base() {
        String str = MyUtil.get_kc_value("g_game_lv");
        String[] words = str.split("_");
        int level = MyUtil.intValue(words[0]);
        if (g_inst().g_heart_size_powers == null) {
            g_inst().g_heart_size_powers = new float[]{0.9375f, 1.0f, 1.125f, 1.21875f, 1.3125f,
                    1.40625f, 1.5f, 1.59375f, 1.6875f, 1.78125f, 1.875f,
                    1.875f, 1.875f};
        }
        return g_inst().g_heart_size_powers[level];
    }

    /**
     * Applies the level's heart scale with a zero-length ScaleAnimation that keeps its end state,
     * pivoting on the view's center. The center comes from the view's size at call time, so a view
     * that has not been laid out yet pivots at its top-left corner.
     */
    static public void l_resize_hearth_by_level() {
        MyUtil.debug();
        final View g_layout = MyUtil.g_get_Activity().findViewById(R.id.image_heart_base);

        float w = g_layout.getWidth();
        float h = g_layout.getHeight();
        float perX = w / 2.0f;
        float perY = h / 2.0f;

        float base_per = 1.0f * l_get_heart_size_base();

        ScaleAnimation scale = new ScaleAnimation(base_per, base_per, base_per,
                base_per, perX, perY);
        scale.setDuration(0);
        //
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scale);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        g_layout.startAnimation(set);

    }

    /**
     * Experience needed to finish a level: the table value doubled. "8" needs 380 and "11" needs
     * 200; any key not in the table gives 9999.
     */
    static public int g_get_next_exp(String now_level) {
        NSMutableDictionary dic = NSMutableDictionary
                .dictionary(new HashMap<String, String>() {
                    {
                        put("1", "35");
                        put("2", "50");
                        put("3", "75");
                        put("4", "100");
                        put("5", "130");
                        put("6", "150");
                        put("7", "170");
                        put("8", "190");
                        put("9_1", "200");
                        put("9_2", "200");
                        put("10_1", "220");
                        put("10_2", "220");
                        put("10_3", "220");
                        put("11", "100");
                    }
                });
        if (dic.get_str(now_level) == null) {
            return 9999;
        }
        return MyUtil.intValue(dic.get_str(now_level)) * 2;
    }

    /**
     * Reads the persisted otameshied_<level> flag; any value above 0 means otameshi was done at
     * that level.
     */
    static public boolean l_did_otameshi_in_current_level(String now_lv) {
        String key = "otameshied_" + now_lv;
        String flag = MyUtil.get_kc_value(key);
        return MyUtil.intValue(flag) > 0;
    }

    /**
     * Persists "1" under otameshied_<level>. g_retry_game_data resets these flags for every
     * scenario key.
     */
    static public void l_do_otameshi_in_current_level(String now_lv) {
        String key = "otameshied_" + now_lv;
        MyUtil.set_kc_value("1", key);
    }

    /**
     * Chooses the script for the end of a level. Without otameshi the table applies, so level "5"
     * gives "10". With otameshi, "8" gives "31" and "9_2" gives "32" (checked before the
     * ex-episode set), the other ex episodes give "30", and every remaining level gives "2".
     */
    static public String l_get_active_script_NO__fin_or_retake(String now_lv) {
        final NSMutableDictionary s_exp_max_script = NSMutableDictionary
                .dictionary(new HashMap<String, String>() {
                    {
                        put("1", "1");
                        put("2", "4");
                        put("3", "6");
                        put("4", "8");
                        put("5", "10");
                        put("6", "12");
                        put("7", "14");
                        put("8", "16");
                        put("9_1", "18");
                        put("9_2", "22");
                        put("10_1", "20");
                        put("10_2", "24");
                        put("10_3", "26");
                        put("11", "28");
                    }
                });
        NSMutableDictionary s_is_ex_episode = NSMutableDictionary
                .dictionary(new HashMap<String, String>());
        s_is_ex_episode.put("9_2", "1");
        s_is_ex_episode.put("9_2", "1");
        s_is_ex_episode.put("10_1", "1");
        s_is_ex_episode.put("10_2", "1");
        s_is_ex_episode.put("10_3", "1");
        s_is_ex_episode.put("11", "1");
        //
        String exp_max_script;
        if (l_did_otameshi_in_current_level(now_lv)) {
            if (now_lv.equals("8")) {
                exp_max_script = "31";
            } else if (now_lv.equals("9_2")) {
                exp_max_script = "32";
            } else if (s_is_ex_episode.get_str(now_lv) != null) {
                exp_max_script = "30";
            } else {
                exp_max_script = "2";
            }
        } else {
            exp_max_script = s_exp_max_script.get_str(now_lv);
        }
        return exp_max_script;

    }

    /**
     * Resets all stored progress to a new game, clears otameshi flags for every scenario key and
     * the suspension data, then lets g_check_and_review_lv turn level "0" into "1" and refresh the
     * display.
     */
    static public void g_retry_game_data() {
        MyUtil.set_kc_value("0", "g_game_lv");
        MyUtil.set_kc_value("0", "g_game_now_exp");
        MyUtil.set_kc_value("0", "g_game_next_exp");
        MyUtil.set_kc_value("0", "g_did_level_1_event");
        for (String tag : s_instances.g_scenario_lists.keyEnumerator()) {
            String key = "otameshied_" + tag;
            MyUtil.set_kc_value("0", key);
        }
        //
        g_remove_susp_param();
        g_check_and_review_lv();
    }

    /**
     * Removes the keys that let a bubble round resume after an interruption; the next mode-0 tick
     * then starts a fresh round.
     */
    static public void g_remove_susp_param() {
        MyUtil.g_remove_value("g_game_is_susp");
        MyUtil.g_remove_value("g_bubble_birth_counter_susp");
        MyUtil.g_remove_value("g_bubble_counter_susp");
        MyUtil.g_remove_value("g_time_dead_time");
        MyUtil.g_remove_value("g_susp_bubble_count");
    }

    /**
     * Stops the BGM, both SE and both voice slots, then finishes the activity on the handler.
     */
    static public void g_back_home_view() {
        g_change_voice_mode__BGM();
        g_stop_voice();
        g_change_voice_mode__SE_1();
        g_stop_voice();
        g_change_voice_mode__SE_2();
        g_stop_voice();
        g_change_voice_mode__voice();
        g_stop_voice();
        g_change_voice_mode__voice_2();
        g_stop_voice();
        final Activity activity = MyUtil.g_get_Activity();
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    static public String g_get_chara_info_by_hero(String code) {
        return g_pickup_chara_info("info", code);
    }

    static public NSMutableArray g_get_chara_age_and_title(final String code) {
        String age = g_pickup_chara_info("age", code);
        String title = g_pickup_chara_info("title", code);
        return NSMutableArray.array(new ArrayList<String>() {
            {
                add(age);
                add(title);
            }
        });
    }

    static public String g_get_chara_twitter(final String code) {
        return g_pickup_chara_info("twitter", code);
    }

    /**
     * Looks up one text of a category for a level in system_message, with the level key converted
     * to hyphen form. When several rows match, the last row read wins; with no rows it returns "".
     */
    static public String g_pickup_chara_info(final String category, String _level) {
        String table = "system_message";
        String level = g_conv_scenario_index(_level);

        NSMutableArray param = NSMutableArray.array(new ArrayList<String>() {
            {
                add("l_lv = ");
                add("'");
                add(level);
                add("'");
                add(" AND ");
                add("l_category = ");
                add("'");
                add(category);
                add("'");
            }
        });
        NSMutableDictionary dic = null;
        dOpenDB db = new dOpenDB(MyUtil.g_get_context());
        NSMutableArray ary = NSMutableArray.array(new ArrayList<String>());
        ary.add("l_category");
        ary.add("l_lv");
        ary.add("l_text");
        ary.add("c_ex_2");
        String query = param.componentsJoinedByString("");
        query = String.format("WHERE %s", query);
        query = String.format("SELECT * FROM %s %s;", table, query);
        db.dQuery(query);
        while (db.dNext()) {
            dic = NSMutableDictionary.dictionary(new HashMap<String, String>());
            for (String db_key : ary.keyEnumerator()) {
                String value = db.stringForColumn(db_key);
                if (value != null) {
                    dic.put(db_key, value);
                }

            }

        }
        db.dCloseDB();
        if (dic == null) {
            return "";
        } else {
            return dic.get_str("l_text");
        }

    }

    /**
     * Shared wait flag for the two steps of l_do_end_feed__true: it is raised before each posted
     * action and lowered when the action ends.
     */
    static private boolean g_end_feed_sync_flag;

    /**
     * True-end sequence: it shows the final background, waits for that to run, then zooms the
     * character base view to twice its size over three seconds and waits for the end listener.
     */
    static protected void l_do_end_feed__true() {
        final View iv_base = MyUtil.g_get_Activity().findViewById(R.id.image_game_bk_last);
        g_end_feed_sync_flag = true;
        MyUtil.g_get_handler().post(new Runnable() {
            @Override
            public void run() {
                iv_base.setVisibility(View.VISIBLE);
                g_end_feed_sync_flag = false;
            }
        });
        while (true) {
            if (!g_end_feed_sync_flag) {
                break;
            }
            MyUtil.g_wait(0.01);
        }
        //
        final View iv = MyUtil.g_get_Activity().findViewById(R.id.g_chara_base);
        // Pivot types 0 are absolute, so the zoom centers on x 320 and y 478 in the view's own
        // pixels.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 0, 320f, 0,
                478f);
        scale.setDuration(3000);
        //
        final AnimationSet set = new AnimationSet(false);
        set.addAnimation(scale);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                g_end_feed_sync_flag = false;
            }
        });
        g_end_feed_sync_flag = true;
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                iv.startAnimation(set);
            }
        });
        while (g_end_feed_sync_flag) {
            MyUtil.g_wait(0.1);
        }
    }

    /**
     * Presents the app listing controller with default name colour and font and font type 4 for
     * descriptions, over the main view controller.
     */
    static public void g_call_AdCrops_Listing() {
        final ChkAppListViewController ctrl = new ChkAppListViewController();
        //
        ctrl.setAppNameTextColor(ChkAppListViewController.ChkTextColorDefault); // アプリ名の色
        ctrl.setAppNameTextFont(ChkAppListViewController.ChkTextFontTypeDefault); // アプリ名のフォント
        ctrl.setAppDescriptionTextColor(ChkAppListViewController.ChkTextColorDefault); // アプリ説明文の色
        ctrl.setAppDescriptionTextFont(ChkAppListViewController.ChkTextFontType4); // アプリ説明文のフォント
        //
        g_inst_MainViewController.get().presentViewController(ctrl, true, null);
    }

    static public void g_call_chara_collection_info() {
        CharaCollectionViewController view = (CharaCollectionViewController) instantiateViewControllerWithIdentifier("chara-collection-root");
        g_inst_VoiceCollectionViewController.get().addChildViewController(view);
        g_inst_VoiceCollectionViewController.get().view.addSubview(view.view);
        view.didMoveToParentViewController(g_inst_VoiceCollectionViewController.get());
    }

    /**
     * Points the character selector at the stored training index, then refreshes its text and
     * image for that index.
     */
    static public void g_reload_chara_collection_img() {
        g_inst_CharaSelectViewController.get().g_current_index = g_get_training_chara_index();
        g_inst_CharaSelectViewController.get().g_reset_info_text(
                g_inst_CharaSelectViewController.get().g_current_index);
        g_inst_CharaSelectViewController.get().g_reload_img();
    }

    static public boolean g_call_review() {
        return false;
    }

    /**
     * Adds 3 experience per call. s_flag rejects a call that comes in while a previous one is
     * still running. It is reached through g_add_exp on a worker thread, because every branch
     * below polls. Example: level "1" needs 70, so 68 + 3 = 71 takes the level-end path and 60 + 3
     * = 63 takes the plain path.
     */
    static public void g_add_exp_core() {
        g_make_instances();
        if (!s_instances.s_flag) {
            s_instances.s_flag = true;
            String lv = MyUtil.get_kc_value("g_game_lv");
            int now_exp = MyUtil.intValue(MyUtil.get_kc_value("g_game_now_exp"));
            int next_exp = MyUtil.intValue(MyUtil.get_kc_value("g_game_next_exp"));
            l_play_har_q_voice();
            now_exp += 3;
            boolean lvup_flag = false;
            // Level-end path: store the experience, refresh, wake the character, play the end
            // cut-in and voice, then run the fin-or-retake script and wait until g_script_is_end
            // has been removed. That script leaves its choice in g_answer.
            if (now_exp >= next_exp) {
                MyUtil.set_kc_value(MyUtil.stringValue(now_exp), "g_game_now_exp");
                g_check_and_review_lv();
                g_remove_susp_param();
                g_wakeup_action();
                while (g_is_wakeup_action()) {
                    MyUtil.g_wait(0.3);
                }
                g_change_voice_mode__voice_2();
                g_stop_voice();
                g_post_normal();
                // Level 11 keeps its music playing through the end scene; every other level stops
                // the BGM first.
                if (!MyUtil.get_kc_value("g_game_lv").equals("11")) {
                    l_stop_bgm();
                }
                g_view_benkyo_end();
                g_inst().g_flags.put("g_script_is_end", "-1");
                final String b_lv = lv;
                new Thread() {
                    @Override
                    public void run() {
                        s_instances.l_event_script(l_get_active_script_NO__fin_or_retake(b_lv));
                    }
                }.start();
                while (g_inst().g_flags.get_str("g_script_is_end") != null) {
                    MyUtil.g_wait(0.1);
                }
            } else {
                // Plain path: quiver the character, hold g_now_break_flag and pulse the heart, and
                // let at least l_bubble_break_wait_time pass before the power-up sound.
                g_quiver_action();
                s_instances.g_now_break_flag = true;
                double tb_a = MyUtil.g_get_now_sec() + s_instances.l_bubble_break_wait_time;
                float saved_now_exp = MyUtil.floatValue(MyUtil.get_kc_value("g_game_now_exp"));
                for (int i = 0; i < 1; i++) {
                    float v = i / 1.0f;
                    float vv = saved_now_exp + v;
                    MyUtil.set_kc_value(MyUtil.stringValue((int) vv), "g_game_now_exp");
                    MyUtil.g_wait(0.2);
                }
                l_change_heart_mode(10);
                do {
                    MyUtil.g_wait(0.1);
                } while (tb_a > MyUtil.g_get_now_sec());
                l_play_powerup_sound();
                s_instances.g_now_break_flag = false;
            }
            boolean is_otamesi = false;
            // Applies the script's answer. 0 advances through g_get_next_lv, for example "8" to
            // "9_1" with a new target of 400. A level that maps to itself gives no level-up. 1
            // records otameshi and 2 only replays; both zero the experience.
            if (now_exp >= next_exp) {
                int ans = MyUtil.intValue(g_inst().g_flags.get_str("g_answer"));
                if (ans == 0) {
                    now_exp = 0;
                    String new_lv = g_get_next_lv(lv);
                    next_exp = g_get_next_exp(new_lv);
                    lvup_flag = true;
                    if (new_lv.equals(lv)) {
                        lvup_flag = false;
                        now_exp = 0;
                    }
                    lv = new_lv;
                } else if (ans == 1) {
                    now_exp = 0;
                    l_do_otameshi_in_current_level(lv);
                    is_otamesi = true;
                } else if (ans == 2) {
                    now_exp = 0;
                    is_otamesi = true;
                }
            }
            // Stores level, experience and target, and marks the level as shown.
            MyUtil.set_kc_value(lv, "g_game_lv");
            MyUtil.set_kc_value(String.format("%d", now_exp), "g_game_now_exp");
            MyUtil.set_kc_value(String.format("%d", next_exp), "g_game_next_exp");
            MyUtil.set_kc_value("1", String.format("shown_%s", lv));
            boolean is_true_end = false;
            // A g_end_feed set by the script triggers the true-end zoom once and is cleared right
            // away.
            if (MyUtil.intValue(g_inst().g_flags.get_str("g_end_feed")) == 1) {
                g_inst().g_flags.put("g_end_feed", "0");
                is_true_end = true;
                l_do_end_feed__true();
            }
            // A staff-roll request plays the roll (30 after a true end, 15 otherwise), releases
            // s_flag, stores level "0" so the next entry starts over, clears suspension data and
            // leaves the game screen.
            if (l_cheak_and_do_role_prosess()) {
                if (is_true_end) {
                    g_inst().g_flags.put("g_hack_stall_role_time", "30");
                    l_do_stall_role();
                } else {
                    g_inst().g_flags.put("g_hack_stall_role_time", "15");
                    l_do_stall_role();
                }
                s_instances.s_flag = false;
                MyUtil.set_kc_value("0", "g_game_lv");
                g_remove_susp_param();
                g_back_home_view();
            } else {
                // A level-up plays its notice and next script before a new block; an otameshi or
                // replay starts a new block directly; otherwise only the display is refreshed.
                if (lvup_flag) {
                    l_do_levelup();
                    g_begin_game_block();
                } else if (is_otamesi) {
                    g_begin_game_block();
                }
                g_check_and_review_lv();
                s_instances.s_flag = false;
            }
        }
    }

    static public UIImage l_screenCapture(UIView view) {
        return null;
    }

    /**
     * The hourly ad chance wins; the daily share chance is tried only when there is no ad.
     */
    static public void g_check_today_twitter_chance() {
        if (l_check_video_ad_chance()) {
            l_do_video_ad_chance();
        } else if (l_check_today_twitter_chance()) {
            l_do_twitter_chance();
        }
    }

    /**
     * Allows one ad attempt per clock hour. The hour key is saved before
     * GameActivity.g_loadTrigger() is asked, so a failed load still uses up the hour. Calls at
     * 14:05 and 14:50 share the key and only the first can succeed.
     */
    static public boolean l_check_video_ad_chance() {
        boolean has_chance = false;
        long dateTaken = System.currentTimeMillis();
        String today = DateFormat.format("yyyy-MM-dd-HH", dateTaken).toString();
        String other_day = MyUtil.get_kc_value("g_videoAd_hour");
        if (!other_day.equals(today)) {
            MyUtil.set_kc_value(today, "g_videoAd_hour");
            GameActivity gameActivity = (GameActivity) MyUtil.g_get_Activity();
            if (gameActivity.g_loadTrigger()) {
                has_chance = true;
            }
        }
        return has_chance;
    }

    /**
     * True on the first call of each calendar day; that call stores the day, so later calls the
     * same day return false.
     */
    static public boolean l_check_today_twitter_chance() {
        long dateTaken = System.currentTimeMillis();
        String today = DateFormat.format("yyyy-MM-dd", dateTaken).toString();
        String other_day = MyUtil.get_kc_value("g_twit_day");
        boolean has_chance;
        if (other_day.equals(today)) {
            has_chance = false;
        } else {
            MyUtil.set_kc_value(today, "g_twit_day");
            has_chance = true;
        }
        return has_chance;
    }

    /**
     * Copies the view's drawing cache into a new bitmap, so the copy outlives the cache that is
     * turned off here. Returns null when no cache could be made. The caller owns the bitmap and
     * recycles it.
     */
    static public Bitmap g_get_view_bitmap(final View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap;
        if (cache == null) {
            view.setDrawingCacheEnabled(false);
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(cache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    volatile public boolean g_is_end_wakeup_anime_dummy_guard;

    volatile public boolean g_is_end_wakeup_anime;
    public boolean g_is_end_wakeup_anime_locker;
    public int g_cnt_end_wakeup_anime;
    public boolean g_benkyo_sync;
    volatile public boolean g_now_pause;
    volatile public boolean g_shown_collection;
    public boolean g_twitter_chance_flag;
    volatile public boolean g_bubble_userInteractionEnabled;
    public Drawable[] g_hanabira_images;
    public int g_bubble_put_limit_buttom;
    public int g_bubble_put_limit_top;
    public boolean g_change_heart_mode_sync;
    public int g_dig_index;

    /**
     * Shares a capture of the view with the level's share text, formatted with the whole-number
     * completion percent and a link (0.456 becomes 45). It prefers an activity whose class name
     * contains the given package prefix and falls back to a chooser; request code 200. The bitmap
     * is recycled after the file has been written.
     */
    public static void g_twit_image(final String string, final View view) {
        Bitmap capturedImage = g_get_view_bitmap(view);
        try {
            Intent tweetIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            tweetIntent.setType("image/jpeg");

            ContentResolver cr = MyUtil.g_get_Activity().getContentResolver();
            // no capture when the view's drawing cache can't be made: the text goes alone
            Uri imageuri = capturedImage != null ? addImageAsApplication(cr, capturedImage) : null;
            if (imageuri != null) {
                tweetIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
            }
            //
            String lv = MyUtil.get_kc_value("g_game_lv");
            String txt = g_get_chara_twitter(lv);
            txt = String.format(txt, (int) (g_get_all_voice_comp_per() * 100.0f), "http://short.example/app");

            tweetIntent.putExtra(Intent.EXTRA_TEXT, txt);
            PackageManager pm = MyUtil.g_get_Activity().getPackageManager();
            List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, 0);
            boolean resolved = false;
            for (ResolveInfo ri : lract) {
                if (ri.activityInfo.name.contains("com.twitter.android")) {
                    tweetIntent.setClassName(ri.activityInfo.packageName,
                            ri.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            MyUtil.g_get_Activity().startActivityForResult(
                    resolved ? tweetIntent : Intent.createChooser(tweetIntent,
                            "Choose one"), 200);
        } catch (ActivityNotFoundException ex) {
        }
        if (capturedImage != null) {
            capturedImage.recycle();
        }
    }

    /**
     * Same share flow as g_twit_image, without text and matching a different class-name prefix.
     */
    public static void g_fb_image(final String string, final View view) {
        Bitmap capturedImage = g_get_view_bitmap(view);
        try {
            Intent shareIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            ContentResolver cr = MyUtil.g_get_Activity().getContentResolver();
            // no capture when the view's drawing cache can't be made: the text goes alone
            Uri imageuri = capturedImage != null ? addImageAsApplication(cr, capturedImage) : null;
            if (imageuri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
            }
            PackageManager pm = MyUtil.g_get_Activity().getPackageManager();
            List<ResolveInfo> lract = pm.queryIntentActivities(shareIntent, 0);
            boolean resolved = false;
            for (ResolveInfo ri : lract) {
                if (ri.activityInfo.name.contains("com.facebook")) {
                    shareIntent.setClassName(ri.activityInfo.packageName,
                            ri.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            MyUtil.g_get_Activity().startActivityForResult(
                    resolved ? shareIntent : Intent.createChooser(shareIntent,
                            "Choose one"), 200);
        } catch (ActivityNotFoundException ex) {
        }
        if (capturedImage != null) {
            capturedImage.recycle();
        }
    }

    /**
     * Names the file after the capture time with the 1–24 hour pattern; a capture at 09:05:07 gets
     * a name ending in _09.05.07.jpg. The same name is used as title and file name.
     */
    public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
        final long dateTaken = System.currentTimeMillis();

        String name = createName(dateTaken) + ".jpg";
        String title = name;
        String filename = name;

        return addImageAsApplication(cr, title, dateTaken, PATH, filename,
                bitmap, null);
    }

    private static String createName(long dateTaken) {
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
    }

    /**
     * Writes the JPEG under directory, creating the folder if needed, and registers it in
     * MediaStore. The bitmap is compressed at quality 75, or jpegData is written raw when the
     * bitmap is null. If the file already exists, createNewFile fails, nothing is written, and the
     * existing file is registered. An IOException returns null without adding a row.
     */
    static public Uri addImageAsApplication(ContentResolver cr, String name,
                                            long dateTaken, String directory, String filename, Bitmap source,
                                            byte[] jpegData) {
        OutputStream outputStream = null;
        String filePath = directory + "/" + filename;
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(directory, filename);
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.JPEG, 75,
                            outputStream);
                } else {
                    outputStream.write(jpegData);
                }
            }
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            return null;
        } catch (IOException ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
            }
        }

        // Seven is only the initial capacity; five columns are set. The returned URI is whatever
        // insert gives back, and that can be null.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filePath);
        return cr.insert(IMAGE_URI, values);
    }

    static public void l_do_video_ad_chance() {
        l_do_full_chance_core(false);
    }

    static public void l_do_twitter_chance() {
        l_do_full_chance_core(true);
    }

    /**
     * Runs the reward offer. The share variant first captures the whole layout on the handler. The
     * overlay fades in, the heart switches to its ex images, and the method waits until
     * g_wait_twitter_flag turns non-zero. It then counts the offer and asks in a dialog. OK gives
     * 1 and Cancel gives 2 in g_dig_index, and each button clears g_twitter_chance_flag to end the
     * wait. Finally the overlay fades out and the normal heart returns.
     */
    static private void l_do_full_chance_core(final boolean is_twitter) {
        Bitmap capturedImage = null;
        if (is_twitter) {
            final View root_layout = MyUtil.g_get_Activity().findViewById(R.id.root_layout);
            g_inst().g_image_captured_sync = true;
            MyUtil.g_get_handler().post(new Runnable() {
                public void run() {
                    g_inst().g_image_captured = g_get_view_bitmap(root_layout);
                    g_inst().g_image_captured_sync = false;
                }
            });
            while (g_inst().g_image_captured_sync) {
                MyUtil.g_wait(0.1);
            }
            capturedImage = g_inst().g_image_captured;
            g_inst().g_image_captured = null;
        }
        final View b_feed_view = MyUtil.g_get_Activity().findViewById(R.id.image_chara_bg);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.75f);
        alpha.setDuration(1000);
        final AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                b_feed_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                g_inst().g_twitter_chance_flag = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        g_inst().g_twitter_chance_flag = true;
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                b_feed_view.startAnimation(set);
            }
        });
        while (g_inst().g_twitter_chance_flag) {
            MyUtil.g_wait(0.2);
        }
        l_change_heart_mode(1);
        g_inst().g_flags.put("g_wait_twitter_flag", "0");
        while (MyUtil.intValue(g_inst().g_flags.get_str("g_wait_twitter_flag")) == 0) {
            MyUtil.g_wait(0.3);
        }
        // Persistent offer counter; on exactly the third offer the share dialog asks for a review
        // instead, and from the fourth on it returns to the share wording.
        final int val = MyUtil.intValue(MyUtil.g_get_value("g_yasuragi_time_count")) + 1;
        MyUtil.g_set_value(MyUtil.stringValue(val), "g_yasuragi_time_count");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyUtil.g_get_Activity());
        alertDialog.setTitle("\u5b89\u3089\u304e\u30bf\u30a4\u30e0");
        if (is_twitter) {
            // The dialog title and messages are fixed strings, chosen by variant and by the offer
            // count.
            if (val == 3) {
                alertDialog.setMessage("\u30ec\u30d3\u30e5\u30fc\u3059\u308b\u3068\u7720\u6c17\u30d0\u30d6\u30eb\u304c\n\u6e80\u30bf\u30f3\u306b\u306a\u308b\u30c1\u30e3\u30f3\u30b9\u3067\u3059\uff01\n\u30ec\u30d3\u30e5\u30fc\u3057\u307e\u3059\u304b\uff1f");
            } else {
                alertDialog.setMessage("\u30c4\u30a4\u30fc\u30c8\u3059\u308b\u3068\u7720\u6c17\u30d0\u30d6\u30eb\u304c\n\u6e80\u30bf\u30f3\u306b\u306a\u308b\u30c1\u30e3\u30f3\u30b9\u3067\u3059\uff01\n\u30c4\u30a4\u30fc\u30c8\u3057\u307e\u3059\u304b\uff1f");
            }
        } else {
            alertDialog.setMessage("\u52d5\u753b\u5e83\u544a\u306e\u8996\u8074\u5b8c\u4e86\u3067\u7720\u6c17\u30d0\u30d6\u30eb\n\u3092\u30b2\u30c3\u30c8\u3059\u308b\u30c1\u30e3\u30f3\u30b9\u3067\u3059\uff01\n\u8996\u8074\u3057\u307e\u3059\u304b\uff1f");
        }
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                g_inst().g_twitter_chance_flag = false;
                g_inst().g_dig_index = 1;
            }
        });
        alertDialog.setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                g_inst().g_twitter_chance_flag = false;
                g_inst().g_dig_index = 2;
            }
        });
        g_inst().g_dig_index = 0;
        g_inst().g_twitter_chance_flag = true;
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                alertDialog.show();
            }
        });
        while (g_inst().g_twitter_chance_flag) {
            MyUtil.g_wait(0.5);
        }
        if (g_inst().g_dig_index == 1) {
            if (is_twitter) {
                // The third accepted offer opens the store page with request code 110 instead of
                // sharing.
                if (val == 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=jp.torbetra.benkyo"));
                    MyUtil.g_get_Activity().startActivityForResult(intent, 110);
                } else {
                    try {
                        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                        tweetIntent.setType("image/jpeg");
                        Uri imageuri = addImageAsApplication(MyUtil.g_get_Activity()
                                .getContentResolver(), capturedImage);
                        if (imageuri != null) {
                            tweetIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
                        }
                        String txt = g_get_chara_twitter(MyUtil.get_kc_value("g_game_lv"));
                        txt = String.format(txt, (int) (g_get_all_voice_comp_per() * 100.0f),
                                "http://short.example/app");
                        tweetIntent.putExtra(Intent.EXTRA_TEXT, txt);
                        PackageManager pm = MyUtil.g_get_Activity().getPackageManager();
                        List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, 0);
                        boolean resolved = false;
                        for (ResolveInfo ri : lract) {
                            if (ri.activityInfo.name.contains("com.twitter.android")) {
                                tweetIntent.setClassName(ri.activityInfo.packageName,
                                        ri.activityInfo.name);
                                resolved = true;
                                break;
                            }
                        }
                        Activity activity = MyUtil.g_get_Activity();
                        if (!resolved) {
                            tweetIntent = Intent.createChooser(tweetIntent, "Choose one");
                        }
                        activity.startActivityForResult(tweetIntent, 100);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            } else if (!((GameActivity) MyUtil.g_get_Activity()).g_onTriggerClick()) {
                final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(MyUtil.g_get_Activity());
                alertDialog2.setTitle("\u30a8\u30e9\u30fc");
                alertDialog2.setMessage("\u52d5\u753b\u518d\u751f\u306b\u4e0d\u5177\u5408\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002");
                alertDialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        g_inst().g_dig_index = 1;
                    }
                });
                g_inst().g_dig_index = 0;
                MyUtil.g_get_handler().post(new Runnable() {
                    public void run() {
                        alertDialog2.show();
                    }
                });
                while (g_inst().g_dig_index == 0) {
                    MyUtil.g_wait(0.5);
                }
            }
        }
        if (capturedImage != null) {
            capturedImage.recycle();
        }
        // The fade-out listener clears the wait flag and hides the overlay, so the heart is reset
        // only after the overlay is gone.
        AlphaAnimation alpha1 = new AlphaAnimation(0.75f, 0.0f);
        alpha1.setDuration(1000);
        final AnimationSet set1 = new AnimationSet(false);
        set1.addAnimation(alpha1);
        set1.setFillEnabled(true);
        set1.setFillAfter(true);
        set1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                g_inst().g_twitter_chance_flag = false;
                b_feed_view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        g_inst().g_twitter_chance_flag = true;
        MyUtil.g_get_handler().post(new Runnable() {
            public void run() {
                b_feed_view.startAnimation(set1);
            }
        });
        while (g_inst().g_twitter_chance_flag) {
            MyUtil.g_wait(0.2);
        }
        l_change_heart_mode(0);
    }

    /**
     * Reward flags read by the next mode-0 bubble tick. Both flags set give 10 extra bubbles;
     * done-twitter alone gives 20. Either way the round starts one hour back and asleep.
     */
    static public void g_do_bubble_half() {
        g_inst().g_flags.put("done-twitter", "1");
        g_inst().g_flags.put("done-video-ad", "1");
    }

    static public void g_do_bubble_max() {
        g_inst().g_flags.put("done-twitter", "1");
    }

    /**
     * Shuffles the level's random-get voices by moving a randomly chosen remaining element into
     * the output until the source is empty. Every ordering is equally likely, and the source list
     * is emptied.
     */
    static public List<Map<String, String>> g_pickup_random_voice_by_current_level() {
        String key = "\u30e9\u30f3\u30c0\u30e0\u30b2\u30c3\u30c8\u30dc\u30a4\u30b9";
        String lv = MyUtil.get_kc_value("g_game_lv");
        List<Map<String, String>> items = g_pickup_random_voice_by_level_and_categ(lv, key);
        List<Map<String, String>> items_rd = new ArrayList<Map<String, String>>();
        // shuffle the picked voices
        int count = items.size();
        for (int i = 0; i < count; i++) {
            int idx1 = new Random().nextInt(items.size());
            items_rd.add(items.get(idx1));
            items.remove(idx1);
        }
        items = items_rd;
        return items;
    }

    /**
     * Copies seven columns of a voice row into the fixed script layout, with c_word at 0 and
     * c_path at 6; g_set_face_event and g_progress_say_event read the values by these positions.
     */
    static public NSMutableArray g_make_one_event_script_by_random_voice_record(
            NSMutableDictionary random_voice_record) {
        NSMutableArray keys = NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_word");
                add("c_eyeblow");
                add("c_eye");
                add("c_cheek");
                add("c_mouth");
                add("c_acc");
                add("c_path");
            }
        });
        NSMutableArray script_ary = NSMutableArray.array(new ArrayList<String>());
        for (String key : keys.keys()) {
            script_ary.add(random_voice_record.get_str(key));
        }
        return script_ary.copy();
    }

    /**
     * Runs the voice-get screen's init, do and remove steps in order.
     */
    static public void g_do_voice_get_view(String new_voice_path) {
        VoiceGetViewController voice_view = new VoiceGetViewController();
        voice_view.g_init_fragment();
        voice_view.g_do_fragment();
        voice_view.g_remove_fragment();
    }

    /**
     * The completion variant of the same screen, selected with g_is_comp_voice.
     */
    static public void g_do_voice_comp_view(String new_voice_path) {
        VoiceGetViewController voice_view = new VoiceGetViewController();
        voice_view.g_is_comp_voice = true;
        voice_view.g_init_fragment();
        voice_view.g_do_fragment();
        voice_view.g_remove_fragment();
    }

    /**
     * Called when the app goes to the background. It saves the pause time, marks each bubble
     * suspended and stops the bubble loop, and stops the typing timer. Flags record what was
     * stopped so g_app_will_enter_fg can restart exactly that. The bubble list is copied before
     * iteration so changes to the entry list do not disturb the loop.
     */
    static public void g_app_did_enter_gb() {
        g_inst().g_flags.put("g_apuse_anime", "1");
        double now_tm = MyUtil.g_get_now_sec();
        MyUtil.g_set_value(MyUtil.stringValue(now_tm), "g_pause_sec");
        if (g_inst_BubblePopViewController.get().g_bubble_thread != null) {
            List<BubbleViewController> ary = new ArrayList<BubbleViewController>(g_get_bubble_entry());
            g_inst().g_flags.put("now_susping_count", "0");
            Iterator<BubbleViewController> iterator = ary.iterator();
            while (iterator.hasNext()) {
                iterator.next().g_is_susp = true;
            }
            g_inst_BubblePopViewController.get().g_bubble_thread.invalidate();
            g_inst_BubblePopViewController.get().g_bubble_thread = null;
            g_inst().g_flags.put("now_susping", "1");
        }
        if (g_inst_MessageViewController.get().g_mouth_thread != null) {
            g_inst_MessageViewController.get().g_mouth_thread.invalidate();
            g_inst_MessageViewController.get().g_mouth_thread = null;
            g_inst().g_flags.put("now_susping_mouth", "1");
        }
    }

    /**
     * Called when the app returns. It stores the pause length and turns it into catch-up bubbles
     * at one per c_time seconds: 35 seconds away with c_time 10 gives 3, created on the next
     * mode-2 tick up to the 20 on-screen cap. Suspended bubbles resume with a random delay below
     * 2000 passed to l_mover, and the loop and typing timer restart only if they were running.
     */
    static public void g_app_will_enter_fg() {
        g_inst().g_flags.put("g_apuse_anime", "0");
        double back_tm = MyUtil.doubleValue(MyUtil.g_get_value("g_pause_sec"));
        double now_tm = MyUtil.g_get_now_sec();
        g_inst().g_flags.put("g_pause_sec", MyUtil.stringValue(now_tm - back_tm));
        if (g_inst_BubblePopViewController.get().c_time != 0.0) {
            g_inst_BubblePopViewController.get().g_temp_reset_bubble_count = (int) ((now_tm - back_tm)
                    / g_inst_BubblePopViewController.get().c_time);
        }
        if (MyUtil.intValue(g_inst().g_flags.get_str("now_susping")) == 1) {
            List<BubbleViewController> ary = new ArrayList<BubbleViewController>(g_get_bubble_entry());
            final Random rnd = new Random();
            for (final BubbleViewController bbl_vw : ary) {
                bbl_vw.g_is_susp = false;
                MyUtil.g_get_handler().post(new Runnable() {
                    public void run() {
                        int delay_ms = rnd.nextInt(2000);
                        bbl_vw.l_mover(delay_ms);
                    }
                });
            }
            l_make_bubble_thread();
        }
        if (MyUtil.intValue(g_inst().g_flags.get_str("now_susping_mouth")) == 1) {
            g_wakeup_mouth_event();
        }
        g_inst().g_flags.put("now_susping", "");
        g_inst().g_flags.put("now_susping_mouth", "0");
    }

    static public void g_call_get_voice_view() {
    }

    static public void g_reset_table_view(final String new_level_form_1) {
        int voice_count = 0;
        List<Map<String, String>> ary = g_pickup_all_random_voice_by_level(new_level_form_1);
        for (Map<String, String> map : ary) {
            String target_file_name = map.get("c_path");
            if (MyUtil.g_is_exists_value(target_file_name)) {
                voice_count++;
            }
        }
        ary = g_pickup_all_lovelove_voice_by_level(new_level_form_1);
        if (ary.size() != 0) {
            int lvlv_count = 0;
            for (Map<String, String> map : ary) {
                String target_file_name = map.get("c_path");
                if (MyUtil.g_is_exists_value(target_file_name)) {
                    lvlv_count++;
                }
            }
            int lvlv_per = (int) ((float) lvlv_count / ary.size() * 100.0f);
        }
    }

    /**
     * If a player's audio cannot be decoded it is stopped, so it does not keep playing.
     */
    protected void audioPlayerDecodeErrorDidOccur(AVAudioPlayer avap, NSError error) {
        avap.stop();
    }

    /**
     * When voice slot 2 finishes, the main voice slot is selected and played again.
     */
    protected void audioPlayerDidFinishPlaying(AVAudioPlayer avap, boolean flag) {
        if (avap == g_voice_players.get(1)) {
            g_change_voice_mode__voice();
            g_play_voice();
        }
    }

    /**
     * Stops on an audio interruption and calls play again when the interruption ends.
     */
    protected void audioPlayerBeginInterruption(AVAudioPlayer avap) {
        avap.stop();
    }

    protected void audioPlayerEndInterruption(AVAudioPlayer avap) {
        avap.play();
    }

    /**
     * Reads and clears g_call_staff_role in one step, so a staff-roll request is acted on once.
     */
    static public boolean l_cheak_and_do_role_prosess() {
        String flag = g_inst().g_flags.get_str("g_call_staff_role");
        g_inst().g_flags.put("g_call_staff_role", "");
        return MyUtil.intValue(flag) == 1;
    }

    /**
     * Starts the staff-roll screen, first applying a pending game reset. The loop that waits for
     * g_end_staff_role runs on its own new thread, so it does not hold up the caller.
     */
    static public void l_do_stall_role() {
        g_make_instances();
        s_instances.s_touch_flag = false;
        String flag = MyUtil.g_get_value("g_is_reset-game");
        if (MyUtil.intValue(flag) == 1) {
            g_retry_game_data();
            MyUtil.g_set_value("0", "g_is_reset-game");
        }
        StaffRoleViewController staffRoleViewController = new StaffRoleViewController();
        g_inst().g_flags.put("g_end_staff_role", "0");
        staffRoleViewController.g_init_fragment();
        staffRoleViewController.g_do_fragment();
        new Thread() {
            @Override
            public void run() {
                while (MyUtil.intValue(g_inst().g_flags.get_str("g_end_staff_role")) == 0) {
                    MyUtil.g_wait(0.1);
                }
            }
        }.start();
    }

    /**
     * Level-up notice: applies a pending reset, stops the voice and runs the notice screen with
     * the age and title text filled in. At "10_1" it starts that level's music and sets
     * bgm-breaker so g_begin_game_block does not restart it. It then plays the mapped script and
     * waits for g_script_is_end to be removed; for example, reaching "9_2" plays "21".
     */
    static public void l_do_levelup() {
        g_make_instances();
        s_instances.s_touch_flag = false;
        String flag = MyUtil.g_get_value("g_is_reset-game");
        if (MyUtil.intValue(flag) == 1) {
            g_retry_game_data();
            MyUtil.g_set_value("0", "g_is_reset-game");
        }
        g_change_voice_mode__voice();
        g_stop_voice();
        LevelupNotifViewController b_lvupNotifViewCtrl = new LevelupNotifViewController();
        b_lvupNotifViewCtrl.sb_is_ex_mode = true;
        b_lvupNotifViewCtrl.viewDidLoad();
        b_lvupNotifViewCtrl.g_init_fragment();
        g_post_levelup_event();
        b_lvupNotifViewCtrl.g_do_fragment();
        b_lvupNotifViewCtrl.g_remove_fragment();
        String lv = MyUtil.get_kc_value("g_game_lv");
        if (MyUtil.get_kc_value("g_game_lv").equals("10_1")) {
            l_play_bgm();
            g_inst().g_flags.put("bgm-breaker", "1");
        }
        final String exp_max_script = s_instances.l_next_lv_script_index.get_str(lv);
        if (exp_max_script.length() > 0) {
            g_inst().g_flags.put("g_script_is_end", "-1");
            new Thread() {
                @Override
                public void run() {
                    s_instances.l_event_script(exp_max_script);
                }
            }.start();
            while (g_inst().g_flags.get_str("g_script_is_end") != null) {
                MyUtil.g_wait(0.01);
            }
        }
    }

    /**
     * Wake-up hop. The locker makes an overlapping call return at once. Bubbles are turned off,
     * any accessory finishes, and the character rises 15 pixels over 150 ms and returns over 200
     * ms. The thread waits for the end listener, then flashes the eyes and releases the locker.
     */
    static public void g_wakeup_action() {
        if (!g_inst().g_is_end_wakeup_anime_locker) {
            g_inst().g_is_end_wakeup_anime_locker = true;
            g_unactive_bubble();
            g_inst().g_cnt_end_wakeup_anime++;
            int g_cnt_end_wakeup_anime = g_inst().g_cnt_end_wakeup_anime;
            g_inst().g_is_end_wakeup_anime = true;
            if (g_inst_CharaViewController.get().g_current_accessry_view != null) {
                g_inst_CharaViewController.get().g_current_accessry_view.g_is_end = true;
                g_inst_CharaViewController.get().g_current_accessry_view.g_finisher_pop();
            }
            final View view = MyUtil.g_get_Activity().findViewById(R.id.g_chara_base);
            TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, 0.0f, -15.0f);
            trans.setDuration(150);
            TranslateAnimation trans1 = new TranslateAnimation(0.0f, 0.0f, -15.0f, 0.0f);
            trans1.setDuration(200);
            trans1.setStartOffset(150);
            final AnimationSet set = new AnimationSet(false);
            set.addAnimation(trans);
            set.addAnimation(trans1);
            set.setFillEnabled(false);
            set.setFillAfter(false);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    g_inst().g_is_end_wakeup_anime = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (MyUtil.g_is_current()) {
                view.startAnimation(set);
            } else {
                MyUtil.g_get_handler().post(new Runnable() {
                    public void run() {
                        view.startAnimation(set);
                    }
                });
            }
            while (g_inst().g_is_end_wakeup_anime) {
                MyUtil.g_wait(0.1);
            }
            g_inst_CharaViewController.get().l_eye_flash();
            g_inst().g_is_end_wakeup_anime_locker = false;
        }
    }

    static public boolean g_is_wakeup_action() {
        return g_inst_CharaViewController.get().g_is_wakeup_action();
    }

    /**
     * Four-pixel up-and-down twitch, 100 ms each way; it is started and not waited for.
     */
    static public void g_quiver_action() {
        final View view = MyUtil.g_get_Activity().findViewById(R.id.g_chara_base);
        TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, 0.0f, -4.0f);
        trans.setDuration(100);
        TranslateAnimation trans1 = new TranslateAnimation(0.0f, 0.0f, -4.0f, 0.0f);
        trans1.setDuration(100);
        trans1.setStartOffset(100);
        final AnimationSet set = new AnimationSet(false);
        set.addAnimation(trans);
        set.addAnimation(trans1);
        set.setFillEnabled(false);
        set.setFillAfter(false);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (MyUtil.g_is_current()) {
            view.startAnimation(set);
        } else {
            MyUtil.g_get_handler().post(new Runnable() {
                public void run() {
                    view.startAnimation(set);
                }
            });
        }
    }

    /**
     * Every row of the table for the current otameshi state; the empty condition drops the WHERE
     * clause.
     */
    static public List<Map<String, String>> g_pickup_random_voice_all() {
        return g_pickup_random_voice("", l_current_table_name());
    }

    static public List<Map<String, String>> g_pickup_random_voice_by_level(final String target_lv) {
        return g_pickup_random_voice(NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_lv = ");
                add("'");
                add(target_lv);
                add("'");
            }
        }).componentsJoinedByString(""), l_current_table_name());
    }

    /**
     * Rows for one level from both voice tables, first table first, so counts cover both states.
     */
    static public List<Map<String, String>> g_pickup_all_random_voice_by_level(final String target_lv) {
        NSMutableArray param = NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_lv = ");
                add("'");
                add(target_lv);
                add("'");
            }
        });
        List<Map<String, String>> aryA = g_pickup_random_voice(param.componentsJoinedByString(""),
                "charavoices_Heroine_1");
        List<Map<String, String>> aryB = g_pickup_random_voice(param.componentsJoinedByString(""),
                "charavoices_Heroine_2");
        List<Map<String, String>> dst = new ArrayList<Map<String, String>>();
        dst.addAll(aryA);
        dst.addAll(aryB);
        return dst;
    }

    /**
     * One level's rows from the second table only.
     */
    static public List<Map<String, String>> g_pickup_all_lovelove_voice_by_level(final String target_lv) {
        return g_pickup_random_voice(NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_lv = ");
                add("'");
                add(target_lv);
                add("'");
            }
        }).componentsJoinedByString(""), "charavoices_Heroine_2");
    }

    static public List<Map<String, String>> g_pickup_voice_by_level(final String target_lv, String table) {
        return g_pickup_random_voice(NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_lv = ");
                add("'");
                add(target_lv);
                add("'");
            }
        }).componentsJoinedByString(""), table);
    }

    static public List<Map<String, String>> g_pickup_all_lovelove_voice() {
        return g_pickup_random_voice("", "charavoices_Heroine_2");
    }

    static public List<Map<String, String>> g_pickup_all_normal_voice() {
        return g_pickup_random_voice("", "charavoices_Heroine_1");
    }

    /**
     * Selects rows whose coordi column equals '1'. Index 0 or 1 chooses c_coordi_0 or c_coordi_1.
     */
    static public List<Map<String, String>> g_pickup_coordi_lovelove_voice(final int coordi_index) {
        final NSMutableArray coordi_columns = NSMutableArray.array(new ArrayList<String>() {
            {
                add("c_coordi_0");
                add("c_coordi_1");
            }
        });
        return g_pickup_random_voice(NSMutableArray.array(new ArrayList<String>() {
            {
                add(coordi_columns.get(coordi_index));
                add(" = '1' ");
            }
        }).componentsJoinedByString(""), "charavoices_Heroine_2");
    }

    /**
     * Fraction of the chosen coordi voices already heard. target_lv is passed as the coordi column
     * index. Three of twelve gives 0.25, and no rows gives 0.
     */
    static public float g_get_lovelove_voice_comp_per(int target_lv) {
        int voice_count = 0;
        List<Map<String, String>> ary = g_pickup_coordi_lovelove_voice(target_lv);
        int voice_count_all = ary.size();
        for (Map<String, String> map : ary) {
            String target_file_name = map.get("c_path");
            if (MyUtil.g_is_exists_value(target_file_name)) {
                voice_count++;
            }
        }
        return voice_count_all == 0 ? 0.0f : (float) voice_count / voice_count_all;
    }

    /**
     * Fraction heard across both whole voice tables; this value feeds the percentage in the share
     * text.
     */
    static public float g_get_all_voice_comp_per() {
        int voice_count = 0;
        List<Map<String, String>> ary1 = g_pickup_all_lovelove_voice();
        List<Map<String, String>> ary2 = g_pickup_all_normal_voice();
        List<Map<String, String>> ary = new ArrayList<Map<String, String>>();
        ary.addAll(ary1);
        ary.addAll(ary2);
        int voice_count_all = ary.size();
        for (Map<String, String> map : ary) {
            String target_file_name = map.get("c_path");
            if (MyUtil.g_is_exists_value(target_file_name)) {
                voice_count++;
            }
        }
        return voice_count_all == 0 ? 0.0f : (float) voice_count / voice_count_all;
    }

    static public void g_call_twitter(UIView target_view) {
    }

    static public void g_call_facebook(UIView target_view) {
    }

    /**
     * Lazily built map from underscore to hyphen scenario keys, used by g_conv_scenario_index.
     */
    public HashMap<String, String> g_scenario_name_converter;
    volatile public HashMap<String, Drawable> g_drawable_buffer;

    /**
     * Hand-off slot for the layout capture taken on the handler; the waiting thread takes it and
     * nulls the field.
     */
    volatile public Bitmap g_image_captured;
    volatile public boolean g_image_captured_sync;
    public boolean g_message_view_sync;

    /**
     * Reads the selector's choice from g_result; g_set_selector_title resets it to -1.
     */
    static public int g_get_selector() {
        return MyUtil.intValue(g_inst().g_flags.get_str("g_result"));
    }

    static public void g_set_selector_title(final int button_index, final String str) {
        g_inst().g_flags.put("g_result", "-1");
    }

    /**
     * Stored selected-character index, read back as an int.
     */
    static public int g_get_training_chara_index() {
        String val = MyUtil.get_kc_value("g_now_selected_chara_id");
        return MyUtil.intValue(val);
    }

    static public void g_set_training_chara_index(final int new_index) {
        MyUtil.set_kc_value(String.format("%d", new_index), "g_now_selected_chara_id");
    }

    public boolean g_post_sync_flag;
    static private boolean g_backed_flag = false;

    /**
     * Read-and-clear: returns true once after each g_do_end_Process, then false until the next
     * one.
     */
    static public boolean g_is_backed() {
        boolean was_backed = false;
        if (g_backed_flag) {
            g_backed_flag = false;
            was_backed = true;
        }
        return was_backed;
    }

    /**
     * Wires the six clock digit images and the digit-to-image names. In game mode the clock is
     * hidden. In study mode the stored minutes become seconds (25 gives 1500), the end time is set
     * to now plus that, and l_back_d of -1 forces the first redraw.
     */
    static public void g_setup_timeCounterViewController() {
        final TimeCounterViewController l_this = g_inst_TimeCounterViewController.get();
        l_this.g_segments = new HashMap<String, UIImageView>() {
            {
                put("0", l_this.g_segment_0);
                put("1", l_this.g_segment_1);
                put("2", l_this.g_segment_2);
                put("3", l_this.g_segment_3);
                put("4", l_this.g_segment_4);
                put("5", l_this.g_segment_5);
            }
        };
        l_this.g_num_to_pic = NSMutableDictionary
                .dictionary(new HashMap<String, String>() {
                    {
                        put("0", "G_time_00.png");
                        put("1", "G_time_01.png");
                        put("2", "G_time_02.png");
                        put("3", "G_time_03.png");
                        put("4", "G_time_04.png");
                        put("5", "G_time_05.png");
                        put("6", "G_time_06.png");
                        put("7", "G_time_07.png");
                        put("8", "G_time_08.png");
                        put("9", "G_time_09.png");
                    }
                });
        if (g_is_game_mode()) {
            l_this.view.hidden(true);
        } else {
            int min = MyUtil.intValue(MyUtil.g_get_value("g_value_study_time"));
            min *= 60;
            l_this.g_max_sec = min;
            l_this.g_time_now = NSDate.dateWithTimeIntervalSinceNow(0);
            l_this.g_time_end = NSDate.dateWithTimeIntervalSinceNow(l_this.g_max_sec);
            l_this.l_back_d = -1l;
        }
    }

    /**
     * Redraws only when the remaining whole-second interval changes. The negated hour, minute and
     * second differences are formatted as six digits, with one character per segment: 1 hour 2
     * minutes 5 seconds left gives "010205".
     */
    static public void g_reload_image_TimeCounter() {
        final TimeCounterViewController l_this = g_inst_TimeCounterViewController.get();
        NSDate now = NSDate.dateWithTimeIntervalSinceNow(0);
        long d = l_this.g_time_end.timeIntervalSinceDate(now);
        //
        if (d != l_this.l_back_d) {
            l_this.l_back_d = d;
            NSMutableArray out_pics = NSMutableArray.array(new ArrayList<String>() {
            });
            NSCalendar cal = NSCalendar.currentCalendar();
            NSDateComponents def = cal.components(0, l_this.g_time_end, now, 0);
            int hour = -def.hour();
            int minute = -def.minute();
            int second = -def.second();
            String msg = String.format("%02d%02d%02d", hour, minute, second);

            // one digit per segment
            for (int i = 0; i < 6; i++) {
                out_pics.add(String.valueOf(msg.charAt(i)));
            }

            for (final String key : l_this.g_segments.keySet()) {
                String now_seg = out_pics.get(MyUtil.intValue(key));
                String image_path = l_this.g_num_to_pic.get_str(now_seg);
                UIImageView seg = l_this.g_segments.get(key);
                seg.image(UIImage.imageNamed(image_path));
            }
            long l_back_d = l_this.l_back_d;
        }
    }

    protected void do_end_progress_TimeCounter() {
        g_do_end_Process();
    }

    /**
     * Stops the bubble, character, message and clock threads, raises the back flag read by
     * g_is_backed, and returns to the root screen.
     */
    static public void g_do_end_Process() {
        g_inst_BubblePopViewController.get().g_end_thread();
        g_inst_CharaViewController.get().g_end_thread();
        g_inst_MessageViewController.get().g_end_thread();
        g_inst_TimeCounterViewController.get().g_end_thread();
        //
        g_backed_flag = true;
        g_inst_MainViewController.get().navigationController.popToRootViewControllerAnimated(true);
    }

    /**
     * The live list, not a copy; callers that iterate while bubbles change copy it first.
     */
    static public List<BubbleViewController> g_get_bubble_entry() {
        return g_inst_BubblePopViewController.get().g_bubble_entry;
    }

    static public int g_get_active_bubble_count() {
        return g_inst_BubblePopViewController.get().g_bubble_counter;
    }

    /**
     * Counts one popped bubble and saves births left plus bubbles alive. With 12 births left and 5
     * alive, one pop stores 16 as g_bubble_birth_counter_susp, which mode 3 reads back on the next
     * sleep.
     */
    static public void g_dec_bubble_count() {
        g_inst().g_flags.put("bubble_break", "1");
        g_inst_BubblePopViewController.get().g_bubble_counter -= 1;
        int val = g_inst_BubblePopViewController.get().g_bubble_birth_counter + g_inst_BubblePopViewController.get().g_bubble_counter;
        MyUtil.g_set_value(MyUtil.stringValue(val), "g_bubble_birth_counter_susp");
    }

    /**
     * Ends a bubble round. It clears suspension data, stops both voice slots and turns off bubble
     * touch. On the handler it forces a tap on each remaining bubble that is not already being
     * removed. It zeroes the round clock, so nap and sleep checks read false, stops the loop and
     * resets mode and counters.
     */
    static public void g_unactive_bubble() {
        g_remove_susp_param();
        g_change_voice_mode__voice();
        g_stop_voice();
        g_change_voice_mode__voice_2();
        g_stop_voice();
        g_inst().g_bubble_userInteractionEnabled = false;
        if (g_inst_BubblePopViewController.get().g_bubble_entry != null) {
            final List<BubbleViewController> sync_buffer = new ArrayList<BubbleViewController>(
                    g_inst_BubblePopViewController.get().g_bubble_entry);

            MyUtil.g_get_handler().post(new Runnable() {
                public void run() {
                    for (final BubbleViewController bbl_vw : sync_buffer) {
                        bbl_vw.g_is_force_end = true;
                        if (!bbl_vw.g_progress_kill_step) {
                            bbl_vw.g_tap_bubble();
                        }
                    }
                }
            });
            // The old list is replaced at once, while the posted step works from its copy, so new
            // bubbles never mix with the ones being removed.
            g_inst_BubblePopViewController.get().g_bubble_entry = new ArrayList<BubbleViewController>();
        }
        g_set_start_time(0l);
        g_set_now_time(0l);
        if (g_inst_BubblePopViewController.get().g_bubble_thread != null) {
            g_inst_BubblePopViewController.get().g_bubble_thread.invalidate();
            g_inst_BubblePopViewController.get().g_bubble_thread = null;
        }
        g_inst_BubblePopViewController.get().g_bubble_mode = 0;
        g_inst_BubblePopViewController.get().g_bubble_counter = 0;
        g_inst_BubblePopViewController.get().g_bubble_birth_counter = 0;
    }

    /**
     * Starts a new round from mode 0 with an empty bubble list and touch turned on.
     */
    static public void g_active_bubble() {
        g_inst().g_bubble_userInteractionEnabled = true;
        g_inst_BubblePopViewController.get().g_bubble_mode = 0;
        g_inst_BubblePopViewController.get().g_bubble_entry = new ArrayList<BubbleViewController>();
        if (g_inst_BubblePopViewController.get().g_bubble_thread != null) {
            g_inst_BubblePopViewController.get().g_bubble_thread.invalidate();
        }
        l_make_bubble_thread();
    }

    /**
     * Starts the bubble loop timer, stopping any previous one first. Each pass calls
     * l_bubble_thread unless g_now_pause is set, then waits; g_birth_count counts loops that are
     * running.
     */
    static public void l_make_bubble_thread() {
        if (g_inst_BubblePopViewController.get().g_bubble_thread != null) {
            g_inst_BubblePopViewController.get().g_bubble_thread.invalidate();
        }
        g_inst_BubblePopViewController.get().g_bubble_thread = new NSTimer(new MyThread() {
            @Override
            public void run() {
                g_birth_count += 1;
                while (g_valid_flag) {
                    if (!g_inst().g_now_pause) {
                        g_inst().l_bubble_thread();
                    }
                    MyUtil.g_wait(0.1);
                }
                g_birth_count -= 1;
            }

        });

        g_inst_BubblePopViewController.get().g_bubble_thread.fire();
    }

    /**
     * Suspension record written after each birth and on pops: the suspended marker, the time, and
     * the current on-screen bubble count as g_susp_bubble_count.
     */
    static protected void g_bubble_terminate_ex() {
        MyUtil.g_set_value("1", "g_game_is_susp");
        final double now_time = MyUtil.g_get_now_sec();
        MyUtil.g_set_value(MyUtil.stringValue(now_time), "g_time_dead_time");
        MyUtil.g_set_value(MyUtil.stringValue(now_time), "g_susp_bubble_count");
        MyUtil.g_set_value(MyUtil.stringValue(g_inst_BubblePopViewController.get().g_bubble_counter), "g_susp_bubble_count");
    }

    /**
     * One tick of the bubble round. Mode 0 initializes, mode 1 waits for the greeting to end, mode
     * 3 waits for sleep, and mode 2 spawns bubbles every c_time (10) seconds up to 20 on screen.
     * It wakes the character when every bubble has been popped.
     */
    public void l_bubble_thread() {
        final BubblePopViewController this_ = g_inst_BubblePopViewController.get();
        this_.c_time = 10.0;
        boolean force_sleeper = false;
        if (g_flags().get_str("g_debug_forece_sleeper") == "1") {
            force_sleeper = true;
        }
        // Restored bubbles from an earlier suspension are recreated without changing counters.
        if (this_.g_temp_bubble_resetter_count > 0) {
            final int lim = this_.g_temp_bubble_resetter_count;
            for (int i = 0; i < lim; i++) {
                l_bubble_thread__make_bubble(true);
            }
            this_.g_temp_bubble_resetter_count = 0;
        }
        if (this_.g_bubble_mode == 0) {
            this_.g_bubble_mode = 1;
            this_.g_bubble_counter = 0;
            this_.g_bubble_counter_max = 0;
            this_.g_last_birth_time = -1;
            this_.g_temp_reset_bubble_count = 0;
            // A saved on-screen count becomes catch-up bubbles for the first mode-2 tick, then the
            // saved value is zeroed.
            this_.g_temp_reset_bubble_count = MyUtil.intValue(MyUtil.g_get_value("g_susp_bubble_count"));
            MyUtil.g_set_value("0", "g_susp_bubble_count");

            String str = MyUtil.g_get_value("g_game_is_susp");
            // A suspended round resumes with the stored value parsed as the start time. If
            // g_bubble_terminate_ex wrote "1" there, the start time is 1, so the elapsed time is
            // already past any sleep threshold.
            if (str != null) {
                g_set_start_time(
                        (long) MyUtil.doubleValue(str));
            } else {
                double now_time = MyUtil.g_get_now_sec();
                // After a completed share or ad reward, the round starts one hour back and forced
                // asleep, with 20 catch-up bubbles, or 10 when the ad flag was also set.
                if (MyUtil.intValue(g_inst().g_flags.get_str("done-twitter")) == 1) {
                    g_inst().g_flags.put("done-twitter", "0");
                    if (MyUtil.intValue(g_inst().g_flags.get_str("done-video-ad")) == 1) {
                        g_inst().g_flags.put("done-video-ad", "0");
                        this_.g_temp_reset_bubble_count = 10;
                    } else {
                        this_.g_temp_reset_bubble_count = 20;
                    }
                    now_time -= 3600.0;
                    force_sleeper = true;
                }
                g_set_start_time((long) now_time);
                // The start time is saved so a later restart resumes the same round.
                MyUtil.g_set_value(MyUtil.stringValue(now_time), "g_game_is_susp");
            }
            g_set_now_time((long) MyUtil.g_get_now_sec());
            g_set_sleep_time(
                    MyUtil.intValue(this_.sb_sleep_time));
            g_set_nap_time(
                    MyUtil.intValue(this_.sb_nap_time));
        }

        if (this_.g_bubble_mode == 1) {
            g_set_now_time(
                    (long) MyUtil.g_get_now_sec());
            // After 3 seconds of greeting, a normal face is set and the round waits for sleep.
            if (g_is_her_say_end()) {
                g_post_normal();
                this_.g_bubble_mode = 3;
            }
        } else if (this_.g_bubble_mode == 3) {
            g_set_now_time(
                    (long) MyUtil.g_get_now_sec());
            // On falling asleep the breathing loop starts. The birth budget is the saved remainder
            // when one exists, or 20. g_susp_flag skips the empty-screen wakeup check on the first
            // mode-2 tick.
            if (force_sleeper || g_is_her_sleep()) {

                l_bubble_thread__play_breath();
                this_.g_bubble_mode = 2;
                String str = MyUtil.g_get_value("g_bubble_birth_counter_susp");
                if ((str != null) && (MyUtil.intValue(str) > 0)) {
                    this_.g_bubble_birth_counter = MyUtil.intValue(str);
                    this_.g_susp_flag = true;
                } else {
                    this_.g_bubble_birth_counter = 20;
                }

                g_post_sleep();
            }
        } else if (this_.g_bubble_mode == 2) {
            g_set_now_time((long) MyUtil.g_get_now_sec());
            if (this_.g_susp_flag) {
                this_.g_susp_flag = false;
            } else {
                // Wakeup fires only after at least one bubble has existed and none are left.
                // friendly_per is the best on-screen count over 20: a maximum of 15 gives 0.75,
                // and the voice pick uses 65.
                if ((this_.g_bubble_counter_max > 0) && (this_.g_bubble_counter <= 0)) {
                    final float friendly_per = (float) this_.g_bubble_counter_max / 20;
                    l_bubble_thread__wakeup_action(friendly_per);
                    return;
                }
            }
            // Catch-up bubbles stop once 20 are on screen; the rest are dropped.
            if (this_.g_temp_reset_bubble_count > 0) {
                final int lim = this_.g_temp_reset_bubble_count;
                for (int i = 0; i < lim; i++) {
                    if (this_.g_bubble_counter >= 20) {
                        break;
                    }
                    l_bubble_thread__make_bubble();
                }
                this_.g_temp_reset_bubble_count = 0;
            }
            // On the first mode-2 tick the last birth is placed one interval back, so a bubble
            // appears at once.
            if (this_.g_last_birth_time < 0.0) {
                this_.g_last_birth_time = MyUtil.g_get_now_sec() - this_.c_time;
            }
            double now_time = MyUtil.g_get_now_sec();
            if (!(now_time < g_inst_BubblePopViewController.get().g_last_birth_time)) {
                // Births due since the last one: 25 seconds with c_time 10 gives 2. The last-birth
                // time then becomes now, so the 5-second remainder is not carried over.
                int birth_cnt = (int) ((now_time - this_.g_last_birth_time) / this_.c_time);
                if (birth_cnt > 0) {
                    this_.g_last_birth_time = now_time;
                }
                if (this_.g_last_birth_count < 0) {
                    this_.g_last_birth_count = this_.g_bubble_counter;
                }
                // When the count has dropped since the last tick, a bubble was popped: the next
                // birth is pushed 4 seconds out and the suspension record is updated.
                if (this_.g_last_birth_count > this_.g_bubble_counter) {
                    this_.g_last_birth_time = MyUtil.g_get_now_sec() + 4;
                    g_bubble_terminate_ex();
                }
                for (int i = 0; i < birth_cnt; i++) {
                    if (this_.g_bubble_counter >= 20) {
                        break;
                    }
                    l_bubble_thread__make_bubble();

                }
                this_.g_last_birth_count = this_.g_bubble_counter;
                if (this_.g_bubble_counter_max < this_.g_bubble_counter) {
                    this_.g_bubble_counter_max = this_.g_bubble_counter;
                }
            }
        }
    }

    /**
     * Records the time and count only when no suspension record exists yet, so an existing record
     * is kept.
     */
    static public void g_bubble_terminate() {
        String str = MyUtil.g_get_value("g_game_is_susp");
        if (str == null) {
            final double now_time = MyUtil.g_get_now_sec();
            MyUtil.g_set_value(MyUtil.stringValue(now_time), "g_time_dead_time");
            MyUtil.g_set_value(MyUtil.stringValue(g_inst_BubblePopViewController.get().g_bubble_counter), "g_susp_bubble_count");
        }
    }

    /**
     * Runs the experience step on a new thread, because g_add_exp_core polls and must not block
     * the caller.
     */
    static public void g_add_exp() {
        g_make_instances();
        new Thread() {
            public void run() {
                s_instances.l_add_exp_caller();
            };
        }.start();
    }

    protected void l_add_exp_caller() {
        g_add_exp_core();
    }

    /**
     * Shows or hides both debug views of the main controller together.
     */
    static public void g_hidden_debug_view(boolean is_hidden) {
        g_inst_MainViewController.get().g_debug_view.hidden(is_hidden);
        g_inst_MainViewController.get().g_debug_view_script.hidden(is_hidden);
    }

    /**
     * Debug jump to level 10_1 with 500 experience. The refresh sets the target to 440, so the
     * next g_add_exp_core call goes straight to the level-end path.
     */
    static public void g_debug_lv() {
        MyUtil.set_kc_value("10_1", "g_game_lv");
        MyUtil.set_kc_value("500", "g_game_now_exp");
        MyUtil.set_kc_value("0", "g_game_next_exp");
        MyUtil.set_kc_value("1", "g_did_level_1_event");

        g_remove_susp_param();
        g_check_and_review_lv();
    }

    /**
     * @param val
     */
    static public void l_change_heart_mode(int val) {
        if (g_inst_HeartViewController != null) {
            HeartViewController inst = g_inst_HeartViewController.get();
            if (inst != null) {
                if (val == 0) {
                    inst.g_images = inst.g_images_normal;
                    inst.g_draws = inst.g_draws_normal;
                    inst.g_bitmaps = inst.g_bitmaps_normal;
                } else if (val == 10) {
                    inst.g_images = inst.g_images_normal;
                    inst.g_draws = inst.g_draws_normal;
                    inst.g_bitmaps = inst.g_bitmaps_normal;
                } else {
                    inst.g_images = inst.g_images_ex;
                    inst.g_draws = inst.g_draws_ex;
                    inst.g_bitmaps = inst.g_bitmaps_ex;
                }
                g_inst_HeartViewController.get().g_redraw_hearth();
                final View g_layout = MyUtil.g_get_Activity().findViewById(R.id.image_heart_base);
                g_layout.getX();
                g_layout.getY();
                float w = g_layout.getWidth();
                float h = g_layout.getHeight();
                float perX = w / 2.0f;
                float perY = h / 2.0f;
                float base_per = 1.0f * l_get_heart_size_base();
                float max_per = 1.1f;
                ScaleAnimation scale = new ScaleAnimation(base_per, max_per, base_per,
                        max_per, perX, perY);
                scale.setDuration(100);
                final ScaleAnimation scale2 = new ScaleAnimation(max_per, base_per, max_per,
                        base_per, perX, perY);
                scale2.setDuration(100);

                final ScaleAnimation scale3 = new ScaleAnimation(base_per, max_per, base_per,
                        max_per, perX, perY);
                scale3.setDuration(100);
                final ScaleAnimation scale4 = new ScaleAnimation(max_per, base_per, max_per,
                        base_per, perX, perY);
                scale4.setDuration(100);
                //
                final AnimationSet set = new AnimationSet(false);
                set.addAnimation(scale);
                set.setFillEnabled(true);
                set.setFillAfter(true);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        g_layout.startAnimation(scale2); // 2次
                        scale2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                g_layout.startAnimation(scale3); // 三次
                                scale3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        g_layout.startAnimation(scale4); // 4次
                                        scale4.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation arg0) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation arg0) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation arg0) {
                                                g_inst().g_change_heart_mode_sync = false;
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
                g_inst().g_change_heart_mode_sync = false;
                MyUtil.g_get_handler().post(new Runnable() {
                    public void run() {
                        g_layout.startAnimation(set);
                    }
                });
                g_inst().g_change_heart_mode_sync = true;
                while (g_inst().g_change_heart_mode_sync) {
                    MyUtil.g_wait(0.1);
                }
            }
        }
    }

    static public void g_debug_rand_body() {
    }

    static public void g_debug_rand_eyeblow() {
    }

    static public void g_debug_rand_eye() {
    }

    static public void g_debug_rand_mouth() {
    }

    static public void g_debug_rand_cheek() {
    }

    static public void g_debug_rand_acce() {
    }

    /**
     * One typing tick. When g_is_end_voice() is false, the full message is posted, the timer stops
     * and the mouth is set by lip sync. Otherwise one more character is revealed every second
     * tick, with the mouth shaped from that character, until the whole text shows. Example: for a
     * two-character text, tick 1 shows nothing and tick 2 shows the first character.
     */
    protected void l_mouth_thread_kuchipaku() {
        final MessageViewController l_this = g_inst_MessageViewController.get();
        if (!g_is_end_voice()) {
            final String new_msg = l_this.g_full_message;
            MyUtil.g_get_handler().post(new Runnable() {
                public void run() {
                    l_this.g_message_view.setMyText(new_msg);
                }
            });
            if (l_this.g_mouth_thread != null) {
                l_this.g_mouth_thread.invalidate();
            }
            l_this.g_mouth_thread = null;
            g_post_mouth_event_kuchipaku();
        } else {
            // Once the whole text is shown, only the lip-sync mouth is updated while the timer
            // keeps running.
            if (l_this.g_view_count >= l_this.g_full_message.length()) {
                g_post_mouth_event_kuchipaku();
            } else {
                String now_char = l_this.g_full_message.substring(l_this.g_view_count,
                        l_this.g_view_count + 1);
                g_post_mouth_event(now_char);
                l_this.g_view_count_flipper = 1 - l_this.g_view_count_flipper;
                if (l_this.g_view_count_flipper == 0) {
                    l_this.g_view_count++;
                }
                final String new_msg = l_this.g_full_message.substring(0, l_this.g_view_count);
                MyUtil.g_get_handler().post(new Runnable() {
                    public void run() {
                        l_this.g_message_view.setMyText(new_msg);
                    }
                });
            }
        }
    }

    /**
     * @return boolean
     */
    static public boolean g_check_mouth_thread_end() {
        MessageViewController l_this = g_inst_MessageViewController.get();
        return (l_this.g_view_count >= l_this.g_full_message.length());
    }

    /**
     * Stops the typing timer and resets the mouth once the whole message is shown.
     */
    protected void l_mouth_thread() {
        MessageViewController l_this = g_inst_MessageViewController.get();
        if (l_this.g_view_count >= l_this.g_full_message.length()) {
            l_this.g_mouth_thread.invalidate();
            l_this.g_mouth_thread = null;
            g_post_mouth_event(null);
        }
    }

    static public void g_set_face(final int idx) {
    }

    /**
     * Fills the level-up text inline when MyUtil.g_is_current() is true, and posts it otherwise.
     */
    static public void g_post_levelup_event() {
        if (MyUtil.g_is_current()) {
            g_post_levelup_event_core();
        } else {
            MyUtil.g_get_handler().post(new Runnable() {
                @Override
                public void run() {
                    g_post_levelup_event_core();
                }
            });
        }
    }

    /**
     * Shows the age and title text for the stored level from system_message; an empty string is
     * shown when a text is missing.
     */
    static public void g_post_levelup_event_core() {
        String lv = MyUtil.get_kc_value("g_game_lv");
        NSMutableArray ary = g_get_chara_age_and_title(lv);
        final TextView g_her_role = (TextView) MyUtil.g_get_Activity()
                .findViewById(R.id.g_level_up_role);
        final TextView g_her_age = (TextView) MyUtil.g_get_Activity().findViewById(
                R.id.g_level_up_age);
        g_her_age.setText(ary.get(0));
        g_her_role.setText(ary.get(1));

        g_her_age.setVisibility(View.VISIBLE);
        g_her_role.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the notice reference and resets the character view; only the first call after a
     * registration does anything.
     */
    static public void g_post_levelup_event_end() {
        if (g_inst_LevelupNotifViewController != null) {
            g_inst_LevelupNotifViewController = null;
            l_reset_chara_view();
        }
    }

    /**
     * Runs the staff-roll screen's init, do and remove steps in order, with no reset check and no
     * wait thread.
     */
    static public void g_post_staffrole_event() {
        StaffRoleViewController view = new StaffRoleViewController();
        view.g_init_fragment();
        view.g_do_fragment();
        view.g_remove_fragment();
    }

    /**
     * Flag dictionary accessor that makes sure the singleton exists first.
     */
    static public NSMutableDictionary g_flags() {
        g_make_instances();
        return g_inst().g_flags;
    }

    /**
     * Mirror of g_view_benkyo_start for the end of a level: the end cut-in runs on its own thread
     * while the end voice plays, then both are waited for.
     */
    static public void g_view_benkyo_end() {
        g_inst().g_benkyo_sync = true;
        new Thread() {
            @Override
            public void run() {
                l_view_benkyo_end();
                g_inst().g_benkyo_sync = false;
            }
        }.start();
        //
        g_view_benkyo_end_voice();
        while (g_inst().g_benkyo_sync) {
            MyUtil.g_wait(0.1);
        }
    }

    static protected void l_view_benkyo_end() {
        s_cutin_wait_loop = true;
        FlashBaseViewController flash_view = new FlashBaseViewController();
        flash_view.g_is_flash_end = true;
        flash_view.g_init_fragment();
        flash_view.g_do_fragment();
        flash_view.g_remove_fragment();
    }

    /**
     * Marks a voice as heard by storing "1" under its path; returns true only on the first call
     * for that path.
     */
    static public boolean g_check_voice_flag(final String voice_path) {
        boolean is_first;
        if (!MyUtil.g_is_exists_value(voice_path)) {
            MyUtil.g_set_value("1", voice_path);
            is_first = true;
        } else {
            is_first = false;
        }
        return is_first;
    }

    static public boolean g_is_voice_flag(final String voice_path) {
        return MyUtil.g_is_exists_value(voice_path);
    }

    /**
     * True when every voice for the stored level in both tables has been heard; a level with no
     * rows counts as complete, since 0 >= 0.
     */
    static public boolean g_check_voice_comp() {
        String lv = MyUtil.g_get_value("g_game_lv");
        List<Map<String, String>> ary = g_pickup_all_random_voice_by_level(lv);
        int voice_count_all = ary.size();
        int voice_count = 0;
        for (Map<String, String> map : ary) {
            String target_file_name = map.get("c_path");
            if (MyUtil.g_is_exists_value(target_file_name)) {
                voice_count++;
            }
        }
        return (voice_count >= voice_count_all);
    }

    /**
     * Plays the level's end voice and marks it heard; nothing happens when the level has none.
     */
    static public void g_view_benkyo_end_voice() {
        g_post_normal();

        NSMutableDictionary item = g_pickup_end_voice_by_current_level();
        if (item != null) {
            g_check_voice_flag(item.get_str("c_path"));

            g_show_message_view(false);
            NSMutableArray script_ary = g_make_one_event_script_by_random_voice_record(item);
            g_progress_say_event(script_ary);
            g_show_message_view(true);

            // 履歴更新
            g_check_voice_flag(script_ary.get(6));
        }
    }

    /**
     * Lowers s_cutin_wait_loop; the cut-in methods raise it again before each fragment runs.
     */
    static public void g_end_benkyo_cutin() {
        s_cutin_wait_loop = false;
    }

    /**
     * Stores the lower and upper placement limits on the singleton.
     */
    static public void g_set_bubble_limit_buttom(int new_y) {
        g_inst().g_bubble_put_limit_buttom = new_y;
    }

    static public void g_set_bubble_limit_top(int new_y) {
        g_inst().g_bubble_put_limit_top = new_y;
    }
}
