/*
 * Holds the uppercase keyword strings BEFORE, AFTER, SINCE, TO, RANGE and ALL as shared constants.
 */
package pl.lorrato.groupchat;

public class CommandKeywords {
	public static final String BEFORE = "BEFORE";
	public static final String AFTER = "AFTER";
	public static final String SINCE = "SINCE";
	public static final String TO = "TO";
	public static final String RANGE = "RANGE";
	public static final String ALL = "ALL";
}
