package ixmetec.chronicbrowser;

/**
 * Tests of the full timeline (app id WG): they run in `mvn test -P full` (README).
 */
public interface FullBuild {
}
