package ixmetec.chronicbrowser;

/**
 * The activity UpdateContentService reports to when a download or a load has finished.
 */
public interface LoadDataActivity {
	void loadDataFinished();

	void downloadFinished();
}
