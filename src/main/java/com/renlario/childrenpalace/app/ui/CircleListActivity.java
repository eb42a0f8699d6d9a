/*
 * Shows one album as a paged list of photo posts, each with a grid of thumbnails and a comment
 * thread, and lets the user comment on a post or reply to a comment. getPhotoList asks for
 * pageSize items starting at the adapter's current count and appends them; a short or empty page
 * turns off further pull-loading. Comment and reply clicks store the target post in comment_index
 * and the reply slot in comment_position, show the one shared input bar and rebind its send
 * button. On success, addComment inserts the returned CommentVo at that slot. The isReving flag is
 * shared by list and comment requests, so no page is fetched while either is in flight.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.common.TextdescTool;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.CommentVo;
import com.renlario.childrenpalace.app.vo.PhotoListVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 相册列表界面
 */
public class CircleListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request code for the add-photo screen; onActivityResult reloads the list only when a
	 * RESULT_OK comes back under this code.
	 */
	public static final int ADDREQUEST_CODE = 13;

	private PeibanApplication application;

	private FinalBitmap finalBitmap;
	private XListView listView;
	private MyAdapter listAdapter;

	/**
	 * Permission flags read from the launching intent: only an isUpload of exactly "1" shows the
	 * camera button, and isDownload is handed unchanged to the picture viewer.
	 */
	private String isDownload;
	private String isUpload;
	/**
	 * Current user's id, sent as the requester in list and comment calls and compared against
	 * comment authors so users cannot reply to themselves.
	 */
	private String userId;
	private UserInfoVo userInfoVo;
	/**
	 * Album id from the intent's "id" extra; it selects which photos are listed and is passed on
	 * when adding photos.
	 */
	private String id;
	/**
	 * True while a list or comment request is running; onLoadMore skips fetching while set, and
	 * each success, failure and exception path of those callbacks sets it back to false.
	 */
	private boolean isReving = false;
	/**
	 * Offset of the next page, recomputed from the adapter's item count just before each request.
	 */
	private int startRecord = 0;
	/**
	 * Items per page; a reply with fewer than this many items is treated as the last page.
	 */
	private int pageSize = 6;

	private View commentInput;
	private EditText editInput;
	private Button btnSend;

	/**
	 * Target of the next comment: comment_index is the post's position in listAdapter, and
	 * comment_position is -1 to append to the end of its thread or the index of the comment being
	 * replied to.
	 */
	private int comment_index = 0;
	private int comment_position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before BindView, whose findViewById lookups need this layout.
		setContentView(R.layout.multiplephotelist_layout);
		// 绑定
		BindView();
		// 初始化
		initData();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("相册");
		// Null, empty or any value other than "1" leaves the title without a right button.
		if (!TextUtils.isEmpty(isUpload) && isUpload.equals("1")) {
			setTitleRightButton(R.drawable.title_take_photo);
		}
	}

	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// 跳转到照片发布界面
		Intent intent = new Intent(CircleListActivity.this, AddMultiplePhotoActivity.class);
		// These extras set up the add screen for album mode (tag "3", title, hint) and carry the
		// album id; its result returns under ADDREQUEST_CODE.
		intent.putExtra("tag", "3");
		intent.putExtra("title", "添加相册");
		intent.putExtra("contenthint", "请输入相册名称");
		intent.putExtra("id", id);
		startActivityForResult(intent, ADDREQUEST_CODE);
	}

	// 绑定视图
	private void BindView() {
		/* 网络图片的创建 和 网络图片缓存管理 */
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// A single input bar serves every row; comment and reply handlers show it and replace
		// btnSend's listener each time.
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);
		listView = (XListView) findViewById(R.id.listView);
	}

	// 初始化数据
	private void initData() {

		// Needs a logged-in user in the application, since the user id is read straight from the
		// returned user info.
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getUserId();

		// 获取相册ID
		id = getIntent().getStringExtra("id");
		isUpload = getIntent().getStringExtra("isUpload"); // 是否有上传权限
		isDownload = getIntent().getStringExtra("isDownload"); // 是否有下载权限
		// 列表视图适配器
		listView.setXListViewListener(this);
		// Only pull-up paging is on; onRefresh does nothing, so pull-down refresh is switched off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// 加载数据
		listView.startLoadMore();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back first closes an open comment bar and consumes the key; only when the bar is hidden
		// does it reach the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && commentInput.getVisibility() == View.VISIBLE) {
			commentInput.setVisibility(View.GONE);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == ADDREQUEST_CODE) {
				// Clearing the rows makes the next startRecord 0, and paging is re-enabled because
				// the earlier last page may have turned it off.
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				listView.startLoadMore();
			}

		}
	}

	/**
	 * Kept empty because pull-to-refresh is disabled in initData.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Skipping while a request runs prevents two pages being requested with the same offset
		// and appended twice.
		if (!isReving) {
			getPhotoList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	// 停止刷新和加载更多
	private void stopLoad() {
		// Both indicators are stopped because the callback does not track which one started the
		// request.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	// 获取相册数据
	private void getPhotoList() {
		PanLvApi.ClientAjaxCallback accallBack = new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Cleared before any parsing, so a parse exception below still leaves loading
					// possible again.
					isReving = false;
					stopLoad();
					if (!ErrorCode.isError(CircleListActivity.this, t)) {

						String data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							List<PhotoListVo> tempList = JSON.parseArray(data, PhotoListVo.class);
							// With pageSize 6, a reply of 4 items appends them and turns paging
							// off; a full reply of 6 keeps it on, and only a later empty reply
							// (below) turns it off.
							if (tempList.size() < pageSize) {
								listView.setPullLoadEnable(false);
							}
							listAdapter.addList(tempList);
							listAdapter.notifyDataSetChanged();
						} else {
							listView.setPullLoadEnable(false);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		};
		isReving = true;
		BusinessApi api = new BusinessApi();

		// Example: after two full pages the adapter holds 12 items, so this request asks for 6
		// records starting at 12.
		startRecord = listAdapter.getCount();
		api.getPhotoListAction(CircleListActivity.this, id, userId, startRecord + "",
				pageSize + "", accallBack);
	}

	// 弹出软键盘
	private void popupInputMethodWindow(final EditText editText) {
		Handler popWindow = new Handler();
		// The 100 ms delay lets the bar's visibility and focus changes take effect before the
		// keyboard is requested.
		popWindow.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 100);
	}

	// 提交评论
	public void addComment(String resId, String anserForCommentId, String comContent, String opuid) {
		// Without a network no request is sent and no wait dialog appears; only the busy flag is
		// cleared.
		if (!checkNetWork()) {
			isReving = false;
		} else {
			isReving = true;
			BusinessApi busA = new BusinessApi();
			// Arguments in order: post resource id, current user, replied-to comment id,
			// replied-to user id, then text; both reply ids are null for a top-level comment.
			busA.AddphotoCommentAction(CircleListActivity.this, resId, userId, anserForCommentId,
					opuid, comContent, new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在提交,请稍候...");
							Logger.v("xdyLog.Send", "正在提交,请稍候...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								// The dialog is closed first so it goes away whether or not the
								// reply parses.
								getWaitDialog().cancel();
								isReving = false;
								if (!ErrorCode.isError(CircleListActivity.this, t)) {
									String data = ErrorCode.getData(null, t);
									CommentVo vo = JSON.toJavaObject(JSON.parseObject(data),
											CommentVo.class);
									// comment_index and comment_position are read when the
									// response arrives, not when the request was sent.
									if (comment_position == -1) {
										listAdapter.getItem(comment_index).getCommentList().add(vo);
									} else {
										// Example: replying to the comment at position 1 inserts
										// the new one at position 2, right under it, and pushes
										// later comments down.
										listAdapter.getItem(comment_index).getCommentList()
												.add(comment_position + 1, vo);
									}
									// The row's comment ListView picks up the change when the row
									// is rebound, because its MyComAdapter wraps this same list.
									listAdapter.notifyDataSetChanged();
								}

							} catch (Exception e) {
								e.printStackTrace();
								getWaitDialog().cancel();
								isReving = false;
								showToast("提交失败,请稍候再试");
								Logger.v("xdyLog.Rev", "评论接收异常");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							isReving = false;
							showToast("提交失败,请稍候再试");
							Logger.v("xdyLog.Rev", "评论请求失败");
						}
					});

		}
	}

	// 多图适配器类
	class MultPhotoAdapter extends BaseAdapter {

		/**
		 * Image URLs for one post, in display order; the same list is sent to the picture viewer
		 * on tap.
		 */
		private List<String> urllist;

		public MultPhotoAdapter(Context context, List<String> urllist) {
			this.urllist = urllist;
		}

		@Override
		public int getCount() {
			return urllist.size();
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
			ImageView imageView;
			if (convertView == null) {
				convertView = View.inflate(CircleListActivity.this, R.layout.multiplephoto_item,
						null);
				imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cell's ImageView is stored as its tag so recycled cells skip the lookup.
				convertView.setTag(imageView);// 标记
			} else {
				imageView = (ImageView) convertView.getTag();// 取出之前存过的
			}
			// Loading and click wiring happen only when the requested position equals the grid's
			// current child count; other calls return the cell as it is.
			if (parent.getChildCount() == position) {
				// 仅当位置与GridView中的子条目个数相等时才加载图片
				String url = urllist.get(position);
				Logger.v("xdyLog.Show", position + ":" + url);

				try {
					finalBitmap.display(imageView, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int index1 = position;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 多图模式
						Intent intent = new Intent(CircleListActivity.this, PicShowActivity.class);
						// The viewer gets the whole URL list plus the tapped index, so it opens on
						// that picture and can page through the rest with the same download flag.
						intent.putExtra("list", (Serializable) urllist);
						intent.putExtra("index", index1);
						intent.putExtra("isDownload", isDownload);
						startActivity(intent);
					}
				});

			}
			return convertView;

		}

	}

	// 存多图ImageView
	static class MultViewHolder {
		/**
		 * Builds a holder around the ItemImage view found in the given cell.
		 */
		public static MultViewHolder getInstance(View convertView) {
			MultViewHolder holder = new MultViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
			return holder;
		}

		public ImageView imageView;
	}

	// ListView适配器
	class MyAdapter extends ObjectBaseAdapter<PhotoListVo> {

		@Override
		public void addList(List<PhotoListVo> list) {
			// A null list is ignored; otherwise items go after the existing ones, keeping server
			// page order.
			if (list != null) {
				getLists().addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(PhotoListVo t) {
			// Appends without notifying, so callers must call notifyDataSetChanged themselves.
			lists.add(t);
		}

		@Override
		public PhotoListVo getItem(int position) {
			return (PhotoListVo) super.getItem(position);
		}

		public List<PhotoListVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as a tag; a new row is inflated and
			// its holder attached once.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.circle_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			// A binding error in one row is printed and the row is still returned, so one bad post
			// does not break the whole list.
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position, View convertView) {
			final PhotoListVo photoListVo = getItem(position);
			// 头像
			finalBitmap.displayEx(holder.headImg, photoListVo.getHeadImgUrl(),
					R.drawable.default_head);
			holder.userName.setText(photoListVo.getNickName());

			String tempString;
			tempString = photoListVo.getDes();
			// An empty description hides the text view so the row has no blank gap.
			if (TextUtils.isEmpty(tempString)) {
				holder.content.setText("");
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(photoListVo.getDes()); // 文字描述
			}

			String pics = photoListVo.getPhotoList();
			if (!TextUtils.isEmpty(pics)) {
				// Example: "a.jpg,b.jpg,,c.jpg" yields urls a.jpg and b.jpg, because the loop
				// stops at the first empty piece, while the log reports 4; a string of only commas
				// splits into zero pieces and hides the grid.
				String[] str = pics.split(",");
				int size = str.length;
				if (size != 0) {
					List<String> urlList = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						if (!TextUtils.isEmpty(str[i])) {
							urlList.add(str[i]);
						} else {
							break;
						}
					}
					Logger.v("xdyLog.Show", "多图,张数:" + size);

					// A new grid adapter is built on every bind, so a recycled row always shows
					// the current post's pictures.
					holder.image_relativelayout.setVisibility(View.VISIBLE);
					// 适配器
					MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(
							CircleListActivity.this, urlList);
					holder.multiple_image.setAdapter(multPhotoAdapter);
				} else {
					holder.image_relativelayout.setVisibility(View.GONE);
				}
			} else {
				holder.image_relativelayout.setVisibility(View.GONE);
			}

			tempString = photoListVo.getPublishTime();
			if (!TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "时间:" + tempString + "000");
				// The publish time string is handed to TextdescTool.timeDifference for the
				// displayed text; an empty one leaves the time blank.
				holder.time.setText(TextdescTool.timeDifference(tempString));
			} else {
				Logger.v("xdyLog.Show", "时间为空");
				holder.time.setText("");
			}

			// 评论和赞
			List<CommentVo> commentVos_list = photoListVo.getCommentList(); // 评论

			if (commentVos_list.size() <= 0) { // 无赞无评论
				Logger.v("xdyLog.Show", "无赞，无评论");
				holder.comcontents_linearlayout.setVisibility(View.GONE);
			} else {
				holder.comcontents_linearlayout.setVisibility(View.VISIBLE);
				if (commentVos_list.size() <= 0) { // 无评论
					Logger.v("xdyLog.Show", "无评论");
					holder.comcontents_list.setVisibility(View.GONE);
				} else {
					Logger.v("xdyLog.Show", "评论条数:" + commentVos_list.size());
					holder.comcontents_list.setVisibility(View.VISIBLE);
					// 评论列表
					MyComAdapter myComAdapter = new MyComAdapter(CircleListActivity.this,
							commentVos_list, position);
					// 显示评论列表
					holder.comcontents_list.setAdapter(myComAdapter);
				}
			}

			// 评论监听
			holder.addcontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Storing -1 makes a successful comment go to the end of this post's thread.
					comment_index = position;
					comment_position = -1;

					commentInput.setVisibility(View.VISIBLE);
					editInput.setText("");
					editInput.setHint("评论");
					editInput.requestFocus();
					editInput.setFocusable(true);
					editInput.setFocusableInTouchMode(true);
					popupInputMethodWindow(editInput);

					// Replacing the listener on each open means Send always posts to whichever
					// post or comment opened the bar last.
					btnSend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String editString = editInput.getText().toString().trim();
							// Text that is only whitespace is trimmed to empty and rejected.
							if (TextUtils.isEmpty(editString)) {
								editInput.setText("");
								showToast("评论内容不能为空");
							} else {
								editInput.setText("");
								commentInput.setVisibility(View.GONE);

								// Top-level comment: the post's comment id is the resource, and no
								// reply comment or user is given.
								addComment(photoListVo.getCommentId(), null, editString, null);
								InputMethodManager imm = (InputMethodManager) editInput
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
							}

						}
					});
				}
			});
		}

	}

	// 存ListView
	static class ViewHolder {
		// 头像
		public ImageView headImg;
		// 姓名
		public TextView userName;
		public TextView tip;
		// 内容
		public TextView content;
		// 多图
		public RelativeLayout image_relativelayout;
		public GridView multiple_image;
		// 时间
		public TextView time;
		// 地址
		public TextView address;
		// 删除
		public TextView delete;
		// 评论 赞 转
		public TextView addcontent, addpraise;
		public ImageButton share;
		public LinearLayout comcontents_linearlayout;
		public LinearLayout comcontents_like_linearlayout;
		public TextView comcontents_like_name;
		public ListView comcontents_list;
		public View line;

		/**
		 * Finds each child view of a row once, when the row is inflated.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.headImg = (ImageView) view.findViewById(R.id.headImg);
			holder.userName = (TextView) view.findViewById(R.id.name);
			holder.tip = (TextView) view.findViewById(R.id.tip);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.image_relativelayout = (RelativeLayout) view
					.findViewById(R.id.image_relativelayout);
			holder.multiple_image = (GridView) view.findViewById(R.id.multiple_image);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.delete = (TextView) view.findViewById(R.id.delete);
			holder.addcontent = (TextView) view.findViewById(R.id.addcontent);
			holder.addpraise = (TextView) view.findViewById(R.id.addpraise);

			holder.comcontents_linearlayout = (LinearLayout) view
					.findViewById(R.id.comcontents_linearLayout);
			holder.comcontents_like_linearlayout = (LinearLayout) view
					.findViewById(R.id.comcontents_like_linearLayout);
			holder.comcontents_like_name = (TextView) view
					.findViewById(R.id.comcontents_like_name);
			holder.comcontents_list = (ListView) view.findViewById(R.id.comcontents_list);
			holder.line = (View) view.findViewById(R.id.line_layout);

			return holder;
		}
	}

	// 适配器
	class MyComAdapter extends BaseAdapter {

		/**
		 * Position of the owning post in listAdapter, used to target replies.
		 */
		private int index;
		/**
		 * The post's own comment list rather than a copy, so insertions made by addComment show on
		 * the next bind.
		 */
		private List<CommentVo> list;

		public MyComAdapter(Context context, List<CommentVo> list, int index) {
			this.list = list;
			this.index = index;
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

		/**
		 * Removes the comment from the shared post list and redraws this thread.
		 */
		public void removeObject(CommentVo t) {
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ComViewHolder holder = null;
			if (convertView != null) {
				holder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.babycircle_comcontent_item, null);
				holder = ComViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			// The name, tip and op-name views are cleared because everything is shown in
			// comcontent as one styled string.
			ComViewHolderInit(holder);
			final CommentVo commentVo = list.get(position);
			final String nameString = commentVo.getNickName();
			final String opuerId = commentVo.getOpUserId();
			final String opnickname = commentVo.getOpNickName();
			String contentString = commentVo.getComtent();
			// Segment lengths in text order: [0] author (or "*"), [1] the two-character reply
			// word, [2] target name plus colon (or ": " for a direct comment), [3] content.
			// Example: author "Li", target "Wang", content "ok" builds "Li回复Wang：ok" with lengths
			// 2, 2, 5, 2.
			int[] color_length = new int[4];
			String temp = "";
			if (TextUtils.isEmpty(nameString)) {
				color_length[0] = 1;
				temp = "*";
			} else {
				color_length[0] = nameString.length();
				temp = nameString;
			}
			if (TextUtils.isEmpty(opuerId)) { // 直接评论
				color_length[2] = 2;
				temp = temp + ": ";
			} else {
				if (TextUtils.isEmpty(opnickname)) {
					color_length[1] = 2;
					color_length[2] = 2;
					temp = temp + "回复*：";
				} else {
					color_length[1] = 2;
					color_length[2] = opnickname.length() + 1;
					temp = temp + "回复" + opnickname + "：";
				}
			}
			if (!TextUtils.isEmpty(contentString)) {
				color_length[3] = contentString.length();
				temp = temp + contentString;
			}
			// Each appended piece is counted in color_length, so the spans always end inside the
			// text.
			SpannableStringBuilder style = new SpannableStringBuilder(temp);
			// tempstart is a running offset. For the example above the spans are blue 0–2, black
			// 2–4, blue 4–9 and black 9–11; a direct comment "Li: ok" gets blue 0–2, blue 2–4 and
			// black 4–6.
			int tempstart = 0;
			if (color_length[0] != 0) {
				style.setSpan(new ForegroundColorSpan(Color.rgb(87, 107, 149)), 0,
						tempstart + color_length[0], Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
				tempstart = tempstart + color_length[0];
			}
			if (color_length[1] != 0) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_black)), tempstart, tempstart+color_length[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
				tempstart = tempstart + color_length[1];
			}
			if (color_length[2] != 0) {
				style.setSpan(new ForegroundColorSpan(Color.rgb(87, 107, 149)), tempstart, tempstart+color_length[2], Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
				tempstart = tempstart + color_length[2];
			}
			if (color_length[3] != 0) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_black)), tempstart, tempstart+color_length[3], Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
				tempstart = tempstart + color_length[3];
			}
			holder.comcontent.setText(style);
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own comment does nothing; userId must be non-null for this
					// check.
					if (!userId.equals(commentVo.getUserId())) { // 自己的评论不能回复
						comment_index = index;
						// Saving this comment's position makes a successful reply land directly
						// below it.
						comment_position = position;
						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						if (TextUtils.isEmpty(nameString)) {
							editInput.setHint("回复*:");
						} else {
							editInput.setHint("回复" + nameString + ":");
						}
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);
						popupInputMethodWindow(editInput);

						btnSend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String editString = editInput.getText().toString().trim();
								if (TextUtils.isEmpty(editString)) {
									editInput.setText("");
									showToast("评论内容不能为空");
								} else {
									editInput.setText("");
									commentInput.setVisibility(View.GONE);

									// Reply: the resource is the owning post's comment id,
									// followed by the replied-to comment's id and its author's
									// user id.
									addComment(listAdapter.getItem(index).getCommentId(),
											commentVo.getCommentId(), editString,
											commentVo.getUserId());
									InputMethodManager imm = (InputMethodManager) editInput
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
								}

							}
						});

					}
				}
			});
			return convertView;
		}

	}



	// 初始化
	public static void ComViewHolderInit(ComViewHolder viewHolder) {
		viewHolder.comcontentname.setText("");
		viewHolder.tip.setText("");
		viewHolder.opname.setText("");
	}

	// 存样式
	static class ComViewHolder {
		LinearLayout linearLayout;
		TextView comcontentname;
		TextView tip;
		TextView opname;
		TextView comcontent;

		/**
		 * Finds each child view of a comment row once, when the row is inflated.
		 */
		public static ComViewHolder getInstance(View contentview) {
			ComViewHolder holder = new ComViewHolder();
			holder.linearLayout = (LinearLayout) contentview.findViewById(R.id.comcontent_line);
			holder.comcontentname = (TextView) contentview.findViewById(R.id.comcontent_name);
			holder.tip = (TextView) contentview.findViewById(R.id.tip);
			holder.opname = (TextView) contentview.findViewById(R.id.op_name);
			holder.comcontent = (TextView) contentview.findViewById(R.id.comcontent_text);

			return holder;
		}
	}


}
