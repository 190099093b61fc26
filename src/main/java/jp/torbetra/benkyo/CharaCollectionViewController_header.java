/*
 * Holds the shared state of CharaCollectionViewController: the parent link, the child's image,
 * label and share buttons, the index table and the base-view switch.
 */
package jp.torbetra.benkyo;

public class CharaCollectionViewController_header  extends UIViewController {
	
	public CharaCollectionViewController g_parent_ctrl;
	public UIImageView	g_collection_img;
	public UILabel	g_collection_info;
	public UIButton	g_twit_button;
	public UIButton	g_fb_button;

	public NSMutableDictionary g_index_to_script_no;
	
	
	public UIViewController	g_current_ctrl;
	public UIViewController	g_next_ctrl;
	
	

	public boolean sb_is_base_view;
}
