/*
 * Records download progress in two line-per-entry text files, statedownloaded and
 * statedownloading, under sPath. init reads both files and works out which of the caller's
 * requested objects were started but not finished (altoresume). It also sets wasinterrupted when
 * the downloading file has any entry. downloading and downloaded append an object to their file
 * unless an identical line is already present, and removestatefiles deletes both files.
 */
package ixmetec.chronicbrowser.download;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadStateManager {
	
	/**
	 * Lines of statedownloading as read during init.
	 */
	private ArrayList<String> aldownloading = new ArrayList<>();
	/**
	 * Lines of statedownloaded as read during init; later downloaded calls change only the file,
	 * not this list.
	 */
	private ArrayList<String> aldownloaded = new ArrayList<>();
	/**
	 * Filled by init without clearing it first, in the order of the caller's list.
	 */
	private ArrayList<String> altoresume = new ArrayList<>();
	private boolean wasinterrupted = false;
	/**
	 * The file names are joined to sPath with "//".
	 */
	private static String sFilenameDownloaded = "statedownloaded";
	private static String sFilenameDownloading = "statedownloading";
	public String sPath = "";

	/**
	 * Standardkonstruktor
	 */
	public DownloadStateManager(String ssetPath) {
		// With an empty request list altoresume stays empty, but wasinterrupted is still derived
		// from the files.
		this.init(ssetPath, new ArrayList<>());
	}
	
	/**
	 * alternativer Konstruktor
	 */
	public DownloadStateManager(String ssetPath, List<String> caldownloading) {
		this.init(ssetPath, caldownloading);
	}
	
	/**
	 * speichern des Zustands nach Download des Objektes
	 * @param object
	 */
	public void downloaded(String object) {
		// Reads the whole file on every call, so recording "a" twice leaves a single "a" line.
		ArrayList<String> al = readFile(sPath + "//" + sFilenameDownloaded);
		if (!al.contains(object)) {
			File file = new File(sPath + "//" + sFilenameDownloaded);
			FileWriter fw;
			try {
				// Append mode keeps earlier entries. An object containing a newline would be read
				// back as two entries and would not match in the contains check.
				fw = new FileWriter(file,true); //the true will append the new data
				try (BufferedWriter bw = new BufferedWriter(fw)) {
					bw.write(object + "\n");//appends the string to the file
					bw.flush();
					bw.close();
				}
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		al.add(object);
		
	}
	
	/**
	 * speichern des Zustands während des Downloads
	 * @param object
	 */
	public void downloading(String object) {
		// Same rules as downloaded, applied to the statedownloading file.
		ArrayList<String> al = readFile(sPath + "//" + sFilenameDownloading);
		if (!al.contains(object)) {
			File file = new File(sPath + "//" + sFilenameDownloading);
			FileWriter fw;
			try {
				fw = new FileWriter(file,true); //the true will append the new data
				try (BufferedWriter bw = new BufferedWriter(fw)) {
					bw.write(object + "\n");//appends the string to the file
					bw.flush();
					bw.close();
				}
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		al.add(object);
		
	}

	public ArrayList<String> getAldownloaded() {
		return aldownloaded;
	}

	public ArrayList<String> getAldownloading() {
		return aldownloading;
	}

	public ArrayList<String> getAltoresume() {
		return altoresume;
	}

	

	/**
	 * Intialisiert die Klasse und bestimmt Objecte, um einen fortsetzbaren Download anzuzeigen und ggf. den Download fortzusetzen
	 * @param ssetPath
	 * @param caldownloading
	 */
	public void init(String ssetPath, List<String> caldownloading) {
		this.sPath = ssetPath;
		
		// Einlesen der heruntergeladenen Files
		aldownloaded =  readFile(sPath + "//" + sFilenameDownloaded);
		
		// Einlesen der begonnenen Downloads
		aldownloading =  readFile(sPath + "//" + sFilenameDownloading);

		// Example: request [a, b, c], downloading file [a, b], downloaded file [a] gives
		// altoresume [b]. Object c was never started, so it is not included.
		for (int i=0; i < caldownloading.size(); i++) {
			String o= caldownloading.get(i); 
			if (aldownloading.contains(o)) {
				if (!aldownloaded.contains(o)) {
					altoresume.add(o);
				}
			}
		}
		// Depends only on the downloading file, not on the request list. Nothing in this class
		// removes lines from that file except removestatefiles, so this stays true on later
		// constructions until the files are deleted.
		if (aldownloading.size()>0) {
			wasinterrupted = true; 
		}
		
	}
	public boolean isWasinterrupted() {
		return wasinterrupted;
	}
	/**
	 * A missing file yields an empty list. On a read error the error is printed and the lines read
	 * so far are returned. Blank lines are kept as empty strings.
	 */
	public ArrayList<String> readFile(String sfilename) {
		ArrayList<String> al = new ArrayList<>();
		File f = new File(sfilename);
		if (f.exists()) {
			FileReader fr;
			try {
				fr = new FileReader(sfilename);
				try (BufferedReader br = new BufferedReader(fr)) {
					String sLine = null;
					do {
						sLine = br.readLine();
						if (sLine != null) {
							al.add(sLine);
						}
					} while (sLine!=null);
					br.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return al;
	}
	/**
	 * löscht die zwei statefiles
	 */
	public void removestatefiles() {
		// The results of delete are ignored, and a file that does not exist is skipped without
		// error.
		try {
			File f = new File(sPath+"//"+sFilenameDownloaded);
			f.delete();
			f = new File(sPath+"//"+sFilenameDownloading);
			f.delete();
		} catch (Exception e1) {
		}
		
	}
	
	/**
	 * The setters change only the in-memory lists and flags, never the files.
	 */
	public void setAldownloaded(ArrayList<String> aldownloaded) {
		this.aldownloaded = aldownloaded;
	}

	public void setAldownloading(ArrayList<String> aldownloading) {
		this.aldownloading = aldownloading;
	}

	public void setAltoresume(ArrayList<String> altoresume) {
		this.altoresume = altoresume;
	}

	public void setWasinterrupted(boolean wasinterrupted) {
		this.wasinterrupted = wasinterrupted;
	}



}
