package ixmetec.chronicbrowser;

/**
 * Tests of the map app type from the test server folder (app id WG_MAPS_TEST): they run in
 * `mvn test -P maps` (README).
 */
public interface MapsBuild {
}
