/*
 * Font helpers whose methods both return null, so callers get no font object.
 */
package jp.torbetra.benkyo;

public class UIFont {

    /*****
     *
     * fake here
     *
     */
    public static Object smallSystemFontSize(){
        return null;
    }

    /**
     * 
     * fake here
     */
    public static Object systemFontOfSize(Object smallSystemFontSize){
        return null;
    }
}
