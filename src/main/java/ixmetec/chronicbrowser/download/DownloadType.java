package ixmetec.chronicbrowser.download;

/**
 * Art des Downloads: erster Download, Fortsetzen eines unterbrochenen Downloads oder Update.
 * Danach richten sich Titel, Frage und Buttons der Dialoge.
 */
public enum DownloadType {
	FIRST_DOWNLOAD, CONTINUI_DOWNLOAD, UPDATE
}
