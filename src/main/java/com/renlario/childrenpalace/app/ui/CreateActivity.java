/*
 * Collects the fields of a new play activity and publishes it. Taps on the time, address, type,
 * cover and group fields open dialogs or other screens. Their results are stored in fields through
 * dialog callbacks, onActivityResult and the upload callback. The tag list is requested in
 * onCreate so that the type picker has data. The cover is uploaded as soon as it is picked, so
 * create sends only its URL. The title bar's right button checks the required fields in a fixed
 * order and calls create only when all of them pass.
 */
package com.renlario.childrenpalace.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.action.ImageInfoAction;
import com.renlario.childrenpalace.app.api.AlbumApi;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.vo.HomeRoomList;
import com.renlario.childrenpalace.app.vo.TagVo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发起一起玩活动：名称、起止时间、地址、标签、封面、描述、关联群组、是否收集手机号
 */
public class CreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell an address result from a group result.
	 */
	private static final int ADDRESS_CODE = 31;
	private static final int GROUP_CODE = 32;

	@ViewInject(id = R.id.create_title)
	private EditText createTitle;
	@ViewInject(id = R.id.create_beg_time)
	private TextView begTime;
	@ViewInject(id = R.id.create_end_time)
	private TextView endTime;
	@ViewInject(id = R.id.create_address)
	private TextView address;
	@ViewInject(id = R.id.create_type)
	private TextView type;
	@ViewInject(id = R.id.create_img_cover)
	private ImageView imgCover;
	@ViewInject(id = R.id.create_content)
	private EditText content;
	@ViewInject(id = R.id.create_group)
	private TextView group;
	@ViewInject(id = R.id.create_check_phone)
	private CheckBox checkPhone;

	private ImageInfoAction imageInfoAction;
	/**
	 * Stays null until getTagList succeeds; pickTag uses null to mean the tags are not loaded.
	 */
	private List<TagVo> tagVos;
	/**
	 * Id of the tag picked in pickTag. It is required before publishing.
	 */
	private String classId;
	/**
	 * Set only after an upload succeeds, so it stays null if no cover was picked or if every
	 * upload failed.
	 */
	private String coverImgUrl;
	/**
	 * An empty lat is how titleRightButtonOnClick detects that no address was chosen.
	 */
	private String lat;
	private String lng;
	/**
	 * Optional. It stays null unless a group was returned from LinkGroupCreateActivity.
	 */
	private String roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity_layout);
		super.baseInit();
		begTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		address.setOnClickListener(this);
		type.setOnClickListener(this);
		imgCover.setOnClickListener(this);
		group.setOnClickListener(this);
		imageInfoAction = new ImageInfoAction(this);
		// The picked bitmap is uploaded at once; bimType is ignored.
		imageInfoAction.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {
			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				uploadCover(bm);
			}
		});
		// Tags are requested early so the first tap on the type field can usually show them.
		getTagList();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		SetTitleName("发起活动");
		setTitleRightButton("发布");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_beg_time:
		case R.id.create_end_time:
			// Both time fields share one picker, and the tapped view receives the text.
			pickTime((TextView) v);
			break;
		case R.id.create_address:
			startActivityForResult(new Intent(this, EditAddressActivity.class), ADDRESS_CODE);
			break;
		case R.id.create_type:
			pickTag();
			break;
		case R.id.create_img_cover:
			imageInfoAction.getLocalPhoto();
			break;
		case R.id.create_group:
			startActivityForResult(new Intent(this, LinkGroupCreateActivity.class), GROUP_CODE);
			break;
		}
	}

	/**
	 * 时间格式 yyyy-MM-dd HH:mm，同格式的字符串可直接比较先后
	 */
	private void pickTime(final TextView target) {
		View view = LayoutInflater.from(this).inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are zero-based, so 1 is added; a month index of 0 is
						// written as "01".
						target.setText(String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}

	private void pickTag() {
		// If the tags have not arrived or their request failed, this tap only asks again and shows
		// nothing, so the user must tap once more.
		if (tagVos == null) {
			getTagList();
			return;
		}
		String[] names = new String[tagVos.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = tagVos.get(i).getName();
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes tagVos in the same order used to build names.
				classId = tagVos.get(which).getId();
				type.setText(tagVos.get(which).getName());
			}
		}).show();
	}

	private void getTagList() {
		new BusinessApi().tagListAction(this, getUserInfoVo().getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(CreateActivity.this, t)) {
					// On an error response, tagVos keeps its previous value.
					tagVos = JSON.parseArray(ErrorCode.getData(null, t), TagVo.class);
				}
			}
		});
	}

	private void uploadCover(final Bitmap bitmap) {
		new AlbumApi().upload(getUserInfoVo().getUserId(), "2", bitmap, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在上传封面,请稍候...");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				if (!ErrorCode.isError(CreateActivity.this, t)) {
					// The preview changes only after the server returns "photoUrl", so the picture
					// on screen matches what was uploaded.
					coverImgUrl = JSON.parseObject(ErrorCode.getData(null, t)).getString("photoUrl");
					imgCover.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				// On failure, coverImgUrl keeps any earlier successful upload.
				showToast("上传失败,请稍候再试");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the early return below, so image results reach ImageInfoAction whatever
		// their result code or data.
		imageInfoAction.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// An address result without "lat" is ignored. The longitude comes from the "lon" extra,
		// and the detail text is appended with no separator.
		if (requestCode == ADDRESS_CODE && !TextUtils.isEmpty(data.getStringExtra("lat"))) {
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lon");
			String detail = data.getStringExtra("detail");
			address.setText(data.getStringExtra("addr") + (TextUtils.isEmpty(detail) ? "" : detail));
		} else if (requestCode == GROUP_CODE) {
			// Assumes the group screen always returns a "homeRoomList" extra; a null extra would
			// throw here.
			HomeRoomList room = (HomeRoomList) data.getSerializableExtra("homeRoomList");
			roomId = room.getRoomId();
			group.setText(room.getName());
		}
	}

	@Override
	protected void titleRightButtonOnClick() {
		String title = createTitle.getText().toString().trim();
		String beg = begTime.getText().toString();
		String end = endTime.getText().toString();
		// Only the first failed check shows a toast. Cover, description and group are optional.
		if (TextUtils.isEmpty(title)) {
			showToast("请输入活动名称");
		} else if (TextUtils.isEmpty(beg) || TextUtils.isEmpty(end)) {
			showToast("请选择活动时间");
		} else if (end.compareTo(beg) <= 0) {
			showToast("结束时间须晚于开始时间");
		} else if (TextUtils.isEmpty(lat)) {
			showToast("请选择活动地址");
		} else if (TextUtils.isEmpty(classId)) {
			showToast("请选择活动类型");
		} else {
			create(title, beg, end);
		}
	}

	private void create(String title, String beg, String end) {
		// The area code comes from the application's current map location. The phone checkbox is
		// sent as "1" or "0", and coverImgUrl and roomId may be null.
		new BusinessApi().createAction(this, getUserInfoVo().getUserId(),
				getChildrenPalaceApplication().getCurMapVo().getAreaCode(), title, beg, end, coverImgUrl, lng, lat,
				content.getText().toString().trim(), address.getText().toString(), classId, roomId,
				checkPhone.isChecked() ? "1" : "0", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("发布中,请稍候...");
						// Taps outside the dialog must not dismiss it while publishing.
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						if (!ErrorCode.isError(CreateActivity.this, t)) {
							showToast("发布成功");
							// RESULT_OK tells the opening screen that a new activity was
							// published.
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().dismiss();
						// The screen stays open with its inputs, so the user can try again.
						showToast("发布失败,请稍候再试");
					}
				});
	}
}
