/*
 * Bundles three URLs, for consume, gain and help, with a list of BeansVo records in one
 * serializable object. getRecordList returns the stored list reference itself, so changes made
 * through it show in this object, and it is null until set.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;
import java.util.List;

public class CardBeansVo implements Serializable {

	private static final long serialVersionUID = 1564535982543010554L;
	private String consumeUrl;
	private String gainUrl;
	private String helpUrl;
	private List<BeansVo> recordList;

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getGainUrl() {
		return gainUrl;
	}

	public void setGainUrl(String gainUrl) {
		this.gainUrl = gainUrl;
	}

	public String getConsumeUrl() {
		return consumeUrl;
	}

	public void setConsumeUrl(String consumeUrl) {
		this.consumeUrl = consumeUrl;
	}

	public List<BeansVo> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<BeansVo> recordList) {
		this.recordList = recordList;
	}

}
