/*
 * Controller for the tutorial screen; its g_end_feed hook has an empty body.
 */
package jp.torbetra.benkyo;

public class TutorialViewController extends UIViewController {

    public void g_end_feed(){
    }


}
