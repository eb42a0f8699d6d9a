/*
 * Shows the login form, prefilled from the saved accounts held by PeibanApplication, and signs in
 * through LoginApi in one of two modes chosen by the btn_xino switch and held in isXdd.
 * loginAction validates the typed account and password, hashes the password with Md5Util and calls
 * either Login or XddLogin. XddLogin may detour through SmsActivityActivity or let the user pick
 * one of several returned accounts, and each of those paths ends in Login. A successful Login
 * parses the user, and mLoginSuccess saves the account back into the application, sends the
 * login-finish broadcast and closes the screen. MyAdapter lists the saved accounts: tapping one
 * refills the form, and its delete icon removes it from the database and from the list.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.LocalAuth;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.LoginApi;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.op.adapter.ObjectBaseAdapter;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddLoginUserVo;
import com.renlario.childrenpalace.app.widget.XddSheetDialog;
import com.renlario.childrenpalace.app.widget.XddSheetDialog.OnSheetItemClickListener;
import com.renlario.childrenpalace.app.widget.XddSheetDialog.SheetItemColor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class Login2Activity extends BaseRegisterActivity{

	
	/**
	 * Saved accounts taken from the application in init; delete taps remove entries from this list
	 * as well as from the adapter.
	 */
	private List<LoginUserVo> loginUserVos=new ArrayList<LoginUserVo>();
	/**
	 * Accounts returned by the last XddLogin reply; the sheet dialog's listeners index into it
	 * when an account is picked.
	 */
	private List<XddLoginUserVo> userList=new ArrayList<XddLoginUserVo>();

	@ViewInject(id = R.id.login_register)
	private TextView btnRegister; 
 
	/**
	 * Toggles between the saved-account list and the rest of the form; see its listener in
	 * addLisener.
	 */
	@ViewInject(id = R.id.history_state)
	private CheckBox stateImageView;
	 
	
	@ViewInject(id=R.id.login_btn)
	private Button btnLogin;
	
	@ViewInject(id=R.id.login_name)
	private EditText editUsername;
	
	@ViewInject(id=R.id.login_ver)
	private TextView loginverTextView;
	
	@ViewInject(id=R.id.login_password)
	private EditText editPassword;
	
	@ViewInject(id=R.id.login_password_checkbox)
	private CheckBox checkBoxRememberPassword;
	
	@ViewInject(id=R.id.name_list)
	private ListView listView;
	
	@ViewInject(id=R.id.otherlayout)
	private LinearLayout otherLayout;
	
	@ViewInject(id=R.id.login_dispassword)
	private TextView textUnrememberPassword;
	
	/**
	 * Switch for the second login mode; every change of its state is copied into isXdd.
	 */
	@ViewInject(id=R.id.btn_xino)
	private CheckBox btn_xino;
	
	
	private MyAdapter listAdapter;
	
	
	
	/**
	 * Raw text read from the form in loginAction; mLoginSuccess stores these, not the hashed
	 * value, in the saved account so the form can be refilled later.
	 */
	private String username ;
	private String password ;
	
	/**
	 * Intent extra read in baseInit; when it equals "1", a successful login opens IndexTabActivity
	 * before this screen closes.
	 */
	private String tag;
	
	
	/**
	 * Created lazily in loginAction and replaced by the parsed server reply in Login;
	 * mLoginSuccess fills in the credentials and hands it to the application.
	 */
	private UserInfoVo userInfoVo ;
	
	private CustomerVo customerVo;
 	
	/**
	 * Chooses between XddLogin and Login in loginAction and is saved with the account; set from
	 * btn_xino, from a picked saved account or from the SMS result.
	 */
	private boolean isXdd;
	
	private PeibanApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout); 
		Logger.v("xdyLog.Show", "跳转到登录界面");
		baseInit();
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		tag=getIntent().getStringExtra("tag");
		init();
		addLisener();
	}
	 
	
	/**
	 * Shows the app version name, falling back to V1.0 if the package lookup fails, then fills the
	 * form from the first saved account whose islast flag is "1". With no such account the fields
	 * stay empty and isXdd stays false; the password is filled only when that account had it
	 * remembered.
	 */
	private void init(){
		PackageManager pm =getPackageManager();
		PackageInfo pi ;
		String verString;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0); 
			verString = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			verString="V1.0";
		}
		loginverTextView.setText(verString);
		application=(PeibanApplication)getApplication();
		loginUserVos=application.getLoginUserVos();
		for(LoginUserVo loginUserVo:loginUserVos){
			if(!loginUserVo.getIslast().equals("1")){
				continue;
			}else{
				editUsername.setText(loginUserVo.getPhone());
				if(loginUserVo.getIsrememberpassword().equals("1")){
					editPassword.setText(loginUserVo.getPassword());
					checkBoxRememberPassword.setChecked(true);
				} 
				
				if(loginUserVo.isXdd()){
					btn_xino.setChecked(true); 
					isXdd=true;
				}else{
					btn_xino.setChecked(false); 
					isXdd=false;
				}
				
				
				break;
			}
		}
		
		// The adapter gets every saved account, not only the last one, for the history list.
		listAdapter =new MyAdapter() ;
		listView.setAdapter(listAdapter );
		listAdapter.addList(loginUserVos);
	}
	
 
	
	private void addLisener() {
		
		btnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginAction();
			}
		});
		
		btnRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerAction();
			}
		});
		textUnrememberPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forgetAction();
			}
		});
		
		// Checked shows the history list and hides otherLayout; unchecked does the reverse.
		// Picking a row unchecks it, which brings the form back.
		stateImageView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					listView.setVisibility(View.VISIBLE);
					otherLayout.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.GONE);
					otherLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btn_xino.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					isXdd=isChecked;
			}
		});
	}
	

	@Override
	protected void initTitle() { 
		SetTitleName("登录");
	}
	/*
	 * 登录验证
	 */
	void loginAction(){

		// Checks run in order: empty account, then empty password, then no network; only the first
		// failing one shows a message, and in that case no request is sent.
		username=editUsername.getText().toString();
		password=editPassword.getText().toString();
        if(TextUtils.isEmpty(username)){
        	Toast.makeText(getBaseContext(), "输入帐号", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(editPassword.getText().toString())){
        	Toast.makeText(getBaseContext(), "输入密码", Toast.LENGTH_SHORT).show();
        }else if(!(NetworkUtils.isnetWorkAvilable(getBaseContext()))){
        	NetworkUtils.notWorkToast(getBaseContext());
        }else{
        	// Both objects must exist before a request returns, because Login's success handler
        	// sets the uid on customerVo and mLoginSuccess writes into userInfoVo.
        	if(userInfoVo==null){
        		userInfoVo=new UserInfoVo();
        	}
        	if(customerVo==null){
        		customerVo=new CustomerVo();
        	}
        	// The MD5 of the typed password is sent in both modes; the raw text stays in the
        	// password field for mLoginSuccess.
        	if(isXdd){
        		XddLogin(username,Md5Util.encode(password));
        	}else{
        		Login(username,Md5Util.encode(password));
        	}
        }
       
	}
	
	//注册
	void registerAction(){
		Intent intent =new Intent(this,RegisterActivity.class);
		startActivity(intent);
	}
	
	//找回密码
	void forgetAction(){
		Intent intent =new Intent(this,PasswordFindActivity.class);
		startActivity(intent);
	}
	
	
	
	/**
	 *登陆成功
	 **/
	private void mLoginSuccess(String phone,String userPassword) {
		// Marks the local auth state as logged in, then builds the saved-account entry from the
		// typed username and password fields, while userInfoVo gets the phone and password passed
		// in, which are the credentials the request was sent with.
		LocalAuth auth=new LocalAuth(getBaseContext());
		auth.loginSuccess();
		LoginUserVo loginUserVo=new LoginUserVo();
		loginUserVo.setIslast("1");
		loginUserVo.setPhone(username);
		loginUserVo.setPassword(password);
		loginUserVo.setXdd(isXdd);
		userInfoVo.setPassword(userPassword);
		userInfoVo.setPhone(phone);
		userInfoVo.setXdd(isXdd);
		
		// Remember-password also turns on the isauto flag of the saved entry; unchecked clears
		// both, so the next init leaves the password field empty.
		if(checkBoxRememberPassword.isChecked()){
			loginUserVo.setIsrememberpassword("1");
			loginUserVo.setIsauto("1");
			userInfoVo.setIsrememberpassword("1");
		}else{
			loginUserVo.setIsrememberpassword("0");
			loginUserVo.setIsauto("0");
			userInfoVo.setIsrememberpassword("0");
		}
		MobclickAgent.onProfileSignIn(phone);
		// The entry is flagged islast "1", so init picks it next time; any earlier Xdd data in the
		// application is cleared.
		application.UpdateLoginUserVos(loginUserVo); 
		application.setCustomerVo(customerVo);
		application.setUserInfoVo(userInfoVo);
		application.setIsgetxdd(false);
		application.setXddInfoVo(null);
		// The finish broadcast is sent whether or not IndexTabActivity was opened, and then this
		// screen closes.
		if(tag.equals("1")){
			Intent intent =new Intent(this,IndexTabActivity.class);
			startActivity(intent);
		}
		sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_FINISH"));
		finish();
	}
	
	/**
	 * Posts the credentials through LoginAction with the wait dialog shown on start. On success
	 * the dialog is closed; when ErrorCode.isError reports an error the handler stops there,
	 * otherwise a non-empty data part is parsed into userInfoVo, whose user id goes to customerVo
	 * before mLoginSuccess. An empty data part ends the call with no message, and an exception
	 * while handling the reply shows a failure toast.
	 */
	private void Login(final String username, final String password) {
		LoginApi loginApi = new LoginApi();
		loginApi.LoginAction(Login2Activity.this, username, password, "0", new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("验证中..");
				getWaitDialog().show();
			}


			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					 getWaitDialog().cancel();
					if (ErrorCode.isError(Login2Activity.this, t)){
						return ;
					}else{
						String data=ErrorCode.getData(getBaseContext(), t); 
						if(!TextUtils.isEmpty(data)){
								userInfoVo =JSON.toJavaObject(JSON.parseObject(data), UserInfoVo.class);
								customerVo.setUid(userInfoVo.getUserId());
								getWaitDialog().setMessage("验证成功..");
								// username and password here are this method's parameters, which
								// may be account credentials from XddLogin rather than the typed
								// ones.
								mLoginSuccess(username,password);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					getWaitDialog().cancel();
					Toast.makeText(getBaseContext(), "登录失败!", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				Toast.makeText(getBaseContext(), "未找到服务!", Toast.LENGTH_SHORT)
						.show();
			}
		});
		return;
	}
	
	
	/**
	 * Posts the typed account to XddLoginAction. A non-empty reply holds status, uid and userList;
	 * status "4" sends the user to SmsActivityActivity with request code 1, otherwise the number
	 * of accounts in userList decides the next step.
	 */
	private void XddLogin(final String username, final String password) {
		LoginApi loginApi = new LoginApi();
		loginApi.XddLoginAction(Login2Activity.this, username, password,  new ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("验证中..");
				getWaitDialog().show();
			}
			
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					getWaitDialog().cancel();
					if (ErrorCode.isError(Login2Activity.this, t)){
						return ;
					}else{
						String data=ErrorCode.getData(getBaseContext(), t); 
						if(!TextUtils.isEmpty(data)){ 
							getWaitDialog().setMessage("验证成功..");
							JSONObject obj=JSON.parseObject(data);
							String status=obj.getString("status");
							String uid=obj.getString("uid");
							String objList=obj.getString("userList");
							// userList is replaced on every reply, so the sheet listeners below
							// always read the latest list.
							userList=JSON.parseArray(objList,(Class<XddLoginUserVo>) XddLoginUserVo.class);
							if(status.equals("4")){ //需要短信验证

								Intent intent =new Intent(Login2Activity.this,SmsActivityActivity.class);
								// Reads the field again instead of the parameter that shares its
								// name.
								String username =editUsername.getText().toString() ;
								intent.putExtra("username", username);
								intent.putExtra("uid", uid);
								startActivityForResult(intent, 1);
								
							}else{
								// Zero accounts: only a toast. One account: Login with its stored
								// name and password as given, without hashing. More than one: a
								// sheet asks which to use.
								if(userList.size()==0){
									Toast.makeText(getBaseContext(), "未找到可登录的账号!", Toast.LENGTH_SHORT).show();
									 
								}else if(userList.size()==1){

									// isXdd is still true at this point, so mLoginSuccess saves
									// the resulting account with the Xdd flag set.
									Login(userList.get(0).getUserName(), userList.get(0).getPassword());
								}else{
									XddSheetDialog dialog= new XddSheetDialog(Login2Activity.this).builder()
									.setTitle("请选择登陆账号").setCancelable(false)
									.setCanceledOnTouchOutside(false);
									for(int i=0;i<userList.size();i++){
										dialog.addSheetItem(userList.get(i).getUserName(),
												userList.get(i).getUserId(), SheetItemColor.Black,
												 new OnSheetItemClickListener() {
					                             @Override                                                      
					                             public void onClick(int which) {	
					                            	 // The listener index is reduced by one before use;
					                            	 // for example, which 1 logs in with userList.get(0).
					                            	 Login(userList.get(which-1).getUserName(), userList.get(which-1).getPassword());
					                             }
					                         });
									}
									dialog.show();
									
								}
							}
								
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					getWaitDialog().cancel();
					Toast.makeText(getBaseContext(), "登录失败!", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				Toast.makeText(getBaseContext(), "未找到服务!", Toast.LENGTH_SHORT)
				.show();
			}
		});
		return;
	}
	
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Only the SMS screen started with request code 1 is handled. Its returned credentials
		// fill the form and turn the Xdd switch on, so the next login tap goes through XddLogin;
		// any exception while reading them is swallowed.
		if(resultCode==RESULT_OK && requestCode==1){
			try {
				String username=data.getStringExtra("username");
				String password=data.getStringExtra("password");
				editUsername.setText(username);
				editPassword.setText(password);
				btn_xino.setChecked(true);
				isXdd=true;
			} catch (Exception e) {
			}
			
		}
		
	}
	
	
	
	
	/**
	 * Holds a row's name and delete views so recycled rows in getView skip the lookups.
	 */
	static class ViewHolder{
		public TextView name; 
		public ImageView delete; 
		
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.name=(TextView)view.findViewById(R.id.name);
			viewHolder.delete =(ImageView)view.findViewById(R.id.delete);
			return  viewHolder;
		}
	}
	
	
	/**
	 * Backs the saved-account list; rows are bound in bindView, whose click handlers write into
	 * this activity's form fields.
	 */
	class MyAdapter extends ObjectBaseAdapter<LoginUserVo>{

		@Override
		public void addList(List<LoginUserVo> lists) {
			// A null list is ignored; otherwise the entries are appended and the list view is
			// refreshed.
			if(lists!=null){
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(LoginUserVo t) {
			// Unlike addList, this appends without notifying the list view.
			this.lists.add(t);
			
		}

		@Override
		public LoginUserVo getItem(int position) {
			return (LoginUserVo) super.getItem(position);
		}

		public List<LoginUserVo> getLists(){
			return  (List<LoginUserVo>)lists;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			// A recycled row carries its ViewHolder in its tag; a new row is inflated and tagged
			// once.
			if(convertView!=null){ 
				viewHolder=(ViewHolder)convertView.getTag();

			}else{ 
				convertView= LayoutInflater.from(getBaseContext()).inflate(R.layout.login_list_item, null);
				viewHolder=ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:"+position+"------------");
			 
			// A failure while binding is only printed, and the row is returned with whatever it
			// showed before.
			try {
				bindView(viewHolder,position,convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private void bindView(ViewHolder viewHolder,int postion,View convertView) {
			final LoginUserVo baseInfoVo =(LoginUserVo) getItem(postion); 
			viewHolder.name.setText(baseInfoVo.getPhone());
			// Copies this account into the form: the password only when it was remembered,
			// otherwise the field is cleared, and the Xdd switch and isXdd follow the account.
			// Unchecking stateImageView fires its listener, which hides the list.
			viewHolder.name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editUsername.setText(baseInfoVo.getPhone());
					if(baseInfoVo.getIsrememberpassword().equals("1")){
						editPassword.setText(baseInfoVo.getPassword());
						checkBoxRememberPassword.setChecked(true);
					}else{
						editPassword.setText("");
						checkBoxRememberPassword.setChecked(false);
					}
					if(baseInfoVo.isXdd()){
						btn_xino.setChecked(true); 
						isXdd=true;
					}else{
						btn_xino.setChecked(false); 
						isXdd=false;
					}
					stateImageView.setChecked(false);
				}
			});
			
			
			viewHolder.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The database is opened through FinalFactory with a throwaway UserInfoVo
					// whose phone is the fixed value shown; the account row is deleted by phone,
					// then dropped from loginUserVos and from the adapter.
					UserInfoVo userInfoVo_888=new UserInfoVo();
					userInfoVo_888.setPhone("888");
					FinalDb db=FinalFactory.createFinalDb(Login2Activity.this, userInfoVo_888);
					db.deleteById(LoginUserVo.class, baseInfoVo.getPhone());
					loginUserVos.remove(baseInfoVo);
					listAdapter.removeObject(baseInfoVo);
				}
			});
			
		}

		 
 	}
	

}
