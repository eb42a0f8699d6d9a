/*
 * Lets the user pick an address on a map screen and add a free-text detail, then returns them to
 * the caller. Tapping the address row opens BaiduMapActivity for a result, and a result with
 * coordinates fills city, addr, lat and lng and shows addr. The done button requires a shown
 * address and returns the fields under "city", "addr", "lat", "lon" and "detail". Back and title
 * back return the launching intent without adding them.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;

public class EditAddressActivity  extends BaseActivity implements View.OnClickListener{
	
	BusinessApi api = new BusinessApi();
	
	private PeibanApplication application;
	
	private UserInfoVo userInfoVo;	//所属用户对象
	private MapVo mapVo;	//所属地图对象
	
	@ViewInject(id=R.id.address_item1)
	private RelativeLayout addressItem1;
	
	@ViewInject(id=R.id.address)
	private TextView tvAddress;
	
	@ViewInject(id=R.id.edit_address)
	private EditText editAddress;
	
	private String imgId;
	
	/**
	 * These hold the values from the most recent map result and are returned by the done button.
	 */
	private String city;
	private String addr;
	private String lat;
	private String lng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address_layout);
		super.baseInit();
		application = (PeibanApplication) EditAddressActivity.this.getApplication();
		userInfoVo = application.getUserInfoVo();
		mapVo  = application.getCurMapVo();
		
		addressItem1.setOnClickListener(this);
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("编辑地址");
		setTitleRightButton("完成");
	}
	
	@Override
	protected void titleBackOnClick() {
		Intent intent=getIntent();
		// The caller gets RESULT_OK with the launching intent as it came in, and DataClassActivity
		// treats an intent with no extras as a cancelled edit.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
					Intent intent=getIntent();
					setResult(RESULT_OK, intent);
					finish();
					break;
		}
		// After finish has been called, the back event is still passed on to the base handler.
		return super.onKeyDown(keyCode, event);  
	}
	
	@Override
	protected void titleRightButtonOnClick() {
		super.titleRightButtonOnClick();
		// This checks the shown text, which only a map result carrying both coordinates sets.
		if (TextUtils.isEmpty(tvAddress.getText().toString())) {
			showToast("请选择地址");
			return;
		}
			
		Intent intent = getIntent();
		// lng is returned under the key "lon", the key DataClassActivity reads it from.
		intent.putExtra("city", city);
		intent.putExtra("addr", addr);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lng);
		intent.putExtra("detail", editAddress.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
		
	}
	
	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		case R.id.address_item1:
			
			intent = new Intent(EditAddressActivity.this,BaiduMapActivity.class);
			// 10001 is the request code that onActivityResult matches for the map screen.
			startActivityForResult(intent, 10001);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code other than RESULT_OK leaves every field and the shown address as they
		// were.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 10001:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					city = bundle.getString("city");
					addr = bundle.getString("addr");
					lat = bundle.getString("lat");
					lng = bundle.getString("lon");
					// The four fields are already overwritten when this check fails; only the
					// shown address keeps the earlier pick.
					if (TextUtils.isEmpty(lat)||TextUtils.isEmpty(lng)) {
						showToast("获取经纬度错误!");
						return;
					}
					tvAddress.setText(addr);
				}
				
				break;
	
			default:
				break;
			}
		
	}
	
	
	
	
}
