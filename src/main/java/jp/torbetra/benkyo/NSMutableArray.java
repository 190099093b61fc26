/*
 * String list wrapper whose get, set, add and count pass straight to the backing list. clone
 * shares that list with the original, while copy and array() build their own, so changes through a
 * clone show in both.
 */
package jp.torbetra.benkyo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NSMutableArray {
	public static final int NSNotFound = -1;
	
	protected List<String> m_array;
	public NSMutableArray() {
		m_array = new ArrayList<String>();
	}
	/**
	 * Adopts the given list without copying, so later changes on either side are shared.
	 */
	public NSMutableArray(List<String> _array) {
		m_array = _array;
	}
	/**
	 * The Arrays.asList view is copied into a new ArrayList so the result can grow.
	 */
	public NSMutableArray(String[] _array) {
		m_array = new ArrayList<String>(Arrays.asList(_array));
	}
	
	@Override
	public NSMutableArray clone() {
		NSMutableArray cln = new NSMutableArray();
		cln.m_array = m_array;
		return cln;
	}
	public String get(int i) {
		return m_array.get(i);
	}
	
	/**
	 * Both this and keys return the backing list itself, so edits to it change this array.
	 */
	public List<String> keyEnumerator() {
		return m_array;
	}
	public List<String> keys() {
		return m_array;
	}
	
	public int count() {
		return m_array.size();
	}
	public static NSMutableArray array(List<String> _array) {
		NSMutableArray setter = new NSMutableArray();
		setter.m_array = new ArrayList<String>(_array);
		return setter;
	}
	public void add(String value) {
		m_array.add(value);
	}
	public void set(int i, String val) {
		m_array.set(i, val);
	}
	
	/**
	 * Each element is followed by the separator, including the last: [a, b] with "," gives "a,b,",
	 * and an empty list gives "".
	 */
	public String componentsJoinedByString(String separator) {
		String joined = "";
		for(String st : m_array){
			joined += st+ separator;
		}
		return joined;
	}
	
	public int indexOfObject(String value) {
		for(String st : m_array){
			if(st.equalsIgnoreCase(value)){
				return 0;
			}
		}
		return NSNotFound;
	}
	public NSMutableArray copy() {
		NSMutableArray ary = new NSMutableArray();
		ary.m_array = new ArrayList<String>(m_array);
		return ary;
	}
	
}
