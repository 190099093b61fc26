/*
 * Dictionary wrapper that keeps four separate string-keyed maps, one each for strings, nested
 * dictionaries, arrays and image views. The put overload chosen by value type picks the map, and
 * each getter reads only its own map, so a key stored as a string is invisible to get_dic. Maps
 * are created on first put, and getters return null when their map is absent.
 */
package jp.torbetra.benkyo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NSMutableDictionary {
	protected Map<String, String>m_map;
	protected Map<String, NSMutableDictionary>m_map__str_map;
	protected Map<String, NSMutableArray>m_map__str_array;
	protected Map<String, UIImageView>m_map__str_imageview;
	
	/**
	 * Adopts the given map as the string map without copying it; the other three maps start null.
	 */
	public static NSMutableDictionary dictionary(Map<String, String> _map) {
		NSMutableDictionary setter = new NSMutableDictionary();
		setter.m_map = _map;
		return setter;
	}
	public void set_map(Map<String, String> _map) {
		m_map = _map;
	}
	/**
	 * Shares the string, dictionary and array maps with the original rather than copying them. The
	 * image view map is left out, so the clone starts without one.
	 */
	@Override
	public NSMutableDictionary clone() {
		NSMutableDictionary cln = new NSMutableDictionary();
		cln.m_map = m_map;
		cln.m_map__str_map = m_map__str_map;
		cln.m_map__str_array = m_map__str_array;
		return cln;
	}

	public static NSMutableDictionary dictionary_dic(Map<String, NSMutableDictionary> _map) {
		NSMutableDictionary setter = new NSMutableDictionary();
		setter.m_map__str_map = _map;
		return setter;
	}
	public static NSMutableDictionary dictionary_array(Map<String, NSMutableArray> _map) {
		NSMutableDictionary setter = new NSMutableDictionary();
		setter.m_map__str_array = _map;
		return setter;
	}
	
	/**
	 * The string map is created lazily on the first put.
	 */
	public void put(String key, String value) {
		if(m_map == null){
			m_map = new  HashMap<String, String>();
		}
		if(m_map != null){
			m_map.put(key, value);
		}
	}
	public void put(String key, NSMutableDictionary value) {
		if(m_map__str_map == null){
			m_map__str_map = new  HashMap<String, NSMutableDictionary>();
		}
		m_map__str_map.put(key, value);
	}
	public void put(String key, NSMutableArray value) {
		if(m_map__str_array == null){
			m_map__str_array = new  HashMap<String, NSMutableArray>();
		}
		m_map__str_array.put(key, value);
	}
	public void put(String key, UIImageView value) {
		if(m_map__str_imageview == null){
			m_map__str_imageview = new  HashMap<String, UIImageView>();
		}
		m_map__str_imageview.put(key, value);
	}

	public String get_str(String key) {
		return m_map != null? m_map.get(key) : null;
	}
	public NSMutableDictionary get_dic(String key) {
		return m_map__str_map != null? m_map__str_map.get(key) : null;
	}
	public NSMutableArray get_array(String key) {
		return m_map__str_array != null? m_map__str_array.get(key) : null;
	}
	public UIImageView get_imageview(String key) {
		return m_map__str_imageview != null? m_map__str_imageview.get(key) : null;
	}
	/**
	 * Removes the key from every map that exists, whatever type it was stored under.
	 */
	public void removeObjectForKey(String key) {
		if(m_map != null){
			m_map.remove(key);
		}
		if(m_map__str_map != null){
			m_map__str_map.remove(key);
		}
		if(m_map__str_array != null){
			m_map__str_array.remove(key);
		}
		if(m_map__str_imageview != null){
			m_map__str_imageview.remove(key);
		}
	}
	/**
	 * Returns the key set of the first map present, in the order strings, dictionaries, arrays,
	 * and never the image view map. Keys held only in a later map are not listed, and the result
	 * is null when none of the three maps exists.
	 */
	public Set<String> keyEnumerator() {
		return m_map != null? m_map.keySet()
				: (m_map__str_map != null? m_map__str_map.keySet()
						: (m_map__str_array != null? m_map__str_array.keySet()
								:null)); 
	}
}
