package ixmetec.chronicbrowser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the licence server check. There is no licence server here, so every check is
 * refused: the caller gets "Deny" with the not-licensed code, as a real refusal would arrive.
 */
public final class Sipro {
	/** The answer code of a refused licence. */
	static final int NOT_LICENSED = 0x0231;

	private Sipro() {
	}

	public static void CheckLicense(String mode, Context context, InteractActivity caller,
			boolean debug, boolean versionfileexists, List<String> listOfFilenamesToUpdate,
			byte[] salt, String publicKeyB64) {
		List<Object> answer = new ArrayList<Object>();
		answer.add("Deny");
		answer.add(NOT_LICENSED);
		answer.add(versionfileexists);
		answer.add(listOfFilenamesToUpdate);
		caller.interact("licenceCheckfinished", answer);
	}
}
