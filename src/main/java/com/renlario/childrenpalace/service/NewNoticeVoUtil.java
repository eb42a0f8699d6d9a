/*
 * Turns a server notification record into the display object the UI shows. toNewNoticeVo copies
 * the type and a formatted time, then picks a parser by the numeric type. Each parser reads fields
 * from the JSON content through getString and getInt, which delete every key they read, so the
 * JSON stored afterwards with setOtherStr holds only the fields the parser did not consume.
 * Unknown types get only type and time, and a malformed content string is logged, leaving the
 * remaining fields unset.
 */
package com.renlario.childrenpalace.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.app.common.FormatUtil;
import com.renlario.childrenpalace.app.vo.NewNoticeVo;
import com.renlario.childrenpalace.app.vo.NotifiyVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server返回数据转换为可以显示在ui中用的vo
 *
 */
public class NewNoticeVoUtil {
	
	public static NewNoticeVo toNewNoticeVo(NotifiyVo notifiy){
		NewNoticeVo newNoticeVo = new NewNoticeVo();
		newNoticeVo.setType(notifiy.getType());
		newNoticeVo.setTime(FormatUtil.longToDate(notifiy.getTime(), "yyyy-MM-dd HH:mm:ss"));
		switch (notifiy.getType()) {
		case 26://老师的留言
			teachInitMessage(newNoticeVo, notifiy.getContent());
			break;
		case 23://老师点评
			commentInitNotice(newNoticeVo, notifiy.getContent());
			break;
		case 30://宝宝评估
			badyInitNotice(newNoticeVo, notifiy.getContent());
			break;
		case 24://投票活动
			voteInitNotice(newNoticeVo, notifiy.getContent());
			break;
		// Types 27 and 46 share one parser; for type 28 the time set above is later overwritten by
		// the record's own startdate.
		case 27:
		case 46:
			teacherInitNotice(newNoticeVo, notifiy.getContent());
			break;
		case 28:
			pickUpInitNotice(newNoticeVo, notifiy.getContent());
			break;

		default:
			break;
		}
		return newNoticeVo;
	}
	
	private static void pickUpInitNotice(NewNoticeVo nv,String json){
		JSONObject jstobj = null;
		try {
			jstobj = new JSONObject(json);
			// Contents keep the whole raw JSON string, taken before any keys are removed.
			nv.setContents(json);
			nv.setTitle(getString(jstobj, "studentName"));
			String pics = getString(jstobj, "pics");
			com.alibaba.fastjson.JSONArray picArr = JSON.parseArray(pics);
			// Only the first entry of the pics array becomes the image; a null or empty array
			// leaves the image URL untouched.
			String imgurl = (picArr == null || picArr.isEmpty()) ? null : (String) picArr.get(0);
			if(!TextUtils.isEmpty(imgurl)){
				nv.setImgUrl(imgurl);
			}
			// Replaces the formatted notification time with the raw startdate value, or with an
			// empty string when the key is absent.
			nv.setTime(getString(jstobj, "startdate"));
			nv.setNoticeId(getString(jstobj, "id"));
			nv.setOtherStr(jstobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void voteInitNotice(NewNoticeVo nv,String json){
		JSONObject jstobj = null;
		try {
			jstobj = new JSONObject(json);
			String title = getString(jstobj, "voteName");
			// An empty or absent voteName falls back to the bare label; otherwise the label is
			// appended in parentheses, e.g. "Spring" becomes "Spring(投票活动)".
			if(TextUtils.isEmpty(title)){
				nv.setTitle("投票活动");
			}else{
				title += "(投票活动)";
				nv.setTitle(title);
			}
			nv.setDesc(getString(jstobj, "voteDesc"));
			nv.setContents(getString(jstobj, "items"));
			nv.setImgUrl(getString(jstobj, "coverurl"));
			nv.setOtherStr(jstobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static void commentInitNotice(NewNoticeVo nv,String json){
		JSONObject jstobj = null;
		try {
			jstobj = new JSONObject(json);
			// No fallback here: a missing topic gives an empty string, so the title is only the
			// parenthesized suffix.
			String title = getString(jstobj, "topic")+"(教师点评)";
			nv.setTitle(title);
			nv.setDesc(getString(jstobj, "tips"));
			nv.setContents(getString(jstobj, "remark"));
			nv.setImgUrl(getString(jstobj, "coverurl"));
			nv.setOtherStr(jstobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static void badyInitNotice(NewNoticeVo nv,String json){
		JSONObject jstobj = null;
		try {
			jstobj = new JSONObject(json);
			String title = getString(jstobj, "topic");
			if(TextUtils.isEmpty(title)){
				nv.setTitle("宝宝评估");
			}else{
				nv.setTitle(title+"(宝宝评估)");
			}
			nv.setDesc(getString(jstobj, "tips"));
			nv.setContents(getString(jstobj, "desc"));
			nv.setImgUrl(getString(jstobj, "url"));
			nv.setOtherStr(jstobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void teacherInitNotice(NewNoticeVo nv,String json){
		JSONObject jstobj = null;
		try {
			jstobj = new JSONObject(json);
			String title = getString(jstobj, "topic");
			if(TextUtils.isEmpty(title)){
				nv.setTitle("公告通知");
			}else{
				nv.setTitle(title);
			}
			nv.setDesc(getString(jstobj, "tips"));
			nv.setContents(getString(jstobj, "content"));
			nv.setImgUrl(getString(jstobj, "coverurl"));
			// isNeedReback is -1 when the key is absent, the default of getInt.
			nv.setIsNeedReback(getInt(jstobj, "isNeedReback"));
			nv.setNoticeId(getString(jstobj, "id"));
			nv.setOtherStr(jstobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void teachInitMessage(NewNoticeVo nv,String json){
		JSONObject jstobj = null;
		try {
			jstobj = new JSONObject(json);
			String title = getString(jstobj, "topic");
			// Taken as is, so a missing topic leaves the title an empty string.
			nv.setTitle(title);
			nv.setDesc(getString(jstobj, "tips"));
			nv.setContents(getString(jstobj, "content"));
			
			nv.setImgUrl(getString(jstobj, "coverurl"));
			nv.setIsNeedReback(getInt(jstobj, "isNeedReback"));
			nv.setNoticeId(getString(jstobj, "id"));
			nv.setOtherStr(jstobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取出key对应的值并从obj中移除该key
	 */
	public static String getString(JSONObject obj,String key) throws JSONException{
		// A missing key yields an empty string, so callers can test with TextUtils.isEmpty or
		// concatenate directly.
		String rs = "";
		if(obj.has(key)){
			rs = obj.getString(key);
			obj.remove(key);
		}
		return rs;
	}
	
	public static int getInt(JSONObject obj,String key) throws JSONException{
		// -1 marks an absent key; a present value that cannot be read as an int throws
		// JSONException, which aborts the calling parser.
		int rs = -1;
		if(obj.has(key)){
			rs = obj.getInt(key);
			obj.remove(key);
		}
		return rs;
	}
	
	public static void removeKey(JSONObject obj,String key){
		// Deletes a key without reading it; an absent key is ignored.
		if(obj.has(key))obj.remove(key);
	}
}
