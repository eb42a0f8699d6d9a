/*
 * Loads the members that can sign in and shows them in a checkable list, then submits the chosen
 * ones. The request uses the signed-in user and the activity id passed in the intent extra "id".
 * onCreate binds the views, then initData sets up the adapter and calls scanSignInfo. Its success
 * callback fills the adapter and reveals the join button, or reveals the tip when nothing comes
 * back. Each row's checkbox writes its state into its JoinMemberVo, and the join button reads
 * those flags to build the id string for signConfirm, which closes the screen once the server
 * accepts it.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.JoinMemberVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 描述：扫码签到界面，列出可签到的成员，勾选后提交签到
 */
public class QrCodeJoinActivity extends BaseActivity implements XListView.IXListViewListener{

	@ViewInject(id = R.id.xlist)
	private XListView listView;
	@ViewInject(id = R.id.join)
	private Button join;
	@ViewInject(id = R.id.tip)
	private TextView tip;
	
	private MyAdapter adapter;
	
	private PeibanApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * Read once from the intent in initData and sent with both requests.
	 */
	private String activityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_joinlayout);
		
		super.baseInit();
		BindView();
		initData();
		addLisener();
	}

	protected void initTitle() {
		super.initTitle();
		this.setTitleBack();
		this.SetTitleName("活动签到");
	}
	
	private void BindView(){
		listView.setXListViewListener(this);
	}
	
	private void initData(){
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		activityId = getIntent().getStringExtra("id");
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// Pull-to-refresh and load-more are switched off, so the list is filled only once, by
		// scanSignInfo.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		scanSignInfo();
		
	}
	
	private void addLisener(){
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the order ids of checked members with commas; for example, checked orders
				// 12 and 15 give "12,15". ids stays null until the first checked member, so that
				// first id is taken without a leading comma.
				String ids = null;
				for(JoinMemberVo vo : adapter.getLists()){
					if(vo.getIscheck()){
						if(TextUtils.isEmpty(ids)){
							ids = vo.getOrderId();
						}else{
							ids = ids+","+vo.getOrderId();
						}
					}
				}
				// With nothing checked, no request is sent and the user is asked to pick a member
				// first.
				if(TextUtils.isEmpty(ids)){
					showToast("请先选择成员");
				}else{
					signConfirm(ids);
				}
			}
		});
	}
	
	
	
	private void scanSignInfo(){
		BusinessApi api = new BusinessApi();
		api.getscanSignInfoAction(this, userInfoVo.getUserId(), activityId, new PanLvApi.ClientAjaxCallback(){
			
			
			public void onStart() {
				super.onStart();
				// The dialog cannot be closed by touching outside it; only onSuccess or onFailure
				// dismisses it.
				getWaitDialog().setMessage("获取中,请稍候...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			public void onSuccess(String t) {
				QrCodeJoinActivity.this.getWaitDialog().dismiss();
				super.onSuccess(t);
				String data;
				try {
					// When isError reports an error, neither the join button nor the tip is
					// revealed.
					if (!ErrorCode.isError(QrCodeJoinActivity.this, t)) {
						 data = ErrorCode.getData(null, t);
						if (!TextUtils.isEmpty(data)) {
							List<JoinMemberVo>  listVos= JSON.parseArray(data, JoinMemberVo.class);
							// A non-empty list reveals the join button; an empty list or empty
							// data reveals the tip instead.
							if(listVos.size()>0){
								adapter.addList(listVos);
								join.setVisibility(View.VISIBLE);
							}else{
								tip.setVisibility(View.VISIBLE);
							}
							
						}else{
							tip.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e1) {
							e1.printStackTrace();
				}
			};
			
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
			}
			
		});
	}
	
	private void signConfirm(String ids){
		BusinessApi api = new BusinessApi();
		api.signConfirmAction(this, userInfoVo.getUserId(), activityId, ids, new PanLvApi.ClientAjaxCallback(){
			
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("签到中,请稍候...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				try {
					// Only a non-error reply shows the toast and closes the screen; otherwise the
					// list and join button stay so the user can submit again.
					if (!ErrorCode.isError(QrCodeJoinActivity.this, t)) {
						showToast("签到成功!");
						QrCodeJoinActivity.this.finish();
						
					}
				} catch (Exception e1) {
							e1.printStackTrace();
				}
			};
			
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
			}
			
		});
	}
	
	class MyAdapter extends ObjectBaseAdapter<JoinMemberVo>{
		
		/**
		 * A null list is ignored; otherwise items are appended to the existing ones and the view
		 * is refreshed.
		 */
		public void addList(List<JoinMemberVo> lists){
			if(null!=lists){
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}
		public JoinMemberVo getItem(int position) {
			return (JoinMemberVo) super.getItem(position);
		}
		@Override
		public void addObject(JoinMemberVo t) {
			lists.add(t);
		}
		
		public List<JoinMemberVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// Recycled rows reuse the holder stored in their tag; new rows are inflated and tagged
			// once.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.qrcode_join_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {

				bindView(viewHolder, position,convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		
		private void bindView(final ViewHolder viewHolder,final int position, View convertView){
			final JoinMemberVo vo = getItem(position);
			String name = vo.getName();
			viewHolder.nickName.setText(name);
			// Members whose flag is "1" show the text and hide the checkbox, so they cannot be
			// picked; INVISIBLE keeps the row layout unchanged.
			if(vo.getSignFlag().equals("1")){
				viewHolder.checkbox.setVisibility(View.INVISIBLE);
				viewHolder.checktext.setVisibility(View.VISIBLE);
			}else {
				viewHolder.checkbox.setVisibility(View.VISIBLE);
				viewHolder.checktext.setVisibility(View.INVISIBLE);
			}
			
			// The listener is replaced before setChecked below, so on a recycled row the old
			// listener, bound to another position, is not fired with this row's state.
			viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					adapter.getItem(position).setIscheck(isChecked);
					
				}
			});
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row toggles the checkbox of unsigned members, which fires the
					// listener above and updates the item.
					if(!vo.getSignFlag().equals("1")){
						if(viewHolder.checkbox.isChecked()){
							viewHolder.checkbox.setChecked(false);
						}else{
							viewHolder.checkbox.setChecked(true);
						}
					}
				}
			});
			
			// Restores the stored flag, since a recycled checkbox still shows the previous row's
			// state.
			boolean isCheck = adapter.getItem(position).getIscheck();
			viewHolder.checkbox.setChecked(isCheck);
		}
		
	}
	
	static class ViewHolder{
		public LinearLayout layout;
		public CheckBox checkbox;
		public TextView checktext;
		public  ImageView headimage;
		public TextView nickName;
		
		/**
		 * Looks up each child view once per inflated row so getView does not search again on
		 * reuse.
		 */
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			viewHolder.checktext = (TextView) view.findViewById(R.id.checktext);
			viewHolder.headimage = (ImageView) view.findViewById(R.id.headimage);
			viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
			return viewHolder;
		}
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	

}
