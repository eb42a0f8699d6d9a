/*
 * Shows the signed-in user's bound bank cards in a pull-to-refresh list, and lets the user pick a
 * card or unbind one. Every reload goes through getMyBindBandList, which fetches the whole list
 * for the user id and appends the parsed cards to MyAdapter. The isReving flag is shared by the
 * refresh and load-more paths so that a new request is not started while one is still running.
 * Tapping a row returns that card's name and number to the caller and closes the screen.
 * Long-pressing a row asks for confirmation, then calls delBindCardNo, which reloads the list once
 * the unbind succeeds.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.BindBankInfoVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的绑定银行卡列表
 */
public class MyBindBankListActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(id = R.id.listView)
	private XListView listView;
	private MyAdapter listAdapter;

	/**
	 * Request code for the add-card screen opened from the title bar; onActivityResult reloads the
	 * list only when this code comes back with RESULT_OK.
	 */
	public static final int CREATEQUEST_CODE = 10;
	private FinalBitmap finalBitmap;
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * Set to true when a list request starts and back to false in both the success and failure
	 * callbacks; while it is true, onRefresh and onLoadMore only log.
	 */
	private boolean isReving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		super.baseInit();
		initData();
		addListener();

	}

	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("我的银行卡");
		setTitleRight(R.drawable.find_home_create);
	}

	@Override
	protected void titleRightOnClick() {
		super.titleRightOnClick();
		Intent intent = new Intent(MyBindBankListActivity.this,
				MeWithdrawBindBankNoActivity.class);
		startActivityForResult(intent, MyBindBankListActivity.CREATEQUEST_CODE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		this.application = (PeibanApplication) getApplication();
		this.userInfoVo = this.application.getUserInfoVo();
		// 图片初始化
		this.finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		// The listener and adapter are set before startLoadMore, so the list has both in place
		// when loading begins.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
		listView.setRefreshDateTime();
	}

	private void addListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Image loading pauses while the list is touch-scrolled or flung. At idle it
				// resumes and the adapter redraws, so rows bound during the scroll get their
				// images.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滚动
					finalBitmap.onResume();
					listAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 正在滚动
					finalBitmap.onPause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 手指抛动时,即手指离开屏幕时
					finalBitmap.onPause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == MyBindBankListActivity.CREATEQUEST_CODE) {
			// Same reset as onRefresh: clear the rows, re-enable load-more, then fetch. This path
			// does not check isReving.
			listView.setRefreshDateTime();
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			getMyBindBandList();
		}
	}

	@Override
	public void onRefresh() {
		finalBitmap.flushCache();
		// A refresh clears the adapter before fetching, because each fetch returns the full list
		// and would otherwise append duplicates.
		if (isReving == false) {
			listView.setRefreshDateTime();
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			getMyBindBandList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more fetches without clearing. A successful fetch turns load-more off, so in
		// practice this runs until the first success.
		if (isReving == false) {
			getMyBindBandList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	class MyAdapter extends ObjectBaseAdapter<BindBankInfoVo> {
		@Override
		public void addList(List<BindBankInfoVo> lists) {
			// A null list from parsing is ignored rather than cleared. Non-null results are
			// appended and the view is redrawn.
			if (lists != null) {
				this.getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(BindBankInfoVo t) {
			// Unlike addList, this does not call notifyDataSetChanged; callers must refresh the
			// view themselves.
			lists.add(t);
		}

		@Override
		public BindBankInfoVo getItem(int position) {
			return (BindBankInfoVo) super.getItem(position);
		}

		public List<BindBankInfoVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						MyBindBankListActivity.this.getBaseContext()).inflate(
						R.layout.mybindbanklist_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// Any exception while binding a row, such as a null item field, is caught and printed,
			// so one bad record leaves a partly filled row instead of a crash.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position,
				View convertView) {
			final BindBankInfoVo bankInfoVo = getItem(position);
			// 图标地址
			String tempString = bankInfoVo.getBankUrl();
			if (!TextUtils.isEmpty(tempString)) {
				finalBitmap.display(viewHolder.imgUrl, tempString);
			} else {
				viewHolder.imgUrl.setImageResource(R.drawable.pic_default);
			}
			// 银行名称
			tempString = bankInfoVo.getBankName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.bankName.setText(tempString);
				viewHolder.bankName.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bankName.setText("");
				viewHolder.bankName.setVisibility(View.GONE);
			}
			// 卡号
			tempString = bankInfoVo.getCardno();
			if (!TextUtils.isEmpty(tempString)) {
				// Keeps the first 2 and last 4 characters and replaces each middle character with
				// "*". For example, "6222021234567890" (length 16) gives 10 stars over indices 2
				// to 11: "62**********7890". Numbers of 6 characters or fewer are shown unmasked.
				if(tempString.length()>6){
					String xingtemp="";
					for(int i=6;i < tempString.length();i++){
						xingtemp+="*";
					}
					StringBuffer temp =new StringBuffer(tempString);
					temp.replace(2, tempString.length()-4, xingtemp);
					viewHolder.bankNo.setText(temp.toString());
				}else{
					viewHolder.bankNo.setText(tempString);
				}
				
				viewHolder.bankNo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bankNo.setText("");
				viewHolder.bankNo.setVisibility(View.GONE);
			}

			// 布局点击事件
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("BankName", bankInfoVo.getBankName());
					intent.putExtra("BankNo", bankInfoVo.getCardno());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			// 布局长按事件
			viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String tempString = "确定解除绑定?";
					new AlertDialog.Builder(MyBindBankListActivity.this)
							.setMessage(tempString)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											delBindCardNo(bankInfoVo
													.getCardnoId());
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					// Returning true consumes the long press, so the row's click handler does not
					// also fire and finish the screen.
					return true;
				}
			});// 长按事件设置end
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public LinearLayout layout;
		public ImageView imgUrl;
		public TextView bankName;
		public TextView bankNo;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.imgUrl = (ImageView) view.findViewById(R.id.imgUrl);
			viewHolder.bankName = (TextView) view.findViewById(R.id.bankName);
			viewHolder.bankNo = (TextView) view.findViewById(R.id.bankNo);
			return viewHolder;
		}
	}

	/**
	 * Ends both the load-more and refresh indicators, whichever one started the request.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////用户绑定银行卡列表
	private void getMyBindBandList() {
		isReving = true;
		// The request carries only the user id, with no page or offset, so each response is
		// treated as the complete card list.
		BusinessApi api = new BusinessApi();
		api.bindBankListAction(MyBindBankListActivity.this,
				userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// isReving is cleared before the error check, so a server-side error
							// still allows the next refresh.
							isReving = false;
							stopLoad();
							if (!ErrorCode.isError(
									MyBindBankListActivity.this, t)) {
								// Load-more is turned off after any non-error response, even an
								// empty one, because the whole list arrives in one response.
								listView.setPullLoadEnable(false);
								String data = ErrorCode.getData(null, t);
								if (!TextUtils.isEmpty(data)) {
									List<BindBankInfoVo> list = JSON
											.parseArray(data,
													BindBankInfoVo.class);
									listAdapter.addList(list);
									listAdapter.notifyDataSetChanged();
								}

							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
						isReving = false;
					}
				});
	}

	// 删除解除绑定请求
	private void delBindCardNo(String cardnoId) {
		BusinessApi api = new BusinessApi();
		// On success the list is reloaded from scratch so the unbound card disappears. On failure
		// only a toast is shown and the list stays unchanged.
		api.delBindCardNoAction(MyBindBankListActivity.this,
				userInfoVo.getUserId(), cardnoId, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(MyBindBankListActivity.this, t)) {
							showToast("解除绑定请求成功");
							listView.setRefreshDateTime();
							listAdapter.removeAll();
							listView.setPullLoadEnable(true);
							getMyBindBandList();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast("解除绑定请求失败,请稍候再试");
					}
				});
	}
}
