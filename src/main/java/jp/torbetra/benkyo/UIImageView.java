/*
 * Sets the image of the ImageView that the base class returns from m_view.get(), from a resource
 * id, a Bitmap or a Drawable. An id of 0 or below clears the image. A positive id is first looked
 * up in the shared g_drawable_buffer, keyed by the id's string form. image(int) only reads that
 * buffer, while imageCache(int) also stores a newly loaded drawable, so later calls for the same
 * id reuse it.
 */
package jp.torbetra.benkyo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class UIImageView extends UIView{

	public  NSMutableArray animationImages;

	public UIImageView(View _image){
		super(_image);
    }
    /**
     * image setter
     */
    public void image(int _id){
    	// UIImage.imageNamed returns 0 for an empty or unknown name, so such names end up clearing
    	// the image here.
    	if(_id <= 0){
            ((ImageView) this.m_view.get()).setImageDrawable(null);
    	}
    	else{
    		String id_str = MyUtil.stringValue(_id);
    		Drawable img = Instances.g_inst().g_drawable_buffer.get(id_str);
    		if(img == null){
            	Resources res = MyUtil.g_getResources();
            	img = res.getDrawable(_id);
    		}
            ((ImageView) this.m_view.get()).setImageDrawable(img);
    	}
    }

    /**
     * ImageCache of image setter
     */
    public void imageCache(int _id){
    	if(_id <= 0){
            ((ImageView) this.m_view.get()).setImageDrawable(null);
    	}
    	else{
    		String id_str = MyUtil.stringValue(_id);
    		Drawable img = Instances.g_inst().g_drawable_buffer.get(id_str);
    		if(img == null){
            	Resources res = MyUtil.g_getResources();
            	img = res.getDrawable(_id);
                Instances.g_inst().g_drawable_buffer.put(id_str, img);
    		}
            ((ImageView) this.m_view.get()).setImageDrawable(img);
    	}
    }

    /**
     * ImageView getter
     */
    public ImageView image(){
        return ((ImageView) this.m_view.get());
    }
    
    /**
     * Bitmap setter
     */
    public void image(Bitmap img){
        ((ImageView) this.m_view.get()).setImageBitmap(img);
    }
    public void image(Drawable img){
        ((ImageView) this.m_view.get()).setImageDrawable(img);
    }
    
}
