package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.ActualDate;
import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.Event;
import ixmetec.chronicbrowser.Phase;
import ixmetec.chronicbrowser.TimeLineObject;

/**
 * Service to check version and status of chronica.
 * Demo vs Buyable, in demo range, out of demo range.
 */
public class VersionCheckerService {
	/**
	 * Static and set by the constructor, so every static check here needs one instance to have
	 * been built first.
	 */
	private static AppProperties appProperties;
	
	public VersionCheckerService(AppProperties appProperties) {
		VersionCheckerService.appProperties = appProperties;
	}
	
	public static boolean isDemoVersion() {
		// Every other prefix tested here starts with "WGD", so the first test alone decides the
		// result.
		return  appProperties.getsAppType().startsWith("WGD") ||
				appProperties.getsAppType().startsWith("WGD_TEST") ||
				appProperties.getsAppType().startsWith("WGD_MAPS") ||
				appProperties.getsAppType().startsWith("WGD_MAPS_TEST");
	}
	
	public static boolean isoutOfDemoContent() {
		return isDemoVersion() && !isInDemoRange();
	}
	
	public static boolean isInDemoRange() {
		return isYearInDemoRange(ActualDate.getYear());
	}
	
	public static boolean isInDemoRange(TimeLineObject another) {
		if (another instanceof Event) {
			return isYearInDemoRange(((Event)another).getEventDate().getYear());
		}

		if (another instanceof Phase) {
			Phase phaseAnother = (Phase)another;
			int yearfrom = phaseAnother.getDateFrom().getYear();
			int yearto = phaseAnother.getDateTo().getYear();
			
			// True if either end lies in the demo range, or the phase starts
			// before 1600 and ends after 1800 and so spans the whole demo range
			return isYearInDemoRange(yearfrom) || isYearInDemoRange(yearto) ||
					yearfrom < 1600 && yearto > 1800;
		}
		
		// Objects that are neither an Event nor a Phase count as in range.
		return true;
	}
	
	public static boolean isTestVersion() {
		return false;
	}
	
	public static boolean isYearInDemoRange(int year) {
		// Both ends, 1600 and 1800, are included.
		return  year >= 1600 && year <= 1800;
	}
}
