package ixmetec.chronicbrowser;

/**
 * One row of chronica_corrections: a correction of type sType for the object sObject.
 */
public class Correction {

	String sType;
	String sObject;
	String sValue;
	String sValue2;

	public Correction(String sType, String sObject, String sValue, String sValue2) {
		this.sType = sType;
		this.sObject = sObject;
		this.sValue = sValue;
		this.sValue2 = sValue2;
	}
}
