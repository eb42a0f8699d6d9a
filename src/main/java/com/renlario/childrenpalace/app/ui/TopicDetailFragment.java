/*
 * Shows a topic's articles as a paged list and lets the user praise an article or comment on it.
 * Pages of four articles are requested from BusinessApi with the current article count as the
 * offset. Each response is parsed with fastjson, appended to topicDetailList and shown through a
 * new TopicDetailAdapter over that same list. A pull-to-load listener calls the loader again for
 * the next page. The row adapters share fragment state: per-position praise counts and flags, and
 * a single comment bar (commentInput, editInput, btnSend) whose send listener is replaced each
 * time the bar is opened.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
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
import com.renlario.childrenpalace.app.vo.ArticleVo;
import com.renlario.childrenpalace.app.vo.CommentListVo;
import com.renlario.childrenpalace.app.vo.TopicDetailVo;
import com.renlario.childrenpalace.app.widget.NoScrollListView;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 话题详情页
 */
@SuppressLint("NewApi")
public class TopicDetailFragment extends Fragment {
	private final static String TAG = "TopicDetailFragment";
	// 总视图
	private View view;
	/**
	 * Created in initData and used for page loads, praise toggles and comment posts, so nothing
	 * may call the API before initData has run.
	 */
	private BusinessApi api;
	private FinalBitmap finalBitmap;
	private String id;
	/**
	 * Holds every loaded article in server order; its size is the next page's offset, and each
	 * adapter gets this same list instance, so appended items show after notifyDataSetChanged.
	 */
	private List<ArticleVo> topicDetailList = new ArrayList<ArticleVo>();

	private NoScrollXListView topic_listView;
	private TopicDetailAdapter adapter;
	private TopicDetailVo topicDetailVo;
	// 每页加载的文章数量
	private int pageCount = 4;
	/**
	 * Offset sent with the most recent page request, as a string.
	 */
	private int startRecord;
	/**
	 * Article count before the latest page was appended; the loader scrolls to it so the first new
	 * article is at the top. Example: first page sunNum 0, list grows to 4, selection 0, sunNum
	 * becomes 4; second page list grows to 8, selection 4, sunNum becomes 8.
	 */
	private int sunNum;
	private String topicId;
	// 评论输入框
	private View commentInput;
	private EditText editInput;
	// 发表按钮
	private Button btnSend;
	/**
	 * Text of the last comment sent from the bar; comment_type is set to 2 on each send.
	 */
	private String comment_val = null;
	private int comment_type = 0;
	// 点赞数
	private int praiseNum = -1;
	/**
	 * Applause count per row position, seeded from the article on the row's first bind and then
	 * adjusted by toggles, so rebinding a recycled row shows the toggled value rather than the
	 * server's.
	 */
	private SparseIntArray praiseNums = new SparseIntArray();
	/**
	 * Whether the row at a position has been praised here; unknown positions read false, so every
	 * row starts as not praised.
	 */
	private SparseBooleanArray praisedRows = new SparseBooleanArray();
	// 评论数
	private int commentNum = -1;
	// 转发数
	private int forwardNum = -1;
	/**
	 * Passed in the arguments; the value "0" sends the user to the login screen instead of opening
	 * the comment bar.
	 */
	private String userId;

	/**
	 * bindView must run before initData, because the load callback writes to topic_listView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.topic_fragment, container, false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	/**
	 * Looks up the list and comment bar views in the inflated layout, so view must already be set.
	 */
	public void bindView() {
		topic_listView = (NoScrollXListView) view
				.findViewById(R.id.topic_listView);
		commentInput = view.findViewById(R.id.comment_input_tv);
		editInput = (EditText) view.findViewById(R.id.album_comment_content_et);
		btnSend = (Button) view.findViewById(R.id.album_comment_send_btn);
	}

	/**
	 * getArguments must be non-null, so the fragment has to be created with a Bundle holding
	 * topicId and userId; the first load then uses offset 0 because the list is still empty.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		api = new BusinessApi();
		finalBitmap = FinalBitmap.create(getActivity());
		topicId = getArguments().getString("topicId");
		userId = getArguments().getString("userId");
		getTopicDetail();
	}

	public void getTopicDetail() {
		// The offset for the next page is the number of articles shown, so each call continues
		// after what is already shown.
		startRecord = topicDetailList.size();
		// Offsets and page size are sent as strings; after two full pages the call sends
		// startRecord "8" and pageCount "4".
		api.getTopicArticleListAction(getActivity(), topicId,
				startRecord + "", pageCount + "", userId,
				new ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// When ErrorCode flags the response, nothing is appended and the load-more
						// listener is not reattached.
						if(ErrorCode.isError(getActivity(), t)){
							return;
						}
						// An empty payload also leaves the list, adapter and listener as they
						// were.
						String json = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(json)) {
							List<ArticleVo> newTopicDetail = new ArrayList<ArticleVo>();
							newTopicDetail = JSON.parseArray(json,ArticleVo.class);
							// A page shorter than pageCount marks the end: with 3 articles back,
							// pull-to-load is turned off; a full page of 4 keeps it on.
							if (newTopicDetail.size() < pageCount) {
								// 隐藏下一页
								topic_listView.setPullLoadEnable(false);
							} else {
								topic_listView.setPullLoadEnable(true);
							}
							// Appends rather than replaces, so earlier pages stay in the list.
							for (ArticleVo articleVo : newTopicDetail) {
								topicDetailList.add(articleVo);
							}
							// A fresh adapter per page means adapter fields such as articleId
							// start over after every load.
							adapter = new TopicDetailAdapter(getActivity(),
									R.layout.topic_detail_listview,
									topicDetailList);
							topic_listView.setAdapter(adapter);
							topic_listView.setSelection(sunNum);
							sunNum = topicDetailList.size();
							adapter.notifyDataSetChanged();
							// The listener is reattached after every successful page. onLoadMore
							// calls back into this method, which uses the updated article count as
							// its offset.
							topic_listView
									.setXListViewListener(new IXListViewListener() {

										// 下拉刷新
										@Override
										public void onRefresh() {
										}

										// 上拉加载更多
										@Override
										public void onLoadMore() {
											getTopicDetail();
										}
									});
						}
					}

					// Failure only delegates to the base callback; the list and the load-more
					// state stay unchanged.
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	private void addLisener() {
	}

	/**
	 * Binds one article per row; each row gets its own praise listener, while comment taps go to
	 * this adapter's onClick, which dispatches by view id.
	 */
	public class TopicDetailAdapter extends BaseAdapter implements
			OnClickListener {
		private int layout;
		private Context context;
		/**
		 * Same instance as the fragment's topicDetailList, so loader appends are visible here.
		 */
		private List<ArticleVo> topicDetailList;
		private List<CommentListVo> commentList = new ArrayList<CommentListVo>();
		private String articleId;
		/**
		 * Flag sent with the applause request, chosen from the row's current praised state.
		 */
		private String objType;
		private int commentpageCount;
		private int commentStartRecord;

		public TopicDetailAdapter(Context context, int layout,
				List<ArticleVo> topicDetailList) {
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
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Standard holder pattern: the ViewHolder rides in the view's tag, and recycled views are
		 * rebound in full, which is why bindView sets every field in both branches.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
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
		 * Each text field gets the article's value or an empty string, so a recycled row never
		 * keeps the previous article's text.
		 */
		public void bindView(final ViewHolder viewHolder, final int position) {
			final ArticleVo articleVo = topicDetailList.get(position);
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
				// Integer.parseInt throws NumberFormatException for a non-numeric count;
				// commentNum and forwardNum are fragment fields that end up holding the last bound
				// row's values.
				commentNum = Integer.parseInt(articleVo.getArtCommentNum());
				viewHolder.tv_comment.setText(commentNum + "");
			} else {
				viewHolder.tv_comment.setText("");
			}

			if (!TextUtils.isEmpty(articleVo.getArtShareNum())) {
				forwardNum = Integer.parseInt(articleVo.getArtShareNum());
				viewHolder.tv_forward.setText(forwardNum + "");
			} else {
				viewHolder.tv_forward.setText("");
			}

			if (!TextUtils.isEmpty(articleVo.getArtApplauseNum())) {
				// Each row's count is read from its article the first time the row is bound, and
				// from the count kept for that row afterwards.
				if (praiseNums.indexOfKey(position) < 0) {
					praiseNums.put(position, Integer.parseInt(articleVo.getArtApplauseNum()));
				}
				praiseNum = praiseNums.get(position);
				viewHolder.tv_praise.setText(praiseNum + "");
			} else {
				viewHolder.tv_praise.setText("");
			}

			if (!TextUtils.isEmpty(articleVo.getHeadUrl())) {
				finalBitmap.display(viewHolder.img_head, articleVo.getHeadUrl());
			} else {
				viewHolder.img_head.setImageResource(R.drawable.pic_default);
			}
			// articleId is a single adapter field that each bound row overwrites. Click handlers
			// use the id of their own row instead.
			articleId = articleVo.getId();

			// A new listener is created on every bind and captures this row's position, article
			// and holder.
			viewHolder.layout_praise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// "1" is sent when the row is currently praised and "0" otherwise. Example:
					// first tap sends "0", success flips the row to praised and 12 becomes 13; the
					// next tap sends "1", success flips it back, shows the cancel toast and 13
					// becomes 12.
					if (praisedRows.get(position)) {
						objType = "1";
					} else {
						objType = "0";
					}
					api.getApplauseTopicAction(context, topicId, userId,
							objType, articleVo.getId(), new ClientAjaxCallback() {

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									if (ErrorCode.isError(context, t))
										return;
									// The flag and count change only after a successful, non-error
									// response, so a failed request leaves both untouched.
									praisedRows.put(position, !praisedRows.get(position));
									if (praisedRows.get(position)) {
										Toast.makeText(context, "点赞成功",
												Toast.LENGTH_SHORT).show();
										praiseNum = praiseNums.get(position) + 1;
									} else {
										Toast.makeText(context, "取消点赞成功",
												Toast.LENGTH_SHORT).show();
										praiseNum = praiseNums.get(position) - 1;
									}
									praiseNums.put(position, praiseNum);
									// Writes the new count straight into the captured row view
									// instead of redrawing the whole list.
									viewHolder.tv_praise.setText(praiseNum + "");
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
								}

							});
				}
			});

			viewHolder.layout_forward.setOnClickListener(this);
			// The tag carries this row's article id, so onClick can point articleId at the tapped
			// row rather than the last bound one.
			viewHolder.layout_comment.setTag(articleVo.getId());
			viewHolder.layout_comment.setOnClickListener(this);
		}

		private boolean isCommentApplause;

		/**
		 * With userId "0" it broadcasts the logout action and opens Login2Activity with tag "2".
		 * Otherwise it shows the comment bar, focuses it, asks for the keyboard and installs a new
		 * send listener.
		 */
		public void sendComment() {
			if (userId.equals("0")) {
				getActivity().sendBroadcast(
						new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
				Intent loginIntent = new Intent(getActivity(),
						Login2Activity.class);
				loginIntent.putExtra("tag", "2");
				startActivity(loginIntent);
			} else {
				commentInput.setVisibility(View.VISIBLE);
				editInput.setText("");
				editInput.requestFocus();
				editInput.setFocusable(true);
				editInput.setFocusableInTouchMode(true);
				popupInputMethodWindow(editInput);
				// Copies the id at open time, so later binds that overwrite articleId do not
				// change where this comment goes.
				final String commentArticleId = articleId;
				// Replaces any earlier send listener, so only the target of the most recently
				// opened bar is posted.
				btnSend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Input is trimmed, so whitespace alone counts as empty: a toast is shown
						// and the bar stays open.
						String string = editInput.getText().toString().trim();
						if (TextUtils.isEmpty(string)) {
							editInput.setText("");
							Toast.makeText(context, "输入内容不能为空",
									Toast.LENGTH_LONG).show();
						} else {
							editInput.setText("");
							commentInput.setVisibility(View.GONE);
							comment_type = 2;
							comment_val = string;
							// The article id is passed as rootCommentId and the topic id as the
							// last argument.
							addComment(commentArticleId, comment_val, userId, topicId);
							notifyDataSetChanged();
							// 隐藏输入法
							InputMethodManager inputManager = (InputMethodManager) editInput
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									editInput.getWindowToken(), 0);
						}
					}
				});
			}
		}

		/**
		 * Only the comment id is handled; taps on other views fall through the switch and do
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_comment:
				articleId = (String) v.getTag();
				sendComment();
				break;
			}
		}
	}

	/**
	 * Posts a comment through BusinessApi; both callbacks only delegate to the base class, so the
	 * result does not change this screen.
	 */
	public void addComment(String rootCommentId, String content,
			String userId, String id) {
		api.pubCommentAction(getActivity(), rootCommentId, content, userId, id,
				new ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}

	// 弹出输入法窗口
	public void popupInputMethodWindow(final EditText editText) {
		// The Handler posts to the calling thread's looper; the 100 ms delay lets the focus
		// requested just before take effect before showSoftInput is called.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 获取InputMethodManager的实例
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 调用showSoftInput方法显示输入法窗口
				inputManager.showSoftInput(editText, 0);
			}
		}, 100);
	}

	/**
	 * Binds comment rows as "name: content". Tapping a row opens the shared comment bar with a
	 * reply hint and posts to the article id given to the constructor.
	 */
	class CommentAdapter extends BaseAdapter {
		private List<CommentListVo> commentList;
		private String articleId;
		private Context context;
		private int layout;

		public CommentAdapter(Context context, int layout,
				List<CommentListVo> commentList, String articleId) {
			super();
			this.context = context;
			this.layout = layout;
			this.commentList = commentList;
			this.articleId = articleId;
		}

		@Override
		public int getCount() {
			return commentList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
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

		public void bindViews(ViewHolder viewHolder, int position) {
			final CommentListVo commentListVo = commentList.get(position);
			final String nameString = commentListVo.getNickName();
			// A missing nickname is shown as "*: ".
			if (TextUtils.isEmpty(nameString)) {
				viewHolder.comcontentname.setText("*: ");
			} else {

				viewHolder.comcontentname.setText(nameString + ": ");
			}
			String contentString = commentListVo.getContent();
			if (TextUtils.isEmpty(contentString)) {
				viewHolder.comcontent.setText("");
			} else {

				viewHolder.comcontent.setText(contentString);
			}

			viewHolder.linearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same login check as sendComment: "0" broadcasts logout and opens the login
					// screen with tag "2".
					if (userId.equals("0")) {
						context.sendBroadcast(new Intent(
								"intent.action.childrenpalace.ACTION_LOGIN_OUT"));
						Intent loginIntent = new Intent(context,
								Login2Activity.class);
						loginIntent.putExtra("tag", "2");
						startActivity(loginIntent);
					} else {

						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						// The hint names the comment's author, falling back to "*" when the
						// nickname is empty.
						if (TextUtils.isEmpty(nameString)) {
							editInput.setHint("回复*:");
						} else {
							editInput.setHint("回复" + nameString + ":");
						}
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);
						popupInputMethodWindow(editInput);
						btnSend.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								String string = editInput.getText().toString()
										.trim();
								if (TextUtils.isEmpty(string)) {
									editInput.setText("");
									Toast.makeText(context, "输入内容不能为空",
											Toast.LENGTH_LONG).show();
								} else {
									editInput.setText("");
									commentInput.setVisibility(View.GONE);
									comment_type = 2;
									comment_val = string;
									// Uses this adapter's articleId, not any id taken from the
									// tapped comment.
									addComment(articleId, comment_val, userId,
											topicId);
									notifyDataSetChanged();
									// 隐藏输入法
									InputMethodManager inputManager = (InputMethodManager) editInput
											.getContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(
											editInput.getWindowToken(), 0);
								}
							}
						});
					}
				}
			});

		}
	}

	// 话题详情图片
	class TopicDetailImageAdapter extends BaseAdapter {
		/**
		 * One row per string in the list passed to the constructor.
		 */
		private List<String> imgList;
		private Context context;
		private int layout;
		private String articleId;

		public TopicDetailImageAdapter(Context context, int layout,
				List<String> imgList, String articleId) {
			super();
			this.context = context;
			this.layout = layout;
			this.imgList = imgList;
			this.articleId = articleId;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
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

		public void bindViews(ViewHolder viewHolder, int position) {
			final String string = imgList.get(position);
		}
	}

	/**
	 * getInstance looks up every view id used by the three adapters. findViewById returns null for
	 * ids missing from the inflated layout, so only the fields whose views exist in that row
	 * layout are non-null.
	 */
	static class ViewHolder {
		public static ViewHolder getInstance(View convertView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.img_head = (ImageView) convertView
					.findViewById(R.id.img_head);
			viewHolder.tv_forward = (TextView) convertView
					.findViewById(R.id.tv_forward);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise);
			viewHolder.layout_forward = (TextView) convertView
					.findViewById(R.id.layout_forward);
			viewHolder.layout_comment = (TextView) convertView
					.findViewById(R.id.layout_comment);
			viewHolder.layout_praise = (TextView) convertView
					.findViewById(R.id.layout_praise);
			viewHolder.comcontents_list = (NoScrollListView) convertView
					.findViewById(R.id.comcontents_list);
			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.comcontent_line);
			viewHolder.comcontentname = (TextView) convertView
					.findViewById(R.id.comcontent_name);
			viewHolder.tip = (TextView) convertView.findViewById(R.id.tip);
			viewHolder.opname = (TextView) convertView
					.findViewById(R.id.op_name);
			viewHolder.comcontent = (TextView) convertView
					.findViewById(R.id.comcontent_text);
			viewHolder.img_list = (NoScrollListView) convertView
					.findViewById(R.id.img_list);
			return viewHolder;
		}

		private TextView tv_name;
		private TextView tv_date;
		private TextView tv_content;
		private ImageView img_head;
		private NoScrollListView img_list;
		private TextView tv_forward;
		private TextView tv_comment;
		private TextView tv_praise;
		private TextView layout_forward;
		private TextView layout_comment;
		private TextView layout_praise;
		private NoScrollListView comcontents_list;
		private LinearLayout linearLayout;
		private TextView tip;
		private TextView opname, comcontentname, comcontent;
	}

}
