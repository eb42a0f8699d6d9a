// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so this is a plain,
// empty View; its listener is never called.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocView;

public class GSDocViewGx extends GSDocView {
	public GSDocViewGx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
	}

	public void showFillView() {
	}
}
