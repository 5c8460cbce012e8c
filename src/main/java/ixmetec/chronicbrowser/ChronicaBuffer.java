package ixmetec.chronicbrowser;

import android.graphics.Path;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Binärform der Karten-Caches: die Zeilen "MapDef_<theme>" in mapdefcache (ThemeObjects) und die
 * Theme-Caches in thememapcache (ThemeCache). Geschrieben mit DataOutputStream, gelesen mit
 * DataInputStream, in derselben Reihenfolge. Texte als writeUTF (null wird ""), Zahlen in Javas
 * Big-Endian-Form.
 *
 * ThemeObjects: UTF theme; dann alMapDefs, alMapTexts, alMapDefsBorder, jede Liste als int Anzahl
 * und ihre MapDefs.
 * MapDef: UTF sID, sType, sWiki, sTheme; long rowid; float xmin, ymin, xmax, ymax; int Jahr,
 * Monat, Tag von; int Jahr, Monat, Tag bis.
 * ThemeCache: int yearfrom, yearto, minx, miny, maxx, maxy; int Anzahl Pfade und die Cpaths; int
 * Anzahl Texte und die Ctexts.
 * Cpath: UTF SID, fill, stroke, strokewidth, style, pattern, fadein, fadeout, text, shader, blur;
 * int opacity, textoffset; boolean closed; CustomPath path; CustomPath pathpattern.
 * Ctext: UTF sID, text; int color; float size, x, y, xcenter, ycenter; boolean hat Pfad, dann der
 * CustomPath, wenn er einen hat.
 * CustomPath: int Anzahl Befehle; je Befehl byte type (Ordinalzahl von PathActionType) und float
 * x, y, x2, y2, x3, y3.
 */
public class ChronicaBuffer {

	public static void writeThemeObjects(ThemeObjects themeobjects, DataOutputStream out) throws IOException {
		writeString(themeobjects.sTheme, out);
		writeMapDefs(themeobjects.alMapDefs, out);
		writeMapDefs(themeobjects.alMapTexts, out);
		writeMapDefs(themeobjects.alMapDefsBorder, out);
	}

	public static ThemeObjects readThemeObjects(DataInputStream in) throws IOException {
		ThemeObjects themeobjects = new ThemeObjects();
		themeobjects.sTheme = in.readUTF();
		readMapDefs(themeobjects.alMapDefs, in);
		readMapDefs(themeobjects.alMapTexts, in);
		readMapDefs(themeobjects.alMapDefsBorder, in);
		return themeobjects;
	}

	public static void writeThemeCache(ThemeCache<?> themecache, DataOutputStream out) throws IOException {
		out.writeInt(themecache.iYearFrom);
		out.writeInt(themecache.iYearTo);
		out.writeInt(themecache.iminX);
		out.writeInt(themecache.iminY);
		out.writeInt(themecache.imaxX);
		out.writeInt(themecache.imaxY);
		out.writeInt(themecache.alPathes.size());
		for (Cpath<?> cpath : themecache.alPathes) {
			writeString(cpath.SID, out);
			writeString(cpath.sFill, out);
			writeString(cpath.sStroke, out);
			writeString(cpath.sStrokewidth, out);
			writeString(cpath.sStyle, out);
			writeString(cpath.sPattern, out);
			writeString(cpath.sFadein, out);
			writeString(cpath.sFadeout, out);
			writeString(cpath.sText, out);
			writeString(cpath.sShader, out);
			writeString(cpath.sBlur, out);
			out.writeInt(cpath.iOpacity);
			out.writeInt(cpath.iTextoffset);
			out.writeBoolean(cpath.bclosed);
			writeCustomPath(cpath.path, out);
			writeCustomPath(cpath.pathpattern, out);
		}
		out.writeInt(themecache.alTexts.size());
		for (Ctext<?> ctext : themecache.alTexts) {
			writeString(ctext.sID, out);
			writeString(ctext.sText, out);
			out.writeInt(ctext.iColor);
			out.writeFloat(ctext.fTextsize);
			out.writeFloat(ctext.x);
			out.writeFloat(ctext.y);
			out.writeFloat(ctext.xcenter);
			out.writeFloat(ctext.ycenter);
			out.writeBoolean(ctext.textpath != null);
			if (ctext.textpath != null)
				writeCustomPath(ctext.textpath, out);
		}
	}

	/**
	 * Fills the given cache and builds the android paths of its paths and texts, so they can be
	 * drawn at once.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void readThemeCache(ThemeCache themecache, DataInputStream in) throws IOException {
		themecache.iYearFrom = in.readInt();
		themecache.iYearTo = in.readInt();
		themecache.iminX = in.readInt();
		themecache.iminY = in.readInt();
		themecache.imaxX = in.readInt();
		themecache.imaxY = in.readInt();
		int iAnzahl = in.readInt();
		for (int i = 0; i < iAnzahl; i++) {
			Cpath cpath = new Cpath();
			cpath.SID = in.readUTF();
			cpath.sFill = in.readUTF();
			cpath.sStroke = in.readUTF();
			cpath.sStrokewidth = in.readUTF();
			cpath.sStyle = in.readUTF();
			cpath.sPattern = in.readUTF();
			cpath.sFadein = in.readUTF();
			cpath.sFadeout = in.readUTF();
			cpath.sText = in.readUTF();
			cpath.sShader = in.readUTF();
			cpath.sBlur = in.readUTF();
			cpath.iOpacity = in.readInt();
			cpath.iTextoffset = in.readInt();
			cpath.bclosed = in.readBoolean();
			cpath.path = readCustomPath(in);
			cpath.pathpattern = readCustomPath(in);
			themecache.alPathes.add(cpath);
		}
		iAnzahl = in.readInt();
		for (int i = 0; i < iAnzahl; i++) {
			Ctext ctext = new Ctext();
			ctext.sID = in.readUTF();
			ctext.sText = in.readUTF();
			ctext.iColor = in.readInt();
			ctext.fTextsize = in.readFloat();
			ctext.x = in.readFloat();
			ctext.y = in.readFloat();
			ctext.xcenter = in.readFloat();
			ctext.ycenter = in.readFloat();
			if (in.readBoolean())
				ctext.textpath = readCustomPath(in);
			themecache.alTexts.add(ctext);
		}
	}

	/**
	 * Builds the android path from the actions of the path.
	 */
	public static void convertToAndroidPath(CustomPath custompath) {
		Path path = new Path();
		for (PathAction action : custompath.actions) {
			switch (action.getType()) {
			case MOVE_TO:
				path.moveTo(action.getX(), action.getY());
				break;
			case LINE_TO:
				path.lineTo(action.getX(), action.getY());
				break;
			case QUAD_TO:
				path.quadTo(action.getX(), action.getY(), action.getX2(), action.getY2());
				break;
			case CUBE_TO:
				path.cubicTo(action.getX(), action.getY(), action.getX2(), action.getY2(), action.getX3(),
						action.getY3());
				break;
			case CLOSE:
				path.close();
				break;
			}
		}
		custompath.androidpath = path;
	}

	public static boolean isAndroidPathEmpty(CustomPath custompath) {
		return custompath.androidpath == null || custompath.androidpath.isEmpty();
	}

	private static void writeString(String s, DataOutputStream out) throws IOException {
		out.writeUTF(s == null ? "" : s);
	}

	private static void writeMapDefs(List<MapDef> alMapDefs, DataOutputStream out) throws IOException {
		out.writeInt(alMapDefs.size());
		for (MapDef mapdef : alMapDefs) {
			writeString(mapdef.sID, out);
			writeString(mapdef.sType, out);
			writeString(mapdef.sWiki, out);
			writeString(mapdef.sTheme, out);
			out.writeLong(mapdef.lRowid);
			out.writeFloat(mapdef.fxmin);
			out.writeFloat(mapdef.fymin);
			out.writeFloat(mapdef.fxmax);
			out.writeFloat(mapdef.fymax);
			out.writeInt(mapdef.dateFrom.getYear());
			out.writeInt(mapdef.dateFrom.getMonth());
			out.writeInt(mapdef.dateFrom.getDay());
			out.writeInt(mapdef.dateTo.getYear());
			out.writeInt(mapdef.dateTo.getMonth());
			out.writeInt(mapdef.dateTo.getDay());
		}
	}

	private static void readMapDefs(List<MapDef> alMapDefs, DataInputStream in) throws IOException {
		int iAnzahl = in.readInt();
		for (int i = 0; i < iAnzahl; i++) {
			MapDef mapdef = new MapDef();
			mapdef.sID = in.readUTF();
			mapdef.sType = in.readUTF();
			mapdef.sWiki = in.readUTF();
			mapdef.sTheme = in.readUTF();
			mapdef.lRowid = in.readLong();
			mapdef.fxmin = in.readFloat();
			mapdef.fymin = in.readFloat();
			mapdef.fxmax = in.readFloat();
			mapdef.fymax = in.readFloat();
			mapdef.dateFrom.setDate(in.readInt(), in.readInt(), in.readInt());
			mapdef.dateTo.setDate(in.readInt(), in.readInt(), in.readInt());
			alMapDefs.add(mapdef);
		}
	}

	private static void writeCustomPath(CustomPath custompath, DataOutputStream out) throws IOException {
		out.writeInt(custompath.actions.size());
		for (PathAction action : custompath.actions) {
			out.writeByte(action.getType().ordinal());
			out.writeFloat(action.getX());
			out.writeFloat(action.getY());
			out.writeFloat(action.getX2());
			out.writeFloat(action.getY2());
			out.writeFloat(action.getX3());
			out.writeFloat(action.getY3());
		}
	}

	private static CustomPath readCustomPath(DataInputStream in) throws IOException {
		CustomPath custompath = new CustomPath();
		int iAnzahl = in.readInt();
		for (int i = 0; i < iAnzahl; i++) {
			PathAction.PathActionType type = PathAction.PathActionType.values()[in.readByte()];
			custompath.actions.add(new PathAction(type, in.readFloat(), in.readFloat(), in.readFloat(),
					in.readFloat(), in.readFloat(), in.readFloat()));
		}
		convertToAndroidPath(custompath);
		return custompath;
	}
}
