package com.quanetix.android.ubca.view;

/**
 * This pushes the current status text and progress of the sync view to its widgets.  It is
 * posted to the sync view's handler.
 */
final class ProgressUpdater implements Runnable {

	private SyncView syncView;
	
	/**
	 * @param syncView is the sync view to update.
	 */
	ProgressUpdater(SyncView syncView) {
		this.syncView = syncView;
	}
	@Override
	public void run() {
		// The widgets may be null; each update is skipped for a null widget.
		if (syncView.statusText != null)
			syncView.statusText.setText(syncView.statusMessage);
		if (syncView.progressBar != null) {
			// Progress is 0 to 100 and truncated, e.g. 66.7 shows as 66.
			int value = (int)syncView.progress;
			syncView.progressBar.setProgress(value);
		}
	}
	
}
