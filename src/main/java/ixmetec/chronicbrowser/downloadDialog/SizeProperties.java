package ixmetec.chronicbrowser.downloadDialog;

import android.os.StatFs;

import java.util.List;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.AppProperties;

/**
 * Platzangaben eines Downloads in MB. Jede Zeile der Updateliste ist eine Zeile des
 * Versionsfiles: "<Dateiname>;<Contentversion>;<Zip in MB>;<entpackt in MB>".
 */
public class SizeProperties {
	public int spaceNeededAfterInstallation = 0;
	public int downloadSize = 0;
	public int freeSpace = 0;
	public int spaceNeededDuringInstallation = 0;

	/**
	 * Download = Summe der Zips, nach der Installation = Summe der entpackten Dateien, während
	 * der Installation = beides; freier Platz im Speicherpfad.
	 */
	public SizeProperties getSizeProperties(AppProperties appprop, List<String> updateOperations,
			boolean versionfileExists) {
		for (String sLine : updateOperations) {
			StringTokenizer st = new StringTokenizer(sLine, ";");
			st.nextToken(); // Dateiname
			st.nextToken(); // Contentversion
			downloadSize += Integer.parseInt(st.nextToken());
			spaceNeededAfterInstallation += Integer.parseInt(st.nextToken());
		}
		spaceNeededDuringInstallation = downloadSize + spaceNeededAfterInstallation;
		StatFs stat = new StatFs(appprop.getStoragePath());
		freeSpace = (int) ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / (1024 * 1024));
		return this;
	}
}
