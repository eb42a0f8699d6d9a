package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A dictionary item (code and display name) loaded from the server.
 */
public class CoderVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemCode;
	private String itemName;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
