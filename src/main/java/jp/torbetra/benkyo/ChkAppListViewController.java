/*
 * Declares static font and colour type codes and setter methods that take a type code for the app
 * name and description text.
 */
package jp.torbetra.benkyo;

public class ChkAppListViewController {
	public static int ChkTextFontTypeDefault;
	public static int ChkTextFontType4;
	public static int ChkTextColorDefault;
		
		public void setAppNameTextColor(int TextColor_type)
		{
			
		}
		public void setAppNameTextFont(int TextFont_type)
		{
			
		}
		public void setAppDescriptionTextColor(int TextColor_type)
		{
			
		}
		public void setAppDescriptionTextFont(int TextFont_type)
		{
			
		}

}
