/*
 * Validates a numbered run of script lines and converts them into step records. check_one_script
 * builds each key by formatting dic_set's "format" string with an index, reads that line from the
 * "scripts_src" dictionary, strips spaces and line breaks, classifies it with is_func and steps
 * through a small state machine. A check state runs the matching check_ method, which parses the
 * line into the shared field b_ans_ary, and the following save state copies b_ans_ary and tag into
 * a record. A rejected line aborts with false and leaves its text in g_error_msgs; on success the
 * records are stored under "scripts" in dic_set.
 */
package jp.torbetra.benkyo;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class CheckOneScript {

    /**
     * Line being processed after whitespace removal; set in the fs_start state and read by the
     * check state that follows it.
     */
    String current_script;
    
    /**
     * Upper bound of the index loop: keys are tried for indices 1 to 29 only, so at most 29 lines
     * are converted.
     */
    final int  c_script_limit = 30;

    /**
     * Error text slots, reset to eleven empty strings on each run; slot 3 holds the current key,
     * slot 8 the main message and slot 7 or 9 the element count or the bad value.
     */
    public NSMutableArray g_error_msgs;
    /**
     * Key of the line being processed; save states store it as the record's "this" and as the
     * record's key in the output. check_rating declares a local of the same name, which leaves
     * this field unchanged.
     */
    String tag;
    
    /**
     * Codes written to b_func_flag by is_func; check_one_script maps each one to its check state.
     */
    final int f_question = 0;
    final int f_answer = 1;
    final int f_rating = 2;
    final int f_jump = 3;
    final int f_end = 4;
    final int f_reset_game = 5;
    
    public CheckOneScript(){
    }
    /**
     * Set by is_func and meaningful only when is_func returned true.
     */
    int  b_func_flag;

    /**
     * Matches by substring in a fixed order, so the first keyword found anywhere in the line wins:
     * a line containing both "answer" and "end" is an answer, and a line with "end" inside other
     * text counts as end. False marks a say line.
     */
    boolean is_func(String current_script) {
        boolean ret = true;
        
        if  (current_script.indexOf("question") != -1){
            b_func_flag = f_question;
        }
        else if (current_script.indexOf("answer") != -1) {
            b_func_flag = f_answer;
        }
        else if (current_script.indexOf("rating") != -1){
            b_func_flag = f_rating;
        }
        else if (current_script.indexOf("jump") != -1){
            b_func_flag = f_jump;
        }
        else if (current_script.indexOf("end") != -1){
            b_func_flag = f_end;
        }
        else if (current_script.indexOf("reset-game") != -1){
            b_func_flag = f_reset_game;
        }
        else {
            ret = false;
        }
        
        return ret;
    } // is_func
    
    /**
     * Lookup tables built on first use and then kept for later calls; s_points maps a rating mark
     * to its points and s_kategos maps it to 1, 0 or -1.
     */
    NSMutableDictionary s_points = null;
    NSMutableDictionary s_kategos = null;
    NSMutableDictionary s_faces = null;
    
    /**
     * Parsed elements from the latest successful check_ call; the save state that follows reads
     * it, so a check must run before each save.
     */
    NSMutableArray b_ans_ary;

    /**
     * Accepts only a line of exactly seven comma-separated elements and stores them in b_ans_ary.
     */
    boolean check_say(String current_script) {
        boolean ret = false;
        
        if  (current_script.indexOf(",") == -1){
            g_error_msgs.set(8, "say" + "イベントが不正です。 区切り文字',' が含まれていません。"); // i : 8
        }
        else {
            // String.split drops trailing empty strings, so a line ending in a comma gets a space
            // appended to keep its last element: "a,b,c,d,e,f," would split into 6 parts, but
            // "a,b,c,d,e,f, " gives 7.
            String chcker = current_script;
            if (current_script.lastIndexOf(',') + 1 == current_script.length()) 
                chcker = current_script  +  " ";

            NSMutableArray ary = new NSMutableArray(chcker.split(","));
            
            // On a wrong count this check writes the count to slot 7.
            if  (ary.count() != 7){
                g_error_msgs.set(8, "say" + "イベントが不正です。 要素数が７ではありません。"); // i : 8
                g_error_msgs.set(7, String.format(" 要素数:%d", ary.count()));
            }
            else {
                if (s_faces == null)
                    s_faces = NSMutableDictionary.dictionary(new HashMap<String, String>() {{
    
                        put("normal",   "1");
                        put("smile",    "2");
                        put("angry",    "3");
                        put("surprise", "4");
                        put("amazed",   "5");
                        put("amezed",   "5");
                        put("trouble",  "6");
                        put("truble",   "6");
                        put("blush",    "7");
                        put("charm",    "8");
                        
                    }});
    
                b_ans_ary = ary;
                ret = true;
                
            }
        }
    
        return ret;
    }

    /**
     * Expects two elements, the second being a rating mark that is lowercased so "X" matches "x".
     * On success element 1 becomes the points, then the category and the mark are appended:
     * "rating,○" yields ["rating","50","1","○"].
     */
    @SuppressLint("DefaultLocale")
    boolean check_rating(String current_script) {
        boolean ret = false;
        
        NSMutableArray ary;
    
        if  (current_script.indexOf(",") == -1){
            g_error_msgs.set(8, "rating" + "イベントが不正です。 区切り文字',' が含まれていません。"); // i : 8
        }
        else {
            ary = NSMutableArray.array(Arrays.asList(current_script.split(",")));
            if  (ary.count() != 2){
                g_error_msgs.set(8, "rating" + "イベントが不正です。 要素数が２ではありません。"); // i : 8
                g_error_msgs.set(9, String.format(" 要素数:%d", ary.count())); // i : 9
            }
            else {
                String tag = ary.get(1).toLowerCase(Locale.getDefault());
                // s_kategos is only created inside this block, so it must stay initialized
                // together with s_points.
                if (s_points == null){
                   s_points = NSMutableDictionary.dictionary(new HashMap<String, String>() {{
                    put("○", "50");
                    put("〇", "50");
                    put("△", "25");
                    put("×", "10");
                    put("x", "10");
                    
                }});
                s_kategos = NSMutableDictionary.dictionary(new HashMap<String, String>() {{
                    put("○", "1");
                    put("〇", "1");
                    put("△", "0");
                    put("×", "-1");
                    put("x", "-1");
                }});
                }
                // An unknown mark leaves b_ans_ary untouched and reports the lowercased mark in
                // slot 9.
                if  (s_points.get_str(tag) == null){  
                    g_error_msgs.set(8, "rating" + "イベントが不正です。 評価の指定が間違っています。"); 
                    g_error_msgs.set(9, String.format(" 指定の評価:%s", tag));
                }
                else {
                    ary.set(1, s_points.get_str(tag));
                    ary.add(s_kategos.get_str(tag));
                    ary.add(tag);
                    b_ans_ary = ary;
                    ret = true;
                }
            }
        }
    
        return ret;
    }

    /**
     * Expects "keyword,target"; element 0 is overwritten with the lowercased target, which the
     * jump save state uses as "next": "jump,Script5" becomes ["script5","Script5"].
     */
    boolean check_jump(String current_script) {
        boolean ret = false;
    
        if  (current_script.indexOf(",") == -1){
            g_error_msgs.set(8,"jump" + "イベントが不正です。 区切り文字',' が含まれていません。"); // i : 8
        }
        else {
            NSMutableArray ary = new NSMutableArray(current_script.split(","));
            if  (ary.count() != 2){ 
                g_error_msgs.set(8, "jump" + "イベントが不正です。 要素数が２ではありません。"); // i : 8
                g_error_msgs.set(9, String.format(" 要素数:%d", ary.count())); // i : 9
            }
            else {
                String tag = ary.get(1).toLowerCase(Locale.getDefault());
                ary.set(0,tag);
                b_ans_ary = ary;
                ret = true;
            }
        }
    
        return ret;
    }

    /**
     * Requires the markers case1:, case2: and case3:, then deletes them, the word "question" and
     * every parenthesis anywhere in the line, including inside the choice text, and splits the
     * rest by comma into three elements.
     */
    boolean check_question(String current_script) {
        boolean ret = false;
    
        if  (current_script.indexOf("case1:") == -1) 
            g_error_msgs.set(8, "question" + "イベントが不正です。 case1:が存在しません。"); // i : 8
        else if  (current_script.indexOf("case2:") == -1) 
            g_error_msgs.set(8, "question" + "イベントが不正です。 case2:が存在しません。"); // i : 8
        else if  (current_script.indexOf("case3:") == -1) 
            g_error_msgs.set(8, "question" + "イベントが不正です。 case3:が存在しません。"); // i : 8
        else {
            String s  = current_script.replace("case1:", "");
                s = s.replace("case2:", ""); 
                s = s.replace("case3:", ""); 
                s = s.replace("question", ""); 
                s = s.replace("(", ""); 
                s = s.replace(")", ""); 
    
            if  (s.indexOf(",") == -1){ 
                  g_error_msgs.set(8, "question" + "イベントが不正です。 区切り文字',' が含まれていません。"); // i : 8
            }
            else {
                 NSMutableArray ary = new NSMutableArray(s.split(","));
    
                // Split drops a trailing empty element, so "question(case1:A,case2:B,case3:)"
                // becomes "A,B," and splits into 2; padding restores the empty third choice.
                if  (ary.count() == 2) {   // pad a missing third element
                    ary.add("");
                }
                if  (ary.count() != 3){ 
                    g_error_msgs.set(8, "question" + "イベントが不正です。 要素数が３ではありません。");
                    g_error_msgs.set(9, String.format(" 要素数:%d", ary.count())); 
                }
                else {
                    b_ans_ary = ary;
                    ret = true;
                }
            }
        }
    
        return ret;
    }

    /**
     * Same parsing as check_question, removing the word "answer" instead; two elements are padded
     * to three the same way.
     */
    boolean check_answer(String current_script) {
        boolean ret = false;
    
        if  (current_script.indexOf("case1:") == -1) 
            g_error_msgs.set(8, "answer" + "イベントが不正です。 case1:が存在しません。"); 
        else if  (current_script.indexOf("case2:") == -1) 
            g_error_msgs.set(8, "answer" + "イベントが不正です。 case2:が存在しません。"); 
        else if  (current_script.indexOf("case3:") == -1) g_error_msgs.set(8, "answer" + "イベントが不正です。 case3:が存在しません。");
        else {
            String s  = current_script.replace("case1:", ""); 
            s = s.replace("case2:", ""); 
            s = s.replace("case3:", ""); 
    
            s = s.replace("answer", ""); 
            s = s.replace("(", ""); 
            s = s.replace(")", ""); 
    
            if  (s.indexOf(",") == -1){ 
                g_error_msgs.set(8, "answer" + "イベントが不正です。 区切り文字',' が含まれていません。");
            }
            else {
                NSMutableArray ary = new NSMutableArray(s.split(","));
                if  (ary.count() == 2) {
                    ary.add("");
                }
                if  (ary.count() != 3){
                    g_error_msgs.set(8, "answer" + "イベントが不正です。 要素数が３ではありません。"); 
                    g_error_msgs.set(9, String.format(" 要素数:%d", ary.count())); 
                }
                else {
                   b_ans_ary = ary;
                   ret = true;
                }
            }
        }
    
        return ret;
    }

    /**
     * Always succeeds: a line with no comma gives an empty array, otherwise all comma-separated
     * parts, so "end,foo" gives ["end","foo"].
     */
    boolean check_end(String current_script) {
    
        if  (current_script.indexOf(",") == -1){ //  not include 
            b_ans_ary = new NSMutableArray();
        }
        else {
           NSMutableArray ary = new NSMutableArray(current_script.split(","));
           b_ans_ary = ary;
        }
    
        return true;  // end always true
    }
    
    /**
     * States of the check_one_script loop: each _ch state validates the current line and the state
     * after it saves the record, then control returns to fs_start for the next index.
     */
    final int fs_start = 0;
    final int fs_say_ch = 1; 
    final int fs_say = 2;
    final int fs_question_ch = 3;  
    final int fs_question = 4; 
    final int fs_answer_ch = 5; 
    final int fs_answer = 6; 
    final int fs_rating_ch = 7; 
    final int fs_rating = 8; 
    final int fs_jump_ch = 9; 
    final int fs_jump = 10; 
    final int fs_end_ch = 11; 
    final int fs_end = 12; 
    final int fs_reset_game = 13;
    
    /**
     * Converts every line in index order; returns false at the first line a check rejects, leaving
     * dic_set without a new "scripts" entry, and true otherwise.
     */
    public boolean check_one_script(NSMutableDictionary dic_set) {
        boolean ret = false;
    
        NSMutableArray.array(new ArrayList<String>());

        // Eleven empty slots are created so the indices written later (3, 7, 8 and 9) already
        // exist.
        g_error_msgs = new NSMutableArray();
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
        g_error_msgs.add("");
    
        int i;
        int fs = fs_start;
    
        NSMutableDictionary dic = dic_set.get_dic("scripts_src");
    
        NSMutableDictionary new_dic = NSMutableDictionary.dictionary(new HashMap<String, String>());
    
        NSMutableDictionary setter_dic;
    
        // Index of the last saved end record, -1 until one is saved; it decides whether a missing
        // line gets a synthesized end or stops the loop.
        int has_end = -1;		
    
        // i advances only in save states, so each line takes two passes: a check pass and then a
        // save pass.
        for  (i = 1; i < c_script_limit;){
            switch  (fs){
            case fs_start:
                // With a format such as "s%d", i = 3 gives the key "s3".
                tag = String.format(dic_set.get_str("format"), i); 
                current_script = dic.get_str(tag);
                g_error_msgs.set(3, String.format(" %s ",tag));
                if  (current_script == null || current_script.length() == 0) {
                    if  (has_end != i - 1) current_script = "end";
                } 
    
                if  (current_script == null || current_script.length() == 0){
                    // Makes the for condition false so the loop ends.
                    i = c_script_limit; 
                } 
                else {
                    // remove spaces and line breaks
                    current_script =  current_script.replace(" ", "");
                    current_script =  current_script.replace("\n", "");
                    current_script =  current_script.replace("\r", "");
                   
                    // Reset-game has no check state and goes straight to its save state.
                    if  (this.is_func(current_script) != false){
                        switch  (b_func_flag){
                        case f_question:
                            fs = fs_question_ch;
                            break;
                        case f_answer:
                            fs = fs_answer_ch;
                            break;
                        case f_rating:
                            fs = fs_rating_ch;
                            break;
                        case f_jump:
                            fs = fs_jump_ch;
                            break;
                        case f_end:
                            fs = fs_end_ch;
                            break;
                        case f_reset_game: 
                            fs = fs_reset_game;
                            break;
                        }
                    }
                    else {
                        // Any line without a keyword is treated as a say line.
                        fs = fs_say_ch;
                    }
                   
                }
                break;
            case fs_say_ch :  // say 
                 if  (check_say(current_script)) {
                     fs = fs_say;
                 }
                 else {
                     return false; 
                 }
                 break;
            // Record fields: "func" is a numeric code per kind (say 0, question 1, answer 2,
            // rating 3, jump 4, end 9, reset-game 10), "next" is the key for i + 1 except for jump
            // and end, and "scripts" holds the parsed elements.
            case fs_say : // save say
                setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>());
                    setter_dic.put("func", "0"); 
                    setter_dic.put("this", tag);  
                    setter_dic.put("next", String.format(dic_set.get_str("format"), i + 1));
                    setter_dic.put("scripts", b_ans_ary); 
                    setter_dic.put("ex", "say");  
    
    			new_dic.put(tag, setter_dic);
                fs = fs_start; i++;
                break;
            case fs_question_ch :  // question
                if  (check_question(current_script)){
                    fs = fs_question;
                }
                else {
                    return false;
                }
                break;
            case fs_question :  // save question
                 setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>()); 
                    setter_dic.put("func", "1");
                    setter_dic.put("this", tag); 
                    setter_dic.put("next", String.format(dic_set.get_str("format"), i + 1));
                    setter_dic.put("scripts", b_ans_ary);
                    setter_dic.put("ex", "question");  
                
    			new_dic.put(tag, setter_dic);
                fs = fs_start; i++;
                break;
            case fs_answer_ch :     // answer
                 if  (check_answer(current_script)) {
                     fs = fs_answer;
                 }
                 else{
                    return false;
                 }
                 break;
            case fs_answer :  // save answer
                 setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>()); 
                
                    setter_dic.put("func", "2");
                    setter_dic.put("this", tag); 
                    setter_dic.put("next", String.format(dic_set.get_str("format"), i + 1));
                    setter_dic.put("scripts", b_ans_ary);
                    setter_dic.put("ex", "answer");
                
    			new_dic.put(tag, setter_dic);
                fs = fs_start; i++; 
                break;
            case fs_rating_ch :  // rating
                if  (check_rating(current_script)){
                    fs = fs_rating;
                }
                else {
                    return false;
                }
                break;
            case fs_rating:  // save rating
                 setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>()); 
                   setter_dic.put("func", "3");
                   setter_dic.put("this", tag);
                   setter_dic.put("next", String.format(dic_set.get_str("format"), i + 1));
                   setter_dic.put("scripts", b_ans_ary);
                   setter_dic.put("ex", "rating");
                
                new_dic.put(tag, setter_dic);
                fs = fs_start; i++; 
                break;
            case fs_jump_ch :  // jump
                if  (check_jump(current_script)) {
                    fs = fs_jump;
                }
                else {
                    return false;
                }
                break;
            case fs_jump :  // save jump
                setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>()); 
                
                    setter_dic.put("func", "4");
                    setter_dic.put("this", tag); 
                    // Next is the target parsed by check_jump instead of the following index.
                    setter_dic.put("next", b_ans_ary.get(0));
                    setter_dic.put("scripts", new NSMutableArray());
                    setter_dic.put ("ex", "jump");
                
    			new_dic.put(tag, setter_dic);
                fs = fs_start; i++; 
                break;
            case fs_end_ch :        // end
                  // The return value is ignored because check_end never fails.
                  check_end(current_script); // always true
                fs = fs_end;
                break;
            case fs_end : // save end
                setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>()); 
                
                    setter_dic.put("func", "9");
                    setter_dic.put("this", tag); 
                    // An end record has no next step.
                    setter_dic.put("next", "");
                    setter_dic.put("scripts", b_ans_ary);
                    setter_dic.put("ex", "end");
                
    			new_dic.put(tag, setter_dic);
                fs = fs_start;  //  go next script
                has_end = i;						// save the last script number
                i++;     
                break;
             case fs_reset_game:  // save reset-game
                setter_dic = NSMutableDictionary.dictionary(new HashMap<String, String>()); 
                
                    setter_dic.put("func", "10");
                    setter_dic.put("this", tag);
                    setter_dic.put("next", String.format(dic_set.get_str("format"), i + 1));
                    // Reset-game keeps no parsed elements; its "scripts" is an empty string, not
                    // an array.
                    setter_dic.put("scripts", "");
                    setter_dic.put("ex", "reset-game");
                
                new_dic.put(tag, setter_dic);
                fs = fs_start; i++; 
                break;
    
            }
        } 
    
        // store the converted scripts
        dic_set.put("scripts", new_dic);
    
        ret = true;
        return ret;        
    }
} // CheckOneScript
