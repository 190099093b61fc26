package jp.torbetra.benkyo;

/** イベントスクリプトを再生する */
public class ScriptViewController extends UIViewController {

	public void g_event_script(String index) {
	}
}
