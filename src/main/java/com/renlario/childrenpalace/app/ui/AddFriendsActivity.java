/*
 * Searches for users as the user types and when the keyboard search action fires, and shows the
 * matches in a list whose rows open FriendsInfoActivity for the chosen user. Each text change
 * sends a search with the fixed paging window and, on success, replaces the list adapter with a
 * new one over the parsed results. Clearing the text installs an empty adapter instead. The search
 * key runs the same query behind a wait dialog and acts on the number of matches: none clears the
 * input, and exactly one opens that user's details directly. Both paths overwrite the shared
 * topicList field.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.SearchUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddFriendsActivity extends BaseActivity {

	private BusinessApi api;
	private static final String TAG = "AddFriendsActivity";
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	private List<SearchUserVo> topicList = new ArrayList<SearchUserVo>();
	private EditText add_friends_edit;
	private ListView add_friends_listview;
	/**
	 * Paging window sent as decimal strings ("0" and "6") with every search; neither value is
	 * changed anywhere in this class, so only the first six matches are ever requested.
	 */
	private int startRecord = 0, pageCount = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_layout);
		super.baseInit();
		bindView();
		// initData must run before addLisener, because the listeners read api and userInfoVo
		// whenever they fire.
		initData();
		addLisener();

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("添加好友");
	}

	public void bindView() {
		add_friends_edit = (EditText) findViewById(R.id.add_friends_edit);
		add_friends_listview = (ListView) findViewById(R.id.add_friends_listview);
	}

	public void initData() {
		api = new BusinessApi();
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
	}

	public void addLisener() {
		add_friends_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				final String str = s.toString();
				// Empty text installs an adapter over a new empty list instead of sending a search
				// with no keyword.
				if (TextUtils.isEmpty(str)) {
					List<SearchUserVo> list = new ArrayList<SearchUserVo>();
					FriendsListAdapter adapter = new FriendsListAdapter(
							AddFriendsActivity.this, R.layout.add_friends_item,
							list);
					add_friends_listview.setAdapter(adapter);
				} else {
					// One request is sent per edit and each success installs its own adapter, but
					// only while its keyword still matches the text in the field.
					api.searchUserAction(AddFriendsActivity.this,
							userInfoVo.getUserId(), str, startRecord + "",
							pageCount + "", new PanLvApi.ClientAjaxCallback() {
								public void onSuccess(String t) {
									super.onSuccess(t);
									if (!str.equals(add_friends_edit.getText().toString())) {
										return;
									}
									if (ErrorCode.isError(
											AddFriendsActivity.this, t)) {
										return;
									}
									String data = ErrorCode.getData(null, t);
									// An empty data field leaves the previous results on screen.
									if (TextUtils.isEmpty(data)) {
										return;
									}

									Log.e(TAG, data);
									topicList = JSON.parseArray(data,
											SearchUserVo.class);
									FriendsListAdapter adapter = new FriendsListAdapter(
											AddFriendsActivity.this,
											R.layout.add_friends_item,
											topicList);
									add_friends_listview.setAdapter(adapter);

								};

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);

								}
							});
				}
			}
		});

		add_friends_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search IME action triggers a lookup; returning false for every action
				// lets the editor's default handling run as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchVal = v.getText().toString();
					if (TextUtils.isEmpty(searchVal)){
						return false;
					}


					api.searchUserAction(AddFriendsActivity.this,
							userInfoVo.getUserId(), searchVal, startRecord
									+ "", pageCount + "",
							new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onStart() {
									super.onStart();
									getWaitDialog()
											.setMessage("正在查找联系人。。");
									getWaitDialog().show();
								};

								@Override
								public void onSuccess(String t) {
									getWaitDialog().dismiss();
									if (ErrorCode
											.isError(AddFriendsActivity.this, t)) {
										return;
									}
									String data = ErrorCode.getData(null, t);
									if (TextUtils.isEmpty(data)) {
										return;
									}
									Log.e(TAG, data);
									topicList = JSON.parseArray(data,
											SearchUserVo.class);
									
									// With two or more matches nothing changes on screen; the list
									// keeps whatever adapter the typing search installed.
									if(topicList.size() == 0){
										showToast("用户不存在");
										// Clearing the text also fires afterTextChanged, which
										// installs an empty adapter.
										add_friends_edit.setText("");
									}else if(topicList.size() == 1){
										Intent intent = new Intent(
												AddFriendsActivity.this,
												FriendsInfoActivity.class);
										// The cast relies on SearchUserVo being Serializable; the
										// list rows pass the same type without a cast.
										intent.putExtra("searchUserVo", (Serializable) topicList.get(0));
										startActivity(intent);
									}
								};

								@Override
								public void onFailure(Throwable t, String strMsg) {
									getWaitDialog().dismiss();
								}
							});
				}
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home item is handled here; any other item goes to the superclass,
		// and its result is returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Keeps a reference to the list it is given, which is why a new adapter is built for every
	 * result set instead of notifying an existing one.
	 */
	public class FriendsListAdapter extends BaseAdapter {
		private Context context;

		private int layout;

		private List<SearchUserVo> topicList;

		private FinalBitmap finalBitmap;

		public FriendsListAdapter(Context context, int layout,
				List<SearchUserVo> topicList) {
			this.context = context;
			this.layout = layout;
			this.topicList = topicList;
		}

		@Override
		public int getCount() {
			return topicList.size();
		}

		/**
		 * Returns null and 0 because rows are bound by position straight from topicList.
		 */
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

			ViewHolder viewHolder;
			// A recycled row carries its ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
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
			final SearchUserVo searchUserVo = topicList.get(position);
			// A FinalBitmap is fetched on every bind and stored in the field; displayEx loads the
			// head image and is given default_head as the default drawable.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(this.context);
			// The listener is replaced on every bind, so a recycled row opens the user now at this
			// position and not the one it first showed.
			viewHolder.friends_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,FriendsInfoActivity.class);
					intent.putExtra("searchUserVo", searchUserVo);
					startActivity(intent);
					
				}
			});
			// Blanks the name explicitly when it is empty; otherwise a recycled row would keep the
			// previous user's nickname.
			if (!TextUtils.isEmpty(searchUserVo.getNickName())) {
				viewHolder.friends_name.setText(searchUserVo.getNickName());
			} else {
				viewHolder.friends_name.setText("");
			}

			finalBitmap.displayEx(viewHolder.friends_head,
					searchUserVo.getImgUrl(), R.drawable.default_head);
		}
	}

	/**
	 * Caches the three views of one row so binding does not look them up again.
	 */
	static class ViewHolder {
		private LinearLayout friends_layout;
		private ImageView friends_head;
		private TextView friends_name;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.friends_name = (TextView) view
					.findViewById(R.id.friends_name);
			viewHolder.friends_head = (ImageView) view
					.findViewById(R.id.friends_head);
			viewHolder.friends_layout = (LinearLayout)view.findViewById(R.id.friends_layout);
			return viewHolder;
		}
	}
	
}
