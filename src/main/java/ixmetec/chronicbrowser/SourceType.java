package ixmetec.chronicbrowser;

/**
 * Where the content came from: downloaded packs (OFFLINE), the online database (ONLINE), or not
 * known yet.
 */
public enum SourceType {
	OFFLINE, ONLINE, UNDEFINED
}
