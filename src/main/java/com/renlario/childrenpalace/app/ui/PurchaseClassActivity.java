/*
 * Shows the checkout screen for one item (a course, organisation, teacher, group or activity) and
 * either adds it to the shopping cart, submits a sign-up application, or creates a paid order that
 * hands off to the payment screen. Item details come from the launching Intent, either as a
 * serialized CourseVo or as separate extras; the buyer's name and phone come from the logged-in
 * user and can be swapped through a popup menu or a result from another screen. The fields
 * courseNum, price, price_discount and price_ledou feed priceChange, which sets amount, and that
 * amount is sent with cart and order requests. A login-finish broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, refreshes the buyer fields.
 */
package com.renlario.childrenpalace.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.pay.PayMessageActivity;
import com.renlario.childrenpalace.app.vo.CourseVo;
import com.renlario.childrenpalace.app.vo.MyCarVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.widget.BadgeView;
import com.renlario.childrenpalace.app.widget.SVProgressHUD;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买课程
 */
public class PurchaseClassActivity extends BaseActivity implements View.OnClickListener ,
        PopupWindow.OnDismissListener {

	private static final String TAG = "PurchaseClassActivity";

	private RelativeLayout layout_student_name;
	private RelativeLayout layout_phone;
	private TextView content_student_name;
	private TextView content_contact_phone;
	private TextView content_teaching_subjects;
	private TextView content_class_mode;
	private LinearLayout layout_package;// 课程包
	private LinearLayout layout_custom_package;
	private TextView class_package;
	private TextView total;
	private TextView tv_total;
	private TextView class_custom_package;// 价
	private TextView times;// 上课几次
	private TextView content_price;
	private TextView custom_package_total;
	private ImageView img_add;
	private ImageView img_reduction;
	private TextView coupons_total;// 优惠券
	private TextView ledou_total;// 乐豆
	private TextView actual_payment;// 实际支付

	private ImageView img_choice, img_choice1;
	
	private ViewLeft viewLeft;// 选择学生菜单
	private int displayWidth;
	private int displayHeight;
	private PopupWindow popupWindow;
	
	private ImageView contact_phone_arrow;
	private ImageView teaching_subjects_arrow;
	private TextView student_name, contact_phone, teaching_subjects, class_mode;
	private RelativeLayout layout_price;// 价格
	private RelativeLayout layout_times;// 上课几次
	private RelativeLayout layout_class_custom;// 课程定制
	private RelativeLayout layout_class_mode;// 上课模式及地址
	private View base_line;// 底部横线
	private View line, line_class_mode;

	private TextView tv_purchase_class;// 购买
	private LinearLayout layout_actual_payment;// 实际支付处理

	private TextView btn_total;// 总购物车
	private TextView btn_collection;// 收藏
	private TextView btn_consultation;// 咨询
	private TextView btn_shopping_cart;// 加入购物车

	private BusinessApi api;
	private String userId;

	private String student;
	private String tel;
	private String bornDate;// 出生年月日
	private String Sex; //性别
	private PeibanApplication application;
	private BadgeView badge;
	/**
	 * Request code for the cart/order screen; a RESULT_OK return reloads the cart badge.
	 */
	public static final int SHOPCAR_CODE = 12;
	private ImageView class_mode_arrow;

	private CourseVo courseVo;
	/**
	 * Quantity of lessons; the plus and minus buttons keep it within 0..1000, and 0 blocks the
	 * submit button.
	 */
	private int courseNum = 1;
	/**
	 * Price times courseNum, recomputed by priceChange and sent unrounded with order requests.
	 */
	private float amount;
	private String price;
	/**
	 * Coupon and bean deductions are kept as strings and parsed with Integer.parseInt in
	 * priceChange, so they must hold whole numbers.
	 */
	private String price_discount = "0";
	private String price_ledou = "0";
	/**
	 * Read from the Intent; when blank at submit time it defaults to "1", meaning the application
	 * needs review rather than going straight to payment.
	 */
	private String isNeedCheck;
	private float price_actual;
	private String id;
	private boolean isCollect = false;
	private String type;
	/**
	 * Numeric object type sent with collect and uncollect calls, mapped from the "type" extra in
	 * initData; it stays null for any other type.
	 */
	private String objType;
	private String btnType;

	/**
	 * Request code for adding a new participant; its result also carries birth date and sex.
	 */
	public static final int ADDREQUEST_CODE = 11;
	/**
	 * Request code for choosing a contact from the address book; its result carries only name and
	 * phone.
	 */
	public static final int Request_Code = 13;
	private UserInfoVo userInfoVo;

	/**
	 * Static, so the last loaded cart list is shared by every instance of this activity until
	 * getBadgeNum replaces it.
	 */
	private static List<MyCarVo> myCarList = new ArrayList<MyCarVo>();
	private String goodsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_course);
		// bindView must run before initData, which writes into the bound views, and initData must
		// run before addListener, because it creates viewLeft, which addListener attaches a
		// listener to.
		registerRecevier();
		bindView();
		initData();
		addListener();
		super.baseInit();
	}

	public void bindView() {
		layout_student_name = (RelativeLayout) findViewById(R.id.layout_student_name);
		layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		content_student_name = (TextView) findViewById(R.id.content_student_name);
		content_contact_phone = (TextView) findViewById(R.id.content_contact_phone);
		content_teaching_subjects = (TextView) findViewById(R.id.content_teaching_subjects);
		content_class_mode = (TextView) findViewById(R.id.content_class_mode);
		layout_package = (LinearLayout) findViewById(R.id.layout_package);
		layout_custom_package = (LinearLayout) findViewById(R.id.layout_custom_package);
		class_package = (TextView) findViewById(R.id.class_package);
		total = (TextView) findViewById(R.id.total);
		tv_total = (TextView) findViewById(R.id.tv_total);
		class_custom_package = (TextView) findViewById(R.id.class_custom_package);
		times = (TextView) findViewById(R.id.times);
		content_price = (TextView) findViewById(R.id.content_price);
		custom_package_total = (TextView) findViewById(R.id.custom_package_total);
		img_add = (ImageView) findViewById(R.id.img_add);
		img_reduction = (ImageView) findViewById(R.id.img_reduction);
		coupons_total = (TextView) findViewById(R.id.coupons_total);
		ledou_total = (TextView) findViewById(R.id.ledou_total);
		actual_payment = (TextView) findViewById(R.id.actual_payment);
		img_choice = (ImageView) findViewById(R.id.img_choice);
		img_choice1 = (ImageView) findViewById(R.id.img_choice1);
		layout_actual_payment = (LinearLayout) findViewById(R.id.layout_actual_payment);
		tv_purchase_class = (TextView) findViewById(R.id.tv_purchase_class);

		btn_collection = (TextView) findViewById(R.id.btn_collection);
		btn_consultation = (TextView) findViewById(R.id.btn_consultation);
		btn_total = (TextView) findViewById(R.id.btn_total);
		btn_shopping_cart = (TextView) findViewById(R.id.btn_shopping_cart);
		student_name_arrow = (ImageView) findViewById(R.id.student_name_arrow);

		contact_phone_arrow = (ImageView) findViewById(R.id.contact_phone_arrow);
		teaching_subjects_arrow = (ImageView) findViewById(R.id.teaching_subjects_arrow);
		custom_package_arrow = (ImageView) findViewById(R.id.custom_package_arrow);

		student_name = (TextView) findViewById(R.id.student_name);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		teaching_subjects = (TextView) findViewById(R.id.teaching_subjects);
		class_mode = (TextView) findViewById(R.id.class_mode);

		class_mode_arrow = (ImageView) findViewById(R.id.class_mode_arrow);
		
		layout_price = (RelativeLayout) findViewById(R.id.layout_price);
		layout_times = (RelativeLayout) findViewById(R.id.layout_times);
		layout_class_custom = (RelativeLayout) findViewById(R.id.layout_class_custom);
		layout_class_mode = (RelativeLayout) findViewById(R.id.layout_class_mode);
		base_line = (View) findViewById(R.id.base_line);
		line = findViewById(R.id.line);
		line_class_mode = findViewById(R.id.line_class_mode);

	}

	/**
	 * Reads the Intent and the logged-in user, fills the buyer and item rows, then reshapes the
	 * layout for the item type and for the application-only mode (btnType "0"). Nothing past the
	 * objType mapping runs when isLogin returns false, because that call has already started the
	 * login screen and finished this one.
	 */
	public void initData() {
		application = (PeibanApplication) getApplication();
		userInfoVo = application.getUserInfoVo();

		btnType = getIntent().getStringExtra("btnType");
		type=getIntent().getStringExtra("type");
		isNeedCheck = getIntent().getStringExtra("isNeedCheck");
		api = new BusinessApi();
		badge = new BadgeView(this, btn_total);
		courseVo = (CourseVo) getIntent().getSerializableExtra("courseVo");
		viewLeft =new ViewLeft(this);
		// Maps the type extra to objType: org "0", teacher "1", group "2", activity "3", course
		// "4".
		if(type.equals("org")){
			objType="0";
		}else if(type.equals("teacher")){
			objType="1";
		}else if(type.equals("group")){
			objType="2";
		}else if(type.equals("activity")){
			objType="3";
		}else if(type.equals("course")){
			objType="4";
		}
		if (isLogin()) {
			userId = getUserInfoVo().getUserId();
			student = getUserInfoVo().getTrueName();
			content_student_name.setText(student);

			if (!TextUtils.isEmpty(getUserInfoVo().getPhone())) {
				tel = getUserInfoVo().getPhone();
			} else {
				tel = "";
			}
			// Masks four digits of phones longer than seven characters; for example "13812345678"
			// becomes "1381****678", since characters 4 to 7 are replaced.
			StringBuilder stringBuilder = new StringBuilder(tel);
			if (stringBuilder.length() > 7) {
				stringBuilder.replace(4, 8, "****");
			}
			content_contact_phone.setText(stringBuilder);

			// Activities and groups relabel the name, title and place rows and show the place
			// arrow.
			if (type.equals("activity")) {
				student_name.setText("参与人             ");
				teaching_subjects.setText("活动名称        ");
				class_mode.setText("活动地点        ");
				class_mode_arrow.setVisibility(View.VISIBLE);
			}else if(type.equals("group")){
				student_name.setText("参与人             ");
				teaching_subjects.setText("小组名称        ");
				class_mode.setText("活动地点        ");
				class_mode_arrow.setVisibility(View.VISIBLE);
			}
			
			 getBadgeNum();
			// Without a CourseVo, the item fields come from plain extras, and the total is price
			// times the starting quantity of 1, rounded half up to two decimals; priceChange is
			// not called on this path.
			if (courseVo == null) {
				id = getIntent().getStringExtra("id");
				if (getIntent().getBooleanExtra("isCollect", false)) {
					isCollect = true;
				} else {
					isCollect = false;
				}
				btn_collection.setSelected(isCollect);
				goodsName = getIntent().getStringExtra("goodsName");
				String address = getIntent().getStringExtra("address");
				content_teaching_subjects.setText(goodsName);
				if (!TextUtils.isEmpty(getIntent().getStringExtra("price"))) {
					price = getIntent().getStringExtra("price");
				} else {
					price = "0";
				}
				// A missing price has already become "0" above, so parseFloat gets a number here
				// unless the extra holds non-numeric text.
				amount = Float.parseFloat(price) * courseNum;
				BigDecimal bigDecimal = new BigDecimal(amount);
				float shopPrice = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				content_class_mode.setText(address);
				custom_package_total.setText("¥" + shopPrice);
				displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			} else {
				// An empty collect flag leaves isCollect false; "0" means not collected and any
				// other value means collected.
				if (!TextUtils.isEmpty(courseVo.getIsCollect())) {
					if (courseVo.getIsCollect().equals("0")) {
						isCollect = false;
					} else {
						isCollect = true;
					}
				}
				btn_collection.setSelected(isCollect);
				id = courseVo.getGoodsId();

				if (!TextUtils.isEmpty(courseVo.getGoodsName())) {
					goodsName = courseVo.getGoodsName();
				} else {
					goodsName = "";
				}
				if (!TextUtils.isEmpty(courseVo.getPrice())) {
					price = courseVo.getPrice();
				} else {
					price = "0";
				}
				if (TextUtils.isEmpty(price_discount)) {
					price_discount = "0";
				}
				if (TextUtils.isEmpty(price_ledou)) {
					price_ledou = "0";
				}

				displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				displayHeight = getWindowManager().getDefaultDisplay().getHeight();
				times.setText(courseNum + "");
				content_teaching_subjects.setText(goodsName);
				if (!TextUtils.isEmpty(courseVo.getTeachType())) {
					content_class_mode.setText(courseVo.getTeachType());
				} else {
					content_class_mode.setText("");
				}
				content_price.setText("每课时" + price + "元");
				if (!TextUtils.isEmpty(courseVo.getPriceDesc())) {
					class_custom_package.setText(courseVo.getPriceDesc());
				} else {
					class_custom_package.setText("");
				}

				// Teach way "0" is a fixed package: the row shows its lesson count, and the
				// quantity stepper and class-mode row are hidden, so courseNum stays 1.
				if (!TextUtils.isEmpty(courseVo.getTeachWay())) {
				   if (courseVo.getTeachWay().equals("0")) {
					content_price.setText("包含" + courseVo.getPkgNum() + "课时");
					img_reduction.setVisibility(View.INVISIBLE);
					img_add.setVisibility(View.INVISIBLE);
					times.setVisibility(View.INVISIBLE);
					layout_class_mode.setVisibility(View.GONE);
					line_class_mode.setVisibility(View.GONE);
				}
				}
				

				priceChange();
			}
			type = getIntent().getStringExtra("type");
			// Application-only mode hides the quantity, custom and payment rows and relabels the
			// main button as "apply now"; onClick then submits an application instead of adding to
			// the cart.
			if (btnType.equals("0")) {
				line.setVisibility(View.GONE);
				base_line.setVisibility(View.GONE);
				layout_class_custom.setVisibility(View.GONE);
				layout_times.setVisibility(View.GONE);
				layout_actual_payment.setVisibility(View.GONE);
				btn_shopping_cart.setText("立即申请");
				tv_purchase_class.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the user's cart from the server, stores it in myCarList, shows its size on the cart
	 * badge and its summed price in tv_total. An error or empty response leaves the badge and
	 * total unchanged.
	 */
	public void getBadgeNum() {
		api.getMyCarList(PurchaseClassActivity.this, userId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(PurchaseClassActivity.this, t)) {
					String result = ErrorCode.getData(null, t);
					if (!TextUtils.isEmpty(result)) {
						myCarList = JSON.parseArray(result, MyCarVo.class);
						badge.setText(myCarList.size() + "");
						badge.show();
						tv_total.setText(getShopPrice() + "");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * 
	 * 获得购物车总价格
	 * 
	 * 
	 */
	@SuppressWarnings("null")
	private float getShopPrice() {
		// Adds each cart item's price parsed as a float, then rounds half up to two decimals; for
		// example "12.5" and "30" give 42.5, and an empty cart gives 0.0.
		float shopPrice = 0;
		for (int i = 0; i < myCarList.size(); i++) {
			shopPrice = shopPrice + Float.parseFloat(myCarList.get(i).getPrice());
		}
		BigDecimal bigDecimal = new BigDecimal(shopPrice);
		float floatValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return floatValue;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		if (btnType.equals("0")) {
			SetTitleName("社团");
		}else{
			SetTitleName("购买课程");
		}
		if (type.equals("activity")) {
			SetTitleName("活动");
		}
	}

	public void addListener() {
		layout_student_name.setOnClickListener(this);
		content_student_name.setOnClickListener(this);
		img_add.setOnClickListener(this);
		img_reduction.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_consultation.setOnClickListener(this);
		btn_total.setOnClickListener(this);
		btn_shopping_cart.setOnClickListener(this);
		img_choice.setOnClickListener(this);
		img_choice1.setOnClickListener(this);

		// Handles the participant menu: 0 opens the new-participant form, 1 opens the address
		// book, and 2 restores the logged-in user's own name and phone. The popup is closed first
		// when it is showing.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getPosition(int position) {
				if (popupWindow.isShowing()) {
					student_name_arrow.setSelected(false);
	                popupWindow.dismiss();
	                hideView();
	            }
				switch (position) {
				case 0:
					Intent intent = new Intent(PurchaseClassActivity.this, JoinApplicationActivity.class);
					startActivityForResult(intent, ADDREQUEST_CODE);
					// Dropping the popup makes startAnimation build a new one the next time the
					// name row is tapped.
					popupWindow = null;
					content_student_name.setSelected(false);
					break;
				case 1:
					Intent intent1 = new Intent(PurchaseClassActivity.this, MyAddressBookActivity.class);
					intent1.putExtra("type", "1");
					startActivityForResult(intent1, Request_Code);
					break;
				case 2:
					if (isLogin()) {
						userId = getUserInfoVo().getUserId();
						student = getUserInfoVo().getTrueName();
						content_student_name.setText(student);

						if (!TextUtils.isEmpty(getUserInfoVo().getPhone())) {
							tel = getUserInfoVo().getPhone();
						} else {
							tel = "";
						}
						StringBuilder stringBuilder = new StringBuilder(tel);
						if (stringBuilder.length() > 7) {
							stringBuilder.replace(4, 8, "****");
						}
						content_contact_phone.setText(stringBuilder);
					}
					break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK; results with any other code are ignored.
		if (-1 == resultCode && requestCode == ADDREQUEST_CODE) {
			// A new participant also brings birth date and sex, which later cart and order
			// requests send.
			student = data.getStringExtra("name");
			tel = data.getStringExtra("phone");
			bornDate=data.getStringExtra("birth");
			Sex =data.getStringExtra("Sex");
			content_student_name.setText(student);
			StringBuilder stringBuilder = new StringBuilder(tel);
			if (stringBuilder.length() > 7) {
				stringBuilder.replace(4, 8, "****");
			}
			content_contact_phone.setText(stringBuilder);
			
			popupWindow = null;
			content_student_name.setSelected(false);
		}
		if (-1 == resultCode && requestCode == SHOPCAR_CODE) {
			getBadgeNum();
		}

		// An address-book pick replaces only name and phone, so birth date and sex from an earlier
		// new-participant result stay in place.
		if (-1 == resultCode && requestCode == Request_Code) {

			student = data.getStringExtra("name");
			tel = data.getStringExtra("phone");
			content_student_name.setText(student);
			StringBuilder stringBuilder = new StringBuilder(tel);
			if (stringBuilder.length() > 7) {
				stringBuilder.replace(4, 8, "****");
			}
			content_contact_phone.setText(stringBuilder);
			popupWindow = null;
			content_student_name.setSelected(false);
		}
	}

	/**
	 * Opens or closes the participant popup to match the selected state of content_student_name,
	 * which onClick toggles just before calling this. The popup is created lazily, 200 px wide,
	 * without focus, and closes on outside touches. When it is already showing while selected, it
	 * is dismissed with this activity as a one-shot dismiss listener, and onDismiss then shows it
	 * again.
	 */
	private void startAnimation(){
        if (popupWindow == null) {
            popupWindow = new PopupWindow(viewLeft, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }
        if(content_student_name.isSelected()){
	        if (!popupWindow.isShowing()) {
	        	showPopup();
	        } else {
	            popupWindow.setOnDismissListener(this);
	            popupWindow.dismiss();
	            hideView();
	        }
        }else{
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                hideView();
            }
        }
    }
    
    /**
     * 显示popupWindow
     */
    private void showPopup() {
        if (viewLeft instanceof ViewBaseAction) {
            ViewBaseAction f = (ViewBaseAction) viewLeft;
            f.show();
        }
        // Drops the popup below the name row with a horizontal offset of displayWidth, which
        // initData sets only on its logged-in paths.
        popupWindow.showAsDropDown(layout_student_name, displayWidth, 0);
    }
    
    /**
     * 隐藏菜单
     */
    private void hideView() {
        if (viewLeft instanceof ViewBaseAction) {
            ViewBaseAction f = (ViewBaseAction) viewLeft;
            f.hide();
        }
    }
	
	/**
	 * A userId of "0" marks a guest; otherwise the item is sent to the cart with quantity, unit
	 * price, a total rounded half up to two decimals, and the participant details, and the badge
	 * reloads on success.
	 */
	public void joinCar() {
		if (userId.equals("0")) {
			showToast("请先登录");
		} else {
			float shopPrice=new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			api.getJoinCarAction(PurchaseClassActivity.this, id, userId, goodsName ,student, tel, courseNum + "", price, shopPrice+"",bornDate, Sex, new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (!ErrorCode.isError(PurchaseClassActivity.this, t)) {
								SVProgressHUD.showSuccessWithStatus(PurchaseClassActivity.this, "已添加至购物车");
								getBadgeNum();
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	/**
	 * Recomputes the totals from the state: the unit price rounded half up to two decimals times
	 * courseNum gives amount, and amount minus the coupon and bean deductions gives price_actual.
	 * For example, price "45.678" with courseNum 3 gives 45.68 × 3, about 137.04, and with both
	 * deductions "0" the actual payment is that same value. The package total is rounded again for
	 * display, but the actual payment is shown as the raw float.
	 */
	public void priceChange() {
		BigDecimal bigDecimal = new BigDecimal(price);
		float parseFloat = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		amount = parseFloat * courseNum;
		price_actual = amount - Integer.parseInt(price_discount) - Integer.parseInt(price_ledou);
		BigDecimal bigDecimal2 = new BigDecimal(amount);
		float shopPrice = bigDecimal2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		custom_package_total.setText("¥" + shopPrice);
		actual_payment.setText("¥" + price_actual);
	}

	/**
	 * Creates an order and routes the outcome: a positive amount due opens PayMessageActivity, and
	 * a zero or negative amount finishes this screen with RESULT_OK. The server's "desc" text is
	 * shown afterwards whenever it is present.
	 */
	public void OrderPayOrderAction(final String id, final String goodName) {
		if (checkNetWork()) {
			BusinessApi busA = new BusinessApi();
			busA.getOrderPayOrderAction(PurchaseClassActivity.this,
					userInfoVo.getUserId(),
					id,
					goodName,
					student,
					tel,
					courseNum + "",
					price,
					amount + "",
					bornDate,
					Sex,
					isNeedCheck,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("获取中...");
							Logger.v("xdyLog.Send", "获取订单号...");
							// The wait dialog ignores outside touches so it stays up until the
							// response arrives.
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@SuppressWarnings("unused")
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							BigDecimal bigDecimal;
							float account_decimal;
							if (!ErrorCode.isError(null, t)) {
								String errorDoc = ErrorCode.getDataEx(null, t, "desc");
								String info = ErrorCode.getData(null, t);
								if (!TextUtils.isEmpty(info)) {
									JSONObject accountJSon = JSON.parseObject(info);
									String state = accountJSon.getString("state");
									// Only state "0" is treated as an accepted order; any other
									// state skips straight to the "desc" message below.
									if (state.equals("0")) {

										String orderNum = accountJSon.getString("orderNum");
										String alipayrenmsgurl = accountJSon.getString("alipayrenmsgurl");
										String account = accountJSon.getString("account");

										// Both the order number and the notify URL are required by
										// the payment screen, so either one missing stops the flow
										// with a toast.
										if (TextUtils.isEmpty(orderNum)) {
											showToast("数据异常2!");
											Logger.v("xdyLog.Rev", "orderNum为空");
											return;
										}

										if (TextUtils.isEmpty(alipayrenmsgurl)) {
											showToast("数据异常3!");
											Logger.v("xdyLog.Rev", "alipayrenmsgurl为空");
											return;
										}
										// A blank account skips both the payment and the success
										// branches; the account is rounded half up to two decimals
										// before being compared with zero.
										if (!TextUtils.isEmpty(account)) {
											bigDecimal = new BigDecimal(account);
											account_decimal = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();

											// 需要付款时启动支付界面
											if (account_decimal > 0) {
												Intent intent = new Intent(PurchaseClassActivity.this, PayMessageActivity.class);
												intent.putExtra("subject", getResources().getString(R.string.app_name) + "支付");
												intent.putExtra("body", goodName);
												intent.putExtra("price", account);
												intent.putExtra("orderConId", orderNum);
												intent.putExtra("alipayrenmsgurl", alipayrenmsgurl);
												intent.putExtra("orderType", "1");
												startActivity(intent);
											} else {
												showToast("申请成功!");
												setResult(RESULT_OK);
												finish();
												return;
											}
										}
									}
								}

								if (!TextUtils.isEmpty(errorDoc)) {
									showToast(errorDoc);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_student_name:
			content_student_name.setSelected(!content_student_name.isSelected());
			student_name_arrow.setSelected(!student_name_arrow.isSelected());
			startAnimation();
			break;
		case R.id.btn_collection:
			// The collected state flips only after the server confirms, so a failed request leaves
			// both the flag and the button as they were.
			if (!isCollect) {
				api.getCollectAction(PurchaseClassActivity.this, id, userId, objType, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(PurchaseClassActivity.this, t)) {
							isCollect = !isCollect;
							showToast("收藏成功");
							btn_collection.setSelected(true);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
			} else {
				api.getCancelCollectAction(PurchaseClassActivity.this, id, userId, objType,new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						if (!ErrorCode.isError(PurchaseClassActivity.this, t)) {
							isCollect = !isCollect;
							showToast("取消收藏");
							btn_collection.setSelected(false);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
			}
			break;
		case R.id.btn_consultation:
			intent = new Intent(this, ConsultActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			break;
		case R.id.img_add: // 添加数量
			// Increments stop at 1000; the label and totals are refreshed even when the cap is
			// hit.
			if (courseNum < 1000) {
				courseNum++;
			}
			times.setText(courseNum + "");
			priceChange();
			break;
		case R.id.btn_total:
			intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("objType", objType);
			startActivityForResult(intent, SHOPCAR_CODE);
			break;
		case R.id.btn_shopping_cart:
			// A quantity of zero makes the submit button do nothing.
			if (courseNum == 0) {
			} else {
				if (btnType.equals("0")) {
					if (TextUtils.isEmpty(goodsName)) {
						showToast("商品名称不能为空");
						return;
					}
					
					// An empty goods name is rejected first; a blank isNeedCheck is then treated
					// as "1", the review-required path.
					if(TextUtils.isEmpty(isNeedCheck)){
						isNeedCheck = "1";
					}
					// Review-required applications are posted here with their own callback; "0"
					// goes through OrderPayOrderAction, which can open payment, and any other
					// value does nothing.
					if(isNeedCheck.equals("1")){
						api.getOrderPayOrderAction(PurchaseClassActivity.this,
								userId, 
								id,
								goodsName,
								student,
								tel,
								courseNum + "", 
								price,
								amount + "",
								bornDate,
								Sex,
								isNeedCheck, 
								new PanLvApi.ClientAjaxCallback() {
									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										if (!ErrorCode.isError(PurchaseClassActivity.this, t)) {
											String errorDoc = ErrorCode.getDataEx(null, t,"desc");
											String info = ErrorCode.getData(null, t);
											if (!TextUtils.isEmpty(info)) {
												// Parse failures are swallowed here so control falls
												// through to the "desc" message or the generic
												// busy-network toast.
												try {
													JSONObject accountJSon = JSON.parseObject(info);
													String state = accountJSon.getString("state");
													if(!TextUtils.isEmpty(state)){
														// State "0" means the application was accepted; the
														// toast text depends on whether it awaits review,
														// and the screen then closes.
														if (state.equals("0")) {
															if(isNeedCheck.equals("1")){
																showToast("您的申请已提交成功，请等待通知");
															}else if(isNeedCheck.equals("0")){
																showToast("申请成功");
															}
															finish();
															return;
														}
													}
												} catch (Exception e) {
												}
											}
											
											if(!TextUtils.isEmpty(errorDoc)){
												showToast(errorDoc);
											}else{
												showToast("网络堵车，请稍后再试!");
											}
										}
									}

									@Override
									public void onFailure(Throwable t, String strMsg) {
										super.onFailure(t, strMsg);
									}
								});
					}else if(isNeedCheck.equals("0")){
						OrderPayOrderAction(id, goodsName);
					}
					
				} else {
					joinCar();
				}

			}
			break;
		case R.id.img_reduction:
			// Decrements stop at 0, which disables the submit button until the quantity is raised
			// again.
			if (courseNum > 0) {
				courseNum--;
			}
			times.setText(courseNum + "");
			priceChange();
			break;
		case R.id.img_choice: // 选择优惠券
			// Turning the coupon off resets its deduction to "0"; turning it on keeps whatever
			// value price_discount already holds.
			img_choice.setSelected(!img_choice.isSelected());
			if (!img_choice.isSelected()) {
				price_discount = "0";
			}
			coupons_total.setText("¥" + price_discount);
			priceChange();
			break;
		case R.id.img_choice1: // 选择乐豆
			// Same toggle rule as the coupon, applied to the bean deduction.
			img_choice1.setSelected(!img_choice1.isSelected());
			if (!img_choice1.isSelected()) {
				price_ledou = "0";
			}
			ledou_total.setText("¥" + price_ledou);
			priceChange();
			break;
		}
	}

	@Override
	public void onDismiss() {
		showPopup();
        popupWindow.setOnDismissListener(null);
	}
	
	/**
	 * Treats userId "0" as a guest: it broadcasts a logout, opens the login screen with tag "2",
	 * finishes this activity and returns false.
	 */
	private Boolean isLogin() {
		Boolean isLogin = true;
		if (userInfoVo.getUserId().equals("0")) {
			sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
			Intent intent = new Intent(this, Login2Activity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			isLogin = false;
			finish();
		}
		return isLogin;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; skipping it would leave the receiver registered
		// against a destroyed activity.
		unregisterRecevier();
	}

	private void registerRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH"); // 登录后刷新用户信息
		registerReceiver(refreshUiReceiver, filter);
	}

	private void unregisterRecevier() {
		unregisterReceiver(refreshUiReceiver);
	}

	/**
	 * After a login finishes, it reloads the user from the application object and refreshes the
	 * buyer name and masked phone; quantity and prices are not touched.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
				userInfoVo = application.getUserInfoVo();
				userId = getUserInfoVo().getUserId();
				student = getUserInfoVo().getTrueName();
				content_student_name.setText(student);

				if (!TextUtils.isEmpty(getUserInfoVo().getPhone())) {
					tel = getUserInfoVo().getPhone();
				} else {
					tel = "";
				}
				StringBuilder stringBuilder = new StringBuilder(tel);
				if (stringBuilder.length() > 7) {
					stringBuilder.replace(4, 8, "****");
				}
				content_contact_phone.setText(stringBuilder);
			}
		}
	};

	/**
	 * Declared at the end of the class but bound in bindView like the other views;
	 * student_name_arrow's selected state follows the popup's open state.
	 */
	private ImageView student_name_arrow;
	private ImageView custom_package_arrow;
}
