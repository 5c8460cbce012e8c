/*
 * Text formats a wiki entry can have, with NOT_RECOGNIZED as fallback.
 */
package ixmetec.chronicbrowser.textviewer;

public enum WikiTextVersionType {
	OLD_WIKITAGS, NEW_HTMLSTYLE, NOT_RECOGNIZED
}
