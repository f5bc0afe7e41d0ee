// Stand-in for ExoPlayer 2's DefaultTrackSelector (the library is served by no registry here); plain,
// as no tracks are decoded.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
	public static final class Parameters {}

	public static final class ParametersBuilder {
		public Parameters build() {
			return new Parameters();
		}
	}

	public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {}

	public void setParameters(Parameters parameters) {}
}
