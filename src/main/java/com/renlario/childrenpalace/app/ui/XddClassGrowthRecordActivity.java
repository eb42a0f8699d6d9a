/*
 * Shows a paged list of growth records for the class of the student passed in the intent, loaded
 * from the server through BusinessApi as the user pulls up. onCreate wires the XListView to
 * MyAdapter and starts a load-more, which reaches GetClassGrowthRecord; its callback decodes the
 * reply, drops records of other types, folds like-comments into one name string and appends the
 * rest. The isReving flag stops overlapping requests, while startRecord, filteredCount and endTime
 * carry the paging state from one request to the next. Each row is filled by MyAdapter.bindView,
 * which nests MyComAdapter for comments and MultPhotoAdapter for picture grids.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FileTool;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.CommentVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddCommentVo;
import com.renlario.childrenpalace.app.vo.XddGrowthRecordVo;
import com.renlario.childrenpalace.app.vo.XddPictVo;
import com.renlario.childrenpalace.app.vo.XddStudentVo;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Activity listing a class's growth records with pull-up paging; it is its own XListView listener.
 */
public class XddClassGrowthRecordActivity extends BaseActivity
		implements
			XListView.IXListViewListener,Handler.Callback {

	/**
	 * Read from the "studentVo" intent extra in onCreate, and only its class id and name are taken
	 * from it.
	 */
	private XddStudentVo studentVo;
	private String clsId;
	private String clsName;

	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;

	private XListView listView;

	private String userId;

	/**
	 * True while a request is in flight; onLoadMore sends nothing while it is set, and both
	 * callbacks clear it.
	 */
	private boolean isReving = false;
	private int startRecord = 0;
	/**
	 * Running total of records removed by the type filter over all pages. For example, if 1 of the
	 * first 4 records is removed, the adapter holds 3, this holds 1, and the next offset is 4.
	 */
	private int filteredCount = 0;
	/**
	 * Records asked for per page; a reply that brings fewer, counting removed ones, ends paging.
	 */
	private int pageSize = 4;
	/**
	 * Sent with every request. It is null for the first one and then set once from the newest
	 * row's update time.
	 */
	private String endTime;

	MyAdapter listAdapter;
	ArrayList<String> listString;

	/**
	 * The "studentVo" extra must be present, since its class id is read at once. listAdapter is
	 * created before any load starts because GetClassGrowthRecord builds its offset from the
	 * adapter's count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xddclass_growthrecord_layout);
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		studentVo = (XddStudentVo) getIntent().getSerializableExtra("studentVo");
		clsId = studentVo.getClsId();
		clsName = studentVo.getClsName();
		init();
		endTime = null;
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
		baseInit();
	}

	/**
	 * Loading happens only by pulling up; pull-to-refresh is turned off, so the empty onRefresh is
	 * never needed.
	 */
	private void init() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void initTitle() {
		// The title is the class name followed by a fixed suffix.
		SetTitleName(clsName + "班级秀");
		this.setTitleBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Paging entry point from the list; a page is asked for only when no request is in flight.
	 */
	@Override
	public void onLoadMore() {
		if (!isReving) {
			GetClassGrowthRecord();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Ends both the load-more and the refresh indicators, so the list stops its busy state
	 * whichever one started.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Runs the network, connectivity and storage checks in order. On the first failure it stops
	 * the indicator, shows a toast for the last three checks, and returns without sending.
	 * Otherwise it requests one page, and the callback handles the reply.
	 */
	public void GetClassGrowthRecord() {
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		} else if (!NetworkUtils.isConnected(this)) {
			stopLoad();
			showToast(this.getResources().getString(R.string.toast_network));
			return;
		} else if (!FileTool.isMounted()) {
			stopLoad();
			showToast(this.getResources().getString(R.string.toast_sdcard_mounted));
			return;
		} else if (!FileTool.isSDCardAvailable()) {
			stopLoad();
			showToast(this.getResources().getString(R.string.toast_sdcard_available));
			return;
		}
		BusinessApi busA = new BusinessApi();
		// The flag is set only after every check has passed, so a failed check never leaves
		// loading blocked.
		isReving = true;
		// The offset for the next page is the number of rows already held plus the records
		// filtered out so far, which matches the server's offset.
		startRecord = listAdapter.getCount() + filteredCount;
		Logger.v("xdyLog.Send", "userId:" + userId + "  clsId:" + clsId + "  endTime:" + endTime + "  startRecord:" + startRecord + "  pageSize:" + pageSize);
		// The offset and page size go as decimal strings; endTime is null on the first call.
		busA.XddgrowShowListAction(this, userId, clsId, null, endTime, startRecord + "", pageSize + "", new PanLvApi.ClientAjaxCallback() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(String t) {
				// The indicator is stopped and the flag cleared before parsing, so every return
				// below leaves the list ready for another pull.
				super.onSuccess(t);
				stopLoad();
				isReving = false;
				// Replies that ErrorCode marks as errors are not processed further here.
				if (!ErrorCode.isError(XddClassGrowthRecordActivity.this, t)) {
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						isReving = false;
						return;
					}
					try {
						// Each % not followed by two hex digits is first escaped to %25 so
						// URLDecoder does not fail on a stray percent sign. For example, "50%off"
						// becomes "50%25off" and decodes back to "50%off".
						data = URLDecoder.decode(data.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
						isReving = false;
						showToast("数据异常!");
						Logger.v("xdyLog.Error", "获取班级秀异常");
						return;
					}
					Logger.v("xdyLog.Rev", "data:" + data);
					// An empty result or "[]" turns paging off; "0" is only logged and leaves
					// paging on.
					if (TextUtils.isEmpty(data) || data.equals("[]")) {
						listView.setPullLoadEnable(false);
					} else if (!data.equals("0")) {

						// If parseArray throws, this empty list stays in place, and the loop and
						// addList below add nothing.
						List<XddGrowthRecordVo> addGrowthFileVolist = new ArrayList<XddGrowthRecordVo>();
						int count = 0;
						try {
							addGrowthFileVolist = JSON.parseArray(data, XddGrowthRecordVo.class);
							// only types "0" and "1" are shown; removed ones still count towards the page size
							for (int i = addGrowthFileVolist.size() - 1; i >= 0; i--) {
								if (!(addGrowthFileVolist.get(i).getType().equals("0") || addGrowthFileVolist.get(i).getType().equals("1"))) {
									addGrowthFileVolist.remove(i);
									count++;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							isReving = false;
							showToast("数据异常!!");
							Logger.v("xdyLog.Error", "获取班级秀异常!");
						}

						// For each record, <br> in its value becomes a newline and its comments
						// are split into likes and ordinary comments.
						for (XddGrowthRecordVo growthFileVo : addGrowthFileVolist) {
							String contentString = growthFileVo.getVal();
							if (!TextUtils.isEmpty(contentString)) {
								contentString = contentString.replace("<br>", "\n");
								growthFileVo.setVal(contentString);
							}
							List<XddCommentVo> commentVos_list = growthFileVo.getCommentList();
							String comcontent_like = null;
							List<String> comcontent_loginnameList = new ArrayList<String>();
							List<XddCommentVo> temp_list = new ArrayList<XddCommentVo>();
							// The record's comment list is iterated directly, so it must be
							// non-null here.
							for (XddCommentVo commentVo : commentVos_list) {
								String uidString = commentVo.getUid();
								String nickName = commentVo.getNickName();
								String loginName = commentVo.getLoginName();
								// A comment without a nickname or uid is dropped from both the
								// likes and the comment list.
								if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(uidString)) {
									continue;
								}
								// comments with this content are likes, collected once per login name
								if ("goodComment2014".equals(commentVo.getComContents())) {
									// Likes are de-duplicated by login name. For example, likes
									// from a (nick A), b (nick B) and a again give "A、B" and the
									// login list [a, b].
									if (!comcontent_loginnameList.contains(loginName)) {
										if (TextUtils.isEmpty(comcontent_like)) {
											comcontent_like = nickName;
										} else {
											comcontent_like += "、" + nickName;
										}
										comcontent_loginnameList.add(loginName);
									}
								} else {
									temp_list.add(commentVo);
								}
							}
							// The record's comment list is replaced by the non-like comments, so
							// the row shows likes only through comment_like.
							growthFileVo.setComment_like(comcontent_like);
							growthFileVo.setComment_loginnameList(comcontent_loginnameList);
							growthFileVo.setCommentList(temp_list);
						}
						listAdapter.addList(addGrowthFileVolist);
						// Removed records go into the running total, so the next offset skips past
						// them on the server.
						filteredCount += count;
						// pin later pages to one second after the newest record's time
						if (endTime == null && listAdapter.getCount() > 0) {
							String temptimeString = listAdapter.getItem(0).getUpdateTime();
							if (!TextUtils.isEmpty(temptimeString)) {
								try {
									// The time is parsed to milliseconds, cut to whole seconds,
									// given one more second, and formatted back with the same
									// pattern. The result is the newest row's time plus one
									// second.
									int itime = (int) (new SimpleDateFormat("yyyyMMddHHmmss").parse(temptimeString).getTime() / 1000 + 1);
									Date curDate = new Date((long) itime * 1000);
									endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
								} catch (ParseException e) {
									e.printStackTrace();
									// On a parse failure endTime stays null, so the next
									// successful page tries again from the first row.
									endTime = null;
								}
							}
						}
						// A short page ends paging. For example, with pageSize 4, keeping 2 and
						// removing 1 gives 3 < 4, so pull-up is turned off.
						if (addGrowthFileVolist.size() + count < pageSize) {
							listView.setPullLoadEnable(false);
						}
					} else {
						Logger.v("xdyLog.Rev", "获取班级秀信息错误");
					}
					isReving = false;
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
				showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev", "获取班级秀信息失败");
			}

		});

	}

	/**
	 * Views of one record row, looked up once by getInstance and kept as the row's tag for reuse.
	 */
	static class ViewHolder {
		public View line;
		public ImageView headImg;
		public TextView userName;
		public TextView time;
		public TextView content;
		public LinearLayout comcontents_linearlayout;
		public RelativeLayout image_relativelayout;
		public LinearLayout share_linearlayout;
		public ImageView share_image;
		public TextView share_content;
		public ImageView onlyone_image;
		public ImageView video_image;
		public GridView multiple_image;
		public ListView comcontents_list;
		public LinearLayout comcontents_like_linearlayout;
		public TextView comcontents_like_name;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.name);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.image_relativelayout = (RelativeLayout) view.findViewById(R.id.image_relativelayout);
			viewHolder.share_linearlayout = (LinearLayout) view.findViewById(R.id.share_linearlayout);
			viewHolder.share_image = (ImageView) view.findViewById(R.id.share_image);
			viewHolder.share_content = (TextView) view.findViewById(R.id.share_content);
			viewHolder.onlyone_image = (ImageView) view.findViewById(R.id.onlyone_image);
			viewHolder.video_image = (ImageView) view.findViewById(R.id.video_image);
			viewHolder.multiple_image = (GridView) view.findViewById(R.id.multiple_image);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.comcontents_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_linearLayout);
			viewHolder.comcontents_like_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_like_linearLayout);
			viewHolder.comcontents_like_name = (TextView) view.findViewById(R.id.comcontents_like_name);
			viewHolder.comcontents_list = (ListView) view.findViewById(R.id.comcontents_list);
			viewHolder.line = view.findViewById(R.id.line_layout);
			return viewHolder;
		}
	}

	/**
	 * Resets the parts of a recycled row that bindView sets only in some cases, so a reused row
	 * does not keep the previous record's text, images or likes.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.content.setText("");
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.share_linearlayout.setVisibility(View.GONE);
		viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.video_image.setVisibility(View.GONE);
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Views of one comment line inside a record row, kept as that line's tag.
	 */
	static class ComViewHolder {
		public LinearLayout linearLayout;
		public TextView tip;
		public TextView comcontentname;
		public TextView opname;
		public TextView comcontent;

		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder = new ComViewHolder();
			comviewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.comcontent_line);
			comviewHolder.comcontentname = (TextView) view.findViewById(R.id.comcontent_name);
			comviewHolder.tip = (TextView) view.findViewById(R.id.tip);
			comviewHolder.opname = (TextView) view.findViewById(R.id.op_name);
			comviewHolder.comcontent = (TextView) view.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}
	}

	/**
	 * tip and opname are written only for replies, so they are cleared before every bind.
	 */
	public static void ComViewHolderInit(ComViewHolder comviewHolder) {
		comviewHolder.tip.setText("");
		comviewHolder.opname.setText("");
	}

	/**
	 * Adapter over one record's non-like comments; bindView builds a new one each time a row with
	 * comments is bound.
	 */
	class MyComAdapter extends BaseAdapter {
		private List<XddCommentVo> list;

		public MyComAdapter(Context context, List<XddCommentVo> list, int index) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void removeObject(CommentVo t) {
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ComViewHolder comviewHolder = null;
			if (convertView != null) {
				comviewHolder = (ComViewHolder) convertView.getTag();
			} else {
				// 如果不存在，加载xml文件
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.babycircle_comcontent_item, null);
				comviewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comviewHolder);
			}
			// 固定的viewHolder初始化
			ComViewHolderInit(comviewHolder);
			final XddCommentVo commentVo = list.get(position);
			String nameString = commentVo.getNickName();
			String tip = null;
			String opuid = commentVo.getOpuid();
			String opnickname = commentVo.getOpnickname();
			if (TextUtils.isEmpty(opuid) || TextUtils.isEmpty(opnickname)) {
				if (TextUtils.isEmpty(nameString)) {
					comviewHolder.comcontentname.setText("*: ");
				} else {
					comviewHolder.comcontentname.setText(nameString + ": ");
				}
			} else {
				if (TextUtils.isEmpty(nameString)) {
					comviewHolder.comcontentname.setText("*");
				} else {
					comviewHolder.comcontentname.setText(nameString);
				}
				tip = "回复";
				comviewHolder.tip.setText(tip);
				comviewHolder.opname.setText(opnickname + ": ");
			}
			String contentString = commentVo.getComContents();
			if (TextUtils.isEmpty(contentString)) {
				comviewHolder.comcontent.setText("");
			} else {
				comviewHolder.comcontent.setText(contentString);
			}
			return convertView;
		}

	}

	/**
	 * Holds records in load order. addList appends and refreshes, so getCount is also the number
	 * of rows kept, which is used for the next offset.
	 */
	class MyAdapter extends ObjectBaseAdapter<XddGrowthRecordVo> {

		@Override
		public void addList(List<XddGrowthRecordVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(XddGrowthRecordVo t) {
			lists.add(t);
		}

		@Override
		public XddGrowthRecordVo getItem(int position) {
			return (XddGrowthRecordVo) super.getItem(position);
		}

		public List<XddGrowthRecordVo> getLists() {
			return lists;
		}

		/**
		 * Reuses the row's holder from its tag, resets it, then binds the record at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// 如果不存在，加载xml文件
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.xddclass_growthrecord_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// 固定的viewHolder初始化
			ViewHolderInit(viewHolder);
			bindView(viewHolder, position, convertView);
			return convertView;

		}

		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder viewHolder, final int id, View convertView) {
			XddGrowthRecordVo growthFileVo = getItem(id);

			String tempString = growthFileVo.getPicAddr();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.pic_default);
			} else {
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);
			}

			tempString = growthFileVo.getNickName();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}

			tempString = growthFileVo.getUpdateTime();
			if (!TextUtils.isEmpty(tempString)) {
				try {
					// The update time is parsed with the pattern yyyyMMddHHmmss, and its
					// milliseconds are passed as a string to TextdescTool.timeDifference. A parse
					// failure blanks the time.
					long logtime = new SimpleDateFormat("yyyyMMddHHmmss").parse(tempString).getTime();
					Logger.v("xdyLog.Show", "时间:" + tempString + "(" + logtime + ")");
					viewHolder.time.setText(TextdescTool.timeDifference(logtime + ""));
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间为空");
					viewHolder.time.setText("");
				}
			} else {
				Logger.v("xdyLog.Show", "时间为空");
				viewHolder.time.setText("");
			}

			String comcontent_like = growthFileVo.getComment_like();
			List<XddCommentVo> commentVos_list = growthFileVo.getCommentList();
			// The comment area is hidden only when a record has neither likes nor comments. This
			// list is the filtered one set in the load callback.
			if (TextUtils.isEmpty(comcontent_like) && commentVos_list.size() <= 0) {
				Logger.v("xdyLog.Show", "无赞，无评论");
				viewHolder.comcontents_linearlayout.setVisibility(View.GONE);
			} else {
				viewHolder.comcontents_linearlayout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(comcontent_like)) {
					Logger.v("xdyLog.Show", "无赞");
					viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
				} else {
					Logger.v("xdyLog.Show", "赞:" + comcontent_like);
					viewHolder.comcontents_like_linearlayout.setVisibility(View.VISIBLE);
					viewHolder.comcontents_like_name.setText(comcontent_like);
				}
				if (commentVos_list.size() <= 0) {
					Logger.v("xdyLog.Show", "无评论");
					viewHolder.comcontents_list.setVisibility(View.GONE);
				} else {
					Logger.v("xdyLog.Show", "评论条数:" + commentVos_list.size());
					viewHolder.comcontents_list.setVisibility(View.VISIBLE);
					MyComAdapter myComAdapter = new MyComAdapter(XddClassGrowthRecordActivity.this, commentVos_list,
							id);
					viewHolder.comcontents_list.setAdapter(myComAdapter);
				}
			}

			// A type that fails to parse stays 0 and takes the picture branch below.
			String typeString = growthFileVo.getType();
			int itype = 0;
			try {
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:" + typeString);
				e.printStackTrace();
			}
			Logger.v("xdyLog.Show", "类型:" + typeString);
			String contentString = growthFileVo.getName();
			Logger.v("xdyLog.Show", "内容:" + contentString);
			// Text is set only when non-empty; ViewHolderInit has already blanked it for recycled
			// rows.
			if (!TextUtils.isEmpty(contentString)) {
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.content.setText(contentString);
			}

			List<XddPictVo> picvoList = growthFileVo.getPics();
			// type 1 is a video record, anything else shows pictures
			if (itype == 1) {
				// A video row uses only the first attachment, whose URL is passed to
				// VideoPlayActivity as "url" when tapped.
				if (picvoList != null && picvoList.size() > 0) {
					final String urlString = picvoList.get(0).getAtachUrl();
					Logger.v("xdyLog.Show", "视频url:" + urlString);
					viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
					viewHolder.video_image.setVisibility(View.VISIBLE);
					viewHolder.video_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(XddClassGrowthRecordActivity.this, VideoPlayActivity.class);
							Logger.v("xdyLog.Send", "url:" + urlString);
							intent.putExtra("url", urlString);
							startActivity(intent);
						}
					});
				}

			} else {
				// One picture is shown large and opens PicShowActivity with a one-item list. More
				// than one picture fills a grid whose adapter opens the viewer at the tapped
				// index.
				if (picvoList != null && picvoList.size() == 1) {
					final String urlString = picvoList.get(0).getAtachUrl();
					Logger.v("xdyLog.Show", "单图,url:" + urlString);
					viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
					viewHolder.onlyone_image.setVisibility(View.VISIBLE);
					finalBitmap.display(viewHolder.onlyone_image, urlString);
					viewHolder.onlyone_image.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(XddClassGrowthRecordActivity.this, PicShowActivity.class);
							List<String> picList = new ArrayList<String>();
							picList.add(urlString);
							intent.putExtra("list", (Serializable) picList);
							startActivity(intent);
						}
					});
				} else if (picvoList != null && picvoList.size() > 1) {
					Logger.v("xdyLog.Show", "多图,张数:" + picvoList.size());
					viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
					viewHolder.multiple_image.setVisibility(View.VISIBLE);
					MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(XddClassGrowthRecordActivity.this,
							picvoList);
					viewHolder.multiple_image.setAdapter(multPhotoAdapter);
				}
			}
		}

	}

	/**
	 * Grid adapter over one record's pictures; each cell keeps its ImageView as the tag.
	 */
	class MultPhotoAdapter extends BaseAdapter {
		private List<XddPictVo> list;

		public MultPhotoAdapter(Context context, List<XddPictVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				convertView = View.inflate(XddClassGrowthRecordActivity.this, R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}
			// only bind when the grid is actually laying out this position
			if (parent.getChildCount() == position) {
				String urlString = list.get(position).getAtachUrl();
				finalBitmap.display(iv, urlString);
				// The tap sends every picture URL and the tapped position as "index", so the
				// viewer can page through all of the record's pictures from the one chosen.
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(XddClassGrowthRecordActivity.this, PicShowActivity.class);
						List<String> picList = new ArrayList<String>();
						List<XddPictVo> picvoList = list;
						if (picvoList != null && picvoList.size() > 0) {
							for (XddPictVo picvo : picvoList) {
								picList.add(picvo.getAtachUrl());
							}
						}
						intent.putExtra("list", (Serializable) picList);
						intent.putExtra("index", position);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	static class MultViewHolder {
		public ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}

	/**
	 * Returning false leaves every message unhandled by this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
