/*
 * Maps a school entry to the tb_school table through afinal's sqlite annotations, with compInfoId
 * as the key. The name, picture, logo and description are stored as columns. compInfoVos is marked
 * @Transient, so its CompInfoVo list lives only in memory and is not written to the table. Unlike
 * the other value objects here, it does not implement Serializable.
 */
package com.renlario.childrenpalace.app.vo;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "tb_school")
public class CompVo {

	/**
	 * The String key column, so two objects with the same compInfoId refer to the same row.
	 */
	@Id
	private String compInfoId;

	private String compName;

	private String pic;

	private String compLogo;

	private String compDes;

	@Transient
	private List<CompInfoVo> compInfoVos;

	public List<CompInfoVo> getCompInfoVos() {
		return compInfoVos;
	}

	public void setCompInfoVos(List<CompInfoVo> compInfoVos) {
		this.compInfoVos = compInfoVos;
	}

	public String getCompInfoId() {
		return compInfoId;
	}

	public void setCompInfoId(String compInfoId) {
		this.compInfoId = compInfoId;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCompLogo() {
		return compLogo;
	}

	public void setCompLogo(String compLogo) {
		this.compLogo = compLogo;
	}

	public String getCompDes() {
		return compDes;
	}

	public void setCompDes(String compDes) {
		this.compDes = compDes;
	}

}
