/*
 * Feeds CheckOneScript small scripts shaped as pickup_one_script gives them, and checks which
 * lines it rejects, the error text it gives and the end line it appends.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** CheckOneScript: the lines it refuses, and the end it adds. */
public class CheckOneScriptTest {

	private final CheckOneScript checker = new CheckOneScript();
	/**
	 * Shared by every check call, which overwrites its start, format and scripts_src keys.
	 */
	private final NSMutableDictionary script = NSMutableDictionary.dictionary(new HashMap<>());

	/** Lines c00_01, c00_02, … as pickup_one_script gives them. */
	private boolean check(String... lines) {
		NSMutableDictionary src = NSMutableDictionary.dictionary(new HashMap<>());
		for (int i = 0; i < lines.length; i++) {
			// Line index i is keyed by the format below, so index 0 becomes c00_01 and index 1
			// c00_02.
			src.put(String.format("c00_%02d", i + 1), lines[i]);
		}
		script.put("start", "c00_01");
		script.put("format", "c00_%02d");
		script.put("scripts_src", src);
		return checker.check_one_script(script);
	}

	private String error() {
		return checker.g_error_msgs.componentsJoinedByString("");
	}

	@Test
	public void sayLineWithoutSevenFieldsIsRefused() {
		// Six comma fields where a say line needs seven; the error names the command and the
		// count.
		assertFalse(check("やあ,Normal,Smile,Normal,Normal,blank_audio", "end"));
		assertTrue(error(), error().contains("say") && error().contains("要素数:6"));
	}

	@Test
	public void ratingWithUnknownMarkIsRefused() {
		assertFalse(check("rating,◎", "end"));
		assertTrue(error(), error().contains("rating") && error().contains("指定の評価:◎"));
	}

	@Test
	public void questionWithoutCase3IsRefused() {
		// Only two cases are given where a question needs three.
		assertFalse(check("question(case1:はい,case2:いいえ)", "end"));
		assertTrue(error(), error().contains("case3:"));
	}

	@Test
	public void scriptWithoutEndLineGetsOne() {
		// Seven fields pass; the checker writes a parsed scripts dictionary in which c00_01 points
		// at an appended end line, func 9, at c00_02.
		assertTrue(check("やあ,Normal,Smile,Normal,Normal,None,blank_audio"));
		NSMutableDictionary lines = script.get_dic("scripts");
		assertEquals("c00_02", lines.get_dic("c00_01").get_str("next"));
		assertEquals("9", lines.get_dic("c00_02").get_str("func"));
		assertEquals(null, lines.get_dic("c00_03"));
	}
}
