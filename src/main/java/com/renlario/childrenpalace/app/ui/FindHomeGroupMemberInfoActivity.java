/*
 * Shows a read-only detail screen for one group member, passed in as the serializable extra
 * "groupMemberVo". initData loads the avatar asynchronously through FinalBitmap when a head URL is
 * present and falls back to a default drawable otherwise. It then fills the text views and maps
 * the coded role and sex values to display words.
 */
package com.renlario.childrenpalace.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.vo.HomeGroupMemberVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class FindHomeGroupMemberInfoActivity extends BaseActivity {
	private FinalBitmap finalBitmap;
	@ViewInject(id=R.id.headimage)
	private ImageView headimage;
	@ViewInject(id=R.id.nickname)
	private TextView nickname;
	@ViewInject(id=R.id.type)
	private TextView type;
	@ViewInject(id=R.id.groupnikename)
	private TextView groupnikename;
	@ViewInject(id=R.id.birthday)
	private TextView birthday;
	@ViewInject(id=R.id.sex)
	private TextView sex;
	private HomeGroupMemberVo groupMemberVo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_homegroup_memberlayout);
		super.baseInit();
		initData();
	}
	
	@Override
	protected void initTitle() {
		setTitleBack();
		SetTitleName("详情");
	}

	/**
	 * 实例化信息
	 */
	private void initData() {
		// The loader must exist before the avatar call below, which uses it to fetch the image
		// into headimage.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		groupMemberVo = (HomeGroupMemberVo) getIntent().getSerializableExtra("groupMemberVo");
		String tempString = groupMemberVo.getHeadUrl();
		if(!TextUtils.isEmpty(tempString)){
			finalBitmap.display(headimage, tempString);
		}else{
			headimage.setImageResource(R.drawable.default_head);
		}
		nickname.setText(groupMemberVo.getNickName());
		tempString = groupMemberVo.getRole();
		// Role "1" is shown as administrator. Every other value, including a null or empty one, is
		// shown as member.
		if(!TextUtils.isEmpty(tempString) && tempString.equals("1")){
			type.setText("管理员");
		}else{
			type.setText("组员");
		}
		groupnikename.setText(groupMemberVo.getGroupNickName());
		birthday.setText(groupMemberVo.getBirthday());
		tempString = groupMemberVo.getSex();
		// Sex "1" is shown as female. Any other value, including a missing one, is shown as male.
		if(!TextUtils.isEmpty(tempString) && tempString.equals("1")){
			sex.setText("女");
		}else{
			sex.setText("男");
		}
	}
}
