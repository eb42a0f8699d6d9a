// Stand-in for ShareSDK (cn.sharesdk.*), served by no registry. A plain stand-in, not rebuilt:
// nothing is ever shared; share calls the listener's onError at once (on the calling thread),
// and the share parameters are taken and not used.
package cn.sharesdk.framework;

public class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new UnsupportedOperationException("sharing is not available"));
		}
	}

	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setUrl(String url) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setShareType(int shareType) {
		}
	}
}
