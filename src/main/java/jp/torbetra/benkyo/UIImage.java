/*
 * Looks up a drawable resource id by name in the app package. It returns 0 for an empty name, and
 * getIdentifier also returns 0 when no drawable has that name.
 */
package jp.torbetra.benkyo;

import android.content.res.Resources;

public class UIImage {

    public static int imageNamed(String resource_name){
        // for java trick
    	int ret = 0;
    	
    	Resources res = MyUtil.g_getResources();
    	
        if (resource_name.length() == 0){
        	ret = 0;
        }
        else{
        	ret = res.getIdentifier(resource_name, "drawable", "jp.torbetra.benkyo");
        }
        
        return ret;
    }
}
