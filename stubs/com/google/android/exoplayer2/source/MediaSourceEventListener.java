// Stand-in for ExoPlayer 2's MediaSourceEventListener (the library is served by no registry here).
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Told of a source's loads, on the handler it was added with. */
public interface MediaSourceEventListener {
	/** Describes one load; the stand-in passes no details. */
	final class LoadEventInfo {}

	/** Describes the media a load is for; the stand-in passes no details. */
	final class MediaLoadData {}

	void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

	void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

	void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

	void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

	void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

	void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

	void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

	void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

	void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
