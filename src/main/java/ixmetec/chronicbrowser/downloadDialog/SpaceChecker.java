package ixmetec.chronicbrowser.downloadDialog;

import ixmetec.chronicbrowser.download.DownloadInfo;

/**
 * Platzprüfung wie im DownloadDialog: gleich viel freier wie nach der Installation benötigter
 * Platz reicht nicht.
 */
public class SpaceChecker {
	public static boolean notEnoughSpaceOnDevice(DownloadInfo downloadInfo) {
		return !(downloadInfo.getSpaceNeededAfterInstallation() < downloadInfo.getFreeSpace());
	}
}
