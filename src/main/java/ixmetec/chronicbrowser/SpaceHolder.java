package ixmetec.chronicbrowser;

/**
 * A span already taken in a timeline row: its dates, the years its drawing needs, and its type
 * (2 for a phase, which also blocks the neighbouring rows).
 */
public class SpaceHolder {
	private int iType = 0;
	private int iYearfrom = 0;
	private int iMonthfrom = 0;
	private int iYearto = 0;
	private int iMonthto = 0;
	private float fDarstellungsGroesseBedarfJahrVon = 0;
	private float fDarstellungsGroesseBedarfJahrBis = 0;

	public int getiType() {
		return iType;
	}

	public int getiYearfrom() {
		return iYearfrom;
	}

	public int getiMonthfrom() {
		return iMonthfrom;
	}

	public int getiYearto() {
		return iYearto;
	}

	public int getiMonthto() {
		return iMonthto;
	}

	public float getfDarstellungsGroesseBedarfJahrVon() {
		return fDarstellungsGroesseBedarfJahrVon;
	}

	public float getfDarstellungsGroesseBedarfJahrBis() {
		return fDarstellungsGroesseBedarfJahrBis;
	}
}
