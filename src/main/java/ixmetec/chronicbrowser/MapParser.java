package ixmetec.chronicbrowser;

import java.util.StringTokenizer;

/**
 * Liest die Textform eines Kartenobjekts, die Spalte mapdata_text von chronica_maps und
 * chronica_world.
 *
 * Format: Felder "name=wert", getrennt durch ";". Der Wert von "d" beschreibt den Pfad mit den
 * Befehlen M x y, L x y, Q x1 y1 x y (Kontrollpunkt, Endpunkt), C x1 y1 x2 y2 x y (zwei
 * Kontrollpunkte, Endpunkt) und Z, alles durch Leerzeichen getrennt, die Koordinaten in
 * Karteneinheiten (wie ChronicaMap.getcoords sie liefert: x 0..5000, y 0..4977). Ein Pfad mit Z
 * ist geschlossen (eine Fläche), sonst eine Linie.
 *
 * Pfad (Typ 1, 3, 5 und die Welt):
 * id=SID;fill=RRGGBB|none;stroke=RRGGBB;pattern=NAME;opacity=0..255;fadein=10Y;fadeout=10Y;
 * text=TEXT;textoffset=N;d=M 10 10 L 20 10 L 20 20 Z
 *
 * Text (Typ 2): id=SID;text=TEXT;x=X;y=Y;size=GROESSE;color=RRGGBB, optional d=PFAD für einen
 * Text entlang eines Pfades.
 *
 * Die id ist die id der Kartendefinition der Zeile (chronica_maps.id, bei chronica_world der
 * name): unter ihr findet die Karte Pfad und Text im Cache. Fehlende Felder behalten die Vorgaben
 * von Cpath und Ctext, unbekannte werden übergangen. Werte enthalten kein ";".
 */
public class MapParser {

	/**
	 * bThemeStyle: true for the objects of a theme, all fields are read; false for world, river and
	 * border shapes, which the map draws with its own paints: only id, fill and the path are read.
	 */
	public Cpath getpath_from_string__________(String sMapdata, boolean bThemeStyle) {
		Cpath cpath = new Cpath();
		for (String sField : sMapdata.split(";")) {
			int iPos = sField.indexOf('=');
			if (iPos > 0) {
				String sName = sField.substring(0, iPos).trim();
				String sWert = sField.substring(iPos + 1).trim();
				if (sName.equals("id"))
					cpath.SID = sWert;
				else if (sName.equals("fill"))
					cpath.sFill = sWert;
				else if (sName.equals("d"))
					cpath.bclosed = readPath(sWert, cpath.path);
				else if (bThemeStyle) {
					if (sName.equals("stroke"))
						cpath.sStroke = sWert;
					else if (sName.equals("pattern"))
						cpath.sPattern = sWert;
					else if (sName.equals("opacity"))
						cpath.iOpacity = Integer.parseInt(sWert);
					else if (sName.equals("fadein"))
						cpath.sFadein = sWert;
					else if (sName.equals("fadeout"))
						cpath.sFadeout = sWert;
					else if (sName.equals("text"))
						cpath.sText = sWert;
					else if (sName.equals("textoffset"))
						cpath.iTextoffset = Integer.parseInt(sWert);
				}
			}
		}
		return cpath;
	}

	public Ctext getTextfromString__________(String sMapdata) {
		Ctext ctext = new Ctext();
		for (String sField : sMapdata.split(";")) {
			int iPos = sField.indexOf('=');
			if (iPos > 0) {
				String sName = sField.substring(0, iPos).trim();
				String sWert = sField.substring(iPos + 1).trim();
				if (sName.equals("id"))
					ctext.sID = sWert;
				else if (sName.equals("text"))
					ctext.sText = sWert;
				else if (sName.equals("x"))
					ctext.x = Float.parseFloat(sWert);
				else if (sName.equals("y"))
					ctext.y = Float.parseFloat(sWert);
				else if (sName.equals("size"))
					ctext.fTextsize = Float.parseFloat(sWert);
				else if (sName.equals("color"))
					ctext.iColor = ChronicaMap.hex2Rgb(sWert);
				else if (sName.equals("d")) {
					ctext.textpath = new CustomPath();
					readPath(sWert, ctext.textpath);
				}
			}
		}
		return ctext;
	}

	/**
	 * Appends the commands of a path description to the path; true when it contains Z.
	 */
	private boolean readPath(String sPath, CustomPath path) {
		boolean bclosed = false;
		StringTokenizer st = new StringTokenizer(sPath, " ");
		while (st.hasMoreTokens()) {
			String sBefehl = st.nextToken();
			PathAction.PathActionType type;
			int iAnzahlWerte;
			if (sBefehl.equals("M")) {
				type = PathAction.PathActionType.MOVE_TO;
				iAnzahlWerte = 2;
			} else if (sBefehl.equals("L")) {
				type = PathAction.PathActionType.LINE_TO;
				iAnzahlWerte = 2;
			} else if (sBefehl.equals("Q")) {
				type = PathAction.PathActionType.QUAD_TO;
				iAnzahlWerte = 4;
			} else if (sBefehl.equals("C")) {
				type = PathAction.PathActionType.CUBE_TO;
				iAnzahlWerte = 6;
			} else {
				type = PathAction.PathActionType.CLOSE;
				iAnzahlWerte = 0;
				bclosed = true;
			}
			float[] fWerte = new float[6];
			for (int i = 0; i < iAnzahlWerte; i++)
				fWerte[i] = Float.parseFloat(st.nextToken());
			path.actions.add(new PathAction(type, fWerte[0], fWerte[1], fWerte[2], fWerte[3], fWerte[4], fWerte[5]));
		}
		return bclosed;
	}
}
