/*
 * Entry activity that sets the logo layout and at once starts LogoActivity; the rest of onCreate
 * only builds a local map and list and reads one map entry, "fooval1".
 */
package jp.torbetra.benkyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {

	/** テスト用参照文字列 */
	protected static WeakReference<String> g_string;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  
	  // setup content view
	  setContentView(R.layout.activity_logo);
	  
	  //LogoActivityへ移譲
	  Intent intent = new Intent(MainActivity.this, LogoActivity.class);
	  // startActivity does not finish this activity, so it stays beneath LogoActivity in the back
	  // stack.
	  startActivity(intent);

	  /*マップ型*/
	  Map<String,String> map=new HashMap<String,String>(){{
		    put("foo1","fooval1");
		    put("foo2","fooval2");
		    put("foo3","fooval3");
		    put("foo4","fooval4");
		}};
		
	  /*リスト型*/
	  new ArrayList<String>(){
		    {
		        add("10");
		        add("8");
		        add("12");
		    }
		    };  
	  
	  /*テスト用文字列*/
	  String s = map.get("foo1");
	}
}
