package ixmetec.chronicbrowser;

/**
 * The event and phase lists as one entry of the LRU cache (key "LISTS").
 */
public class EventandPhaseLists {
}
