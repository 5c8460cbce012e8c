package ixmetec.chronicbrowser.helpers;

import java.io.File;
import java.io.IOException;

public class FileHelper {

	/**
	 * Legt im Ordner und in jedem Unterordner eine leere ".nomedia"-Datei an, wo sie fehlt, damit
	 * die Galerie des Geräts die Bilder der App nicht aufnimmt.
	 */
	public static void checkMediaFIles(File folder) {
		if (!folder.isDirectory())
			return;
		File nomedia = new File(folder, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (File file : folder.listFiles()) {
			if (file.isDirectory())
				checkMediaFIles(file);
		}
	}
}
