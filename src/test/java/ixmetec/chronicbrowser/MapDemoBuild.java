package ixmetec.chronicbrowser;

/**
 * Tests of the map demo (app id WGD_MAPS): they run in `mvn test -P mapdemo` (README).
 */
public interface MapDemoBuild {
}
