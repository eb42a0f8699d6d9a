/*
 * Shows the posts of one interest group as a paged list, with each row binding its images and
 * comments and wiring the like, comment, reply and delete clicks. Paging fetches the next page
 * starting from the adapter's current count. Each write action sends a request and, on success,
 * changes the SpaceVo in place and refreshes the adapter instead of reloading. For a guest, whose
 * userId is "0", every action is replaced by a logout broadcast and the login screen. All rows
 * share one comment input bar, and showInput rebinds its send button to the post and comment
 * chosen last.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.AttachVo;
import com.renlario.childrenpalace.app.vo.CommentVo;
import com.renlario.childrenpalace.app.vo.SpaceVo;
import com.renlario.childrenpalace.app.widget.NoScrollGridView;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView;
import com.renlario.childrenpalace.picshow.PicShowActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @Description 兴趣组空间fragment：空间动态的分页列表，点赞或取消点赞，评论、回复评论、删除自己的评论，点图片看大图
 */
@SuppressLint("NewApi")
public class SpacesFragment extends Fragment {
	private NoScrollXListView show_listview;
	private View commentInput;
	private EditText editInput;
	private Button btnSend;
	private FinalBitmap finalBitmap;
	private BusinessApi api = new BusinessApi();
	/**
	 * The adapter's item count is also the offset of the next page request.
	 */
	private SpaceAdapter adapter = new SpaceAdapter();
	private String id;// 兴趣组id
	/**
	 * "0" stands for a guest; onCreateView sets it when the argument is empty.
	 */
	private String userId;
	/**
	 * Page size; a reply shorter than this ends paging.
	 */
	private int pageCount = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spaces_fragment, container, false);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		show_listview = (NoScrollXListView) view.findViewById(R.id.show_listview);
		commentInput = view.findViewById(R.id.comment_input_tv);
		editInput = (EditText) view.findViewById(R.id.album_comment_content_et);
		btnSend = (Button) view.findViewById(R.id.album_comment_send_btn);
		// Only loading more is used; onRefresh is empty, so posts already loaded are never
		// reloaded.
		show_listview.setPullRefreshEnable(false);
		show_listview.setAdapter(adapter);
		show_listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				getSpaceInfo();
			}
		});
		// The fragment must be created with arguments; otherwise getArguments() is null and this
		// line throws.
		id = getArguments().getString("id");
		userId = getArguments().getString("userId");
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}
		// First page: the adapter is still empty, so the offset sent is "0".
		getSpaceInfo();
		return view;
	}

	/**
	 * 获取空间动态，从已显示的条数开始取下一页
	 */
	private void getSpaceInfo() {
		// Offset and size go as strings: with 12 posts shown and pageCount 6, the request asks for
		// 6 posts starting at 12.
		api.getSpaceInfo(getActivity(), id, String.valueOf(adapter.getCount()), String.valueOf(pageCount), userId,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The fragment may be detached by the time the reply arrives; then
						// getActivity() is null and the reply is dropped, as are replies that
						// ErrorCode.isError rejects.
						if (getActivity() == null || ErrorCode.isError(getActivity(), t)) {
							return;
						}
						String data = ErrorCode.getData(null, t);
						// An empty data field gives null rather than an empty list.
						List<SpaceVo> list = TextUtils.isEmpty(data) ? null : JSON.parseArray(data, SpaceVo.class);
						// 不足一页表示没有更多
						show_listview.setPullLoadEnable(list != null && list.size() >= pageCount);
						show_listview.stopLoadMore();
						adapter.addList(list);
					}
				});
	}

	/**
	 * 游客先登录（与其它界面相同：tag 2 登录后返回）
	 */
	private boolean isLogin() {
		// Returns false for a guest so every caller skips its action; the login screen opens with
		// tag "2".
		if (userId.equals("0")) {
			getActivity().sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(getActivity(), Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * 点赞（isApplause 为 0）或取消点赞，成功后改本地的数量
	 */
	private void applause(final SpaceVo spaceVo) {
		// The state is read before the request, so the success handler flips from the value that
		// was sent.
		final int isPouse = spaceVo.getIsApplause();
		api.applauseAction(getActivity(), id, spaceVo.getResId(), userId, String.valueOf(isPouse),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (getActivity() == null || ErrorCode.isError(getActivity(), t)) {
							return;
						}
						// Example: 5 likes with isApplause 0 sends "0" and then becomes 6 likes
						// with isApplause 1; any value other than 1 counts as not yet liked.
						spaceVo.setCommendsNum(spaceVo.getCommendsNum() + (isPouse == 1 ? -1 : 1));
						spaceVo.setIsApplause(isPouse == 1 ? 0 : 1);
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 显示评论输入框；reply 为要回复的评论，为 null 时评论动态本身
	 */
	private void showInput(final SpaceVo spaceVo, final CommentVo reply) {
		commentInput.setVisibility(View.VISIBLE);
		// The text is cleared on each call, so a draft for another post or comment is not carried
		// over.
		editInput.setText("");
		editInput.setHint(reply == null ? "" : "回复" + reply.getNickName() + ":");
		editInput.requestFocus();
		// Replacing the listener on every call makes the send button act on the post and comment
		// last passed here.
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = editInput.getText().toString().trim();
				if (TextUtils.isEmpty(str)) {
					Toast.makeText(getActivity(), "输入内容不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// The bar hides as soon as the request is sent, before the reply arrives.
				commentInput.setVisibility(View.GONE);
				addComment(spaceVo, reply, str);
			}
		});
	}

	private void addComment(final SpaceVo spaceVo, CommentVo reply, String content) {
		// For a reply, the target comment's id and its author's user id are sent; for a comment on
		// the post itself, both are null.
		api.publishCommentAction(getActivity(), id, spaceVo.getResId(), reply == null ? null : reply.getCommentId(),
				userId, reply == null ? null : reply.getUserId(), content, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (getActivity() == null || ErrorCode.isError(getActivity(), t)) {
							return;
						}
						// The server returns the stored comment, which is appended as is to the
						// post's list.
						CommentVo comVo = JSON.parseObject(ErrorCode.getData(null, t), CommentVo.class);
						if (spaceVo.getCommentList() == null) {
							spaceVo.setCommentList(new ArrayList<CommentVo>());
						}
						spaceVo.getCommentList().add(comVo);
						// The count shown becomes the length of the local list, not a count from
						// the server.
						spaceVo.setCommentsNum(String.valueOf(spaceVo.getCommentList().size()));
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void deleteComment(final SpaceVo spaceVo, final CommentVo commentVo) {
		// Deletion uses getRealCommentId, while replies use getCommentId.
		api.deleteCommentAction(getActivity(), id, commentVo.getRealCommentId(), userId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (getActivity() == null || ErrorCode.isError(getActivity(), t)) {
					return;
				}
				// commentVo came from this same list in bindComments, so the list is non-null
				// here.
				spaceVo.getCommentList().remove(commentVo);
				spaceVo.setCommentsNum(String.valueOf(spaceVo.getCommentList().size()));
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
			}
		});
	}

	class SpaceAdapter extends ObjectBaseAdapter<SpaceVo> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view and listener below is set again for the current
			// position; otherwise a reused row would keep the previous post's text and clicks.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.spaces_listview_item, null);
			}
			final SpaceVo spaceVo = getItem(position);
			((TextView) convertView.findViewById(R.id.spaces_name)).setText(spaceVo.getNickName());
			((TextView) convertView.findViewById(R.id.spaces_time)).setText(spaceVo.getPublishTime());
			((TextView) convertView.findViewById(R.id.spaces_content)).setText(spaceVo.getComment());
			TextView like = (TextView) convertView.findViewById(R.id.tv_like);
			like.setText("赞" + spaceVo.getCommendsNum());
			TextView comment = (TextView) convertView.findViewById(R.id.tv_comment);
			// An empty comment count shows as 0.
			comment.setText("评论" + (TextUtils.isEmpty(spaceVo.getCommentsNum()) ? "0" : spaceVo.getCommentsNum()));
			finalBitmap.displayEx((ImageView) convertView.findViewById(R.id.spaces_headImg), spaceVo.getHeadImgUrl(),
					R.drawable.default_pic_interest);
			like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLogin()) {
						applause(spaceVo);
					}
				}
			});
			comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLogin()) {
						showInput(spaceVo, null);
					}
				}
			});
			bindImages((NoScrollGridView) convertView.findViewById(R.id.staggeredGridView1), spaceVo.getAttachList());
			bindComments((ListView) convertView.findViewById(R.id.comcontents_list), spaceVo);
			return convertView;
		}

		/**
		 * 图片，点击看大图
		 */
		private void bindImages(NoScrollGridView grid, List<AttachVo> attachList) {
			final ArrayList<String> urls = new ArrayList<String>();
			if (attachList != null) {
				for (AttachVo attachVo : attachList) {
					urls.add(attachVo.getUrl());
				}
			}
			// Resource id 0 is never inflated, because getView is overridden and builds plain
			// ImageViews.
			grid.setAdapter(new ArrayAdapter<String>(getActivity(), 0, urls) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
					finalBitmap.display(image, getItem(position));
					return image;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					Intent intent = new Intent(getActivity(), PicShowActivity.class);
					// The viewer gets every image url of the post and the tapped position to start
					// from.
					intent.putExtra("list", urls);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			});
		}

		/**
		 * 评论：点自己的评论删除，点别人的评论回复
		 */
		private void bindComments(ListView listView, final SpaceVo spaceVo) {
			// A post without comments gets an empty list, so its list view shows nothing and no
			// click can reach deleteComment.
			final List<CommentVo> comments = spaceVo.getCommentList() == null ? new ArrayList<CommentVo>()
					: spaceVo.getCommentList();
			List<String> texts = new ArrayList<String>();
			for (CommentVo vo : comments) {
				// Each line is the author, then the reply marker and the target's nickname when it
				// is a reply, then the text; line positions match the comments list one to one.
				texts.add(vo.getNickName() + (TextUtils.isEmpty(vo.getOpNickName()) ? "" : "回复" + vo.getOpNickName())
						+ ": " + vo.getComtent());
			}
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					if (!isLogin()) {
						return;
					}
					final CommentVo commentVo = comments.get(position);
					// A comment by someone else opens a reply; only the user's own comments offer
					// deletion, after a confirm dialog.
					if (!userId.equals(commentVo.getUserId())) {
						showInput(spaceVo, commentVo);
						return;
					}
					new AlertDialog.Builder(getActivity()).setMessage("确定删除此条评论吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteComment(spaceVo, commentVo);
								}
							}).setNegativeButton("取消", null).show();
				}
			});
		}
	}
}
