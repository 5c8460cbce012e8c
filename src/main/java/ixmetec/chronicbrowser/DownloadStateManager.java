/*
 * Records, in two text files with one item per line under sPath, which items have started and
 * which have finished downloading, so that unfinished ones can be resumed. Every constructor ends
 * in init, which loads both files and checks a caller's item list against them to fill the resume
 * list and the interrupted flag. downloading and downloaded each append one item to their file,
 * and removestatefiles deletes both.
 */
package ixmetec.chronicbrowser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// keeps the downloading and downloaded items in state files, so interrupted downloads can be resumed
public class DownloadStateManager
{

	/**
	 * Joined to sPath with "//" to form each state file path; being static, every instance on the
	 * same directory reads and writes the same two files.
	 */
	private static String sFilenameDownloaded = "statedownloaded";
	private static String sFilenameDownloading = "statedownloading";
	private ArrayList<String> aldownloading = new ArrayList<String>();
	private ArrayList<String> aldownloaded = new ArrayList<String>();
	private ArrayList<String> altoresume = new ArrayList<String>();	
	private boolean wasinterrupted=false;
	public String sPath="";

	public DownloadStateManager(String sPath,ArrayList<String> al)
	{
		init(sPath, al);
	}
	public DownloadStateManager(String sPath,List<String> al)
	{
		ArrayList<String> aln = new ArrayList<String>();
		// convert list to arraylist (easier processing)
		for (int i = 0; i < al.size(); i++)
			aln.add(al.get(i));		
		init(sPath, aln);
	}	
	public DownloadStateManager(String sPath)
	{
		init(sPath, new ArrayList<String>());
	}	
	public ArrayList<String> getAldownloading() {
		return aldownloading;
	}

	public void setAldownloading(ArrayList<String> aldownloading) {
		this.aldownloading = aldownloading;
	}

	public ArrayList<String> getAldownloaded() {
		return aldownloaded;
	}

	public void setAldownloaded(ArrayList<String> aldownloaded) {
		this.aldownloaded = aldownloaded;
	}

	public ArrayList<String> getAltoresume() {
		return altoresume;
	}

	public void setAltoresume(ArrayList<String> altoresume) {
		this.altoresume = altoresume;
	}

	public boolean isWasinterrupted() {
		return wasinterrupted;
	}

	public void setWasinterrupted(boolean wasinterrupted) {
		this.wasinterrupted = wasinterrupted;
	}

	/**
	 * Example: al = [a, b, c], the downloading file holds a and b, the downloaded file holds a;
	 * then altoresume becomes [b]. wasinterrupted depends only on the downloading file having any
	 * line, even if none of al's items appear in it.
	 */
	public void init(String sPath,ArrayList<String> al)
	{
		this.sPath = sPath;
		aldownloaded = readFile(this.sPath + "//" + sFilenameDownloaded);
		aldownloading = readFile(this.sPath + "//" + sFilenameDownloading);
		// do we need to resume?
		for (int i = 0; i < al.size(); i++)
		{
			String si = al.get(i);
			// si wurde begonnen, Download abgebrochen
			if (!aldownloaded.contains(si) && aldownloading.contains(si))
				altoresume.add(si);

		}
		if (aldownloading.size() > 0 )
			this.wasinterrupted=true;
	}

	/**
	 * Re-reads the downloaded file on each call and appends si plus a newline only when it is not
	 * yet listed, so repeated calls leave a single line; I/O errors are printed, not passed to the
	 * caller.
	 */
	public void downloaded(String si)
	{
		ArrayList<String> als = readFile(sPath + "//" + this.sFilenameDownloaded);
		if (!als.contains(si))
		{
			File fl = new File(sPath + "//" + sFilenameDownloaded);
			FileWriter fw;
			try
			{
				fw = new FileWriter(fl, true);
				BufferedWriter bw = new BufferedWriter(fw);
				try
				{
					bw.write(si + "\n");
					bw.flush();
				} finally
				{
					bw.close();
				}
				fw.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		als.add(si);
	}

	/**
	 * Same steps as downloaded but for the downloading file; an item recorded here and never in
	 * the downloaded file is what init later puts in altoresume.
	 */
	public void downloading(String si)
	{
		ArrayList<String> alsi = readFile(sPath + "//" + this.sFilenameDownloading);
		if (!alsi.contains(si))
		{
			File fl = new File(sPath + "//" + sFilenameDownloading);
			FileWriter fw;
			try
			{
				fw = new FileWriter(fl, true);
				BufferedWriter bw = new BufferedWriter(fw);
				try
				{
					bw.write(si + "\n");
					bw.flush();
				} finally
				{
					bw.close();
				}
				fw.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		alsi.add(si);
	}
	/**
	 * Returns an empty list when the file doesn't exist, and on a read error the lines read so
	 * far; blank lines come back as empty strings.
	 */
	public ArrayList<String> readFile(String sfName)
	{
		// read all lines of the file
		String sline;
		FileReader fr;
		ArrayList<String> al = new ArrayList<String>();
		if ((new File(sfName)).exists())
			try
			{
				fr = new FileReader(sfName);
				BufferedReader br = new BufferedReader(fr);
				try
				{
					do
					{
						sline = br.readLine();
						if (sline != null)
							al.add(sline);
					} while (sline != null);
				} finally
				{
					br.close();
				}
			} catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			} catch (IOException e2)
			{
				e2.printStackTrace();
			}
			return al;
	}

	/**
	 * Deletes both state files but leaves the in-memory lists unchanged.
	 */
	public void removestatefiles()
	{
		try {
			(new File(sPath + "//" + sFilenameDownloaded)).delete();
			(new File(sPath + "//" + sFilenameDownloading)).delete();
		}catch (Exception e){
			
		}
		
	}
}
