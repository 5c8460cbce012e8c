/*
 * Lists two timeline object kinds, EVENT and PHASE, with no fields or behaviour.
 */
package ixmetec.chronicbrowser.timeline;

public enum TimelineObjectType {
	EVENT,
	PHASE
}
