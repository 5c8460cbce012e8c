package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps ImageViews for event positions around iActualPosition in hmCache. alIndexArray holds the
 * cached positions and is meant to stay at iQueueSize entries.
 */
public class GalleryCacher {
	/*
	 * Position der ersten Zelle
	 */
	int iVonPosition=0;
	/* 
	 * Position der letzten Zelle
	 */
	int iBisPosition=0;
	
	/*
	 * Größe des Bildes oder der Zelle
	 */
	int iImageSize=200;
	/*
	 * Die Position in der Historyline
	 */
	int iActualPosition=0;
	
	/*
	 * Wieviel Abstand von der Actualposition im Array?
	 */
	int iCachingAbstandvonActualPosition=3;
	
	/*
	 * Wird vorwärts gescrollt?
	 */
	private boolean bup=false;
	
	/*
	 * Enthält die Indexes des Arrays
	 */
	ArrayList alIndexArray=new ArrayList();
	
	/*
	 * Maximale Anzahl der Indexes
	 */
	int iQueueSize=50;
	
	/*
	 * Verzeichnis der Bilder
	 */
	String sImagePath="";
	
	/*
	 * Speichert die Imageviews
	 */
	HashMap hmCache=new HashMap();
	
	/*
	 * Context
	 */
	Context c=null;
	
	/**
	 * iActualPosition is still 0 here, so the window is 0 to 25 when there are more than 25
	 * events. Otherwise it ends with the last event.
	 */
	public GalleryCacher(ArrayList alEvents)
	{
		int us=0;
		int os=0;
		/*
		 * Im Normalfall FeldPosition -iQueueSize/2 bis FeldPosition +iQueueSize/2
		 */
		if((iActualPosition-(iQueueSize/2))>0)
			us=(iActualPosition-(iQueueSize/2));
		else
			us=0;
		if((iActualPosition+(iQueueSize/2))<alEvents.size())
			os=(iActualPosition+(iQueueSize/2));
		else
			os=alEvents.size();
		
		ImageView i=null;

			for(int j=us;j<os;j++)
			{
				i=(c!=null)?getImageView(j,alEvents):null;
				hmCache.put(j, i);
				// Inserting at the front leaves the newest position first, giving [24, ..., 0].
				alIndexArray.add(0, j);
			}
			// The list is padded with nulls up to iQueueSize entries.
			if(alIndexArray.size()<iQueueSize)
				for(int y=alIndexArray.size();y<iQueueSize;y++)
				{
					alIndexArray.add(y, null);
				}
			iVonPosition=us;
			iBisPosition=os;
	}
	/**
	 * The scroll direction comes from the last setIActualPosition call.
	 */
	public void cache(ArrayList alEvents)
	{
		// up wird gescrollt
		if(bup)
		{
			int ul=(int) alIndexArray.get(alIndexArray.size()-1);
			
			/*
			 * rechts lesen
			 */
			while(1==1)
			{	
				if((iActualPosition+iCachingAbstandvonActualPosition)<alEvents.size()&&ul<(iActualPosition+(iQueueSize/2)))
				{
					ul=(int) alIndexArray.get(0);
					int ol=-1;
					if(ul>iActualPosition+iCachingAbstandvonActualPosition)
						ol=ul+1;
					else
						ol=iActualPosition+iCachingAbstandvonActualPosition;
					
					@SuppressWarnings("unused")
					int i=(int) alIndexArray.get(0);
					/*
					 * Alten Eintrag löschen des Cache,
					 */
					i=(int) alIndexArray.get(0);
					
					alIndexArray.remove(0);
					hmCache.remove(i);

					/*
					 * neuen Eintrag hinzufügen
					 */
					alIndexArray.add(alIndexArray.size(), ol);
					
					ImageView imv=getImageView(ol,alEvents);
					hmCache.put(ol, imv);
				}
				else
					break;
			}
			
			
		}
		else
		{
			if(alIndexArray.get(0)==null)
				return;
			int oul=(int) alIndexArray.get(0);
			while(1==1)
			{
				if((iActualPosition-iCachingAbstandvonActualPosition)>0&&oul>(iActualPosition-(iQueueSize/2)))
				{
					oul=(int) alIndexArray.get(0);
					int ol=-1;
					if(oul<iActualPosition-iCachingAbstandvonActualPosition)
						ol=oul-1;
					else
						ol=iActualPosition-iCachingAbstandvonActualPosition;
					@SuppressWarnings("unused")
					Object i=alIndexArray.get(alIndexArray.size()-1); 
					i=alIndexArray.get(alIndexArray.size()-1);
					alIndexArray.remove( alIndexArray.size()-1);
					hmCache.remove(i);

					alIndexArray.add(0, ol);
					
					ImageView imv=getImageView(ol,alEvents);
					hmCache.put(ol, imv);
				}
				else
					break;
				
				}			
		}
	}
	
	public ImageView getImageView(int i,ArrayList alEvents)
	{
		// The context c must be set before any view is built.
		ImageView img =new ImageView(this.getC());
		
		// No separator is added, so sImagePath must end with one.
		Bitmap  bim=BitmapFactory.decodeFile(this.getsImagePath()+((Event)alEvents.get(i)).getsImage());
		
		/*
		 * Layoutparams for thumbnails
		 */
		RelativeLayout.LayoutParams layoutParamsImg = new RelativeLayout.LayoutParams(
				this.getIImageSize(),
				this.getIImageSize());
		
		layoutParamsImg.leftMargin = 0;
		layoutParamsImg.topMargin = 0;
		img.setImageBitmap(bim);
		
		/*
		 * FIT_XY damit sich das Bild an die Größe des Images anpasst.
		 */
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		return img;
	}
	/**
	 * Returns null outside the inclusive range iVonPosition to iBisPosition, and for positions in
	 * range that have no cached view.
	 */
	public ImageView getImageViewfromCache(int index)
	{
		/*
		 * Es gibt nur Bilder zwischen den Fenstergrenzen
		 */
		if(index<=iBisPosition&&index>=iVonPosition)
		{
			return (ImageView)hmCache.get(index);
			
		}
		else
			return null;
	}
	public Context getC() {
		return c;
	}

	public void setC(Context c) {
		this.c = c;
	}
	public HashMap getHmCache() {
		return hmCache;
	}
	public void setHmCache(HashMap hmCache) {
		this.hmCache = hmCache;
	}
	public int getIBisPosition() {
		return iBisPosition;
	}
	public void setIBisPosition(int bisPosition) {
		iBisPosition = bisPosition;
	}
	public int getIImageSize() {
		return iImageSize;
	}
	public void setIImageSize(int imageSize) {
		iImageSize = imageSize;
	}
	public int getIVonPosition() {
		return iVonPosition;
	}
	public void setIVonPosition(int vonPosition) {
		iVonPosition = vonPosition;
	}
	public String getsImagePath() {
		return sImagePath;
	}
	public void setsImagePath(String sImagePath) {
		this.sImagePath = sImagePath;
	}
	public int getIActualPosition() {
		return iActualPosition;
	}
	/**
	 * A larger position sets the forward direction and a smaller one clears it. The same position
	 * keeps the previous direction.
	 */
	public void setIActualPosition(int i) {
		if(i>iActualPosition)
			bup=true;
		else if(i<iActualPosition)
			bup=false;
		iActualPosition = i;
	}
	
	
}
