/*
 * Placements a quick text box can take on screen.
 */
package ixmetec.chronicbrowser.textviewerwindows;

public enum BoxPosition {
        LEFT,RIGHT,TOP,BOTTOM, BELOWGALLERY, FULL,
        TESTFULL,SAMEASBEFORE
}
