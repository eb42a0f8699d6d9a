// Stand-in for the Gensee live/VOD video SDK (com.gensee.*), served by no registry. A plain
// stand-in, not rebuilt: there is no Gensee video service behind it, so the join parameters
// are taken and not used, except the room, which VodSite answers as the recording.
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
	private String liveId;

	public void setDomain(String domain) {
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLoginAccount(String loginAccount) {
	}

	public void setLoginPwd(String loginPwd) {
	}

	public void setNickName(String nickName) {
	}

	public void setJoinPwd(String joinPwd) {
	}

	public void setVodPwd(String vodPwd) {
	}

	public void setServiceType(ServiceType serviceType) {
	}
}
