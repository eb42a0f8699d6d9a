// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so this is a plain,
// empty View where the SDK would draw the shared document.
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocView extends View {
	public GSDocView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnDocViewEventListener {
		boolean onDoubleClicked(GSDocView view);

		boolean onSingleClicked(GSDocView view);

		boolean onEndHDirection(GSDocView view, int left, int right);
	}
}
