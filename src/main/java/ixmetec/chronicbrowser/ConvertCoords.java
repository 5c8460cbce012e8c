/*
 * Converts longitude/latitude in degrees to pixel positions by Mercator projection on a world
 * image. Its width and height are the fixed base sizes times 2^levelOfDetail. The constructor
 * fixes the scale and centre once; FromCoordinatesToPixel only reads them.
 */
package ixmetec.chronicbrowser;

import android.graphics.PointF;

public class ConvertCoords
{
   private double PixelTileSize_X = 2500; 
   private double PixelTileSize_Y = 2488.5; 
 
   private double DegreesToRadiansRatio = 180 / Math.PI;
   private double RadiansToDegreesRatio = Math.PI / 180;

   private double XPixelsToDegreesRatio;
   private double YPixelsToRadiansRatio;

   private PointF PixelGlobeCenter;

   public ConvertCoords(double levelOfDetail)
   {
	   // At level 0: xPixels 2500, 2500/360 ≈ 6.94 pixels per degree, centre (1250, 1244.25); each
	   // level doubles all three values.
	   double xPixels = PixelTileSize_X * Math.pow(2, levelOfDetail);
	   double yPixels = PixelTileSize_Y * Math.pow(2, levelOfDetail);
   
     this.XPixelsToDegreesRatio = xPixels / 360.0;
     
     this.YPixelsToRadiansRatio = yPixels / (2 * Math.PI);

     double halfXPixels = xPixels / 2;
     double halfYPixels = yPixels / 2;

     this.PixelGlobeCenter = new PointF((float)(halfXPixels), (float)(halfYPixels));
   }

   /* ----------------------------------------------------
    * Function: FromCoordinatesToPixel
    * Purpose:  Rechnet Longitude/Latitude per Mercator-Projektion
    *           in Pixelkoordinaten um.
    *           
    * Parameter: coordinatesD (Longitude/Latitude)
    * 
    * Ergebnis: Pixel
    * ---------------------------------------------------- */
   public PointF FromCoordinatesToPixel(PointF coordinatesD
   )
   {
     // Longitude 90 at level 0 gives 1250 + 90 × 6.94 = 1875.
     float x = (float)Math.round(this.PixelGlobeCenter.x + (coordinatesD.x * this.XPixelsToDegreesRatio));

     // Multiplying by π/180 turns latitude degrees into radians. The sine is clamped to ±0.9999 so
     // the logarithm stays finite at the poles; the negated factor puts northern latitudes above
     // the centre.
     double f = Math.min(Math.max(Math.sin(coordinatesD.y * RadiansToDegreesRatio), -.9999), .9999);
     double y = Math.round(this.PixelGlobeCenter.y + .5 * Math.log((1 + f) / (1 - f)) * -this.YPixelsToRadiansRatio);

     PointF pixel = new PointF(x, (float)y);

     return pixel;
   }
}
