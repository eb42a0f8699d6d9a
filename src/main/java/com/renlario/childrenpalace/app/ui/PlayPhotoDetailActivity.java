/*
 * Shows one photo's detail: the image comes from the launching intent, and a server call fills in
 * the publish time, like and comment counts, the applauders' head images and the comment list.
 * getDetail is the single refresh path. A successful like toggle or a successful inline comment
 * calls it again, and each call rebuilds both adapters from the new response. The like button
 * reuses the isApplause flag from the last load, so the screen has to load once before a like can
 * go through. Leaving by the title back button or the back key returns RESULT_OK carrying the
 * photo's imgId.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renlario.childrenpalace.app.vo.ActivityPhotoVo;
import com.renlario.childrenpalace.app.vo.ApplauseHeadImgListVo;
import com.renlario.childrenpalace.app.vo.PhotoCommentListVo;
import com.renlario.childrenpalace.app.vo.PlayPhotoDetailVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.HorizontalListView;
import com.renlario.childrenpalace.app.widget.NoScrollListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能：照片详情
 */
public class PlayPhotoDetailActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "PlayPhotoDetailActivity";



	/**
	 * Shared by getDetail, addComment and applauseAction to send all of this screen's requests.
	 */
	BusinessApi api = new BusinessApi();
	@ViewInject(id = R.id.photo_detail_time)
	private TextView time;
	@ViewInject(id = R.id.tv_play_like)
	private TextView like;
	@ViewInject(id = R.id.tv_play_comment)
	private TextView comment;

	/**
	 * Inline comment bar that stays hidden until publishComment shows it; btnSend and editInput
	 * sit inside it.
	 */
	private View commentInput;
	
	private Button btnSend;
	private EditText editInput;

	@ViewInject(id = R.id.photo_detail_img)
	private ImageView imgTitle;

	@ViewInject(id = R.id.horizontalListview)
	private HorizontalListView horizontalListview;

	@ViewInject(id = R.id.comcontents_list)
	private NoScrollListView comcontents_list;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private String id;
	private ActivityPhotoVo phontVo;
	private FinalBitmap finalBitmap;
	/**
	 * Like state as the server last reported it; applauseAction treats "1" as already liked and
	 * "0" as not liked.
	 */
	private String isApplause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_photo_detail);
		super.baseInit();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		comcontents_list.setCacheColorHint(getResources().getColor(R.color.nothing));

		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

		// Only reading the extras and showing the image are guarded here; getDetail and both
		// actions later read phontVo.getImgId(), so they depend on the "data" extra being present.
		try {
			phontVo = (ActivityPhotoVo) getIntent().getSerializableExtra("data");
			id = (String) getIntent().getSerializableExtra("id");
			finalBitmap.display(imgTitle,phontVo.getImgUrl());
		} catch (Exception e) {
		}
		
		
	
		
		
		like.setOnClickListener(this);
		comment.setOnClickListener(this);
		// Called after the click listeners are set, so the counts and lists show as soon as the
		// response arrives.
		getDetail();

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// 标题初始化
		setTitleBack();
		SetTitleName("详情");
	}

	@Override
	protected void titleBackOnClick() {
		// The caller gets back the imgId of the photo shown, which tells it which photo to
		// refresh.
		Intent intent = new Intent();
		intent.putExtra("imgId",phontVo.getImgId());
		//返回结果
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key runs the same result-and-finish path as the title back button.
			titleBackOnClick();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void getDetail() {
		// The user id, the activity id from the "id" extra and the photo's imgId select the photo;
		// "0" and "1000" are always passed as they stand.
		api.photoDetailAction(PlayPhotoDetailActivity.this, userInfoVo.getUserId(), id,phontVo.getImgId(),"0","1000", new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The response is parsed only when ErrorCode reports no error; on an error
				// response nothing on screen changes.
				if (!ErrorCode.isError(PlayPhotoDetailActivity.this, t)) {
					String data = ErrorCode.getData(PlayPhotoDetailActivity.this, t);
					Logger.d(TAG, data);
					
					PlayPhotoDetailVo photoVo = JSON.parseObject(data, PlayPhotoDetailVo.class);

					List<ApplauseHeadImgListVo> imgList = photoVo.getApplauseHeadImgList();
					// A new adapter is made on every load instead of updating the old one, so a
					// refresh fully replaces the applauder row.
					TeacherAdapter adapter = new TeacherAdapter(PlayPhotoDetailActivity.this, R.layout.apply_item, imgList);
					horizontalListview.setAdapter(adapter);
					
					List<PhotoCommentListVo> comtentList = photoVo.getCommentList();
					
					MyComAdapter myComAdapter=new MyComAdapter(PlayPhotoDetailActivity.this,comtentList);
					comcontents_list.setAdapter(myComAdapter);
					
					String temp=photoVo.getPublishTime();
					if(!TextUtils.isEmpty(temp)){
						time.setText(temp);
					}else{
						time.setText("");
					}
					// A blank count still shows a number: applauseNum "5" gives "赞5", while null
					// or "" gives "赞0". The comment count below follows the same rule.
					temp=photoVo.getApplauseNum();
					if(!TextUtils.isEmpty(temp)){
						like.setText("赞"+temp);
					}else{
						like.setText("赞0");
					}
					temp=photoVo.getCommentNum();
					if(!TextUtils.isEmpty(temp)){
						comment.setText("评论"+temp);
					}else{
						comment.setText("评论0");
					}
					// isApplause is null until the first successful load, so a like tap before
					// then is ignored.
					isApplause=photoVo.getIsApplause();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

		});

	}

	/**
	 * Feeds the horizontal row of applauder head images. Only getCount and getView carry data;
	 * getItem returns null and getItemId returns 0 for every row.
	 */
	public class TeacherAdapter extends BaseAdapter {
		private FinalBitmap finalBitmap ;

		private Context context;
		private int layout;
		private List<ApplauseHeadImgListVo> list;

		public TeacherAdapter(Context context, int layout, List<ApplauseHeadImgListVo> list) {
			this.context = context;
			this.layout = layout;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				mHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			bindView(mHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder mHolder, int position) {
			// Each bind asks FinalFactory for a loader. A row with an empty headUrl gets the
			// default picture, so a recycled row never keeps the previous applauder's image.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			if (!TextUtils.isEmpty(list.get(position).getHeadUrl())) {
				finalBitmap.display(mHolder.headcircleimage, list.get(position).getHeadUrl());
			} else {
				mHolder.headcircleimage.setImageResource(R.drawable.pic_default);
			}
		}

	}

	/**
	 * Caches the single head image view of an applauder row.
	 */
	static class ViewHolder {
		private ImageView headcircleimage;

		public static ViewHolder getInstance(View v) {
			ViewHolder mHolder = new ViewHolder();
			mHolder.headcircleimage = (ImageView) v.findViewById(R.id.headcircleimage);
			return mHolder;
		}
	}
	/**
	 * Caches the name, content, time and picture views of one comment row.
	 */
	static class ComViewHolder {
		TextView name;
		TextView content;
		TextView time;
		ImageView imgTitle;
		public static ComViewHolder getInstance(View v) {
			ComViewHolder mHolder = new ComViewHolder();
			mHolder.name = (TextView) v.findViewById(R.id.photo_comment_name);
			mHolder.content = (TextView) v.findViewById(R.id.photo_comment_content);
			mHolder.time = (TextView) v.findViewById(R.id.photo_comment_time);
			mHolder.imgTitle = (ImageView) v.findViewById(R.id.photo_comment_img);
			return mHolder;
		}
	}
	
	/**
	 * Shows the comment list from the detail response. Images load through the activity's
	 * finalBitmap field, because this class declares none of its own.
	 */
	class MyComAdapter extends ObjectBaseAdapter<PhotoCommentListVo>{
		private List<PhotoCommentListVo> list;
		private Context context;

		
		
		public MyComAdapter(Context context,List<PhotoCommentListVo> list) {
			super();
			this.list = list;
			this.context=context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PhotoCommentListVo getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		
		@Override
		public void removeObject(PhotoCommentListVo t) {
			// Changes the same list object the adapter was built with, then redraws.
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(PhotoCommentListVo t) {
			// The object goes to ObjectBaseAdapter's own addObject and is also appended to this
			// adapter's list, which getCount and getView read.
			super.addObject(t);
			list.add(t);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ComViewHolder mHolder;
			if (convertView!=null) {
				mHolder =(ComViewHolder)convertView.getTag();
			}else {
				convertView=LayoutInflater.from(context).inflate(R.layout.photocomcontent_item, null);
				mHolder =ComViewHolder.getInstance(convertView);
				convertView.setTag(mHolder);
			}
			// The text fields are cleared first, so a recycled row never shows the previous
			// comment's text while it is rebound.
			ComViewHolderInit(mHolder);
			PhotoCommentListVo photoCommentListVo=list.get(position);
			String contentString=photoCommentListVo.getContent();
			if (TextUtils.isEmpty(contentString)) {
				mHolder.content.setText("");
			}else {
				mHolder.content.setText(contentString);
			}
			
			String tempString=photoCommentListVo.getNickName();
			if (TextUtils.isEmpty(tempString)) {
				mHolder.name.setText("");
			}else {
				mHolder.name.setText(tempString);
			}
			
			tempString=photoCommentListVo.getPublishTime();
			if (!TextUtils.isEmpty(tempString)) {
				mHolder.time.setText(tempString);
			}else {
				mHolder.time.setText("");
			}
			
			// An empty imgUrl falls back to the default picture, which also replaces any image
			// left on a recycled row.
			tempString=photoCommentListVo.getImgUrl();
			if (!TextUtils.isEmpty(tempString)) {
				finalBitmap.display(mHolder.imgTitle, tempString);
			}else {
				mHolder.imgTitle.setImageResource(R.drawable.pic_default);
			}
			
			
			
			return convertView;
		}
		
	}
	/**
	 * Clears only the three text views; the picture is reset in getView.
	 */
	public static void ComViewHolderInit(ComViewHolder mHolder) {
		mHolder.name.setText("");
		mHolder.content.setText("");
		mHolder.time.setText("");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_play_like://点赞
			if (isApplause != null) {
				// The current state is passed as the request type, so the same button likes an
				// unliked photo and unlikes a liked one.
				applauseAction(isApplause);
			}
			break;
		case R.id.tv_play_comment://评论
			publishComment();
			break;
		default:
			break;
		}
	}
	
	
	private void publishComment() {
		// "0" 为游客账号
		if (userInfoVo.getUserId().equals("0")) {
			
			
			
			
			// The guest account is signed out through the logout broadcast, and the login screen
			// opens with tag "2".
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
		} else {
			// Logged-in users get the inline bar, emptied and focused, with the soft keyboard
			// requested.
			commentInput.setVisibility(View.VISIBLE);
			editInput.setText("");
			editInput.requestFocus();
			editInput.setFocusable(true);
			editInput.setFocusableInTouchMode(true);
			popupInputMethodWindow(editInput);
			// The send listener is set again on every comment tap and replaces the earlier one, so
			// only one send handler is ever attached.
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is trimmed, so input such as "  " counts as empty and shows the
					// toast instead of being sent.
					String editString=editInput.getText().toString().trim();
					if (TextUtils.isEmpty(editString)) {
						editInput.setText("");
						Toast.makeText(PlayPhotoDetailActivity.this, "输入内容不能为空", Toast.LENGTH_LONG).show();
					}else {
						// The bar and keyboard close before the request is sent; the new comment
						// appears only when addComment's refresh finishes.
						editInput.setText("");
						commentInput.setVisibility(View.GONE);
						addComment(editString);
						InputMethodManager imm = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);  //强制隐藏键盘
					}
				}
			});

		}
	}
	
	/**
	 * 弹出输入法窗口
	 */
	private void popupInputMethodWindow(final EditText editText) {
		// The Handler runs on the calling thread's looper, so the keyboard request comes 100 ms
		// after the focus and visibility changes made just before.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(editText, 0);      
			}
		}, 100);
	}
	
	
	public void addComment(String comtent) {
		// Only a non-error response triggers getDetail, which reloads the comment list and the
		// comment count; exceptions thrown in the callback are printed and ignored.
		api.playPubCommentAction(PlayPhotoDetailActivity.this,userInfoVo.getUserId(), phontVo.getImgId(),comtent, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (!ErrorCode.isError(PlayPhotoDetailActivity.this, t)) {
						getDetail();//重新加载数据；
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * 点赞
	 */
	public void applauseAction(final String type) {
		// type holds the isApplause value from the last load, so the server gets the state being
		// toggled away from.
		Logger.v(TAG,"点赞结果type"+type);

		api.playApplauseAction(PlayPhotoDetailActivity.this, userInfoVo.getUserId(), phontVo.getImgId(),
				String.valueOf(type), new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Logger.v(TAG,"点赞结果"+t);
							// "1" shows the unlike toast and "0" the like toast; any other value
							// shows no toast but still refreshes. A duration of 0 is
							// Toast.LENGTH_SHORT.
							if (!ErrorCode.isError(PlayPhotoDetailActivity.this, t)) {
								if(type.equals("1")){
									Toast.makeText(PlayPhotoDetailActivity.this, "取消点赞成功", 0).show();
									
								}else if(type.equals("0")){
									Toast.makeText(PlayPhotoDetailActivity.this, "点赞成功", 0).show();
								}
								//重新加载数据；
								getDetail();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}



	
	
}
