package jp.torbetra.benkyo;

public class UIColor {
    /*****
     * provided as java utility
     */
    public static Object blackColor(){
        return null;
    }
}
