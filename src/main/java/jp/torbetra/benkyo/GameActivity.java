/*
 * Hosts the game screen. onCreate sets up MyUtil and the shared Instances, wraps layout views into
 * controller objects, calls their viewDidLoad in a fixed order, and prepares video-reward and
 * interstitial ads. Lifecycle callbacks pause and resume the ad views and voice players. A return
 * from background is tracked in g_restart_step: 1 after onRestart, 2 after onStart, 0 after
 * onResume. g_loadTrigger and g_onTriggerClick block their caller on a volatile flag until the ad
 * SDK calls back, so calling them on the thread that delivers those callbacks would never return.
 * Touch and button handlers mostly write flags into Instances.g_inst().g_flags for other code to
 * read.
 */
package jp.torbetra.benkyo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.amoad.amoadsdk.video.APVideoListener;
import com.amoad.amoadsdk.video.APVideoLoadTriggerListener;
import com.amoad.amoadsdk.video.APVideoOnTriggerClickListener;
import com.amoad.amoadsdk.video.APVideoReward;
import com.amoad.amoadsdk.video.APVideoTrigger;

import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;

import net.nend.android.NendAdIconLayout;

public class GameActivity extends Activity {

	// コントローラ
	public MainViewController 				g_MainViewController;
	
	public CharaViewController 				g_CharaViewController; 
	public HeartViewController 				g_HeartViewController;
	public LevelAndExpViewController 		g_LevelAndExpViewController;
	public BubblePopViewController 			g_BubblePopViewController;
	public MessageViewController 			g_MessageViewController;
	/**
	 * Only read and cleared in this class: onTouchEvent hands one tap to it and then drops it.
	 */
	public CharaCollectionViewController 	g_CharaCollectionViewController;
	
	/**
	 * Created at field initialisation, so it binds to the main thread's looper. It is handed to
	 * MyUtil in onCreate.
	 */
	protected Handler g_handeler = new Handler();
	
	// インスタンス
	private Instances 						m_saved_instances; 

	// 再開時に1 開始時に2 復帰したら0
	public int 								g_restart_step;
	
	// 作成されたか否か
	protected boolean 						g_is_Created;
	
	protected MyUtil g_MyUtil = null;
    
	// 生成
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Instances object is kept in m_saved_instances so onRestart can restore the same one.
		super.onCreate(savedInstanceState);
		
		// インスタンス保存
		m_saved_instances = Instances.g_inst();
				
		// 動画広告の初期化
		g_init_videoAd();
		
		View decor = getWindow().getDecorView();
		decor.setBackgroundColor(Color.rgb(0, 0, 0));
		
		// ユーティリティクラスをオン
		g_MyUtil = new MyUtil();
		// MyUtil gets the activity, its private preferences, resources and the main handler before
		// the layout or any controller is set up.
		g_MyUtil.g_on_resume(this,getPreferences(MODE_PRIVATE),getResources(),g_handeler);
		
		// レイアウト
		setContentView(R.layout.activity_game);
		
		// 開始フラグをオンにする
		Instances.g_inst().g_flags.put("g_is_start_view", "");
        
    	Instances.g_game_mode();
    	
    	// g_CharaViewController
    	g_CharaViewController = new CharaViewController(new Handler());

    	// The character base and the character image wrap the same image_body view.
    	g_CharaViewController.g_chara_base 					= new UIView((ImageView)findViewById(R.id.image_body));
    	g_CharaViewController.g_chara_image 				= new UIImageView((ImageView)findViewById(R.id.image_body));
    	g_CharaViewController.g_face_eye 					= new UIImageView((ImageView)findViewById(R.id.image_eye));
    	g_CharaViewController.g_face_eyeblow 				= new UIImageView((ImageView)findViewById(R.id.image_eyeblow));
    	
    	g_CharaViewController.g_face_mouth 					= new UIImageView((ImageView)findViewById(R.id.image_mouth));
    	g_CharaViewController.g_face_cheek 					= new UIImageView((ImageView)findViewById(R.id.image_cheek));

    	g_CharaViewController.g_face_accessory 				= new UIImageView((ImageView)findViewById(R.id.image_face_accessory));
    	g_CharaViewController.g_face_accessory_anger 		= new UIImageView((ImageView)findViewById(R.id.image_face_accessory_anger));
    	g_CharaViewController.g_face_accessory_sweat 		= new UIImageView((ImageView)findViewById(R.id.image_face_accessory_sweat));
    	g_CharaViewController.g_lovelove_effect_img 		= new UIImageView((ImageView)findViewById(R.id.g_lovelove_effect_img));

    	// HeartViewController
    	g_HeartViewController = new HeartViewController();
    	
    	g_HeartViewController.g_heart_cover = new UIImageView((ImageView)findViewById(R.id.image_heart_cover));
    	g_HeartViewController.g_heart_gauge = new UIImageView((ImageView)findViewById(R.id.image_heart_gauge));
    	
    	// LevelAndExpViewController
    	g_LevelAndExpViewController = new LevelAndExpViewController();
    	
    	g_LevelAndExpViewController.g_lv_title = new UIImageView((ImageView)findViewById(R.id.g_lv_title));
    	
    	// BubblePopViewController
    	g_BubblePopViewController = new BubblePopViewController();
    	
    	// BubblePopViewController and MainViewController each get their own wrapper around the
    	// same g_bubble_put_view.
    	g_BubblePopViewController.view = new UIView((RelativeLayout)findViewById(R.id.g_bubble_put_view));
    	
    	// MessageViewController
    	g_MessageViewController = new MessageViewController();
    	
    	g_MessageViewController.g_name_label 		= new UILabel((TextView)findViewById(R.id.g_name_label));
    	g_MessageViewController.g_message_view 		= new MyTextView((TextView)findViewById(R.id.g_message_view));
    	
    	// MainViewController
    	g_MainViewController = new MainViewController();

    	g_MainViewController.g_message_base_view 	= new UIView(findViewById(R.id.g_message_base_view));
    	g_MainViewController.g_bubble_put_view 		= new UIView(findViewById(R.id.g_bubble_put_view));

    	// ライフサイクルを順番に実行
    	g_HeartViewController.viewDidLoad();
    	g_CharaViewController.viewDidLoad();
    	g_BubblePopViewController.viewDidLoad();
    	g_MessageViewController.viewDidLoad();
    	g_MainViewController.viewDidLoad();
	
    	// インタースティシャル広告の設定
    	interstitial = new FluctInterstitial(getApplicationContext(), "YOUR_FLUCT_MEDIA_ID");
    	interstitial.setFluctInterstitialCallback(interstitialCallback);
	}
	
	// 動画広告系インスタンス
	volatile APVideoTrigger mApTrigger 	= null;
	private volatile boolean g_video_ad_sync = false;
	private volatile boolean g_is_success_video_ad = false;
	
	// インタースティシャル広告
	private FluctInterstitial interstitial;
	private final FluctInterstitial.FluctInterstitialCallback interstitialCallback = new InterstitialCallback();

	/**
	 * Ignores the load result; the interstitial is shown only through g_call_interstitial.
	 */
	private final class InterstitialCallback implements FluctInterstitial.FluctInterstitialCallback {
		public void onReceiveAdInfo(int result) {
		}
	}

	/**
	 * Shows the interstitial from a new thread and returns at once without waiting for it.
	 */
	public void g_call_interstitial(){
	    	
		new Thread(){
	    public void run() {
	    	interstitial.showIntersitialAd();
	    }
	    }.start();
	}
	
	// マスタアプリで広告を表示させたいアプリのAPIキー
	private final String MEDIA_APP_KEY = "YOUR_AMOAD_MEDIA_APP_KEY";
	
	// トリガー
    private final String TRIGGER_KEY = "YOUR_AMOAD_TRIGGER_KEY";
	
	// シークレットID
	private final String SECRET_KEY	= "YOUR_AMOAD_SECRET_KEY";
	    
    // 動画広告の初期化
    public void g_init_videoAd(){
    	
    	// 初期化
    	AMoAdSdk.initVideoAd(this.getApplicationContext(), MEDIA_APP_KEY, new APVideoListener() {
    	    @Override
    	    public void onSuccess() {
    	        // Ads are prepared only after setup succeeds; on failure nothing further is done
    	        // beyond logging.
    	        AMoAdSdk.prepareAd();

    	        Log.d("videoLog","videoLog success");
    	    }
    	 
    	    @Override
    	    public void onFailure(String errMsg) {
    	        Log.d("video log","videoLog fail");
    	    }
    	});
    }
    
    // トリガーのロード
    public boolean g_loadTrigger(){

    	// Set before the load call; if it were set afterwards, a quick callback could clear it
    	// first and the wait below would never end.
    	g_video_ad_sync = true;
    	final GameActivity activity = this;
    	
    	AMoAdSdk.loadTrigger(TRIGGER_KEY, new APVideoLoadTriggerListener() {
    	    @Override
    	    public void onLoadTrigger(APVideoTrigger trigger) {
    	        mApTrigger = trigger;
    	        activity.g_video_ad_sync = false;
    	    }

			@Override
			public void onFailedToLoadTrigger(String arg0, String arg1) {
				mApTrigger = null;
				activity.g_video_ad_sync = false;
			}

    	});
    	
    	while(g_video_ad_sync)MyUtil.g_wait(0.001);
    	
    	// True only when a trigger arrived; a failed load leaves mApTrigger null.
    	return (mApTrigger == null) ? false : true;
    }
    
    // 再生処理をする
    public boolean g_onTriggerClick(){
    	
    	// 再生する
    	boolean b_played = false;
    	// Without a loaded trigger, nothing is shown and false is returned.
    	if(mApTrigger != null){
	    	g_video_ad_sync = true;
	    	// Reset on each call, so an earlier success is not counted again.
	    	g_is_success_video_ad = false;
	    	final GameActivity activity = this;
	    	AMoAdSdk.onTriggerClick(GameActivity.this, mApTrigger, "inAppUserId", SECRET_KEY,
	    			new APVideoOnTriggerClickListener() {
	    	    @Override
	    	    public void onCompletedRewardJudge(APVideoReward aYReward) {
	    	        // A reward is counted only when rewardAmount is non-empty. Either callback
	    	        // ends the wait.
	    	        if (!TextUtils.isEmpty(aYReward.rewardAmount)) {
	    	            //報酬の付与を行います。
	    	        	activity.g_is_success_video_ad = true;
	    	        }
	    	        activity.g_video_ad_sync = false;
	    	    }

				@Override
				public void onFailedToViewdAd(String arg0) {
					activity.g_video_ad_sync = false;
				}
	    	});
	    	
	    	while(g_video_ad_sync)MyUtil.g_wait(0.5);
	    	
	    	// 成功した場合は半分ふかしを行う
	    	if(g_is_success_video_ad){
	    		// A rewarded view grants the half bubble boost and makes the method return true.
	    		Instances.g_do_bubble_half();
	    		b_played = true;
	    	}
    	}
    	
    	return b_played;
    }
    
	@Override
    protected void onRestart()
    {
        super.onRestart();
        
        // ユーティリティクラス再生成
        g_MyUtil.g_reset_instance();
        
        // リソース再生成系
        Instances.g_reset_instance(m_saved_instances);
        
        // Marks the first of the three steps of a return from background; onStart and onResume
        // advance it.
        g_restart_step = 1;
    }
    
	@Override
    protected void onStart()
    {
        super.onStart();
        
        // バックグランド復帰時
        if(g_restart_step == 1) {
        	// Advances only when onRestart came first, so a normal first start leaves it at 0.
        	g_restart_step = 2;
        }
    }
    
	@Override
    protected void onStop()
    {
        super.onStop();
    }
    
	@Override
    protected void onResume()
    {
        super.onResume();
        
        // 作成されていない場合は再構成
        if(!g_is_Created){
        	
        	// g_MainViewControllerの初期設定を読む
        	g_CharaViewController.g_refix_view_pos(); 	// 一番最初の挙動のみ
        	// Reached once per activity instance, on the first onResume after onCreate, because
        	// g_is_Created is then set.
        	g_MainViewController.g_begin_block(); 		// 一番最初の挙動のみ

        	g_is_Created = true;
        }
        
		// レイアウトを見える状態に
		View ad_view = findViewById(R.id.ad_fluct2);
		ad_view.setVisibility(View.VISIBLE);
		
		NendAdIconLayout view_nend = (NendAdIconLayout)findViewById(R.id.view_nend);
        view_nend.resume();

        // Resumes only players that onPause paused, as shown by g_is_pause, and clears the mark.
        for(AVAudioPlayer pr : Instances.g_inst().g_voice_players){
        	if(pr == null || pr.is_null || pr.g_is_pause == false)continue;
        	pr.play();
        	pr.g_is_pause = false;
        }
    	
        // Completes the background-return sequence; a resume not preceded by onRestart and onStart
        // leaves the value unchanged.
        if(g_restart_step == 2){
        	g_restart_step = 0;
        }
        
        Instances.g_app_will_enter_fg();
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
	    super.onWindowFocusChanged(hasFocus);

	    // Posted so it runs after this callback returns. It reruns on every focus change,
	    // including loss of focus.
	    MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
			    g_LevelAndExpViewController.viewDidLoad();
			}
			
		  });
	}
	
	@Override
    protected void onPause()
    {
        super.onPause();
        
        Instances.g_app_did_enter_gb();
        
		// レイアウトを見えない状態に
		View ad_view = findViewById(R.id.ad_fluct2);
		ad_view.setVisibility(View.INVISIBLE);
		
		NendAdIconLayout view_nend = (NendAdIconLayout)findViewById(R.id.view_nend);
        view_nend.pause();
        
        // Pauses only players that are playing and marks them, so onResume restarts just those.
        for(AVAudioPlayer pr : Instances.g_inst().g_voice_players){
        	if(pr == null || pr.is_null || pr.isPlaying() == false)continue;
        	pr.pause();
        	pr.g_is_pause = true;
        }
        
    }

	
	// タッチイベント
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        // ACTION_DOWN is consumed here. Every other action sets g_do_fling to "0" and returns
        // false.
        switch (event.getAction()) {
        	
        case MotionEvent.ACTION_DOWN: {
        	
        	if(g_CharaCollectionViewController != null){
        		// The field is cleared before g_tap so the tap reaches this controller once, and
        		// any controller g_tap assigns is kept.
        		CharaCollectionViewController ctrl = g_CharaCollectionViewController;
        		g_CharaCollectionViewController = null;
        		ctrl.g_tap();
        	}
        	
        	// 上のメッセージビューを出す。
        	Instances.g_top_message_view();
        	
            return true;

        }
        
        default:break;
        }

        Instances.g_inst().g_flags.put("g_do_fling","0");
        
        return false;
    }
    
    // バックキーイベント
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
      	
            switch (event.getKeyCode()) {
                // Swallows back-key presses so they never reach the default handling; other keys
                // and actions go to super.
                case KeyEvent.KEYCODE_BACK:
                	return true;
            }
        }
      
        return super.dispatchKeyEvent(event);
    }
    
    // onDebug_A
    public void g_on_debug_a(View v){
    	// Sets the stored experience value to "500".
    	MyUtil.set_kc_value("500","g_game_now_exp");
    }

    // onDebug_B
    public void g_on_debug_b(View v){
    	
    	String debug_force_getter = MyUtil.get_kc_value("g_debug_force_getter");
    	
    	// Toggles the stored value: "1" in any case becomes "0", and anything else becomes "1".
    	if(debug_force_getter.equalsIgnoreCase("1")){
    		MyUtil.set_kc_value("0","g_debug_force_getter");
    	}else{
    		MyUtil.set_kc_value("1","g_debug_force_getter");
    	}
    }
    
    
    // onHeart
    public void g_on_heart(View v){
    	// Sets a flag that other code reads when it waits on this button.
    	Instances.g_inst().g_flags.put("g_wait_twitter_flag", "1");
    }

    // onAdButton
    public void g_on_ad_button(View v){
    	// Opens the ad wall activity with its app key as an extra.
    	Intent intent = new Intent(this, AMoAdSdkWallActivity.class);
        intent.putExtra("appKey", "YOUR_AMOAD_WALL_APP_KEY");
        startActivity(intent);
    }

    // オーバーライド：ActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 100 maxes the bubble only on RESULT_OK, and a cancel changes nothing. Request 110
      // maxes it whatever the result, then falls into the empty default.
      switch (requestCode) {
	      case 100:
	    	  switch (resultCode) {
		      	case RESULT_OK:
		      		Instances.g_do_bubble_max();
		      		break;
		      	case RESULT_CANCELED:
		          
		          break;
	      	}
	      break;
	      case 110:
	    	  Instances.g_do_bubble_max();
	      default:break;
      }
    }
}
