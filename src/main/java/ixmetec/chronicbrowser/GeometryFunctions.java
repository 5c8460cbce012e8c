package ixmetec.chronicbrowser;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;

public class GeometryFunctions {

	public GeometryFunctions()
	{
		
	}
	/**
	 * calculates the distance between two floatpoints
	 * 
	 */
	public static double distance2points(FloatPoint p1, FloatPoint p2) {
		
		return	Math.hypot(p1.getX()-p2.getX(), p1.getY()-p2.getY());
				
	}

	/**
	 * calculates the distance between a line defined by start nd endpoint and a point
	 * 
	 */
	public static float pointToLineDistance(
			FloatPoint StartPoint,
			FloatPoint EndPoint,
			FloatPoint HitPoint)

			
	{
		// Distance is to the infinite line through both points, not to the segment. Example: start
		// (0,0), end (4,0), hit (1,3) gives |1*0 + 3*4| / 4 = 3.
		float dx = EndPoint.getX() - StartPoint.getX();
		float dy = EndPoint.getY() - StartPoint.getY();
		float hx = HitPoint.getX() - StartPoint.getX();
		float hy = HitPoint.getY() - StartPoint.getY();

		double type= Math.sqrt(dy*dy+dx*dx);


		// cross product of the hit offset and the line direction, divided by the line length
		return (float) (Math.abs(hx*-dy + hy*dx)/type);
	}
	
	

	// true if a circle of radius 1 around the touch point intersects the path region
	 public static boolean checkPathRegiotouched(Cpath<Path> cpath, float x, float y)
	{
		if (cpath != null)
		{
			 Path P = cpath.getPath().androidpath;
			Region PathRegion = new Region();
			Region TouchRegion = new Region();
			// Only the parts of the path inside the clip box 0..10000 on both axes become region,
			// so touches outside it never hit.
			PathRegion.setPath(P,new Region(0,0,10000,10000));
			Path TPath = new Path();
			TPath.addCircle(x, y, 1, Path.Direction.CW);
			TouchRegion.setPath(TPath, new Region(0,0,10000,10000));
			// op replaces PathRegion with the intersection and returns true when that is not
			// empty.
			if  (PathRegion.op(TouchRegion,Region.Op.INTERSECT))
			{
				return true;
			}
		}
		else
		{
			return false;
		}
		return false;
	   }
	
	
	/**
	 * Samples the path at equal steps near dAccuracy and returns the smallest distance; -1 when
	 * nothing is sampled, e.g. an empty path. Length 10, accuracy 3 samples 0, 3.33 and 6.67; the
	 * end point is skipped.
	 */
	public static double distancePathPoint( Path P,FloatPoint Fp2, double dAccuracy)
	{
		PathMeasure pm = new PathMeasure(P, false);
		
		double iDistance = -1;
		
		double Total = pm.getLength();
		double dStepLength = dAccuracy;
		if (Total < dAccuracy)
		{
			dStepLength = Total;
		}
		int SekCount = (int) (Total/dStepLength); 
		
		dStepLength = Total/SekCount;
		
		for (int i=0 ;i<SekCount ;i++)
		{
			float[] Pos = new float[] {0,0};

			pm.getPosTan((float)(i*dStepLength), Pos, null);
			FloatPoint fPsek = new FloatPoint(Pos[0],Pos[1]);
			double Dist = distance2points(fPsek,Fp2);

			if (iDistance==-1 || Dist<iDistance)
			{
				iDistance=Dist;				
			}
		}
		return iDistance;
	}
	
}
