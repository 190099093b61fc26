/*
 * Empty base class that MyUtil extends; it adds no members.
 */
package jp.torbetra.benkyo;

public class MyUtil_header {
	
}
