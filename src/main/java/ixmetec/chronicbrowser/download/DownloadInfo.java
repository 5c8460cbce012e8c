/*
 * Holds what the download dialog shows, fixed at construction: the lines of the files to load, the
 * download type and four space figures in MB. SpaceChecker reads only two of them, the space
 * needed after installation and the free space. Equal values count as not enough, so 300 needed
 * with 300 free fails the check.
 */
package ixmetec.chronicbrowser.download;

import java.util.List;

/**
 * Was der Downloaddialog anzeigt: die Zeilen der zu ladenden Dateien, der Downloadtyp und die
 * Platzangaben in MB.
 */
public class DownloadInfo {
	private final List<String> updateOperations;
	private final DownloadType downloadType;
	private final int spaceNeededAfterInstallation;
	private final int downloadSize;
	private final int freeSpace;
	private final int spaceNeededDuringInstallation;

	/**
	 * The four int arguments come in a fixed order: after installation, download, free, during
	 * installation. They carry the names of the SizeProperties fields. Since all four are int,
	 * swapping two compiles and silently mixes up the figures.
	 */
	public DownloadInfo(List<String> updateOperations, DownloadType downloadType,
			int spaceNeededAfterInstallation, int downloadSize, int freeSpace,
			int spaceNeededDuringInstallation) {
		this.updateOperations = updateOperations;
		this.downloadType = downloadType;
		this.spaceNeededAfterInstallation = spaceNeededAfterInstallation;
		this.downloadSize = downloadSize;
		this.freeSpace = freeSpace;
		this.spaceNeededDuringInstallation = spaceNeededDuringInstallation;
	}

	public List<String> getUpdateOperations() {
		return updateOperations;
	}

	public DownloadType getDownloadType() {
		return downloadType;
	}

	public int getSpaceNeededAfterInstallation() {
		return spaceNeededAfterInstallation;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	public int getSpaceNeededDuringInstallation() {
		return spaceNeededDuringInstallation;
	}
}
