package com.renlario.childrenpalace.app.api;

import android.content.Context;
import android.text.TextUtils;

import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;

import java.util.Iterator;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BusinessApi extends PanLvApi {

	private String actionUrl = "http://api.example:9992/cpiservices";

	public BusinessApi() {
		super("http://api.example:9992/cpiservices");
	}

	private String getToken(Context ctx) {
		String tokenString = ((PeibanApplication) ctx.getApplicationContext())
				.getToken();
		return tokenString;
	}

	/**
	 * 获取信息
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void GetVersionAction(Context ctx, String userId, String ver,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("version", ver);
		params.put("phoneType", "1");
		params.put("type", "1");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/version/newVersion", params, callBack);
	}

	/**
	 * 获取家长信息
	 * 
	 * @param ctx
	 * @param userId
	 *            用户ID uid
	 * @param callBack
	 */
	public void GetXddInfoAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/xdd/bindInfo", params, callBack);
	}

	/**
	 * 绑定账号
	 * 
	 * @param ctx
	 * @param userId
	 *            用户ID uid
	 * @param xxdUserName
	 *            绑定账号用户名
	 * @param xxdPassword
	 *            绑定账号密码
	 * @param callBack
	 */
	public void BindXddAction(Context ctx, String userId, String xxdUserName,
			String xxdPassword, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("xxdUserName", xxdUserName);
		params.put("xxdPassword", Md5Util.encode(xxdPassword));
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/xdd/bindUser", params, callBack);
	}

	/**
	 * 解除账号绑定
	 * 
	 * @param ctx
	 * @param userId
	 * @param callBack
	 */
	public void DeleteXddBindAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/xdd/unbindUser", params, callBack);
	}

	/**
	 * 绑定账号下的孩子列表
	 * 
	 * @param ctx
	 * @param userId
	 * @param callBack
	 */
	public void XddBindStuListAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/xdd/stuList", params, callBack);
	}

	/**
	 * 成长记录
	 * 
	 * @param ctx
	 * @param userId
	 * @param clsId
	 * @param startDate
	 * @param endDate
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void XddgrowShowListAction(Context ctx, String userId,
			String clsId, String startDate, String endDate,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("clsId", clsId);
		params.put("ctype", "1");
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/xdd/showList", params, callBack);
	}

	/**
	 * 根据经纬度获取经纬度[城市]信息列表
	 * 
	 * @param ctx
	 * @param lat
	 * @param lng
	 * @param callBack
	 */
	public void GetLocationAction(Context ctx, String lat, String lng,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/gps/location", params, callBack);
	}

	/**
	 * 获取全部地区接口
	 * 
	 * @param ctx
	 * @param callBack
	 */
	public void GetAreaListAction(Context ctx, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/gps/list", params, callBack);
	}

	/**
	 * 获取广告位信息
	 * 
	 * @param ctx
	 * @param areaCode
	 *            地区编码
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void GetAdvertAction(Context ctx, String areaCode, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("areaCode", areaCode);
		params.put("userId", userId);
		params.put("type", "2");
		params.put("advertType", "0");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/advert/info", params, callBack);
	}

	/**
	 * 获取课程列表信息
	 * 
	 * @param ctx
	 * @param lat
	 *            用户当前位置纬度
	 * @param lng
	 *            用户当前位置经度
	 * @param searchVal
	 * @param claInfo
	 * @param teacheres
	 * @param hot
	 * @param freeExp
	 * @param selection
	 * @param callBack
	 */
	public void GetInfoListAction(Context ctx, String lat, String lng,
			String areaCode, String searchVal, String claInfo,
			String teacheres, String hot, String freeExp, String startRecord,
			String pageCount, String selection, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("areaCode", areaCode);
		params.put("searchVal", searchVal);
		params.put("claInfo", claInfo);
		params.put("teacheres", teacheres);
		params.put("hot", hot);
		params.put("freeExp", freeExp);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		if (!TextUtils.isEmpty(selection)) {
			try {
				JSONObject jsonObject = new JSONObject(selection);
				Iterator<String> keyIter = jsonObject.keys();
				while (keyIter.hasNext()) {
					String key = keyIter.next();
					String value = String.valueOf(jsonObject.get(key));
					if (!TextUtils.isEmpty(value))
						params.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		postPanLv(actionUrl + "/goods/infoList", params, callBack);
	}

	/**
	 * 机构信息
	 * 
	 * @param ctx
	 * @param id
	 *            物品ID
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void getOrgInfo(Context ctx, String id, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/org/info", params, callBack);
	}

	/**
	 * 课程详情
	 * 
	 * @param ctx
	 * @param id
	 *            物品ID
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void getCourseInfoAction(Context ctx, String id, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/courseInfo", params, callBack);
	}

	/**
	 * 兴趣小组详情
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param callBack
	 */
	public void getInterestGoupInfoAction(Context ctx, String id, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/interestGoupInfo", params, callBack);
	}

	/**
	 * 活动详情
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param callBack
	 */
	public void getActivityInfoAction(Context ctx, String id, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/activityInfo", params, callBack);
	}

	/**
	 * 获取老师信息
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param orgId
	 * @param callBack
	 */
	public void getTeacherInfo(Context ctx, String id, String userId,
			String orgId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("orgId", orgId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/teacher/info", params, callBack);
	}

	/**
	 * 获取课程信息列表
	 * 
	 * @param ctx
	 * @param id
	 *            机构ID
	 * @param userId
	 *            用户ID
	 * @param type
	 *            1代表课程
	 * @param callBack
	 */
	public void getCourseInfoList(Context ctx, String id, String userId,
			String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/courseInfoList", params, callBack);
	}

	/**
	 * 课程详情
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param callBack
	 */
	public void getCourseInfo(Context ctx, String id, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/courseInfo", params, callBack);
	}

	/**
	 * 老师点评
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void getShowBaInfo(Context ctx, String id, String userId,
			String startRecord, String pageCount, String type,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/showBa", params, callBack);
	}

	/**
	 * 添加课程到购物车
	 * 
	 * @param ctx
	 * @param userId
	 * @param goodsName
	 * @param student
	 * @param bornDate
	 * @param Sex
	 * @param price
	 * @param callBack
	 */
	public void getJoinCarAction(Context ctx, String id, String userId,
			String goodsName, String student, String tel, String num,
			String price, String amount, String bornDate, String Sex,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("goodsName", goodsName);
		params.put("student", student);
		params.put("tel", tel);
		params.put("num", num);
		params.put("price", price);
		params.put("amount", amount);
		params.put("bornDate", bornDate);
		params.put("Sex", Sex);
		params.put("token", getToken(ctx));

		postPanLv(actionUrl + "/shoppingCar/joinCar", params, callBack);
	}

	public void getMyCarList(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/shoppingCar/list", params, callBack);
	}

	/**
	 * 移除购物车
	 * 
	 * @param ctx
	 * @param ids
	 * @param userId
	 * @param callBack
	 */
	public void getRemoveCarAction(Context ctx, String ids, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("ids", ids);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/shoppingCar/removeCar", params, callBack);
	}

	/**
	 * 收藏内容
	 * 
	 * @param ctx
	 * @param objInfoId
	 * @param userId
	 * @param objType
	 * @param callBack
	 */
	public void getCollectAction(Context ctx, String objInfoId, String userId,
			String objType, ClientAjaxCallback callBack) {
		getCollectAction(ctx, objInfoId, userId, objType, null, callBack);
	}
	
	/**
	 * 收藏内容
	 * 
	 * @param ctx
	 * @param objInfoId
	 * @param userId
	 * @param objType
	 * @param callBack
	 */
	public void getCollectAction(Context ctx, String objInfoId, String userId,
			String objType, String orgId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("objInfoId", objInfoId);
		params.put("objType", objType);
		params.put("orgId", orgId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/consult/collect", params, callBack);
	}

	/**
	 * 取消收藏
	 * 
	 * @param ctx
	 * @param objInfoId
	 * @param userId
	 * @param objType
	 * @param callBack
	 */
	public void getCancelCollectAction(Context ctx, String objInfoId,
			String userId, String objType, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("objInfoId", objInfoId);
		params.put("userId", userId);
		params.put("objType", objType);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/consult/cancelCollect", params, callBack);
	}

	/**
	 * 兴趣组动态
	 * 
	 * @param ctx
	 * @param id
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param callBack
	 */
	public void getGroupNews(Context ctx, String id, String startRecord,
			String pageCount, String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/groupNews", params, callBack);
	}

	/**
	 * 拥有兴趣组成员详情
	 * 
	 * @param ctx
	 * @param id
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param callBack
	 */
	public void getMemberInfo(Context ctx, String id, String startRecord,
			String pageCount, String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/memberInfo", params, callBack);
	}

	/**
	 * 兴趣组信息
	 * 
	 * @param ctx
	 * @param id
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param callBack
	 */
	public void getSpaceInfo(Context ctx, String id, String startRecord,
			String pageCount, String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/spaceInfo", params, callBack);
	}

	/**
	 * 发布评论 resId 资源ID userId 用户ID anserForCommentId 回复评论ID anserForUserId 回复评论用户名 comtent 评论内容
	 * 
	 * @param ctx
	 * @param resId
	 * @param anserForCommentId
	 * @param userId
	 * @param anserForUserId
	 * @param comtent
	 * @param callBack
	 */
	public void publishCommentAction(Context ctx, String id, String resId,
			String anserForCommentId, String userId, String anserForUserId,
			String comtent, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("resId", resId);
		params.put("anserForCommentId", anserForCommentId);
		params.put("userId", userId);
		params.put("anserForUserId", anserForUserId);
		params.put("comtent", comtent);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/publishComment", params, callBack);
	}

	/**
	 * 删除资源自己发表的评论
	 * 
	 * @param ctx
	 * @param id
	 *            资源ID
	 * @param commentId
	 *            评论ID
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void deleteCommentAction(Context ctx, String id, String commentId,
			String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("commentId", commentId);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/deleteComment", params, callBack);
	}

	/**
	 * Explain: 点赞
	 * 
	 * @param ctx
	 * @param id
	 * @param resId
	 * @param userId
	 * @param type
	 * @param callBack
	 */
	public void applauseAction(Context ctx, String id, String resId,
			String userId, String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("resId", resId);
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/space/applause", params, callBack);
	}

	/**
	 * Explain: 发现主页
	 * 
	 * @param ctx
	 * @param areaCode
	 * @param userId
	 * @param callBack
	 */
	public void consultInitAction(Context ctx, String areaCode, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("areaCode", areaCode);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/consult/init", params, callBack);
	}

	/**
	 * 热门话题 热门话题点赞
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param callBack
	 */
	public void getApplauseTopicAction(Context ctx, String id, String userId,
			String type, String rootCommentId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("type", type);
		params.put("rootCommentId", rootCommentId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/applauseTopic", params, callBack);
	}

	/**
	 * 关注
	 * 
	 * @param ctx
	 * @param id
	 * @param userId
	 * @param type
	 * @param callBack
	 */
	public void getFocusTopicAction(Context ctx, String id, String userId,
			String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/focusTopic", params, callBack);
	}

	/**
	 * Explain: 热门话题列表
	 * 
	 * @param ctx
	 * @param searchVal
	 * @param lat
	 * @param lng
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param type
	 * @param callBack
	 */
	public void getTopicListAction(Context ctx, String searchVal, String lat,
			String lng, String startRecord, String pageCount, String userId,
			String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("searchVal", searchVal);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/list", params, callBack);
	}

	/**
	 * Explain: 热门话题详情
	 * 
	 * @param ctx
	 * @param topicId
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param callBack
	 */
	public void getTopicDetailAction(Context ctx, String topicId,
			String startRecord, String pageCount, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("topicId", topicId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/detail", params, callBack);
	}

	/**
	 * Explain: 话题文章列表
	 * 
	 * @param ctx
	 * @param topicId
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param callBack
	 */
	public void getTopicArticleListAction(Context ctx, String topicId,
			String startRecord, String pageCount, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("topicId", topicId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/articleList", params, callBack);
	}

	/**
	 * Explain: 文章评论列表
	 * 
	 * @param ctx
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param articleId
	 *            文章id
	 * @param callBack
	 */
	public void getCommentListAction(Context ctx, String startRecord,
			String pageCount, String userId, String articleId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("articleId", articleId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/commentList", params, callBack);
	}

	/**
	 * Explain: 发布文章
	 * 
	 * @param ctx
	 * @param imgUrl
	 * @param content
	 * @param userId
	 * @param id
	 *            可空
	 * @param callBack
	 */
	public void getPubArticleAction(Context ctx, String imgUrl, String content,
			String userId, String id, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("imgUrl", imgUrl);
		params.put("content", content);
		params.put("userId", userId);
		params.put("id", id);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/pubArticle", params, callBack);
	}

	/**
	 * Explain: 发布评论
	 * 
	 * @param ctx
	 * @param rootCommentId
	 * @param content
	 * @param userId
	 * @param id
	 * @param callBack
	 */
	public void pubCommentAction(Context ctx, String rootCommentId,
			String content, String userId, String id, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("rootCommentId", rootCommentId);
		params.put("content", content);
		params.put("userId", userId);
		params.put("id", id);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/topic/pubComment", params, callBack);
	}

	/**
	 * Explain: 我的课程
	 * 
	 * @param ctx
	 * @param userId
	 * @param lat
	 * @param lng
	 * @param callBack
	 */
	public void MyCourseListAction(Context ctx, String userId, String lat,
			String lng, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/myCourse", params, callBack);
	}

	/**
	 * 
	 * <h1>购物车订单</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param ids
	 * @param callBack
	 */
	public void shoppingCarpayOrderAction(Context ctx, String userId,
			String ids, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("ids", ids);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/shoppingCar/payOrder", params, callBack);
	}

	/**
	 * 账户充值
	 *
	 * @param ctx
	 * @param userId
	 * @param topUpNum
	 * @param callBack
	 */
	public void accountTopUpAction(Context ctx, String userId,
			String topUpNum, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("topUpNum", topUpNum);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/accountTopUp", params, callBack);
	}

	/**
	 * 账户余额支付订单
	 *
	 * @param ctx
	 * @param userId
	 * @param amount
	 * @param orderNo
	 * @param callBack
	 */
	public void accountBalancePayAction(Context ctx, String userId,
			String amount, String orderNo, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("amount", amount);
		params.put("orderNo", orderNo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/accountBalancePay", params, callBack);
	}
	
	/**
	 * 第三方统一下单接口
	 * 
	 * @param ctx
	 * @param orderNo
	 * @param callBack
	 */
	public void unifiedOrderAction(Context ctx, String userId, String clientIp, String orderNo, String orderType,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("clientIp", clientIp);
		params.put("orderNo", orderNo);
		params.put("orderType", orderType);
		params.put("mchId", "YOUR_WEIXIN_MCH_ID");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/weixin/sendOrder", params, callBack);
	}
	
	/**
	 * 订单查询接口
	 * 
	 * @param ctx
	 * @param orderNo
	 * @param callBack
	 */
	public void weixinOrderQueryAction(Context ctx, String userId, String orderNo,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("orderNo", orderNo);
		params.put("mchId", "YOUR_WEIXIN_MCH_ID");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/weixin/orderQuery", params, callBack);
	}
	
	/**
	 * 银联支付
	 * @param ctx
	 * @param userId
	 * @param orderNo
	 * @param callBack
	 */
	public void unionpayOrderAction(Context ctx, String userId, String orderNo,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("orderNo", orderNo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/unionpay/unionpayOrder", params, callBack);
	}

	/**
	 * <h1>日程列表</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param userType
	 * @param sybmonth
	 * @param sybday
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void listEventAction(Context ctx, String userId, String userType,
			String sybmonth, String sybday, String startRecord,
			String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("userType", userType);
		params.put("sbymonth", sybmonth);
		params.put("sbyday", sybday);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/schedule/listEvent", params, callBack);
	}

	/**
	 * 有日程的日期
	 * 
	 * @param ctx
	 * @param userId
	 * @param userType
	 * @param evenMonth
	 * @param callBack
	 */
	public void monthEvenAction(Context ctx, String userId, String userType,
			String evenMonth, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("userType", userType);
		params.put("evenMonth", evenMonth);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/schedule/monthEven", params, callBack);
	}

	/**
	 * 添加日程
	 * 
	 * @param ctx
	 * @param userId
	 * @param evenId
	 * @param evenName
	 * @param evenTime
	 * @param evenType
	 * @param memo
	 * @param callBack
	 */
	public void addEventAction(Context ctx, String userId, String evenId,
			String evenName, String evenTime, String evenType, String memo,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("evenId", evenId);
		params.put("evenName", evenName);
		params.put("evenTime", evenTime);
		params.put("evenType", evenType);
		params.put("memo", memo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/schedule/addEvent", params, callBack);
	}

	/**
	 * Explain: 约课
	 * 
	 * @param ctx
	 * @param userId
	 * @param courseId
	 * @param orderId
	 * @param begtime
	 * @param endtime
	 * @param lessonLocation
	 * @param longitude
	 * @param latitude
	 * @param courseHour
	 * @param callBack
	 */
	public void askForScheduleAction(Context ctx, String userId,
			String courseId, String orderId, String begtime, String endtime,
			String lessonLocation, String longitude, String latitude,
			String courseHour, String memo, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("courseId", courseId);
		params.put("orderId", orderId);
		params.put("begtime", begtime);
		params.put("endtime", endtime);
		params.put("lessonLocation", lessonLocation);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("courseHour", courseHour);
		params.put("memo", memo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/schedule/askForSchedule", params, callBack);
	}

	/**
	 * <h1>报名下单</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param id
	 * @param goodsName
	 * @param student
	 * @param tel
	 * @param num
	 * @param price
	 * @param amount
	 * @param bornDate
	 * @param sex
	 * @param isReqchk
	 * @param callBack
	 */
	public void getOrderPayOrderAction(Context ctx, String userId, String id,
			String goodsName, String student, String tel, String num,
			String price, String amount, String bornDate, String sex,
			String isReqchk, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("goodsName", goodsName);
		params.put("student", student);
		params.put("tel", tel);
		params.put("num", num);
		params.put("price", price);
		params.put("amount", amount);
		params.put("bornDate", bornDate);
		params.put("sex", sex);
		params.put("isReqchk", isReqchk);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/payOrder", params, callBack);
	}

	/**
	 * 通用 objId枚举: EVENT_TYPE 日程类型 remarks 备注
	 * 
	 * @param ctx
	 * @param userId
	 * @param callBack
	 */
	public void coderAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("objId", "EVENT_TYPE");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/common/coder", params, callBack);
	}

	/**
	 * Explain: 课程完成
	 * 
	 * @param ctx
	 * @param userId
	 * @param stuCourseId
	 * @param callBack
	 */
	public void courseCompleteAction(Context ctx, String userId,
			String stuCourseId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("stuCourseId", stuCourseId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/schedule/courseComplete", params, callBack);
	}

	/**
	 * <h1>确认课程</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param stuCourseId
	 * @param confirmFlag
	 *            -1、不确认；1确认
	 * @param callBack
	 */
	public void confirmCourseAction(Context ctx, String userId,
			String stuCourseId, String confirmFlag, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("stuCourseId", stuCourseId);
		params.put("confirmFlag", confirmFlag);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/schedule/confirmCourse", params, callBack);
	}

	/**
	 * 课程动态
	 * 
	 * @param ctx
	 * @param startRecord
	 * @param pageCount
	 * @param userId
	 * @param callBack
	 */
	public void spaceInfoAction(Context ctx, String startRecord,
			String pageCount, String userId, String lat, String lng,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("userId", userId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/dynamic/spaceInfo", params, callBack);
	}

	/**
	 * Explain: 发布评论
	 * 
	 * @param ctx
	 * @param resId
	 * @param anserForCommentId
	 * @param userId
	 * @param anserForUserId
	 * @param comtent
	 * @param callBack
	 */
	public void publishCommentAction(Context ctx, String resId,
			String anserForCommentId, String userId, String anserForUserId,
			String comtent, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("resId", resId);
		params.put("anserForCommentId", anserForCommentId);
		params.put("userId", userId);
		params.put("anserForUserId", anserForUserId);
		params.put("comtent", comtent);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/dynamic/publishComment", params, callBack);
	}

	/**
	 * Explain: 点赞
	 * 
	 * @param ctx
	 * @param resId
	 * @param userId
	 * @param type
	 * @param callBack
	 */
	public void applauseAction(Context ctx, String resId, String userId,
			String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("resId", resId);
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/dynamic/applause", params, callBack);
	}

	/**
	 * 删除资源自己发表的评论
	 * 
	 * @param ctx
	 * @param commentId
	 *            评论ID
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void deleteCommentAction(Context ctx, String commentId,
			String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("commentId", commentId);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/dynamic/deleteComment", params, callBack);
	}

	/**
	 * <h1>我的订单</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param type
	 *            订单类型 type参数枚举 全部-1 未支付-0 已付款-2 待成团-1001 已成团-1002 已完成-1003
	 *            未成团-1005
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void getMyOrderAction(Context ctx, String userId, String type,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("type", type);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/myOrder", params, callBack);
	}

	/**
	 * <h1>直播中的列表</h1>
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param searchVal
	 *            搜索内容
	 * @param startRecord
	 *            开始页数（0为第一页）
	 * @param pageCount
	 *            每页条数
	 * @param callBack
	 */
	public void GetlivingListAction(Context ctx, String userId, String lat,
			String lng, String searchVal, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/videoList", params, callBack);
	}

	/**
	 * <h1>点播列表</h1>
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param searchVal
	 *            搜索内容
	 * @param startRecord
	 *            开始页数（0为第一页）
	 * @param pageCount
	 *            每页条数
	 * @param callBack
	 */
	public void GetVodListAction(Context ctx, String userId, String lat,
			String lng, String searchVal, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/vodlist", params, callBack);
	}

	/**
	 * 
	 * <h1>获取聊天群列表</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void GetHomeListAction(Context ctx, String userId,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/list", params, callBack);
	}

	/**
	 * 
	 * <h1>获取聊天详情</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param roomId
	 * @param id
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void GetHomeGroupInitAction(Context ctx, String userId,
			String roomId, String id, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("id", id);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/init", params, callBack);
	}

	/**
	 * 
	 * <h1>修改家园信息(群信息)</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param groupName
	 * @param groupNickName
	 * @param groupRemark
	 * @param roomId
	 * @param callBack
	 */
	public void GetHomeGroupInfoEditAction(Context ctx, String userId,
			String groupName, String groupNickName, String groupRemark,
			String roomId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("groupName", groupName);
		params.put("groupNickName", groupNickName);
		params.put("groupRemark", groupRemark);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/updateHomeDetail", params, callBack);
	}

	/**
	 * 
	 * <h1>邀请成员</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param ids
	 * @param roomId
	 * @param callBack
	 */
	public void InviteMemberAction(Context ctx, String userId, String ids,
			String roomId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("ids", ids);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/inviteMember", params, callBack);
	}

	/**
	 * 
	 * <h1>删除群成员</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param ids
	 * @param roomId
	 * @param callBack
	 */
	public void RemoveMemberAction(Context ctx, String userId, String ids,
			String roomId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("ids", ids);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/removeMember", params, callBack);
	}

	/**
	 * 
	 * <h1>解散群组</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param roomId
	 * @param callBack
	 */
	public void DissLoveAction(Context ctx, String userId, String roomId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/disslove", params, callBack);
	}

	/**
	 * 
	 * <h1>卡包</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param callBack
	 */
	public void myCardBagAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/cardBag/myCardBag", params, callBack);
	}

	/**
	 * 
	 * <h1>益豆记录</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void beansHisRecordAction(Context ctx, String userId,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/cardBag/beansHisRecord", params, callBack);

	}

	/**
	 * 
	 * <h1>我的优惠卷</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param type
	 *            0:未使用 2：已使用
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void myCouponAction(Context ctx, String userId, String type,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("type", type);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/coupon/myCoupon", params, callBack);
	}

	/**
	 * 
	 * <h1>申请退款</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param orderId
	 * @param childOrderId
	 * @param refundNum
	 * @param reason
	 * @param callBack
	 */
	public void applyRefundAction(Context ctx, String userId, String orderId,
			String childOrderId, String refundNum, String reason,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("childOrderId", childOrderId);
		params.put("refundNum", refundNum);
		params.put("reason", reason);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/applyRefund", params, callBack);
	}

	/**
	 * 直播间初始化
	 * 
	 * @param ctx
	 *            环境
	 * @param userId
	 * @param id
	 * @param callBack
	 */
	public void GetRoomInitDataAction(Context ctx, String userId, String id,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/roomInit", params, callBack);
	}

	/**
	 * 直播间内容
	 * 
	 * @param ctx
	 *            环境
	 * @param userId
	 * @param id
	 * @param startMsgId
	 * @param pageCount
	 * @param callBack
	 */
	public void GetLiveMessageAction(Context ctx, String userId, String id,
			String startMsgId, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("startMsgId", startMsgId);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/query", params, callBack);
	}

	/**
	 * 
	 * <h1>退款原因</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param callBack
	 */
	public void refundCoderAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("objId", "REFUND_REASON");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/common/coder", params, callBack);
	}

	/**
	 * 
	 * <h1>我的收藏</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param lat
	 * @param lng
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void getMyCollectionAction(Context ctx, String userId, String lat,
			String lng, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/consult/myCollection", params, callBack);
	}

	/**
	 * <h1>我的好友列表</h1>
	 * 
	 * @param ctx
	 * @param userId
	 *            用户ID
	 * @param callBack
	 */
	public void getMyFriendsList(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/myFriendsList", params, callBack);
	}

	/**
	 * 
	 * <h1>获取用户好友列表</h1>
	 * 
	 * @param ctx
	 * @param userId
	 * @param roomId
	 * @param searchVal
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void getFriendListAction(Context ctx, String userId, String roomId,
			String searchVal, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/linkList", params, callBack);
	}

	/**
	 * 
	 * <h1>创建聊天群</>
	 * 
	 * @param ctx
	 * @param userId
	 * @param ids
	 * @param groupName
	 * @param callBack
	 */
	public void CreateGroupAction(Context ctx, String userId, String ids,
			String groupName, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("ids", ids);
		params.put("groupName", groupName);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/createGroup", params, callBack);
	}

	/**
	 * <h1>家园留言</h1>
	 */
	public void CreateGroupMessageBoardAction(Context ctx, String userId,
			String id, String content, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("comtent", content);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/pubMessage", params, callBack);
	}

	/**
	 * 获取聊天室留言板内容
	 * 
	 * @param ctx
	 *            环境
	 * @param userId
	 * @param id
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void GetGroupMessageBoardAction(Context ctx, String userId,
			String id, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/home/messageList", params, callBack);
	}

	/**
	 * 益豆使用记录
	 * 
	 * @param ctx
	 * @param userId
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void remainSumChnHisAction(Context ctx, String userId,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/cardBag/remainSumChnHis", params, callBack);
	}
	
	/**
	 * 绑定银行卡
	 * @param ctx
	 * @param userId 用户编号
	 * @param bankNo 银行卡号
	 * @param certifId 身份证
	 * @param customerNm 姓名
	 * @param phoneNo 手机号
	 * @param callBack 
	 */
	public void bindBankNo(Context ctx, String userId, String bankNo, String certifId, String customerNm, 
			String phoneNo, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("bankNo", bankNo);
		params.put("certifId", certifId);
		params.put("customerNm", customerNm);
		params.put("phoneNo", phoneNo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/bindBankNo", params, callBack);
	}
	
	/**
	 * 已绑定银行卡列表
	 * @param ctx
	 * @param userId 用户编号
	 * @param callBack 
	 */
	public void bindBankListAction(Context ctx, String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/getBindCardNo", params, callBack);
	}
	
	/**
	 * 删除银行卡
	 * @param ctx
	 * @param userId 用户编号
	 * @param cardnoId 绑定编号
	 * @param callBack 
	 */
	public void delBindCardNoAction(Context ctx, String userId, String cardnoId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("cardnoId", cardnoId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/delBindCardNo", params, callBack);
	}
	
	/**
	 * 提现
	 * @param ctx
	 * @param userId 用户编号
	 * @param bankNo 卡号
	 * @param amount 提现金额
	 * @param callBack 
	 */
	public void enchashmentAction(Context ctx, String userId, String bankNo, String amount, 
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("bankNo", bankNo);
		params.put("amount", amount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/enchashment", params, callBack);
	}
	
	/**
	 * 活动列表
	 * @param ctx
	 * @param userId 用户编号
	 * @param startRecord 起始页
	 * @param pageCount 每页条数
	 * @param callBack 回调函数
	 */
	public void playListAction(Context ctx, String userId, String areaCode, String startRecord, String pageCount, 
			String searchVal, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("areaCode", areaCode);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("searchVal", searchVal);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/list", params, callBack);
	}

	/**
	 * 活动内容详情
	 * @param ctx
	 * @param userId 用户编号
	 * @param id 活动编号
	 * @param callBack 回调函数
	 */
	public void PlayDetailAction(Context ctx, String userId, String id, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/detail", params, callBack);
	}
	
	/**
	 * 活动内容参与列表
	 * @param ctx
	 * @param userId 用户编号
	 * @param activityId 活动编号
	 * @param type -1:参与者 
	 * @param startRecord 起始页
	 * @param pageCount 每页条数
	 * @param callBack 回调函数
	 */
	public void PlayApplyListAction(Context ctx, String userId, String activityId, String type, String startRecord, 
			String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("activityId", activityId);
		params.put("type", type);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/applyList", params, callBack);
	}
	
	/**
	 * 活动内容图片列表
	 * @param ctx
	 * @param userId 用户编号
	 * @param id 活动编号
	 * @param startRecord 起始页
	 * @param pageCount 每页条数
	 * @param callBack 回调函数
	 */
	public void PlayImgListAction(Context ctx, String userId, String id, String startRecord, String pageCount, 
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/imgList", params, callBack);
	}
	
	/**
	 * 申请退单
	 * @param ctx
	 * @param userId
	 * @param orderId
	 * @param callBack
	 */
	public void refundSchduleAction(Context ctx, String userId, String orderId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/refundSchdule", params, callBack);
	}
	
	/**
	 * 取消订单
	 * @param ctx
	 * @param userId
	 * @param orderId
	 * @param callBack
	 */
	public void cancelOrderAction(Context ctx, String userId, String orderId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/order/cancelOrder", params, callBack);
	}

	/**
	 * <h1>我的兴趣团</h1>
	 * 
	 * @param ctx
	 * 
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param startRecord
	 *            开始页（0为第一页）
	 * @param pageCount
	 *            每页条数
	 * @param callBack
	 */
	public void getMyInterGroup(Context ctx, String userId, String lat,
			String lng, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/myInterGroup", params, callBack);
	}
	
	/**
	 * 活动标签列表
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param callBack 返回结果
	 */
	public void tagListAction(Context ctx, String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/tagList", params, callBack);
	}
	
	/**
	 * 发起活动
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param areaCode 区域编号
	 * @param activityName 活动名称
	 * @param startTime 活动开始时间
	 * @param endTime 活动结束时间
	 * @param coverImgUrl 封面
	 * @param lng 经度
	 * @param lat 纬度
	 * @param memo 活动描述
	 * @param addressName 活动地址
	 * @param classId 活动标签
	 * @param roomId 群ID (若有点传此值)
	 * @param isNeedTel 是否需要收集手机号(0:不收集 1:收集)
	 * @param callBack 返回结果
	 */
	public void createAction(Context ctx, String userId, String areaCode, String activityName, String startTime, String endTime,
			String coverImgUrl, String lng, String lat, String memo, String addressName, String classId, String roomId, String isNeedTel,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("areaCode", areaCode);
		params.put("activityName", activityName);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("coverImgUrl", coverImgUrl);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("memo", memo);
		params.put("addressName", addressName);
		params.put("classId", classId);
		params.put("roomId", roomId);
		params.put("isNeedTel", isNeedTel);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/create", params, callBack);
	}
	
	/**
	 * 好友列表(包含家庭),群列表
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param startRecord 开始页
	 * @param pageCount 每页的数量
	 * @param type 1:好友列表,2:群列表
	 * @param callBack 返回结果
	 */
	public void linkListAction(Context ctx, String userId, String startRecord, String pageCount, String type,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("type", type);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/linkList", params, callBack);
	}
	
	/**
	 * 创建群
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param groupName 群名称
	 * @param groupDesc 群描述
	 * @param callBack 返回结果
	 */
	public void createGroupAction(Context ctx, String userId, String groupName, String groupDesc,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("groupName", groupName);
		params.put("groupDesc", groupDesc);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/createGroup", params, callBack);
	}
	
	/**
	 * 群列表
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param callBack 返回结果
	 */
	public void groupListAction(Context ctx, String userId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/groupList", params, callBack);
	}
	
	/**
	 * 发布活动时,获取好友列表
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param roomId 房间ID
	 * @param searchVal 查询信息
	 * @param startRecord 开始页
	 * @param pageCount 每页数
	 * @param callBack 返回结果
	 */
	public void linkManListAction(Context ctx, String userId, String roomId, String searchVal, String startRecord,
			String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/linkManList", params, callBack);
	}
	
	/**
	 * 邀请开始活动的好友
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param ids 好友IDs(以逗号分隔)
	 * @param roomId 活动房间号
	 */
	public void inviteFriendAction(Context ctx, String userId, String ids, String roomId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("ids", ids);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/inviteFriend", params, callBack);
	}
	
	/**
	 * 申请加入需审核的活动
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param reason 申请理由
	 * @param roomId 活动房间号
	 */
	public void joinApplyAction(Context ctx, String userId, String reason, String roomId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("reason", reason);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/joinApply", params, callBack);
	}
	
	/**
	 * 获取聊天记录
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param roomId 活动房间号
	 * @param startRecord 开始页数
	 * @param pageCount 每页数据量
	 * @param callBack 回调函数
	 */
	public void chatListAction(Context ctx, String userId, String roomId, String startRecord, String pageCount,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/chatList", params, callBack);
	}
	
	/**
	 * 活动点赞
	 * @param ctx
	 * @param userId
	 * @param id
	 * @param callBack
	 */
	public void playApplauseAction(Context ctx, String userId, String id, String type,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("type", type);
		// logged before the token is added so it never reaches the log
		Logger.v("photoDetailAction", "点赞" + params.toString());
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/applause", params, callBack);
	}
	
	/**
	 * 活动内容评论
	 * @param ctx
	 * @param userId
	 * @param id
	 * @param comtent
	 * @param callBack
	 */
	public void playPubCommentAction(Context ctx, String userId, String id, String comtent,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("comtent", comtent);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/pubComment", params, callBack);
	}
	
	/**
	 * 活动图片列表
	 * @param ctx
	 * @param userId
	 * @param id 活动ID
	 * @param photoId 图片ID
	 * @param startRecord 开始页
	 * @param pageCount 每页数量
	 * @param callBack 回调函数
	 */
	public void photoDetailAction(Context ctx, String userId, String id, String photoId,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("id", id);
		params.put("photoId", photoId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		// logged before the token is added so it never reaches the log
		Logger.d("photoDetailAction", params.toString());
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/photoDetail", params, callBack);
	}
	
	/**
	 * 图片评论列表
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param photoId 图片ID
	 * @param startRecord 开始页
	 * @param pageCount 每页数量
	 * @param callBack 返回的结果
	 */
	public void commentListAction(Context ctx, String userId, String photoId,
			String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("photoId", photoId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/commentList", params, callBack);
	}
	
	/**
	 * 申请参与活动
	 * @param ctx
	 * @param activityId 活动ID
	 * @param activityName 活动名称
	 * @param createUid 活动创建人ID
	 * @param memo 申请信息
	 * @param callBack 回调函数
	 */
	public void applyAction(Context ctx, String userId, String headUrl, String nickName, String activityId, String activityName, String createUid,
			String memo, String applyNum, String tel, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("headUrl", headUrl);
		params.put("nickName", nickName);
		params.put("activityId", activityId);
		params.put("activityName", activityName);
		params.put("createUid", createUid);
		params.put("memo", memo);
		params.put("applyNum", applyNum);
		params.put("tel", tel);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/apply", params, callBack);
	}
	
	/**
	 * 取消参与活动
	 * @param ctx
	 * @param userId 用户ID
	 * @param activityId 活动ID
	 * @param callBack
	 */
	public void cancelApplyAction(Context ctx, String userId, String activityId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("activityId", activityId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/cancelApply", params, callBack);
	}
	
	/**
	 * <h1>活动上传照片</h1>
	 * 
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param activityId 活动ID
	 * @param imgurls 照片地址(,分隔)
	 * @param callBack 返回结果
	 */
	public void updatePhotoAction(Context ctx, String userId, String activityId, String imgurls,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("activityId", activityId);
		params.put("imgurls", imgurls);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/updatePhoto", params, callBack);
	}
	
	/**
	 * 搜索用户列表
	 * @param searchVal 收索内容
	 * @param startRecord  开始
	 * @param pageCount 每页获取条数,0为不分页
	 * @param ctx 上下文环境
	 * @param callBack
	 */
	public void searchUserAction(Context ctx, String userId, String searchVal, String startRecord,
			String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/searchUser", params, callBack);
	}

	/**
	 * 根据用户id搜索信息<br/>
	 * @param ctx 上下文
	 * @param userId 用户ID
	 * @param friendId 搜索用户ID
	 * @param callBack 返回结果
	 */
	public void searchUserByUserIdAction(Context ctx, String userId, String friendId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("friendId", friendId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/searchUserByUserId", params, callBack);
	}
	
	/**
	 * 请求加好友
	 * @param userId 用户Id
	 * @param headUrl 头像
	 * @param nickName 用户昵称
	 * @param addUserId 请求加好友的用户id
	 * @param addMemo 加好友请求
	 * @param ctx 上下文环境
	 * @param callBack
	 */
	public void addFriendAction(Context ctx, String userId, String headUrl, String nickName, String addUserId, String addMemo,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("headUrl", headUrl);
		params.put("nickName", nickName);
		params.put("addUserId", addUserId);
		params.put("addMemo", addMemo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/addFriend", params, callBack);
	}
	
	/**
	 * 修改好友备注
	 * @param userId 用户ID
	 * @param friendUserId 好友用户ID
	 * @param memo 备注命
	 * @param ctx 上下文
	 * @param callBack
	 */
	public void upFriendMemoAction(Context ctx, String userId, String friendUserId, String memo,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("friendUserId", friendUserId);
		params.put("memo", memo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/upFriendMemo", params, callBack);
	}
	
	/**
	 * 删除好友
	 * @param userId 用户ID
	 * @param friendUserId 好友用户ID
	 * @param ctx 上下文
	 * @param callBack
	 */
	public void deleteFriendAction(Context ctx, String userId, String friendUserId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("friendUserId", friendUserId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/deleteFriend", params, callBack);
	}
	
	/**
	 * 边逛边约初始化
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param roomId 房间ID 判断接口来源页面
	 * @param callBack 回调函数
	 */
	public void palyInitAction(Context ctx, String userId, String roomId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/play/init", params, callBack);
	}
	
	/**
	 * 处理好友申请
	 * @param userId 用户ID(当前用户)
	 * @param headUrl 处理后的用户自己的头像地址
	 * @param nickName 处理后的昵称
	 * @param applyUserId 申请加好友的用户id
	 * @param type 是否同意加好友  1-同意 0-拒绝
	 * @param refusedMemo 拒绝备注
	 * @param ctx 上下文环境
	 * @param callBack
	 */
	public void applyFriendCheckAction(Context ctx, String userId, String headUrl, String nickName, String applyUserId,
			String type, String refusedMemo, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("headUrl", headUrl);
		params.put("nickName", nickName);
		params.put("applyUserId", applyUserId);
		params.put("type", type);
		params.put("refusedMemo", refusedMemo);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/sysFriends/applyFriendCheck", params, callBack);
	}
	
	/**
	 * 通知列表
	 * @param userId 用户ID
	 * @param stype 通知类型 0-未读 1-已读
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param startRecord 开始页
	 * @param pageCount 每页条数
	 * @param types 收藏类型 以逗号分隔
	 * @param ctx 上下文环境
	 * @param callBack
	 */
	public void xddNoticeHisAction(Context ctx, String userId, String stype, String startDate, String endDate,
			String startRecord, String pageCount, String types, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("stype", stype);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("types", types);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/xdd/noticeHis", params, callBack);
	}
	
	/**
	 * 边逛边约发布信息
	 * @param userId 用户ID
	 * @param comtent 内容信息
	 * @param addr 当前位置对应的地址名称
	 * @param lng 经度
	 * @param lat 纬度
	 * @param imgUrl 图片地址,多张图片用,分割
	 * @param vedioUrl 视频地址
	 * @param ctx 上下文环境
	 * @param callBack 回调函数
	 */
	public void publishInfoAction(Context ctx, String userId, String comtent, String addr, String lng, String lat,
			String imgUrl, String vedioUrl, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("comtent", comtent);
		params.put("addr", addr);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("imgUrl", imgUrl);
		params.put("vedioUrl", vedioUrl);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/dynamic/publishInfo", params, callBack);
	}
	
	/**
	 * 发布活动图片
	 * @param ctx 上下文环境
	 * @param id 活动id
	 * @param userId 用户ID
	 * @param imgUrl 图片地址,多张图片用,分割
	 * @param des  图片描述 ,多段描述用,分割
	 * @param callBack 回调函数
	 */
	public void ActivityPhoneAction(Context ctx, String id, String userId, String imgUrl, String des,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("imgUrl", imgUrl);
		params.put("des", des);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/publishInfo", params, callBack);
	}
	
	/**
	 * <h1>扫描二维码获取签到信息</h1>
	 * 
	 * @param ctx
	 * @param userId 用户编号
	 * @param activityId 活动编号
	 * @param callBack 返回结果
	 */
	public void getscanSignInfoAction(Context ctx, String userId, String activityId, 
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("activityId", activityId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/activityInfo/scanSignInfo", params, callBack);
	}
	
	/**
	 * <h1>签到确认</h1>
	 * 
	 * @param ctx
	 * @param userId 用户编号
	 * @param activityId 活动编号
	 * @param orderId 订单编号
	 * @param callBack 返回结果
	 */
	public void signConfirmAction(Context ctx, String userId, String activityId, String orderId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("activityId", activityId);
		params.put("orderId", orderId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/activityInfo/signConfirm", params, callBack);
	}
	
	/**
	 * 获取相应活动的图片列表
	 * @param ctx
	 * @param id 活动id
	 * @param userId 用户id
	 * @param startRecord 开始页
	 * @param pageCount 每页数据量
	 * @param callBack 回调函数
	 */
	public void getPhotoListAction(Context ctx, String id, String userId, String startRecord,
			String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userId", userId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/photoList", params, callBack);
	}
	
	/**
	 * 图片评论
	 * @param ctx
	 * @param resId 图片资源ID
	 * @param userId 用户ID
	 * @param anserForCommentId 回复评论ID,回复评论为必传
	 * @param anserForUserId  回复用户ID,回复评论为必传
	 * @param comtent 评论内容
	 * @param callBack 回调函数
	 */
	public void AddphotoCommentAction(Context ctx, String resId, String userId, String anserForCommentId,
			String anserForUserId, String comtent, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("resId", resId);
		params.put("userId", userId);
		params.put("anserForCommentId", anserForCommentId);
		params.put("anserForUserId", anserForUserId);
		params.put("comtent", comtent);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/goods/photoComment", params, callBack);
	}
	
	/**
	 * <h1>分享</h1>
	 * 
	 * @param ctx 上下文环境
	 * @param userId 用户ID
	 * @param shareAddress 分享地址
	 * @param shareType 分享类型
	 * @param shareId 分享ID
	 * @param shareWays 分享途径
	 * @param callBack 回调
	 */
	public void shareRecordAction(Context ctx, String userId, String shareAddress, String shareType,
			String shareId, String shareWays, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("shareAddress", shareAddress);
		params.put("userId", userId);
		params.put("shareType", shareType);
		params.put("shareId", shareId);
		params.put("shareWays", shareWays);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/shareRecord", params, callBack);
	}

	/**
	 * 点赞
	 * 
	 * @param ctx 上下文环境
	 * @param livingRoomId 直播房间编号
	 * @param callBack 回调
	 */
	public void applauseAction(Context ctx, String senderId,
			String livingRoomId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("senderId", senderId);
		params.put("livingRoomId", livingRoomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/applause", params, callBack);
	}
	
	/**
	 * 根据直播房间ID,获取点赞数
	 * 
	 * @param ctx 上下文环境
	 * @param userId 用户编号
	 * @param livingId 直播房间编号
	 * @param callBack 回调
	 */
	public void getCountByLivingIdAction(Context ctx, String userId, String livingId,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("livingId", livingId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/getCountByLivingId", params, callBack);
	}
	
	/**
	 * 心动
	 * 
	 * @param ctx 上下文环境
	 * @param livingRoomId 直播房间编号
	 * @param callBack 回调
	 */
	public void heartBreakAction(Context ctx, String senderId,
			String livingRoomId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("senderId", senderId);
		params.put("livingRoomId", livingRoomId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/livingRoom/heartBreak", params, callBack);
	}
	
	/**
	 * 添加相应图库APP
	 * @param callBack
	 */
	public void joinAppAction(Context ctx, String workname, String goodsInfoId,
			String userId, String author, String workurl, String workUrlSets,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("workname", workname);
		params.put("goodsInfoId", goodsInfoId);
		params.put("userId", userId);
		params.put("author", author);
		params.put("workurl", workurl);
		params.put("workUrlSets", workUrlSets);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/library/joinApp", params, callBack);
	}
	
	public void signUpAction(Context ctx, String goodsInfoId,
			String userId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("goodsInfoId", goodsInfoId);
		params.put("userId", userId);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "/library/signUp", params, callBack);
	}
}
