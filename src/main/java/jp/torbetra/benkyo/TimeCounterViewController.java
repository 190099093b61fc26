/*
 * Drives a countdown display. On each reload it computes the hours, minutes and seconds left until
 * g_time_end and sets one digit image per segment view. It skips all work when the whole-second
 * difference has not changed since the previous call. viewDidLoad registers this controller with
 * Instances, and g_end_thread stops the timer.
 */
package jp.torbetra.benkyo;

import java.util.ArrayList;

public class TimeCounterViewController extends TimeCounterViewController_header {

    ///////////////////////////////////
    //Life Cycle
    ///////////////////////////////////

    protected void viewDidLoad(){
    	Instances.g_set_timeCounterViewController(this);
        Instances.g_setup_timeCounterViewController();
    }

    protected void l_call_thread(){
    }

    /**
     * Invalidates and then drops the timer; a second call would find g_timer null.
     */
    protected void g_end_thread(){
        g_timer.invalidate();
        g_timer = null;
    }

    protected void reload_image(){
    	NSDate now = NSDate.dateWithTimeIntervalSinceNow(0);
        long d = g_time_end.timeIntervalSinceDate(now);
        
        // l_back_d holds the last difference drawn, so repeated ticks within the same second
        // return without redrawing.
        if(d != l_back_d){
            l_back_d = d;
        }
        else{
            return;
        }
        

        NSMutableArray out_pics = NSMutableArray.array(new ArrayList<>());
        NSCalendar cal = NSCalendar.currentCalendar();
        // The components are measured from g_time_end to now and then negated, which expects the
        // end to lie ahead of now.
        NSDateComponents def = cal.components(0, g_time_end, now, 0);
        int hour = - def.hour();
        int minute = - def.minute();
        int second = - def.second();
        
        
        
        int i;
        // six digits: hh mm ss
        String ans = String.format("%02d%02d%02d", Integer.valueOf(hour), Integer.valueOf(minute),
                Integer.valueOf(second));
        
        // Splits the six characters into single digits. For example, 1 h 2 min 3 s gives "010203"
        // and then "0","1","0","2","0","3"; an hour count of 100 or more makes the string longer,
        // and only its first six characters are used.
        for(i = 0;i < 6;i++){
            String pic = ans.substring(i, i + 1);
            out_pics.add(pic);
        }
	   
        // Each key of g_segments is a digit position written as a string. It picks that character,
        // which g_num_to_pic maps to an image name.
        for(String key: g_segments.keySet()){
    	    String now_seg = out_pics.get(MyUtil.intValue(key));
    	    
    	    String image_path = g_num_to_pic.get_str(now_seg);
    	    UIImageView seg = g_segments.get(key);
    	    seg.image(UIImage.imageNamed(image_path));
        }
    }

    protected void do_end_progress(){
        Instances.g_do_end_Process();
    }

    protected void dealloc(){};
}
