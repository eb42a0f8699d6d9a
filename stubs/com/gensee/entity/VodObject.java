// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so none is ever made
// (VodSite gives a recording's id, never its details); the app reads these getters and drops
// the results.
package com.gensee.entity;

public class VodObject {
	public long getDuration() {
		return 0;
	}

	public long getStartTime() {
		return 0;
	}

	public long getEndTime() {
		return 0;
	}

	public long getStorage() {
		return 0;
	}
}
