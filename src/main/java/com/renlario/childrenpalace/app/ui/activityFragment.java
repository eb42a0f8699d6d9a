/*
 * Shows one activity's details, read from an ActivityInfoVo passed in the fragment arguments under
 * "data". onCreateView inflates the layout and then calls bindView, initData and addLisener in
 * that order, because the later two use the view fields bindView fills. initData shows the sign-up
 * count, text fields, remaining time and price, builds a horizontal strip of participant avatars
 * and loads two WebViews. addLisener opens CircleListActivity from the photo area and
 * BaiduMapActivity from the address row. TeacherAdapter draws each participant's head image and
 * opens a ShowInfoDialog that carries the fragment's userId.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.vo.ActivityInfoVo;
import com.renlario.childrenpalace.app.vo.ActivityJoinVo;
import com.renlario.childrenpalace.app.widget.HorizontalListView;
import com.renlario.childrenpalace.app.widget.ShowInfoDialog;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class activityFragment extends Fragment{

	private static final String TAG="activityFragment";
	private TextView activityApply;
	private TextView activityLastDays;
	private Button btnPay;
	private LinearLayout photoLayout;
	private WebView activitybView;
	private WebView contentWebView;
	private ActivityInfoVo orgVo;
	private FinalBitmap finalBitmap;
	private HorizontalListView hListview_teacher;
	/**
	 * Root view kept as a field so bindView can look up children through it after onCreateView
	 * inflates it.
	 */
	private View view ;
	private String id;
	private TextView activityCost;
	private TextView activityTime;
	private TextView activityAddress;
	private TextView activityRequest;
	private String pubCommentUrl;
	private String shareUrl;
	private String isCollect;
	private LinearLayout likeheadLayout;
	private RelativeLayout address;
	private RelativeLayout timeLayout;
	private String type;
	private String userId;
	private TextView activity_cost2;


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fragment_layout, container, false);
        finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
        bindView();
        initData();
        addLisener();
		return view;
	}

	public void bindView(){
		activityApply = (TextView) view.findViewById(R.id.activity_apply);
		activityLastDays = (TextView) view.findViewById(R.id.activity_last_days);
		btnPay = (Button) view.findViewById(R.id.activity_pay);
		activityCost = (TextView) view.findViewById(R.id.activity_cost);
		photoLayout = (LinearLayout) view.findViewById(R.id.phone_layout);
		address = (RelativeLayout) view.findViewById(R.id.address);
		activityAddress = (TextView) view.findViewById(R.id.activity_address2);
		activityTime = (TextView) view.findViewById(R.id.activity_time2);
		activityRequest = (TextView) view.findViewById(R.id.activity_request2);
		activitybView = (WebView) view.findViewById(R.id.avtivity_webview);
		contentWebView = (WebView) view.findViewById(R.id.content_webview);
		likeheadLayout = (LinearLayout) view.findViewById(R.id.activity_layout2);
		hListview_teacher=(HorizontalListView) view.findViewById(R.id.horizontalListview);
		timeLayout = (RelativeLayout) view.findViewById(R.id.layout5);
		activity_cost2 = (TextView) view.findViewById(R.id.activity_cost2);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initData(){
		// Needs non-null arguments, and "data" must hold an ActivityInfoVo, since orgVo is
		// dereferenced below without a null check.
		id = getArguments().getString("id");
		type = getArguments().getString("type");
		userId = getArguments().getString("userId");
		orgVo = (ActivityInfoVo) getArguments().getSerializable("data");
		Logger.d(TAG, "userId="+userId);
		// A null, empty or literal "null" userId becomes "0", so the adapter's dialogs get a
		// non-null id.
		if (TextUtils.isEmpty(userId)||userId==null||userId.equals("null")) {
			userId="0";
		}
		// partInNum is joined into the text as is, so a null prints as "null".
		activityApply.setText("累计"+orgVo.getPartInNum()+"人报名参加");
		activityAddress.setText(orgVo.getAddressName());
		activityTime.setText(orgVo.getActivityTime());
		activityRequest.setText(orgVo.getActivityRequire());

		// Example: 90000 s gives 90000/3600 = 25 hours, which is at least 24, so ceil(90000/86400)
		// = 2 days; 5400 s gives 1 hour, so ceil(1.5) = 2 hours; 30 s gives ceil(0.5) = 1 minute.
		// A null or non-numeric deadTime throws, and the empty catch leaves the label and layout
		// as inflated.
		try {
			// deadTime is the remaining time in seconds
			long time = Long.parseLong(orgVo.getDeadTime());
			Logger.d(TAG, "time"+time);
			if (time>0) {
				if ((int) (time/3600)>=24) {
					timeLayout.setVisibility(View.VISIBLE);
					activityLastDays.setText("仅剩"+(int) Math.ceil(Double.parseDouble(time+"")/86400)+"天");
					Logger.d(TAG, "time / (60 * 60 * 24)"+time / (60 * 60 * 24));
				}else if((int) (time/3600)>=1) {
					timeLayout.setVisibility(View.VISIBLE);
					Logger.d(TAG, "time / (60 * 60)"+time / (60 * 60));
					activityLastDays.setText("仅剩余"+(int) Math.ceil(Double.parseDouble(time+"")/3600)+"小时");
				}else {
					timeLayout.setVisibility(View.VISIBLE);
					Logger.d(TAG, "time / 60"+time / (60.0));
					activityLastDays.setText("仅剩余"+(int) Math.ceil(Double.parseDouble(time+"")/60)+"分钟");
				}

			}else {
				// Zero or negative time shows the finished text and hides the whole time row.
				activityLastDays.setText("已完结");
				timeLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}


		String tempString=orgVo.getPrice();
		// A non-empty price must be a decimal number, since new BigDecimal throws on other text
		// and this block has no catch.
		if (!TextUtils.isEmpty(tempString)) {
			activityCost.setVisibility(View.VISIBLE);
			BigDecimal bigDecimal=new BigDecimal(tempString);
			// Rounding (half-up, two places) only decides paid versus free: "0.004" becomes 0.00
			// and shows free, while "0.005" becomes 0.01 and shows "¥0.005", because the original
			// text is displayed.
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (bigDecimal.floatValue()>0) {
				activityCost.setText("¥"+tempString);
				activity_cost2.setVisibility(View.VISIBLE);
			}else {
				activityCost.setText("免费");
				// INVISIBLE keeps the second cost view's space in the layout; the empty-price
				// branch also hides the main cost view with GONE.
				activity_cost2.setVisibility(View.INVISIBLE);
			}
		}else {
			activityCost.setText("");
			activityCost.setVisibility(View.GONE);
			activity_cost2.setVisibility(View.INVISIBLE);
		}

		try {
			// partInList is a JSON array of ActivityJoinVo. Empty text or "[]" leaves the strip
			// without an adapter, and a parse error is swallowed with the same result.
			if (!TextUtils.isEmpty(orgVo.getPartInList())&&!orgVo.getPartInList().equals("[]")) {
				List<ActivityJoinVo> mactivityJoinVo = JSON.parseArray(orgVo.getPartInList(), ActivityJoinVo.class);
				TeacherAdapter adapter = new TeacherAdapter(getActivity(),R.layout.apply_item, mactivityJoinVo);
				hListview_teacher.setAdapter(adapter);
			}
		} catch (Exception e) {
		}

		// JavaScript is enabled on both WebViews before their URLs load: commentUrl in the first
		// and contentUrl in the second.
		activitybView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		activitybView.loadUrl(orgVo.getCommentUrl());
		contentWebView.loadUrl(orgVo.getContentUrl());
	}

	/**
	 * True only when the key exists and its string value is non-empty.
	 */
	private Boolean isContain(JSONObject obj,String key){
		if(obj.containsKey(key)&&!TextUtils.isEmpty(obj.getString(key)))
			return true;
		else
			return false;
	}
	private void addLisener(){
		photoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the activity id and the upload and download flags as string extras.
				Intent intent = new Intent(getActivity(),CircleListActivity.class);
				intent.putExtra("id", orgVo.getId());
				intent.putExtra("isUpload", orgVo.getIsUpload());
				intent.putExtra("isDownload", orgVo.getIsDownload());
				startActivity(intent);

			}
		});

		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orgVo!=null) {
					// The map opens only when the address name, lat and lng are all non-empty;
					// otherwise the click does nothing.
					if (!TextUtils.isEmpty(orgVo.getAddressName()) && !TextUtils.isEmpty(orgVo.getLat())
							&& !TextUtils.isEmpty(orgVo.getLng())) {
						Intent intent = new Intent(getActivity(),BaiduMapActivity.class);
						// Assumes lat and lng parse as doubles whenever they are present;
						// otherwise the click throws.
						intent.putExtra("latitude",Double.parseDouble(orgVo.getLat()));
						intent.putExtra("longitude",Double.parseDouble(orgVo.getLng()));
						intent.putExtra("address",orgVo.getAddressName());
						startActivity(intent);
					}
				}
			}
		});
	}


	/**
	 * Inner, not static, so the dialog can read the fragment's userId. It builds its own
	 * FinalBitmap from the given context.
	 */
	public class TeacherAdapter extends BaseAdapter{
		private Context context;
		private int layout;
		private List<ActivityJoinVo> list;
		private FinalBitmap finalBitmap;
		public TeacherAdapter(Context context,int layout,List<ActivityJoinVo> list){
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			this.context=context;
			this.layout=layout;
			this.list=list;
		}
		@Override
		public int getCount() {
			// list comes from JSON.parseArray and is not null-checked here.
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
			ViewHolder viewHolder;
			// Inflates once per new row and caches the ImageView lookup in a ViewHolder tag;
			// recycled rows reuse that holder.
			if(convertView==null){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView=inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder,int position){
			final ActivityJoinVo joinVo = list.get(position);
				// A non-empty imgUrl is loaded through FinalBitmap; otherwise the default head
				// drawable is set, so a recycled row never keeps the previous image.
				if (!TextUtils.isEmpty(list.get(position).getImgUrl())) {
					finalBitmap.display(viewHolder.headcircleimage, list.get(position).getImgUrl());
				}else {
					viewHolder.headcircleimage.setImageResource(R.drawable.default_head);
				}
				// The listener is replaced on every bind, so a recycled row opens the dialog for
				// its current participant, captured in joinVo.
				viewHolder.headcircleimage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowInfoDialog infoDialog = new ShowInfoDialog(context, joinVo, userId).builder()
								.setImage(joinVo.getImgUrl())
								.setName(joinVo.getNickName())
								.setSex(joinVo.getUserSex())
								.setCancelable(true)
								.setCanceledOnTouchOutside(true);
						infoDialog.show();
					}
				});

		}
	}

	/**
	 * Static holder caching the avatar ImageView found in each row layout.
	 */
	static class ViewHolder{
		private ImageView headcircleimage;

		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headcircleimage=(ImageView) view.findViewById(R.id.headcircleimage);
			return viewHolder;
		}

	}

}
