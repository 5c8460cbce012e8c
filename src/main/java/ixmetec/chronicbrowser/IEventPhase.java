/*
 * Accessors for title, image name, clickability and wiki id.
 */
package ixmetec.chronicbrowser;

public interface IEventPhase {
	
	public String getTitle();
	public String getImageName();
	public boolean isClickable();	
	public String getWikiId();
	
}
