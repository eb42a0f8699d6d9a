/*
 * Shows a paged feed of posts (SpaceVo) near the current map location. Each post shows its author,
 * text, image grid and comment list, and the signed-in user can like it, comment on it, reply to
 * comments and delete their own comments. getShowBa fetches pages from BusinessApi, using the
 * current list size as the offset, appends them to showBarList and rebuilds ImageAdapter, whose
 * rows nest an ImageGridViewAdapter for pictures and a MyComAdapter for comments. One shared
 * comment bar (commentInput, editInput, btnSend) serves every post and comment, and each tap
 * rebinds btnSend to the chosen target. Server callbacks find the post by position in adapter and
 * update its counts locally, and initData must run before getShowBa because requests read userId
 * and mapVo.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.AttachVo;
import com.renlario.childrenpalace.app.vo.CommentVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.SpaceVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.NoScrollGridView;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MovingActivity extends BaseActivity {

	private static final String TAG = "MovingActivity";

	/**
	 * Image loader created in onCreate and used for head images and attachment thumbnails.
	 */
	private FinalBitmap finalBitmap;

	private BusinessApi api;

	/**
	 * Replaced by a new instance on every successful page load; addComment, applauseAction and the
	 * delete dialog read this field, so they reach whichever instance is current.
	 */
	private ImageAdapter adapter;
	/**
	 * Offset of the next page request, recomputed from showBarList.size() in getShowBa.
	 */
	private int startRecord = 0;
	/**
	 * Posts requested per page, sent to the server as a string.
	 */
	private int pageCount = 6;
	/**
	 * Row count before the latest page was appended; with 6 rows loaded, the next page scrolls to
	 * row 6, the first new row, and then this becomes 12.
	 */
	private int sunNum;// 总取出数目
	private XListView show_listview;
	private String userId;

	/**
	 * Holds every loaded post and backs each new ImageAdapter; its size doubles as the paging
	 * offset, so clearing it restarts paging from 0.
	 */
	private List<SpaceVo> showBarList = new ArrayList<SpaceVo>();;
	private PeibanApplication application;

	private UserInfoVo userInfoVo;

	private MapVo mapVo;

	/**
	 * Shared comment bar, shown both for new comments and for replies and hidden again after a
	 * send.
	 */
	private View commentInput;

	private EditText editInput;

	private Button btnSend;
	/**
	 * Set to the post position when a reply composer opens.
	 */
	private int comment_index = 0;
	/**
	 * Set to 2 on each send, together with comment_val.
	 */
	private int comment_type = 0;

	private String comment_val = null;
	/**
	 * Holds the CommentVo parsed from the latest addComment response; reset to null before each
	 * request.
	 */
	private CommentVo comVo = null;

	private String type;

	/**
	 * Request code for the publish screen; onActivityResult reloads the feed when this code comes
	 * back.
	 */
	private static final int RCODEFORPUB = 231221;

	/**
	 * On the login-finished broadcast, re-reads the user and location from the application so
	 * later requests use the new userId; posts already loaded are not fetched again.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				Logger.v("xdyLog.Show", "登录成功，刷新<我的>页面");
				initData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_moving_layout);

		super.baseInit();

		finalBitmap = FinalFactory.createFinalAlbumBitmap(MovingActivity.this);

		api = new BusinessApi();

		show_listview = (XListView) findViewById(R.id.show_listview);
		// Only pull-up loading is used: pull-to-refresh stays off and its listener does nothing.
		show_listview.setPullLoadEnable(true);
		show_listview.setPullRefreshEnable(false);
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

		// initData must come before getShowBa because the request reads userId and mapVo; the
		// receiver registered here is removed in onDestroy.
		initData();
		registerRecevier();
		getShowBa();

	}

	/**
	 * Caches the current user and map location from the application object; userId is read through
	 * userInfoVo, so getUserInfoVo must return a user here.
	 */
	private void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();
		mapVo = application.getCurMapVo();

	}

	// 标题
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("动态");
		// The right-hand title button opens the publish screen via titleRightButtonOnClick.
		setTitleRightButton(R.drawable.find_home_create);
	}

	/**
	 * 标题右边按钮点击事件
	 */
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();

		Intent intent = new Intent(MovingActivity.this,
				AddMultiplePhotoActivity.class);
		// Started for a result so that returning from the publish screen triggers a reload in
		// onActivityResult.
		intent.putExtra("tag", "1");
		startActivityForResult(intent, RCODEFORPUB);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only requestCode is checked, so any result from the publish screen, a cancel included,
		// reloads the feed.
		switch (requestCode) {
		case RCODEFORPUB:

			if (adapter != null) {
				adapter.removeAll();
			}
			// Clearing both the adapter and showBarList makes the next getShowBa request start at
			// offset 0.
			showBarList.clear();
			getShowBa();
			break;

		default:
			break;
		}

	}

	// 获取空间信息
	public void getShowBa() {

		// 第几条开始记录+参数
		startRecord = showBarList.size();// 获数据条数
		// Sends offset and page size as strings plus user and location; after two full pages that
		// is offset 12 and count 6.
		api.spaceInfoAction(MovingActivity.this,
				new StringBuilder(String.valueOf(startRecord)).toString(),
				new StringBuilder(String.valueOf(pageCount)).toString(),
				userId, mapVo.getLat(), mapVo.getLng(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Server-reported errors are handled inside ErrorCode.isError and end the
						// callback without touching the list.
						if (ErrorCode.isError(MovingActivity.this, t))
							return;
						String data = ErrorCode.getData(null, t);
						// An empty body or an empty JSON array means there are no more posts, so
						// pull-up loading is switched off and the list stays as it was.
						if (TextUtils.isEmpty(data) || data.equals("[]")) {
							show_listview.setPullLoadEnable(false);
							return;
						}
						Log.e(TAG,
								new StringBuilder(String.valueOf(data))
										.toString());
						List<SpaceVo> upList = new ArrayList<SpaceVo>();
						upList = JSON.parseArray(data, SpaceVo.class);
						// A short page ends paging: with pageCount 6, a page of 1 or 2 posts
						// disables further loading, while 3 or more keeps it on.
						if (upList.size() < 3) {
							show_listview.setPullLoadEnable(false);
						} else {
							show_listview.setPullLoadEnable(true);
						}

						// New posts are appended, so rows from earlier pages keep their positions.
						for (SpaceVo upVo : upList) {

							showBarList.add(upVo);
						}
						// A fresh adapter over the whole list is set on each page; since
						// setAdapter returns the ListView to its first row, setSelection then
						// jumps to sunNum, the first row of the new page, on every page after the
						// first.
						adapter = new ImageAdapter(MovingActivity.this,
								showBarList, R.layout.spaces_listview_item);
						show_listview.setAdapter(adapter);
						if (startRecord != 0)
							show_listview.setSelection(sunNum);
						// Updated only after setSelection so that the jump uses the size from
						// before the append.
						sunNum = showBarList.size();
						adapter.notifyDataSetChanged();

						// 上拉刷新加载
						show_listview
								.setXListViewListener(new XListView.IXListViewListener() {

									// The listener is installed again on each successful page;
									// only load-more does any work.
									@Override
									public void onRefresh() {

									}

									@Override
									public void onLoadMore() {

										// Loading more calls getShowBa again, which takes the
										// current list size as the next offset.
										getShowBa();

									}
								});
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Network failures go only to the base callback; the list and the paging
						// flag stay unchanged.
						super.onFailure(t, strMsg);
					}
				});

	}

	/**
	 * Sets the grid's height for three columns: the average measured item height times the row
	 * count, plus 20 for each entry in list1.
	 */
	public static void setListViewHeightBasedOnChildren(
			StaggeredGridView gridView, List<Integer> list1) {

		if (gridView == null)
			return;

		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each item view is created fresh and measured with spec 0, which is MeasureSpec
			// UNSPECIFIED, to get its natural height.
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();

		// For example, 7 items totalling 700 px give 100 px per item and 7/3+1 = 3 rows, so the
		// height is 300 plus 20 × list1.size(); 9 items also give 3 rows.
		if (listAdapter.getCount() % 3 != 0) {
			params.height = (totalHeight / listAdapter.getCount())
					* (listAdapter.getCount() / 3 + 1) + list1.size() * 20;
		} else {
			// Zero items land in this branch because 0 % 3 == 0; the check avoids dividing by zero
			// and leaves only list1.size() × 20.
			params.height = (listAdapter.getCount() == 0 ? 0
					: (totalHeight / listAdapter.getCount())
							* (listAdapter.getCount() / 3)) + list1.size() * 20;
		}

		gridView.setLayoutParams(params);
	}

	/**
	 * 根据字符串获取资源id
	 * 
	 * @param variableName
	 *            变量名
	 * @param c
	 *            类
	 * @return id
	 */
	public static int getResId(String variableName, Class<?> c) {

		Field idField;
		int resId;
		try {
			// Reads an int field by name from class c via reflection; for a static field the
			// object passed to getInt is ignored.
			idField = c.getDeclaredField(variableName);
			resId = idField.getInt(idField);
		} catch (Exception e) {
			// Any failure, such as no field with that name or a field that is not an int, yields
			// -1.
			e.printStackTrace();
			resId = -1;
		}
		return resId;
	}

	/**
	 * Caches the child views of a feed row; it is also reused for image grid cells, where only
	 * image is read.
	 */
	static class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView content;
		private TextView like;
		private TextView comment;
		private TextView address;
		private TextView distance;

		private NoScrollGridView staggeredGridView1;

		private ImageView image;
		private ImageView imgLike;
		private ImageView imgComment;
		private ImageView imgHead;
		private ImageView imgMember;
		private ListView comcontents_list;

		/**
		 * Each findViewById runs once per inflated view; an id that is missing from the layout
		 * leaves its field null.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.spaces_name);
			vh.time = (TextView) view.findViewById(R.id.spaces_time);
			vh.content = (TextView) view.findViewById(R.id.spaces_content);
			vh.like = (TextView) view.findViewById(R.id.tv_like);
			vh.address = (TextView) view.findViewById(R.id.address);
			vh.distance = (TextView) view.findViewById(R.id.distance);
			vh.comment = (TextView) view.findViewById(R.id.tv_comment);
			vh.staggeredGridView1 = (NoScrollGridView) view
					.findViewById(R.id.staggeredGridView1);
			vh.image = (ImageView) view.findViewById(R.id.image);
			vh.imgLike = (ImageView) view.findViewById(R.id.img_like);
			vh.imgComment = (ImageView) view.findViewById(R.id.img_comment);
			vh.imgHead = (ImageView) view.findViewById(R.id.spaces_headImg);
			vh.imgMember = (ImageView) view
					.findViewById(R.id.spaces_img_member);
			vh.comcontents_list = (ListView) view
					.findViewById(R.id.comcontents_list);
			return vh;
		}
	}

	static class ComViewHolder {
		TextView comcontentname;
		LinearLayout linearLayout;
		TextView opname;
		TextView comcontent;
		TextView tip;

		public static ComViewHolder getInstance(View view) {
			ComViewHolder vh = new ComViewHolder();
			vh.linearLayout = (LinearLayout) view
					.findViewById(R.id.comcontent_line);
			vh.comcontentname = (TextView) view
					.findViewById(R.id.comcontent_name);
			vh.tip = (TextView) view.findViewById(R.id.tip);
			vh.opname = (TextView) view.findViewById(R.id.op_name);
			vh.comcontent = (TextView) view.findViewById(R.id.comcontent_text);

			return vh;
		}
	}

	/**
	 * Clears tip and opname because a recycled comment row may still hold text from an earlier
	 * position; getView calls this before binding.
	 */
	public static void ComViewHolderInit(ComViewHolder vh) {
		vh.tip.setText("");
		vh.opname.setText("");
	}

	/**
	 * Binds one post's comments into that row's nested ListView; index is the post's position in
	 * the feed and is passed on when a reply is sent.
	 */
	class MyComAdapter extends ObjectBaseAdapter<CommentVo> {
		private List<CommentVo> list;
		private int index;
		private Context context;
		private SpaceVo spaceVo;

		public MyComAdapter(Context context, List<CommentVo> list, int index,
				SpaceVo _spaceVo) {
			this.list = list;
			this.index = index;
			this.context = context;
			spaceVo = _spaceVo;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void removeObject(CommentVo t) {
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(CommentVo t) {
			super.addObject(t);
			list.add(t);
			notifyDataSetChanged();
		}

		@Override
		public CommentVo getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComViewHolder viewHolder;

			// A recycled row reuses the holder stored in its tag; a new row is inflated and tagged
			// once.
			if (convertView != null) {
				viewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.babycircle_comcontent_item, null);
				viewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			ComViewHolderInit(viewHolder);

			// Declared final so the click listeners below read this position's comment when they
			// run.
			final CommentVo commentVo = list.get(position);

			final String name = commentVo.getNickName();
			commentVo.getUserId();
			String opuid = commentVo.getOpUserId();
			String opname = commentVo.getOpNickName();
			String content = commentVo.getComtent();

			String text = "";

			// textlen holds the lengths of consecutive text segments so the spans can be laid end
			// to end: for a reply these are author, reply marker, target name plus ": " and
			// content; for a plain comment, author plus ": " and content.
			int[] textlen = new int[4];
			// A reply needs both a target user id and a name; name "Amy", opname "Bob" and content
			// "hi" give "Amy回复Bob: hi" with lengths {3, 2, 5, 2}.
			if (!TextUtils.isEmpty(opuid) && !TextUtils.isEmpty(opname)) {

				if (TextUtils.isEmpty(name)) {
					textlen[0] = 1;
					text = "*";
				} else {
					textlen[0] = name.length();
					text = name;
				}

				textlen[1] = 2;
				text = text + "回复";

				textlen[2] = opname.length() + 2;
				text = text + opname + ": ";

				if (!TextUtils.isEmpty(content)) {
					textlen[3] = content.length();
					text = text + content;
				}

			} else {

				// Plain comment: "Amy" and "hi" give "Amy: hi" with lengths {5, 2}; an empty name
				// becomes "*: " with length 3.
				if (TextUtils.isEmpty(name)) {
					textlen[0] = 3;
					text = "*: ";
				} else {
					textlen[0] = name.length() + 2;
					text = name + ": ";
				}

				if (!TextUtils.isEmpty(content)) {
					textlen[1] = content.length();
					text = text + content;
				}

			}

			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// pos moves past each coloured segment; in the reply example the spans cover 0–3 and
			// 5–10 in moving_color and 3–5 and 10–12 in black.
			int pos = 0;
			if (textlen[0] != 0) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.moving_color)), pos, pos + textlen[0],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				pos += textlen[0];
			}
			// Segment 1 is the reply marker for a reply and the content for a plain comment; both
			// are drawn in black.
			if (textlen[1] != 0) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.black)), pos, pos + textlen[1],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				pos += textlen[1];
			}
			if (!TextUtils.isEmpty(opuid) && !TextUtils.isEmpty(opname)) {

				if (textlen[2] != 0) {
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.moving_color)), pos, pos
									+ textlen[2],
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					pos += textlen[2];

				}
				if (textlen[3] != 0) {
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.black)), pos,
							pos + textlen[3], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					pos += textlen[3];
				}
			}
			viewHolder.comcontentname.setText(style);

			// Tapping a comment sends the user to login when their id is "0", offers deletion when
			// the comment is their own, and otherwise opens the shared bar to reply to its author.
			viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (userInfoVo.getUserId().equals("0")) {
								sendBroadcast(new Intent(
										"intent.action.childrenpalace.ACTION_LOGIN_OUT"));
								Intent intent = new Intent(MovingActivity.this,
										Login2Activity.class);
								intent.putExtra("tag", "2");
								startActivity(intent);
							} else if (userId.equals(commentVo.getUserId())) {
								new AlertDialog.Builder(
										context)
										.setMessage("确定删除此条评论吗?")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The delete request is sent and the row removed
														// locally at once, without waiting for the server;
														// DeleteComment only shows a toast on success.
														DeleteComment(commentVo
																.getRealCommentId());
														removeObject(commentVo);
														try {
															// The post's comment count is a string, so "5"
															// becomes "4"; a value that does not parse is caught
															// and left unchanged.
															spaceVo.setCommentsNum(String.valueOf(Integer
																	.parseInt(spaceVo.getCommentsNum()) - 1));
														} catch (Exception e) {
															e.printStackTrace();
														}
														// Both adapters refresh: this one drops the row and
														// the feed adapter redraws the count text.
														notifyDataSetChanged();
														adapter.notifyDataSetChanged();

													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							} else {

								// 回复评论
								comment_index = index;
								commentInput.setVisibility(View.VISIBLE);
								editInput.setText("");
								if (TextUtils.isEmpty(name)) {
									// The hint names the author being replied to, or "*" when the
									// name is empty.
									editInput.setHint("回复" + "*" + ":");
								} else {
									editInput.setHint("回复" + name + ":");
								}
								editInput.requestFocus();
								editInput.setFocusable(true);
								editInput.setFocusableInTouchMode(true);

								/** 显示输入法 */
								popupInputMethodWindow(editInput);
								// Replacing btnSend's listener means only the most recently opened
								// composer sends; the reply carries this comment's id and author
								// as its target and index as the post position.
								btnSend.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String str = editInput
														.getText().toString()
														.trim();
												// Text that is only whitespace is empty after trim;
												// it is rejected with a toast and nothing is sent.
												if (TextUtils.isEmpty(str)) {
													editInput.setText("");
													Toast.makeText(
															MovingActivity.this,
															"输入内容不能为空",
															Toast.LENGTH_LONG)
															.show();
												} else {
													editInput.setText("");

													commentInput
															.setVisibility(View.GONE);
													comment_type = 2;
													comment_val = str;

													addComment(
															spaceVo.getResId(),
															commentVo.getCommentId(),
															userId,
															commentVo
																	.getUserId(),
															comment_val, index);
													notifyDataSetChanged();
													// Hides the keyboard that popupInputMethodWindow
													// opened.
													InputMethodManager imm = (InputMethodManager) editInput
															.getContext()
															.getSystemService(
																	Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(
															editInput
																	.getWindowToken(),
															0);
												}
											}
										});
							}
						}
					});

			return convertView;
		}

	}

	/**
	 * Feed adapter over showBarList; each row binds one post and builds that post's nested image
	 * grid and comment adapters.
	 */
	public class ImageAdapter extends ObjectBaseAdapter<SpaceVo> {

		private Context context;
		private List<SpaceVo> list;
		private List<AttachVo> attachList;
		private int layout;

		public ImageAdapter(Context context, List<SpaceVo> list, int layout) {
			this.context = context;
			this.list = list;
			this.layout = layout;
		}

		@Override
		public void addList(List<SpaceVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		public List<SpaceVo> getLists() {
			return null;
		}

		/**
		 * Adds without calling notifyDataSetChanged, so callers must refresh the list themselves.
		 */
		@Override
		public void addObject(SpaceVo t) {
			list.add(t);
		}

		@Override
		public SpaceVo getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater.from(context);

				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder, final int position) {

			final SpaceVo spaceVo = list.get(position);

			viewHolder.name.setText(spaceVo.getNickName());
			viewHolder.time.setText(spaceVo.getPublishTime());
			viewHolder.content.setText(spaceVo.getComment());
			viewHolder.address.setText(spaceVo.getAddrName());
			viewHolder.distance.setText(spaceVo.getDistance());
			viewHolder.like.setText("赞" + spaceVo.getCommendsNum());
			viewHolder.comment.setText("评论" + spaceVo.getCommentsNum());
			// A post without a head image URL shows the default drawable instead of loading an
			// image.
			if (!TextUtils.isEmpty(spaceVo.getHeadImgUrl())) {
				finalBitmap.display(viewHolder.imgHead,
						spaceVo.getHeadImgUrl());
			} else {
				viewHolder.imgHead
						.setImageResource(R.drawable.default_pic_interest);
			}

			// attachList is an adapter field overwritten on every bind; each grid adapter keeps
			// its own reference.
			attachList = spaceVo.getAttachList();

			// New grid and comment adapters are made on every bind, so a recycled row does not
			// keep another post's images or comments.
			ImageGridViewAdapter adapter = new ImageGridViewAdapter(context,
					R.layout.image_item, attachList);

			viewHolder.staggeredGridView1.setAdapter(adapter);
			viewHolder.comcontents_list.setVisibility(View.VISIBLE);
			// MyComAdapter gets the post's comment list and position, so its deletes and replies
			// act on this post.
			MyComAdapter comadapter = new MyComAdapter(context,
					spaceVo.getCommentList(), position, spaceVo);
			viewHolder.comcontents_list.setAdapter(comadapter);

			// For id "0" this goes to login; otherwise isApplause 0 sends a like (0) and 1 sends
			// an unlike (1), and any other value does nothing.
			viewHolder.imgLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (userInfoVo.getUserId().equals("0")) {
						sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
						Intent intent = new Intent(MovingActivity.this,
								Login2Activity.class);
						intent.putExtra("tag", "2");
						startActivity(intent);
					} else {

						if (spaceVo.getIsApplause() == 0) {
							applauseAction(spaceVo.getResId(), 0, position);
						} else if (spaceVo.getIsApplause() == 1) {
							applauseAction(spaceVo.getResId(), 1, position);
						}

					}
				}
			});

			// The like text behaves exactly like the like icon above.
			viewHolder.like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (userInfoVo.getUserId().equals("0")) {
						sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
						Intent intent = new Intent(MovingActivity.this,
								Login2Activity.class);
						intent.putExtra("tag", "2");
						startActivity(intent);
					} else {

						if (spaceVo.getIsApplause() == 0) {
							// 点赞
							applauseAction(spaceVo.getResId(), 0, position);
						} else if (spaceVo.getIsApplause() == 1) {
							// 取消点赞
							applauseAction(spaceVo.getResId(), 1, position);
						}
					}
				}
			});

			// Opens the shared bar for a top-level comment; addComment gets null for the replied
			// comment and user, and gets position so it can find the post on success.
			viewHolder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (userInfoVo.getUserId().equals("0")) {
						sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
						Intent intent = new Intent(MovingActivity.this,
								Login2Activity.class);
						intent.putExtra("tag", "2");
						startActivity(intent);
					} else {

						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);

						/** 显示输入法 */
						popupInputMethodWindow(editInput);
						btnSend.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String str = editInput.getText()
												.toString().trim();
										if (TextUtils.isEmpty(str)) {
											editInput.setText("");
											Toast.makeText(MovingActivity.this,
													"输入内容不能为空",
													Toast.LENGTH_LONG).show();
										} else {
											editInput.setText("");

											commentInput
													.setVisibility(View.GONE);
											comment_type = 2;
											comment_val = str;

											addComment(spaceVo.getResId(),
													null, userId, null,
													comment_val, position);
											notifyDataSetChanged();
											InputMethodManager imm = (InputMethodManager) editInput
													.getContext()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													editInput.getWindowToken(),
													0);

										}

									}
								});

					}

				}
			});

			// The comment icon runs the same flow as the comment text above.
			viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (userInfoVo.getUserId().equals("0")) {
						sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
						Intent intent = new Intent(MovingActivity.this,
								Login2Activity.class);
						intent.putExtra("tag", "2");
						startActivity(intent);
					} else {

						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);

						/** 显示输入法 */
						popupInputMethodWindow(editInput);
						btnSend.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String str = editInput.getText()
												.toString().trim();
										if (TextUtils.isEmpty(str)) {
											editInput.setText("");
											Toast.makeText(MovingActivity.this,
													"输入内容不能为空",
													Toast.LENGTH_LONG).show();
										} else {
											editInput.setText("");

											commentInput
													.setVisibility(View.GONE);
											comment_type = 2;
											comment_val = str;

											addComment(spaceVo.getResId(),
													null, userId, null,
													comment_val, position);
											notifyDataSetChanged();
											InputMethodManager imm = (InputMethodManager) editInput
													.getContext()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													editInput.getWindowToken(),
													0);

										}

									}
								});
					}

				}
			});

		}

		/**
		 * 网格
		 */
		public class ImageGridViewAdapter extends BaseAdapter {

			private Context context;

			private List<AttachVo> attachList;

			private int layout;

			/**
			 * Grid over one post's attachments; getCount reads attachList directly, so the post
			 * must supply a list.
			 */
			public ImageGridViewAdapter(Context context, int layout,
					List<AttachVo> attachList) {

				this.context = context;
				this.layout = layout;
				this.attachList = attachList;

			}

			@Override
			public int getCount() {
				return this.attachList.size();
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
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				ViewHolder viewHolder;

				if (convertView == null) {

					LayoutInflater inflater = LayoutInflater.from(context);

					convertView = inflater.inflate(layout, null);
					viewHolder = ViewHolder.getInstance(convertView);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				bindview(viewHolder, position);

				return convertView;

			}

			public void bindview(ViewHolder viewHolder, final int position) {

				// Loads this cell's thumbnail; a tap opens PicShowActivity with every attachment
				// URL and the tapped index, for example index 2 of 4.
				finalBitmap.display(viewHolder.image, attachList.get(position)
						.getUrl());

				viewHolder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The URL list is built when the tap happens, in the same order as the
						// grid.
						List<String> urllist = new ArrayList<String>();

						for (int i = 0; i < attachList.size(); i++) {
							urllist.add(attachList.get(i).getUrl());
						}

						Intent intent = new Intent(MovingActivity.this,
								PicShowActivity.class);
						// urllist is an ArrayList, which is Serializable, so the cast succeeds.
						intent.putExtra("list", (Serializable) urllist);
						intent.putExtra("index", position);

						startActivity(intent);

					}
				});

			}

		}

	}

	/** 弹出输入法 */
	private void popupInputMethodWindow(final EditText editText) {

		// The Handler posts to the current thread's looper; the 100 ms delay lets the caller's
		// focus and visibility changes apply before the keyboard is requested.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}

		}, 100);

	}

	/**
	 * Publishes a comment; answerComId and answerToUserId are null for a top-level comment and set
	 * for a reply, and pos is the post's feed position.
	 */
	public void addComment(final String resId, String answerComId,
			String userId, final String answerToUserId, String content, final int pos) {

		comVo = null;
		api.publishCommentAction(MovingActivity.this, resId, answerComId,
				userId, answerToUserId, content,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							if (ErrorCode.isError(MovingActivity.this, t))
								return;
							Logger.d(TAG, "添加评论t=" + t);

							String data = ErrorCode.getData(null, t);
							// The returned comment is appended to the post so it shows without
							// reloading the feed.
							comVo = JSON.parseObject(data, CommentVo.class);
							Logger.d(TAG, "添加评论comvo=" + String.valueOf(comVo));

							// The post is found by position in the current adapter, so pos must
							// still point to the same post when the response arrives; its count
							// goes from "4" to "5", for example.
							SpaceVo spVo = adapter.getItem(pos);
							spVo.setCommentsNum(new StringBuilder(
									String.valueOf(Integer.parseInt(spVo
											.getCommentsNum()) + 1))
									.toString());
							spVo.getCommentList().add(comVo);
							spVo.setCommentList(spVo.getCommentList());
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							// A count that fails to parse, or any other error, is caught before
							// the comment is appended, so the list stays unchanged.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends the delete and shows a toast on success; the caller has already removed the row
	 * locally.
	 */
	public void DeleteComment(String comment_id) {

		api.deleteCommentAction(MovingActivity.this, comment_id, userId,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							if (ErrorCode.isError(MovingActivity.this, t))
								return;
							Logger.d(TAG, "删除评论t=" + t);
							Toast.makeText(MovingActivity.this, "删除成功",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * isPouse 0 likes and 1 unlikes and is sent as a string; on success the post's like count and
	 * isApplause are updated locally.
	 */
	public void applauseAction(final String resId, final int isPouse,
			final int position) {
		api.applauseAction(MovingActivity.this, resId, userId,
				new StringBuilder(String.valueOf(isPouse)).toString(),
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {

							if (ErrorCode.isError(MovingActivity.this, t))
								return;

							SpaceVo spaceVo = adapter.getItem(position);
							// An unlike lowers the count and marks the post as not liked.
							if (isPouse == 1) {

								spaceVo.setCommendsNum(spaceVo.getCommendsNum() - 1);
								spaceVo.setIsApplause(0);
								adapter.notifyDataSetChanged();
								Toast.makeText(MovingActivity.this, "取消点赞成功",
										Toast.LENGTH_SHORT).show();
							} else {

								// A like is counted only while the post is still marked as not
								// liked, so a second success for the same post does not raise the
								// count twice; 7 becomes 8 only once.
								if (spaceVo.getIsApplause() == 0) {
									spaceVo.setCommendsNum(spaceVo.getCommendsNum() + 1);
									spaceVo.setIsApplause(1);
									adapter.notifyDataSetChanged();
									Toast.makeText(MovingActivity.this, "点赞成功",
											Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerRecevier in onCreate so the receiver does not outlive the activity.
		unregisterRecevier();
	}

	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		// Only the login-finished action is delivered to refreshUiReceiver.
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");

		registerReceiver(refreshUiReceiver, filter);
	}

	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}

}
