// Stand-in for ShareSDK (cn.sharesdk.*), served by no registry. A plain stand-in, not rebuilt:
// nothing is ever shared; Platform.share calls only onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
