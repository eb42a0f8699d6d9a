/*
 * Shows the details of one course object passed in the fragment arguments and offers actions on
 * it. onCreateView inflates the layout and then runs bindView, initData and addLisener in that
 * order, because the later two use views that bindView finds. initData reads the arguments, fills
 * each view with a course field or a fallback when the field is empty, and loads a page into a web
 * view. The listeners start a purchase screen in one of two modes, show a dialog built from the
 * share link, or open a map screen at the course's coordinates. All of these read the same
 * courseVo field.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.qrcode.view.QrcodeEnDialog;
import com.renlario.childrenpalace.app.vo.CourseVo;

import java.math.BigDecimal;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class CourseDetailsFragment extends Fragment {
	private TextView content_price, name, content, name_teacher, summary_teacher;
	private TextView price, content_class_time, content_number_limit;
	private TextView content_teaching_method, content_place_class;
	private RelativeLayout address, courseCard;
	private String type, userId, id;
	private CourseVo courseVo;
	private FinalBitmap finalBitmap;
	private View view;
	private Button button2, button1;
	private static final String TAG = "CourseDetailsFragment";
	private WebView webView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.course_fragment_listview, container, false);
		bindView();
		initData();
		addLisener();
		return view;
	}

	public void bindView() {
		name = (TextView) view.findViewById(R.id.name);
		content = (TextView) view.findViewById(R.id.content);
		name_teacher = (TextView) view.findViewById(R.id.name_teacher);
		summary_teacher = (TextView) view.findViewById(R.id.summary_teacher);
		content_price = (TextView) view.findViewById(R.id.content_price);
		price = (TextView) view.findViewById(R.id.price);
		address = (RelativeLayout) view.findViewById(R.id.address);
		content_class_time = (TextView) view.findViewById(R.id.content_class_time);
		content_number_limit = (TextView) view.findViewById(R.id.content_number_limit);
		content_teaching_method = (TextView) view.findViewById(R.id.content_teaching_method);
		content_place_class = (TextView) view.findViewById(R.id.content_place_class);
		button2 = (Button) view.findViewById(R.id.button2);
		button1 = (Button) view.findViewById(R.id.button1);
		webView = (WebView) view.findViewById(R.id.course_webview);
		courseCard=(RelativeLayout) view.findViewById(R.id.course_card);

		// JavaScript is enabled here, before initData loads a page into this view.
		webView.getSettings().setJavaScriptEnabled(true);

	}

	public void initData() {
		// Precondition: the arguments bundle must be set, and its "data" entry must hold a
		// CourseVo, because its getters are called below with no null check.
		id = getArguments().getString("id");
		userId = getArguments().getString("userId");
		type = getArguments().getString("type");
		courseVo = (CourseVo) getArguments().getSerializable("data");
		Logger.v(TAG, "courseVo = " + courseVo);
		// After this, userId is never null or empty; a missing value becomes "0".
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}
		if (!TextUtils.isEmpty(courseVo.getGoodsName())) {
			name.setText(courseVo.getGoodsName());
		} else {
			name.setText("");
		}
		if (!TextUtils.isEmpty(courseVo.getMemo())) {
			content.setText(courseVo.getMemo());
		} else {
			content.setText("暂无简介");
		}
		if (!TextUtils.isEmpty(courseVo.getTeacherName())) {
			name_teacher.setText(courseVo.getTeacherName());
		} else {
			// With no teacher name, the view is hidden as well as cleared.
			name_teacher.setVisibility(View.GONE);
			name_teacher.setText("");
		}
		// Sex "1" and "0" each put a different drawable to the right of the teacher name; any
		// other value leaves the name's drawables unchanged.
		if (!TextUtils.isEmpty(courseVo.getSex())) {
			if (courseVo.getSex().equals("1")) {
				name_teacher.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sex_woman), null);
			} else if (courseVo.getSex().equals("0")) {
				name_teacher.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sex_man), null);
			}
		}
		if (!TextUtils.isEmpty(courseVo.getTeacherMemo())) {
			summary_teacher.setText(courseVo.getTeacherMemo());
		} else {
			summary_teacher.setText("");
		}
		// content_price gets the course time here, but it is overwritten with priceDesc further
		// down.
		if (!TextUtils.isEmpty(courseVo.getCourseTime())) {
			content_price.setText(courseVo.getCourseTime());
		} else {
			content_price.setText("");
		}
		String tempString = courseVo.getPrice();
		if (!TextUtils.isEmpty(tempString)) {
			price.setVisibility(View.VISIBLE);
			// BigDecimal parses the price text and throws NumberFormatException if the text is not
			// a number. The rounded value is used only for the sign test, and the original string
			// is what gets shown. For example, "0.004" rounds half up to 0.00 and shows the free
			// label, while "12.5" shows ¥12.5.
			BigDecimal b = new BigDecimal(tempString);
			float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			if (f1 > 0) {
				price.setText("¥" + tempString);
			} else {
				price.setText("免费");
			}
		} else {
			price.setText("");
		}
		if (!TextUtils.isEmpty(courseVo.getCourseTime())) {
			content_class_time.setText(courseVo.getCourseTime());
		} else {
			content_class_time.setText("");
		}
		// A non-empty class size is shown inside a per-class limit sentence; an empty one shows
		// the fixed no-limit text.
		if (!TextUtils.isEmpty(courseVo.getClassNum())) {
			content_number_limit.setText("每班限制" + courseVo.getClassNum() + "人");
		} else {
			content_number_limit.setText("无限制人数");
		}
		if (!TextUtils.isEmpty(courseVo.getTeachType())) {
			content_teaching_method.setText(courseVo.getTeachType());
		} else {
			content_teaching_method.setText("");
		}
		if (!TextUtils.isEmpty(courseVo.getAddressName())) {
			content_place_class.setText(courseVo.getAddressName());
		} else {
			content_place_class.setText("");
		}
		String priceDesc;
		if (!TextUtils.isEmpty(courseVo.getPriceDesc())) {
			priceDesc= courseVo.getPriceDesc();
		} else {
			priceDesc = "";
		}
		String pkgNum;
		if (!TextUtils.isEmpty(courseVo.getPkgNum())) {
			pkgNum = courseVo.getPkgNum();
		} else {
			pkgNum = "0";
		}
		// When teach way is "0", the package hours are appended in parentheses. For example, desc
		// "A" and pkgNum "10" give "A(包含10课时)", and an empty pkgNum counts as "0". An empty teach
		// way clears the description whatever getPriceDesc held, and any other value leaves it as
		// it is.
		if (!TextUtils.isEmpty((courseVo.getTeachWay()))) {
			if (courseVo.getTeachWay().equals("0")) {
				priceDesc += "(" + "包含" + pkgNum + "课时" + ")";
			}
		} else {
			priceDesc = "";
		}
		content_price.setText(priceDesc);
		Logger.v(TAG, "courseVo.getCommentUrl() = " + courseVo.getCommentUrl());
		// An empty comment URL falls back to the fixed address in the else branch.
		if (!TextUtils.isEmpty(courseVo.getCommentUrl())) {
			webView.loadUrl(courseVo.getCommentUrl());
		} else {
			webView.loadUrl("www.baidu.com");
		}
	}

	private void addLisener() {

		// Opens PurchaseClassActivity with the course and type, passing btnType "0" and
		// isNeedCheck "0". With no goods id, a short toast is shown instead.
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(courseVo.getGoodsId())) {
					Intent intent = new Intent(getActivity(), PurchaseClassActivity.class);
					intent.putExtra("courseVo", courseVo);
					intent.putExtra("type", type);
					intent.putExtra("btnType", "0");
					intent.putExtra("isNeedCheck", "0");
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "暂无此商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Same as button1, except that it passes btnType "1" and sets no isNeedCheck extra.
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(courseVo.getGoodsId())) {
					Intent intent = new Intent(getActivity(), PurchaseClassActivity.class);
					intent.putExtra("courseVo", courseVo);
					intent.putExtra("type", type);
					intent.putExtra("btnType", "1");
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "暂无此商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
		courseCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty share URL gets "&qrcodeType=course" appended and is shown in a
				// centred dialog with the course name. An empty URL makes the tap do nothing.
				String qrcodeurl=courseVo.getShareUrl();
				if(!TextUtils.isEmpty(qrcodeurl)){
					qrcodeurl+="&qrcodeType=course";
				QrcodeEnDialog enDialog = new QrcodeEnDialog(getActivity(),"课程名称："+ courseVo.getGoodsName(), qrcodeurl, "可通过扫描二维码打开课程详情页");
				enDialog.getWindow().setGravity(Gravity.CENTER);
				enDialog.show();
				}
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map screen opens only when the course exists and its address name, latitude
				// and longitude are all non-empty; the coordinates are passed as doubles.
				if (courseVo != null) {
					if (!TextUtils.isEmpty(courseVo.getAddressName()) && !TextUtils.isEmpty(courseVo.getLat())
							&& !TextUtils.isEmpty(courseVo.getLng())) {
						Intent intent = new Intent(getActivity(), BaiduMapActivity.class);
						// Double.parseDouble throws NullPointerException on null and
						// NumberFormatException on text that is not a number. The address
						// name, lat and lng are checked for emptiness before these calls.
						intent.putExtra("latitude", Double.parseDouble(courseVo.getLat()));
						intent.putExtra("longitude", Double.parseDouble(courseVo.getLng()));
						intent.putExtra("address", courseVo.getAddressName());
						startActivity(intent);
					}
				}
			}
		});
	}

}
