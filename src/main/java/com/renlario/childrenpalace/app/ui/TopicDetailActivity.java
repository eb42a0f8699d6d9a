/*
 * Shows one topic: a zoomable header with the topic's counts and flags, and a pageable list of the
 * notes posted under it, each with its images and comments. onCreate builds the header views,
 * binds them, and fires two independent requests: getTopicDetail fills the header, and
 * getTopicDetailList appends notes. That second request also starts one comment request per note.
 * The three inner adapters render notes, their image grids and their comment lines, and share one
 * ViewHolder type. Applause, focus and new comments go to BusinessApi, and the local counters and
 * selected states change only after a reply without an error.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.ArticleVo;
import com.renlario.childrenpalace.app.vo.CommentListVo;
import com.renlario.childrenpalace.app.vo.TopicDetailVo;
import com.renlario.childrenpalace.app.widget.NoScrollGridView;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView.IXListViewListener;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TopicDetailActivity extends ShareBaseActivity implements OnClickListener {

	/**
	 * The button roles follow onClick, not the names: btn_comment toggles focus, btn_collection
	 * toggles applause, share_btn opens the note composer and btn_consultation opens the share
	 * popup.
	 */
	private TextView tv_top, tv_tag, tv_register, tv_login, tv_class_time,
			tv_praise,  share_btn, btn_comment, btn_collection,btn_consultation;

	private NoScrollXListView topic_listView;
	private TextView rb1;

	private TopicDetailAdapter adapter;
	private BusinessApi api;
	/**
	 * topicId comes from the launching intent and is sent with every request. userId equal to "0"
	 * is treated as a guest by isLogin and by the row comment handler.
	 */
	private String topicId, topic_title, objType, shareUrl, id,userId;
	private List<ArticleVo> topicDetailList = new ArrayList<ArticleVo>();
	/**
	 * These mirror the server's "0"/"1" flags from getTopicDetail. The click handlers flip them
	 * only after a successful reply.
	 */
	private boolean isfocus, isApplause;
	private int comment_type = 0;
	private String comment_val = null;
	/**
	 * Overwritten by every comment reply; each note keeps its own reference through
	 * setCommentList.
	 */
	private List<CommentListVo> commentList = new ArrayList<CommentListVo>();
	/**
	 * Parsed from the detail reply and then moved by one per successful toggle. applauseNum is
	 * also moved by per-note applause in TopicDetailAdapter.
	 */
	private int applauseNum = 0;
	private int focusNum = 0;
	private PullToZoomScrollViewEx scrollView;
	private ImageView background_img;
	private FinalBitmap finalBitmap;
	/**
	 * sunNum holds the list size after the last rendered page and is used as the scroll target
	 * when the next page renders. startRecord is only read, as the offset sent with the detail
	 * request, so it stays 0.
	 */
	private int sunNum,startRecord;
	private SharePopupWindow menuWindow;
	private TopicDetailVo topicDetailVo ;
	public static final int ADDREQUEST_CODE = 11;//添加笔记的请求码
	/**
	 * Page size: a reply with fewer than this many notes turns off pull-to-load-more.
	 */
	private int pageCount = 6;
	private View commentInput;
	private EditText editInput;  //评论框
	private Button btnSend;   //发送按钮
	/**
	 * Per-note applause state keyed by note id, written after each successful row toggle.
	 * isArticleApplauded prefers it over the note's server flag.
	 */
	private Map<String, Boolean> articleApplauseStates = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_layout);
		topicId = getIntent().getStringExtra("topicId");
		userId = getUserInfoVo().getUserId();
		super.baseInit();
		loadViewForCode(); // 以代码形式加载布局
		bindView();
		initData();
		addLisener();

		DisplayMetrics dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenHeight=dm.heightPixels;
		int mScreenWidth=dm.widthPixels;

		// One sixteenth of the screen width; the header is nine of these units tall, giving a 16:9
		// header. For a 1080 px wide screen, width is 67.5 and the header is (int)607.5 = 607 px.
		float width=mScreenWidth/(2*2*2*2f);
		LinearLayout.LayoutParams headerParams=new LinearLayout.LayoutParams(mScreenWidth,(int)(9*width));

		scrollView.setHeaderLayoutParams(headerParams);

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("话题详情");
	}

	/**
	 * Most header widgets are looked up inside the scroll view's header, zoom or pull-root views
	 * rather than the activity layout, so they exist only after loadViewForCode. The note list
	 * allows load-more but not pull-to-refresh.
	 */
	public void bindView() {

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		share_btn = (TextView) findViewById(R.id.btn_share);
		btn_comment = (TextView) findViewById(R.id.btn_comment);
		btn_collection = (TextView) findViewById(R.id.btn_collection);
		btn_consultation= (TextView) findViewById(R.id.btn_consultation);
		background_img = (ImageView) scrollView.getZoomView().findViewById(R.id.iv_zoom);
		tv_top = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_top);
		tv_tag = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_tag);
		tv_register = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_register);
		tv_login = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_login);
		tv_class_time = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_class_time);
		tv_praise = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_praise);
		rb1 = (TextView) scrollView.getPullRootView().findViewById(R.id.rb1);
		topic_listView = (NoScrollXListView) findViewById(R.id.topic_listView);
		topic_listView.setPullLoadEnable(true);
		topic_listView.setPullRefreshEnable(false);
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

	}

	/**
	 * The two requests are sent back to back, and nothing orders their replies; the header and the
	 * list fill independently.
	 */
	public void initData() {
		api = new BusinessApi();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		scrollView.setParallax(false);
		scrollView.setHideHeader(false);
		scrollView.setZoomEnabled(true);
		getTopicDetail();
		getTopicDetailList(0);
	}

	/**
	 * All four bottom buttons route to this activity's onClick, which switches on the view id.
	 */
	public void addLisener() {
		share_btn.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_consultation.setOnClickListener(this);
		getTitleSeatchView().setHint("搜索感兴趣的话题");

	}

	/**
	 * The parameter is the server offset and shadows the field of the same name. On a good reply
	 * the page is appended, load-more is set by page fullness, and every note in the list gets an
	 * empty comment list plus a fresh comment request. A new adapter is then installed, and the
	 * list scrolls to where the previous page ended.
	 */
	public void getTopicDetailList(int startRecord) {
		api.getTopicArticleListAction(this, topicId,startRecord+"", pageCount+"",userId,new ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(TopicDetailActivity.this, t)) {
					String dataString = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(dataString)) {
						List<ArticleVo> newTopicDetail = new ArrayList<ArticleVo>();
						newTopicDetail = JSON.parseArray(dataString, ArticleVo.class);
						// For example, a reply of 4 notes (< 6) disables load-more; a reply of
						// exactly 6 keeps it on, so the next pull may return an empty page.
						if (newTopicDetail.size() < pageCount) {
							topic_listView.setPullLoadEnable(false);
						}else{
							topic_listView.setPullLoadEnable(true);
						}
						for (ArticleVo articleVo : newTopicDetail) {
							topicDetailList.add(articleVo);
						}

						// This runs over the whole list, not just the new page, so notes from
						// earlier pages are reset to an empty list and re-requested each time a
						// page arrives. getCommentList returns the empty placeholder at once; the
						// real list is attached later in its callback.
						for (int i = 0; i < topicDetailList.size(); i++) {
							topicDetailList.get(i).setCommentList(
									getCommentList(topicDetailList.get(i).getId(), i));
						}
						adapter = new TopicDetailAdapter(TopicDetailActivity.this,
								R.layout.topic_detail_listview, topicDetailList);
						topic_listView.setAdapter(adapter);
						// 跳转到上次浏览的位置
						topic_listView.setSelection(sunNum);
						sunNum = topicDetailList.size();
						adapter.notifyDataSetChanged();
						// The listener is replaced on every page so that onLoadMore always reads
						// the current list size.
						topic_listView.setXListViewListener(new IXListViewListener() {
							@Override
							public void onRefresh() {
							}

							@Override
							public void onLoadMore() {
								// The next offset is the number of notes shown, counting notes
								// inserted at the top from onActivityResult but not header or
								// footer rows.
								int tag = topicDetailList.size();
								getTopicDetailList(tag);
							}
						});

					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * Requests comments for one note from offset 0 with a limit of 600. The returned list is
	 * always a new empty ArrayList; the fetched comments reach the note only through the callback,
	 * which then refreshes the note adapter.
	 */
	public List<CommentListVo> getCommentList(final String articleId, final int position) {
		api.getCommentListAction(this, "0", "600", userId, articleId, new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(TopicDetailActivity.this, t)) {
					String dataString = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(dataString)) {
						// commentList is a shared field; each reply overwrites it, and it is not
						// the method's return value.
						commentList = JSON.parseArray(dataString, CommentListVo.class);
						// The article is looked up by id, since the list may be cleared or
						// shifted before the reply arrives.
						for (ArticleVo articleVo : topicDetailList) {
							if (TextUtils.equals(articleVo.getId(), articleId)) {
								articleVo.setCommentList(commentList);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
		return new ArrayList<CommentListVo>();
	}

	public void getTopicDetail() {
		// Sends the field startRecord and pageCount along with the topic id; the reply is a single
		// object, not a list.
		api.getTopicDetailAction(TopicDetailActivity.this, topicId,startRecord+"", pageCount+"",userId, new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(TopicDetailActivity.this, t)) {
					String dataString = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(dataString)) {
						// Each header field below is blanked when the reply leaves it empty, so a
						// reused header never shows values from an earlier topic.
						topicDetailVo = JSON.parseObject(dataString, TopicDetailVo.class);
						//话题标题
						if(!TextUtils.isEmpty(topicDetailVo.getTitle())){
							topic_title=topicDetailVo.getTitle();
							tv_top.setText(topicDetailVo.getTitle());
						}else{
							topic_title="";
							tv_top.setText("");
						}
						//标签
						if(!TextUtils.isEmpty(topicDetailVo.getType())){
							tv_tag.setText(topicDetailVo.getType());
						}else{
							tv_tag.setText("");
						}
						//阅读
						if(!TextUtils.isEmpty(topicDetailVo.getScanNum())){
							tv_register.setText(topicDetailVo.getScanNum()+"\n阅读");
						}else{
							tv_register.setText("");
						}
						//讨论
						if(!TextUtils.isEmpty(topicDetailVo.getCommentNum())){
							tv_login.setText(topicDetailVo.getCommentNum()+"\n讨论");
						}else{
							tv_login.setText("");
						}
						//点赞
						if(!TextUtils.isEmpty(topicDetailVo.getApplauseNum())){
							// Integer.parseInt throws NumberFormatException on a non-numeric
							// count. A value of "12" sets applauseNum to 12 and shows "12" above
							// the label.
							applauseNum=Integer.parseInt(topicDetailVo.getApplauseNum());
							tv_class_time.setText(applauseNum+"\n点赞");
						}else{
							tv_class_time.setText("");
						}
						//粉丝
						if(!TextUtils.isEmpty(topicDetailVo.getFansNum())){
							focusNum=Integer.parseInt(topicDetailVo.getFansNum());
							tv_praise.setText(focusNum+"\n粉丝");
						}else{
							tv_praise.setText("");
						}
						finalBitmap.displayEx(background_img,topicDetailVo.getImgUrl(), R.drawable.df_topic);
						//话题详情
						if(!TextUtils.isEmpty(topicDetailVo.getContents())){
							rb1.setText(topicDetailVo.getContents());
						}else{
							rb1.setText("");
						}
						//话题id
						if(!TextUtils.isEmpty(topicDetailVo.getId())){
							// Falls back to "0" when the reply has no id.
							id = topicDetailVo.getId();
						}else{
							id = "0";
						}

						//关注状态
						if (!TextUtils.isEmpty(topicDetailVo.getIsFocus())) {
							if (topicDetailVo.getIsFocus().equals("0")) {
								btn_comment.setSelected(false);
								isfocus = false;
							} else if (topicDetailVo.getIsFocus().equals("1")) {
								isfocus = true;
								btn_comment.setSelected(true);
							}
						}
						//点赞状态
						if(!TextUtils.isEmpty(topicDetailVo.getIsApplause())){
							if (topicDetailVo.getIsApplause().equals("0")) {
								isApplause = false;
								btn_collection.setSelected(false);
							} else if (topicDetailVo.getIsApplause().equals("1")) {
								isApplause = true;
								btn_collection.setSelected(true);
							}
						}
						// Kept separately because the share popup passes it twice.
						shareUrl=topicDetailVo.getShareUrl();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});


	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case ADDREQUEST_CODE:
					ArticleVo articleVo = (ArticleVo) data.getSerializableExtra("pubArticleVo");
					topicDetailList.add(0, articleVo);
					// adapter is null if no page has loaded yet, so it is created here.
					if (adapter == null) {
						adapter = new TopicDetailAdapter(TopicDetailActivity.this,
								R.layout.topic_detail_listview, topicDetailList);
						topic_listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			//点击返回箭头时回调
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * A userId of "0" counts as a guest. The method broadcasts the logout action, opens the login
	 * screen with tag "2", finishes this activity and returns false, so callers skip the action.
	 * Other ids return true.
	 */
	private Boolean isLogin(){
		//是否登录
		if (userId .equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			finish();
			 return false;
		}else{
			return true;
		}
	}
	/**
	 * The local scrollView shadows the field, which bindView sets afterwards. The three views are
	 * inflated with no parent, so their root layout params are not applied until the scroll view
	 * attaches them.
	 */
	private void loadViewForCode() {
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(R.layout.topic_detail_head_view, null,false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.topic_detail_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_collection:
				//点赞
				if (isLogin()) {
					if (isApplause) {
						objType = "1";
					} else {
						objType = "0";
					}
					// The last argument is "0" here, where the note row handler passes the note's
					// id.
					api.getApplauseTopicAction(this, topicId,userId,objType,"0", new ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (!ErrorCode.isError(TopicDetailActivity.this, t)) {
								// Flipped only on success, so a failed or error reply leaves the
								// flag, the counter and the button unchanged.
								isApplause = !isApplause;
								if (isApplause) {
									showToast("点赞成功");
									applauseNum++;
									tv_class_time.setText(applauseNum+"\n点赞");
									btn_collection.setSelected(true);
								} else {
									showToast("取消点赞成功");
									applauseNum--;
									tv_class_time.setText(applauseNum+"\n点赞");
									btn_collection.setSelected(false);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
				}
				break;
			case R.id.btn_share:
				//添加笔记
				if (isLogin()) {
					Intent intent = new Intent(this, PubArticleActivity.class);
					intent.putExtra("id", topicId);
					intent.putExtra("topic_title", topic_title);
					// The published note comes back through onActivityResult under
					// ADDREQUEST_CODE.
					startActivityForResult(intent, ADDREQUEST_CODE);
				}
				break;

			case R.id.btn_comment:
				// 关注
				if (isLogin()) {
					if (isfocus) {
						objType = "1";
					} else {
						objType = "0";
					}
					api.getFocusTopicAction(this, topicId,userId, objType, new ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (!ErrorCode.isError(TopicDetailActivity.this, t)) {
								isfocus = !isfocus;
								if (isfocus) {
									showToast("关注成功");
									focusNum++;
									tv_praise.setText(focusNum+"\n粉丝");
									btn_comment.setSelected(true);
								} else {
									showToast("取消关注成功");
									focusNum--;
									tv_praise.setText(focusNum+"\n粉丝");
									btn_comment.setSelected(false);
								}
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
				}
				break;

			case R.id.btn_consultation:
				//分享
				// topicDetailVo is null until getTopicDetail() succeeds, so tapping share before
				// that does nothing.
				if (topicDetailVo == null) {
					break;
				}
				// The selected state alternates on every tap, independent of whether the popup is
				// later dismissed.
				btn_consultation.setSelected(!btn_consultation.isSelected());
				menuWindow = new SharePopupWindow(TopicDetailActivity.this,4,topicDetailVo.getTitle(), shareUrl, topicDetailVo.getContents(), null, shareUrl, null);
				menuWindow.showAtLocation(findViewById(R.id.btn_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
		}
	}



	/**
	 * Grid adapter for one note's image URLs. getItem returns null and getItemId returns 0, so
	 * selection must go through position. Tapping an image opens the full-screen viewer at that
	 * index with the whole URL list.
	 */
	class ImgAdapter extends BaseAdapter {

		private Context context;
		private int layout;
		private List<String> imgList;

		public ImgAdapter(Context context, int layout, List<String> imgList) {
			super();
			this.context = context;
			this.layout = layout;
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			return imgList.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindViews(viewHolder, position);
			return convertView;
		}

		public void bindViews(ViewHolder viewHolder, final int position) {
			String dataString = imgList.get(position);
			// Empty URLs get the default picture instead of a network load.
			if (!TextUtils.isEmpty(dataString)) {
				finalBitmap.display(viewHolder.image, dataString);
			} else {
				viewHolder.image.setImageResource(R.drawable.pic_default);
			}

			viewHolder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TopicDetailActivity.this, PicShowActivity.class);
					// The cast compiles for any List, but it succeeds at runtime only if the
					// list's class implements Serializable.
					intent.putExtra("list", (Serializable) imgList);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Adapter for one note's comment lines. It holds the same list object that the note holds, so
	 * replacing the note's list needs a new adapter, which TopicDetailAdapter creates on every
	 * bind.
	 */
	class CommentAdapter extends ObjectBaseAdapter<CommentListVo> {

		private Context context;
		private int layout;
		private List<CommentListVo> commentList;

		public CommentAdapter(Context context, int layout, List<CommentListVo> commentList) {
			super();
			this.context = context;
			this.layout = layout;
			this.commentList = commentList;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public void addObject(CommentListVo t) {
			super.addObject(t);
			commentList.add(t);
			notifyDataSetChanged();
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
			bindViews(viewHolder, position);
			return convertView;
		}

		/**
		 * Builds "name: content" with the name and colon in one colour and the content in black.
		 * For name "Ann" and content "hi": num = {5, 2}, text "Ann: hi", first span 0..5, second
		 * span 5..7.
		 */
		public void bindViews(ViewHolder viewHolder, int position) {
			CommentListVo commentListVo = commentList.get(position );
			String contentString = commentListVo.getContent();
			String nameString = commentListVo.getNickName();
			int[] num = new int[2];
			String temp;
			//姓名为空处理
			if (TextUtils.isEmpty(nameString)) {
				// An empty name becomes "*: ", length 3, so num[0] is never 0 and the name span is
				// always applied.
				num[0] = 3;
				temp = "*: ";
			} else {
				num[0] = nameString.length()+2;
				temp = nameString + ": ";
			}
			//内容为空处理
			if (!TextUtils.isEmpty(contentString)) {
				// num[1] stays 0 for empty content, which skips the second span and leaves just
				// the name prefix.
				num[1] = contentString.length();
				temp = temp + contentString;
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(temp);
			int startIndex = 0;
			//姓名不为空则设置颜色样式,否则则直接显示内容
			if (num[0] != 0) {
				ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(
						R.color.moving_color));
				builder.setSpan(redSpan, startIndex, startIndex + num[0],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				startIndex = startIndex + num[0];
			}
			//内容不为空则设置颜色样式,否则则直接显示,无内容
			if (num[1] != 0) {
				ForegroundColorSpan whiteSpan = new ForegroundColorSpan(getResources().getColor(
						R.color.black));
				builder.setSpan(whiteSpan, startIndex, startIndex + num[1],
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				startIndex = startIndex + num[1];
			}
			viewHolder.comcontentname.setText(builder);
		}
	}

	/**
	 * Renders one note per row over the activity's own list object, so the activity's appends and
	 * inserts are seen after notifyDataSetChanged. objType, articleId, imgList and adapter are
	 * per-adapter fields overwritten on every bind, not per-row state.
	 */
	public class TopicDetailAdapter extends BaseAdapter {

		private Context context;
		private int layout;
		private List<ArticleVo> topicDetailList;
		private String  objType, articleId;
		private boolean isCommentApplause;
		/**
		 * isFirst belongs to the adapter, not the row, so only the first bound article's applause
		 * state is read into isCommentApplause; rows read their own state via isArticleApplauded.
		 */
		private boolean isFirst = true;
		private CommentAdapter adapter;
		private List<String> imgList;

		public TopicDetailAdapter(Context context, int layout, List<ArticleVo> topicDetailList) {
			super();
			this.context = context;
			this.layout = layout;
			this.topicDetailList = topicDetailList;

		}

		@Override
		public int getCount() {
			return topicDetailList.size();
		}

		@Override
		public ArticleVo getItem(int position) {
			return topicDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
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

		/**
		 * Fills the row's texts, showing an empty string for missing fields. It shows or hides the
		 * image grid, installs a fresh comment adapter, reads the first bound note's applause flag
		 * once, and installs the applause and comment click handlers.
		 */
		public void bindView(final ViewHolder viewHolder, final int position) {

			final ArticleVo articleVo = topicDetailList.get(position);
			articleId = articleVo.getId();
			if (!TextUtils.isEmpty(articleVo.getNickName())) {
				viewHolder.tv_name.setText(articleVo.getNickName());
			} else {
				viewHolder.tv_name.setText("");
			}
			if (!TextUtils.isEmpty(articleVo.getPublishTime())) {
				viewHolder.tv_date.setText(articleVo.getPublishTime());
			} else {
				viewHolder.tv_date.setText("");
			}
			if (!TextUtils.isEmpty(articleVo.getContent())) {
				viewHolder.tv_content.setText(articleVo.getContent());
			} else {
				viewHolder.tv_content.setText("");
			}
			if (!TextUtils.isEmpty(articleVo.getArtCommentNum())) {
				viewHolder.tv_comment.setText(articleVo.getArtCommentNum());
			} else {
				viewHolder.tv_comment.setText("");
			}
			if (!TextUtils.isEmpty(articleVo.getArtShareNum())) {
				viewHolder.tv_forward.setText(articleVo.getArtShareNum());
			} else {
				viewHolder.tv_forward.setText("");
			}
			if (!TextUtils.isEmpty(articleVo.getHeadUrl())) {
				finalBitmap.display(viewHolder.img_head, articleVo.getHeadUrl());
			} else {
				viewHolder.img_head.setImageResource(R.drawable.default_head);
			}

			// Each ImgAdapter keeps the list reference it was built with, so later overwrites of
			// this field by other rows do not change grids already bound.
			imgList = articleVo.getImgUrl();
			if (imgList != null && imgList.size() != 0) {
				ImgAdapter imgAdapter = new ImgAdapter(context, R.layout.image_item,imgList);
				viewHolder.img_list.setAdapter(imgAdapter);
				viewHolder.img_list.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img_list.setVisibility(View.GONE);
			}

			// A new CommentAdapter per bind, bound to whatever list the note holds now; the empty
			// placeholder shows until the comment reply arrives and notifyDataSetChanged rebinds
			// the row.
			adapter = new CommentAdapter(TopicDetailActivity.this,
					R.layout.babycircle_comcontent_item, articleVo.getCommentList());
			viewHolder.comcontents_list.setAdapter(adapter);
			viewHolder.comcontents_list.setPullLoadEnable(false);
			if (!TextUtils.isEmpty(articleVo.getArtApplauseNum())) {
				viewHolder.tv_praise.setText(articleVo.getArtApplauseNum());

			} else {
				viewHolder.tv_praise.setText("");
			}
			if (!TextUtils.isEmpty(articleVo.getIsApplause())) {
				// 第一次进入界面读取初始数据时设置
				if (isFirst) {
					if (articleVo.getIsApplause().equals("0")) {
						isCommentApplause = false;
					} else {
						isCommentApplause = true;
					}
					isFirst = false;
				}
			}

			//点赞
			viewHolder.layout_praise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLogin()) {
						// Captured at tap time, so the callback uses the state the request was
						// based on, even if other taps change the map meanwhile.
						final boolean applauded = isArticleApplauded(articleVo);
						if (applauded) {
							objType = "1";
						} else {
							objType = "0";
						}
						api.getApplauseTopicAction(context, topicId,userId, objType, articleVo.getId(), new ClientAjaxCallback() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								if (!ErrorCode.isError(context, t)) {
									// For example, server flag "1" with count "5": the tap sends
									// "1"; on success the map stores false, the note's count
									// becomes "4" and the header applauseNum drops by one.
									articleApplauseStates.put(articleVo.getId(), !applauded);
									int num = TextUtils.isEmpty(articleVo.getArtApplauseNum()) ? 0 : Integer.parseInt(articleVo.getArtApplauseNum());
									if (!applauded) {
										Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
										// An empty count is taken as 0; parseInt still throws on a
										// non-numeric count.
										articleVo.setArtApplauseNum((num + 1)+ "");
										applauseNum++;
										tv_class_time.setText(applauseNum+"\n点赞");
									} else {
										Toast.makeText(context, "取消点赞成功", Toast.LENGTH_SHORT).show();
										articleVo.setArtApplauseNum((num - 1)+ "");
										applauseNum--;
										tv_class_time.setText(applauseNum+"\n点赞");
									}
									viewHolder.tv_praise.setText(articleVo.getArtApplauseNum());
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
							}
						});
					}
				}
			});

			//评论
			viewHolder.layout_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike isLogin, this path opens the login screen without finishing the
					// activity.
					if (userId .equals("0")) {
						sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
						Intent intent = new Intent(TopicDetailActivity.this, Login2Activity.class);
						intent.putExtra("tag", "2");
						startActivity(intent);
					} else {
						viewHolder.com_input_tv.setVisibility(View.VISIBLE);
						viewHolder.content_et.setText("");
						viewHolder.content_et.requestFocus();
						viewHolder.content_et.setFocusable(true);
						viewHolder.content_et.setFocusableInTouchMode(true);
						popupInputMethodWindow(viewHolder.content_et);
						// The send listener is replaced on every comment tap, so it always posts
						// for the note bound at that tap.
						viewHolder.send_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String editString = viewHolder.content_et.getText().toString().trim();
								if (TextUtils.isEmpty(editString)) {
									viewHolder.content_et.setText("");
									// The duration literal 1 equals Toast.LENGTH_LONG.
									Toast.makeText(context, "输入内容不能为空", 1).show();
								} else {
									viewHolder.content_et.setText("");
									viewHolder.com_input_tv.setVisibility(View.GONE);
									comment_type = 2;
									comment_val = editString;
									// The note id goes in the rootCommentId slot and the topic id
									// in the last slot. comment_type and comment_val are set here
									// but not read in this file.
									addComment(articleVo.getId(), comment_val, userId,topicId);

									InputMethodManager inputManager = (InputMethodManager) viewHolder.content_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(viewHolder.content_et.getWindowToken(), 0);
								}
							}
						});
					}

				}
			});
		}

		/**
		 * The locally recorded state wins once a toggle has succeeded. Otherwise any non-empty
		 * server flag other than "0" counts as applauded: null gives false, "1" gives true and "0"
		 * gives false.
		 */
		private boolean isArticleApplauded(ArticleVo articleVo) {
			Boolean state = articleApplauseStates.get(articleVo.getId());
			if (state != null) {
				return state;
			}
			return !TextUtils.isEmpty(articleVo.getIsApplause()) && !articleVo.getIsApplause().equals("0");
		}

		/**
		 * On a successful reply with data, the whole list is emptied and reloaded from offset 0.
		 * sunNum is not reset, so the reloaded first page scrolls to the old count.
		 */
		public void addComment(final String rootCommentId, final String content, final String userId, final String id) {
			api.pubCommentAction(TopicDetailActivity.this, rootCommentId, content, userId, id,new ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (!ErrorCode.isError(TopicDetailActivity.this, t)) {
						String dataString = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(dataString)) {
							// removeAll on the list itself empties it. It is the same object as
							// the activity's list, so the activity's view of the notes is emptied
							// too.
							topicDetailList.removeAll(topicDetailList);
							getTopicDetailList(0);
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}
			});
		}
	}

	/**
	 * The Handler binds to the calling thread's looper, the main thread here. The keyboard is
	 * requested 100 ms later, after the click handler's focus change has been processed.
	 */
	public void popupInputMethodWindow(final EditText editText) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}, 100);
	}
	/**
	 * One holder type serves all three adapters; getInstance looks up every id, and findViewById
	 * yields null for ids absent from a given row layout. Each adapter reads only the fields its
	 * own layout provides: image for the grid, comcontentname for comments, and the rest for
	 * notes.
	 */
	static class ViewHolder {
		private TextView tv_name, tv_date, tv_content;
		private ImageView img_head;
		private TextView tv_forward, tv_comment, tv_praise;
		private TextView layout_forward, layout_comment, layout_praise;
		private NoScrollXListView comcontents_list;
		private LinearLayout linearLayout;
		private TextView comcontentname;
		private TextView tip;
		private TextView opname;
		private TextView comcontent;
		private NoScrollGridView img_list;
		private View h_line;
		private LinearLayout comcontents_linearLayout;
		private ImageView image;
		private View com_input_tv;
		private EditText content_et;
		private Button send_btn;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.tv_forward = (TextView) view.findViewById(R.id.tv_forward);
			viewHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			viewHolder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			viewHolder.layout_forward = (TextView) view.findViewById(R.id.layout_forward);
			viewHolder.layout_comment = (TextView) view.findViewById(R.id.layout_comment);
			viewHolder.layout_praise = (TextView) view.findViewById(R.id.layout_praise);
			viewHolder.comcontents_list = (NoScrollXListView) view.findViewById(R.id.comcontents_list);
			viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.comcontent_line);
			viewHolder.comcontentname = (TextView) view.findViewById(R.id.comcontent_name);
			viewHolder.tip = (TextView) view.findViewById(R.id.tip);
			viewHolder.opname = (TextView) view.findViewById(R.id.op_name);
			viewHolder.comcontent = (TextView) view.findViewById(R.id.comcontent_text);
			viewHolder.img_list = (NoScrollGridView) view.findViewById(R.id.img_list);
			viewHolder.h_line = view.findViewById(R.id.h_line);
			viewHolder.comcontents_linearLayout = (LinearLayout) view.findViewById(R.id.comcontents_linearLayout);
			viewHolder.image = (ImageView) view.findViewById(R.id.image);
			viewHolder.com_input_tv = view.findViewById(R.id.com_input_tv);
			viewHolder.content_et = (EditText) view.findViewById(R.id.album_comment_content_et);
			viewHolder.send_btn = (Button) view.findViewById(R.id.album_comment_send_btn);
			return viewHolder;
		}
	}
}
