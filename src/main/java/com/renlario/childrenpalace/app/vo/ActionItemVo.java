/*
 * Holds an item code and a display name in a serializable object.
 */
package com.renlario.childrenpalace.app.vo;

import android.content.Context;

import java.io.Serializable;

public class ActionItemVo  implements Serializable{
	private static final long serialVersionUID = 3272579521667987475L;
	private String itemCode;
    private String itemName;
   
    public String getitemCode() {
		return itemCode;
	}
	public void setitemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	/**
	 * Returns the name as CharSequence, though it is stored and set as a String.
	 */
	public CharSequence getitemName() {
		return itemName;
	}
	public void setitemName(String itemName) {
		this.itemName = itemName;
	}
	public ActionItemVo(String itemCode,String itemName) {
    	this.itemCode = itemCode;
        this.itemName = itemName;
    }
    /**
     * Takes the name before the code, the reverse of the two-String constructor, and the Context
     * is not used.
     */
    public ActionItemVo(Context context, String itemName,String itemCode) {
        this.itemName = itemName;
        this.itemCode = itemCode;
    }
}
