package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * holds phases together with the identifier they belong to.
 */

public class PhasesCache implements Serializable {
    /**
     * Phase is Serializable, so the whole list of phases is written together with the identifier.
     */
    private static final long serialVersionUID = 1L;

    String sIdentifier = "";
    /**
     * Starts out empty rather than null.
     */
    List<Phase> alPhases = new ArrayList<Phase>();

    /**
     * gets the identifier.
     */
    public String getsIdentifier() {
        return sIdentifier;
    }

    /**
     * sets the identifier.
     */
    public void setsIdentifier(String sIdentifier) {
        this.sIdentifier = sIdentifier;
    }

    /**
     * gets the phases that had been conected to this identifier
     */

    public List<Phase> getAlPhases() {
        return alPhases;
    }

    /**
     * sets the phases that had been conected to this identifier
     */
    public void setAlPhases(List<Phase> alPhases) {
        // Stores the caller's list itself, so the caller's later changes to that list show up
        // here.
        this.alPhases = alPhases;
    }

}
