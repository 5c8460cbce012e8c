/*
 * Supplies the gallery with one square tile per event from HistoryData, building each tile fresh
 * in getView. The constructor loads two fallback bitmaps and resolves three localized labels. It
 * also builds FileList, one image path per event in event order, so getView can fetch a tile's
 * image by position. init_Sizes must run before any tile is built, because it creates the layout
 * parameter objects and the headline size that every tile shares. Event images are decoded by
 * getEventBitmapforGallery_experiment, which remembers the sample size of the last image and size
 * it computed.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.library.Layouts;

public class ImageAdapterSCard extends BaseAdapter {
    Context context;
    Context mContext;
    List<String> FileList;
    /**
     * Static, so it is shared by every adapter instance; it is passed to setTextSize(float), so it
     * is read in scaled pixels, not raw pixels.
     */
    private static float iTextsizeUebersicht=14;
    int iTextsizeGalleryEvent;
    private String stxtuebersicht;
    private String sBC;
    private String sAD;
    Bitmap bmleer=null;
    Bitmap bmna=null;
    int iImageSize=14;
    int R_layout_roundedback=0;
    /**
     * Cache for getEventBitmapforGallery_experiment: the last requested size, the sample size
     * computed for it and the image name it was computed for.
     */
    int ioldsize_EventBitmapforGallery=0;
    int ioldscale_EventBitmapforGallery=0 ;
    String soldimage_EventBitmapforGallery="";
    AppProperties appprop;
    Layouts layouts;
    /**
     * Each of these three objects is reused by every tile the adapter builds, so each use first
     * sets leftMargin and topMargin again rather than relying on earlier values.
     */
    RelativeLayout.LayoutParams quadrat;
    RelativeLayout.LayoutParams sechszehntel;
    RelativeLayout.LayoutParams vierzehntel;

    public ImageAdapterSCard(Context c, AppProperties ap, Layouts lay, int iImageSize, int iRoundedLayout) {
        this.appprop = ap;
        this.layouts = lay;
        this.context = c;
        this.R_layout_roundedback = iRoundedLayout;
        // Each placeholder prefers the .jpg file and otherwise tries .jpa without checking it
        // exists; BitmapFactory.decodeFile returns null when nothing can be decoded, leaving the
        // field null.
        if (new File(appprop.getsImagesPath() + "/le/leer.jpg").exists())
            bmleer = BitmapFactory.decodeFile(appprop.getsImagesPath() + "/le/leer.jpg");
        else
            bmleer = BitmapFactory.decodeFile(appprop.getsImagesPath() + "/le/leer.jpa");

        if (new File(appprop.getsImagesPath() + "/na/na.jpg").exists())
            bmna = BitmapFactory.decodeFile(appprop.getsImagesPath() + "/na/na.jpg");
        else
            bmna = BitmapFactory.decodeFile(appprop.getsImagesPath() + "/na/na.jpa");

        // Must run before getView, which dereferences quadrat, sechszehntel and vierzehntel
        // without null checks.
        init_Sizes(iImageSize);

        mContext = c;
        FileList = new ArrayList<String>();
        // Each resource name is the base name plus the app language code, e.g. uebersicht_de; a
        // missing resource yields the "String not found" text instead of an exception.
        this.stxtuebersicht=getStringResourceByName("uebersicht_"+appprop.getsAppLanguage(),this.context);
        this.sBC=getStringResourceByName("bc_"+appprop.getsAppLanguage(),this.context);
        this.sAD=getStringResourceByName("ad_"+appprop.getsAppLanguage(),this.context);

        if(stxtuebersicht.equals("Uebersicht")) stxtuebersicht="Übersicht";

        {
            // FileList gets one entry per event, in event order, because getView reads it with the
            // event's position. Names shorter than two characters become the empty string, which
            // getView treats as "no image"; all other names are kept unchanged. It is filled only
            // here, so it reflects the event list at construction time.
            List<Event> Eventlist = HistoryData.getEvents();
            String sImage;
            for (int i = 0; i < Eventlist.size(); i++) {
                sImage = Eventlist.get(i).getsImage();
                if (sImage.startsWith("gruppen/")) {
                    FileList.add(sImage);
                } else if (sImage.startsWith("kategorien/")) {
                    FileList.add(sImage);
                } else if (sImage.equals("") || sImage.length()<2) {
                    FileList.add("");
                } else {
                    FileList.add(sImage);
                }
            }
        }
    }

    public void init_Sizes(int iImageSize){
        this.iImageSize=iImageSize;
        // Example with iImageSize 200: 200/10*4 = 80.0, cast to 80, then integer-divided by 4
        // gives a 20 px headline; the "?" tile uses four times that, 80 px.
        iTextsizeGalleryEvent=(int)(((float)iImageSize)/10*4)/4;
        quadrat=new RelativeLayout.LayoutParams(iImageSize,iImageSize );
        // Integer division truncates before multiplying: size 205 gives 205/10*6 = 120, the same
        // as size 200, and vierzehntel is 80 high for both.
        sechszehntel=new RelativeLayout.LayoutParams(iImageSize,iImageSize/10*6 );
        vierzehntel=new RelativeLayout.LayoutParams(iImageSize,iImageSize/10*4 );
    }
    String getStringResourceByName(String aString, Context context) {
        String packageName =context.getPackageName();
        String result="";

        int resId = 0;
        // getIdentifier returns 0 for an unknown name and getString(0) throws
        // Resources.NotFoundException. The catch turns that into a message string, so the caller
        // always gets a string.
        try {
            resId = context.getResources().getIdentifier(aString, "string", packageName);
            return context.getString(resId);
        }catch (Exception e){

            result="String not found for'"+aString+"'";
        }

        return result;
    }
    /**
     * getView indexes FileList with the same positions, so this live count is expected to match
     * the size FileList had at construction.
     */
    public int getCount() {
        return HistoryData.getEvents().size();
    }

    /**
     * The item is the position itself, boxed as an Integer, not the event.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored and a new RelativeLayout is built on every call. One of three tile
     * layouts is chosen by event type and by whether the event is clickable.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        int iType = HistoryData.getEvents().get(position).getiType();

        if (iType == 2) {
            // Overview card: empty background, date in the upper part, overview label below
            RelativeLayout bildlayout2 = new RelativeLayout(mContext);
            ImageView picture2 = new ImageView(mContext);
            picture2.setImageBitmap(bmleer);
            quadrat.leftMargin = 0;
            quadrat.topMargin = 0;
            bildlayout2.addView(picture2, quadrat);
            String ssyear = String.valueOf((HistoryData.getEvents().get(position).getYear()));
            TextView Txtuebersicht2=new TextView(mContext);

            if(appprop.getsAppType().startsWith("WW2"))
                Txtuebersicht2.setTypeface(layouts.getTfww2());
            else
                Txtuebersicht2.setTypeface(Typeface.SERIF);
            Txtuebersicht2.setTextSize(iTextsizeUebersicht);
            Txtuebersicht2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            Txtuebersicht2.setBackgroundColor(Color.argb(120, 250, 250, 250));
            Txtuebersicht2.setTextColor(Color.BLACK);

            // Example: year -44 shows "44" plus the BC label, year 120 shows "120" plus the AD
            // label. Year 1914 with month 7 shows getMonthShort(7) followed by " 1914". A month of
            // "0" or a non-numeric month shows only the year.
            int myyear=Integer.parseInt(ssyear);
            if (myyear < 0) {
                Txtuebersicht2.setText(Html.fromHtml("<big>"+String.valueOf(myyear*-1)+"</big> "+sBC));
            }else if (myyear < 300) {
                Txtuebersicht2.setText(Html.fromHtml("<big>"+String.valueOf(myyear)+"</big> "+sAD));
            }else{
                String ssmonth = String.valueOf((HistoryData.getEvents().get(position).getMonth()));
                String sresult;
                if(HBFunctions.isNumeric(ssmonth) && !ssmonth.equals("0"))
                    sresult=Layouts.getMonthShort(Integer.parseInt(ssmonth))+" "+ssyear;
                else
                    sresult=ssyear;
                Txtuebersicht2.setText(Html.fromHtml("<big>"+sresult+"</big>"));
            }
            sechszehntel.leftMargin =0;
            sechszehntel.topMargin = 0;
            bildlayout2.addView(Txtuebersicht2, sechszehntel);

            TextView Txtuebersicht=new TextView(mContext);

            Txtuebersicht.setText(stxtuebersicht);
            Txtuebersicht.setTextSize(iTextsizeUebersicht);
            Txtuebersicht.setTypeface(null,Typeface.BOLD);
            Txtuebersicht.setWidth(iImageSize);
            Txtuebersicht.setBackgroundColor(Color.argb(120, 250, 250, 250));
            Txtuebersicht.setTextColor(Color.BLACK);
            Txtuebersicht.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            vierzehntel.leftMargin=0;
            // Puts the label in the bottom band: with size 200 the band is 80 px high and starts
            // 120 px down, so it ends at the tile's lower edge.
            vierzehntel.topMargin=iImageSize-(iImageSize/10*4);
            bildlayout2.addView(Txtuebersicht,vierzehntel);


            bildlayout2.setLayoutParams(new Gallery.LayoutParams(iImageSize, iImageSize));
            return bildlayout2;
        } else {
            Event event= (Event)HistoryData.getEvents().get(position);
            // Non-clickable events get a "?" placeholder on the rounded background resource passed
            // to the constructor, with no image, and no gallery layout params are set on this
            // tile.
            if (!(event.isBclickable())) {
                RelativeLayout bildlayout1 = new RelativeLayout(mContext);
                TextView picture1 = new TextView(mContext);
                picture1.setText("?");
                // The unit is raw pixels, unlike the overview labels, which use the default sp. The
                // "?" is four times the headline size.
                picture1.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextsizeGalleryEvent*4);
                picture1.setWidth(iImageSize);
                Color lc=new Color();
                picture1.setLineSpacing(-3,1);
                picture1.setTextColor(Color.WHITE);
                picture1.setTypeface(null, Typeface.BOLD);
                picture1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                quadrat.leftMargin=0;
                quadrat.topMargin=0;
                picture1.setBackgroundResource(R_layout_roundedback);
                bildlayout1.addView(picture1, quadrat);
                return bildlayout1;

            } else {


                if (event.getiType() != 2){

                    RelativeLayout bildlayout1 = new RelativeLayout(mContext);
                    String sImagename= event.getsImage();
                    // ----Bild anfügen
                    if(sImagename.endsWith("/na.jpa") || sImagename.endsWith("/na.jpg") ){
                        // A name ending in the placeholder file reuses the bitmap preloaded by the
                        // constructor instead of decoding it again.
                        Bitmap b2=bmna;
                        ImageView picture1 = new ImageView(mContext);
                        picture1.setImageBitmap(b2);
                        bildlayout1.addView(picture1);
                    }
                    else{
                        ImageView picture1 = new ImageView(mContext);
                        Bitmap b = null;
                        // The path is read from FileList at the same position, not from the event;
                        // an empty entry leaves the ImageView without a bitmap.
                        String mImageName=FileList.get(position).toString();
                        if(!mImageName.equals("")) {


                            // bcheckBitmapSize is false here, so the decoder skips its memory
                            // check.
                            b = getEventBitmapforGallery_experiment(FileList.get(position).toString(),iImageSize,false);
                        }
                        if(b!=null) picture1.setImageBitmap(b);
                        bildlayout1.addView(picture1);
                    }

                    TextView Txtheadline=new TextView(mContext);
                    // Spaces just inside parentheses are removed before the title is parsed as
                    // HTML, so "( 1914 )" becomes "(1914)".
                    Txtheadline.setText(Html.fromHtml(event.getsEventTitle().toString().replace("( ","(").replace(" )",")")));
                    Txtheadline.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextsizeGalleryEvent);
                    Txtheadline.setWidth(iImageSize);
                    Color lc=new Color();
                    Txtheadline.setBackgroundColor(Color.argb(120, 250, 250, 250));
                    Txtheadline.setLineSpacing(-3, 1);
                    Txtheadline.setTextColor(Color.BLACK);
                    if (appprop.getsAppType().startsWith("WW2"))
                        Txtheadline.setTypeface(layouts.getTfww2(),Typeface.BOLD);
                    else
                        Txtheadline.setTypeface(null,Typeface.BOLD);
                    Txtheadline.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    vierzehntel.leftMargin = 0;
                    vierzehntel.topMargin = iImageSize - (iImageSize / 10 * 4);
                    bildlayout1.addView(Txtheadline, vierzehntel);
                    bildlayout1.setLayoutParams(new Gallery.LayoutParams(iImageSize, iImageSize));
                    return bildlayout1;

                }

            }
        }

        return null;
    }

    public Bitmap getEventBitmapforGallery_experiment( String sImageName, int size,boolean bcheckBitmapSize) {
        String sImage;

        // An empty sImageExtension selects the .jpg placeholder name, anything else selects .jpa;
        // a null or empty sImageName falls back to that name.
        if (appprop.sImageExtension.equals("")) sImage = "na.jpg";
        else
            sImage = "na.jpa";

        if (sImageName == null) {
            sImageName = sImage;
        }
        if (sImageName.equals("")) {
            sImageName = sImage;
        }
        Boolean sImageNameExist = false;
        Bitmap bitmap = null;
        try {
            File sImageFile = HBFunctions.getEventPictureFile(appprop.getsImagesPath(), sImageName);
            // When HBFunctions.getEventPictureFile returns null, nothing is decoded and the method
            // returns null rather than bmna.
            sImageNameExist = !(sImageFile == null);

            if (sImageNameExist) {
                int scale = 0;
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The sample size is only recomputed when the requested size or the image changes
                if (ioldsize_EventBitmapforGallery != size || !sImageName.equals(soldimage_EventBitmapforGallery)) {
                    int scale_tmp = 1;
                    o.inJustDecodeBounds = true;
                    // A bounds-only decode fills outWidth and outHeight without allocating pixel
                    // memory.
                    LRUCacheManager.decodeFile(sImageFile, o);
                    // Largest power of two that keeps both sides at least 'size'
                    while (true) {
                        // Example: a 1600x1200 image with size 200 passes at scale 1 (800x600) and
                        // 2 (400x300), then stops at 4 because 1200/4/2 = 150 < 200. So the scale
                        // is 4 and the decode gives 400x300.
                        if (o.outWidth / scale_tmp / 2 < size || o.outHeight / scale_tmp / 2 < size) break;
                        scale_tmp = 2 * scale_tmp;
                    }
                    scale = scale_tmp;
                    ioldscale_EventBitmapforGallery = scale_tmp;
                    ioldsize_EventBitmapforGallery = size;
                    soldimage_EventBitmapforGallery = sImageName;
                } else {
                    // Reuse is keyed only on the single last size and name, so alternating between
                    // two images recomputes each time.
                    scale = ioldscale_EventBitmapforGallery;

                }
                if (bcheckBitmapSize){
                    // Only when the caller asks for it: if checkBitmapFitsInMemory rejects a size
                    // x size bitmap, the placeholder is returned before any pixels are decoded.
                    if (!HBFunctions.checkBitmapFitsInMemory((long) size, (long) size, 2)) {
                        return bmna;
                    }
                }
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                bitmap = LRUCacheManager.decodeFile(sImageFile, o2);


                // Sizes above 200 are forced to exactly size x size, which ignores the aspect
                // ratio. At 200 or below the sampled bitmap keeps its own dimensions, e.g. 400x300
                // from the example above.
                if (size > 200 && bitmap != null)
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                if (bitmap == null) {
                    bitmap = bmna;
                    if (appprop.getsAppType().equals("TEST"))
                        doMessage("no Picture found: " + sImageName);
                }
            }
        }
        catch (Exception e) {
            // Any exception leaves bitmap at whatever it held before, possibly null; only the TEST
            // app type shows a toast.
            if (appprop.getsAppType().equals("TEST"))
                doMessage("no Picture found: " + sImageName);
        }
        return bitmap;
    }



    private void doMessage(String message) {
        // Uses the context given to the constructor.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
