// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so this is a plain,
// empty View where the SDK would render video.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoView extends View {
	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderMode(RenderMode mode) {
	}

	public enum RenderMode {
		RM_FILL_CENTER_CROP
	}
}
