/*
 * Builds a topic screen: a pull-to-zoom scroll view whose header holds an auto-rotating ad banner
 * with indicator dots, and whose body has three radio tabs that swap a TopicFragment into a
 * content container. Banner entries come from the application's shared list, filtered to advert
 * type "3", with two bundled drawables used when none match. The tab choice and the title search
 * field both rebuild the fragment from the current type, user id, location and search text. A
 * Timer started in onResume and cancelled in onPause advances the banner every five seconds.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.CompInfoVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.widget.LimitSpeedVewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TopicActivity extends BaseActivity{
	
	private static final String TAG = TopicActivity.class.getSimpleName();
	private PullToZoomScrollViewEx scrollView;
	private RadioGroup rg;
	private RadioButton rb1,rb2,rb3;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private LimitSpeedVewPager vwpager_ad;
	private LinearLayout lnrlyt_sub;
	private MyPagerAdapter adapter_ad;
	private String type = "0",userId;
	private FinalBitmap fb;
	/**
	 * Delay in milliseconds, used both as the wait before the first automatic page change and as
	 * the period between changes.
	 */
	private static long DELAY = 5000;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Holds the two bundled fallback banners that initData adds and getADList shows when no type
	 * "3" ad is available.
	 */
	private List<CompInfoVo> compVos_def = new ArrayList<CompInfoVo>(2);
	private PeibanApplication pbApplication;
	private MapVo curMapVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_layout);
		
		userId = getUserInfoVo().getUserId();
		
		// The view setup below runs in a required order: loadViewForCode installs the header and
		// content layouts, bindView looks views up inside them, and initData and addLisener use
		// the bound views.
		super.baseInit();
		
		loadViewForCode();
		bindView();
		initData();
		addLisener();
		 
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int mScreenHeight = dm.heightPixels;  
        int mScreenWidth =dm.widthPixels;
        
        ViewGroup.LayoutParams params =vwpager_ad.getLayoutParams();
        
        
        // Makes the banner one third of the screen width tall, for example 360 px on a 1080 px
        // wide display.
        params.height = mScreenWidth/3;
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleBack();
		getTitleSeatchView().setVisibility(View.VISIBLE);
		getTitleSeatchView().setHint("搜索感兴趣的话题");
	}
	public void bindView() {
		scrollView = (PullToZoomScrollViewEx)findViewById(R.id.scroll_view);
		vwpager_ad = (LimitSpeedVewPager) scrollView.getZoomView().findViewById(R.id.vwpager_ad);
		lnrlyt_sub = (LinearLayout) scrollView.getZoomView().findViewById(R.id.lnrlyt_sub);
		rg = (RadioGroup) scrollView.getPullRootView().findViewById(R.id.rg);
		rb1 = (RadioButton) scrollView.getPullRootView().findViewById(R.id.rb1);
		rb2 = (RadioButton) scrollView.getPullRootView().findViewById(R.id.rb2);
		rb3 = (RadioButton) scrollView.getPullRootView().findViewById(R.id.rb3);
	}
	public void initData() {
		fb = FinalFactory.createFinalAlbumBitmap(this);
		scrollView.setParallax(false);//Parallax效果配置
		scrollView.setHideHeader(false);//mHeaderView隐藏/恢复配置
		scrollView.setZoomEnabled(false);//设置是否可以缩放
		pbApplication = (PeibanApplication) getApplication();
		curMapVo = pbApplication.getCurMapVo();

		adapter_ad = new MyPagerAdapter();
		
		compVos_def.add(new CompInfoVo(null, null, R.drawable.banner4));
		compVos_def.add(new CompInfoVo(null, null, R.drawable.banner5));
		
		// The adapter is also the page listener, so each page selection updates the dots and the
		// curPage value that getNextPage starts from.
		vwpager_ad.setOnPageChangeListener(adapter_ad);
		vwpager_ad.setScrollSpeed(1100);
		
		getADList();
		
		// Only the selected state is set here; the first fragment comes from setDefaultFragment
		// with type "0" and no search text.
		rb1.setSelected(true);
		setDefaultFragment();
	}
	
	/**
	 * Chooses the banner list and attaches the adapter. For example, five shared entries of which
	 * two have advert type "3" give two pages and two dots; no entries, or no type "3" entries,
	 * give the two fallback banners.
	 */
	public void getADList(){
		List<CompInfoVo> comlist = pbApplication.getCompVos();
		if (comlist!=null&&comlist.size()>0) {
			List<CompInfoVo> findlist = new ArrayList<CompInfoVo>();
			for (CompInfoVo compInfoVo : comlist) {
				if (compInfoVo.getAdvertType().equals("3")) {
					findlist.add(compInfoVo);
				}
			}
			if (findlist.size()>0) {
				adapter_ad.addList(findlist);
				vwpager_ad.setAdapter(adapter_ad);
			}else {
				adapter_ad.addList(compVos_def);
				vwpager_ad.setAdapter(adapter_ad);
			}
		}else {
			adapter_ad.addList(compVos_def);
			vwpager_ad.setAdapter(adapter_ad);
		}
	}
	
	/**
	 * Starts rotation only when there is more than one page and no timer is running, so repeated
	 * resumes don't stack timers.
	 */
	public void Adscroll(){
		 if (adapter_ad.getCount() > 1&&timer==null) {
             timer = new Timer();
             timerTask = new TimerTask() {
                @Override
               public void run() {
                   // TimerTask runs on the Timer's background thread, so the ViewPager has to be
                   // changed on the UI thread.
                   runOnUiThread(new Runnable() {
                       @Override
                    public void run() {
                         int page = adapter_ad.getNextPage();
                        // When the next page wraps to 0 (for example from page 2 of 3), the pager
                        // jumps there without animation instead of scrolling back across every
                        // page.
                        if(page==0){
                            vwpager_ad.setCurrentItem(page,false);
                        }
                        vwpager_ad.setCurrentItem(page,true);
                     }
                 });
              }
            };
           timer.scheduleAtFixedRate(timerTask,DELAY,DELAY);

		 }
     }
	
	public void addLisener() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				/**
				* 每个单选按钮代表一个页面，当按钮选中时，就将对应页面显示出来
				*/
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transactions = fm.beginTransaction();
				
				// Maps the tabs to the type values "0", "1" and "2" and stores the value in the
				// field, so a later search uses the tab currently chosen.
				switch (checkedId) {
				case R.id.rb1:
					// 切换到显示页面1
					rb1.setSelected(true);
					rb2.setSelected(false);
					rb3.setSelected(false);
					type = "0";
					break;
				case R.id.rb2:
					rb2.setSelected(true);
					rb1.setSelected(false);
					rb3.setSelected(false);
					// 切换到显示页面2
					type = "1";
					break;
				case R.id.rb3:
					rb3.setSelected(true);
					rb2.setSelected(false);
					rb1.setSelected(false);
					// 切换到显示页面3
					type = "2";
					break;
				default:
					break;
				}
				TopicFragment fragment = new TopicFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("userId", userId);
				bundle.putString("lat", curMapVo.getLat());
				bundle.putString("lng", curMapVo.getLng());
				// Passes the current search text, so switching tabs keeps the active search.
				bundle.putString("searchVal", getTitleSeatchView().getText().toString());
				fragment.setArguments(bundle);
		         transactions.replace(R.id.content_fragment,fragment );
		         transactions.commit();
			}
		});
		
		getTitleSeatchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action rebuilds the fragment, using the current tab
				// type and the typed text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchVal = v.getText().toString();
					FragmentManager fm = getFragmentManager();
					FragmentTransaction transactions = fm.beginTransaction();
					
					TopicFragment fragment = new TopicFragment();
					Bundle bundle = new Bundle();
					bundle.putString("type", type);
					bundle.putString("userId", userId);
					bundle.putString("lat", curMapVo.getLat());
					bundle.putString("lng", curMapVo.getLng());
					bundle.putString("searchVal", searchVal);
					fragment.setArguments(bundle);
			        transactions.replace(R.id.content_fragment,fragment );
			        transactions.commit();
				}
				// Returning false reports the action as not consumed, so the framework's default
				// handling still runs.
				return false;
			}
		});
	}

	/**
	* 设置默认的fragment
	*/
	private void setDefaultFragment() {
		// Unlike the listeners, this first fragment gets no "searchVal" argument.
		fm = this.getFragmentManager();// 得到fragment的管理器
		transaction = fm.beginTransaction();// 开启一个事务
		TopicFragment fragment = new TopicFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putString("userId", userId);
		bundle.putString("lat", curMapVo.getLat());
		bundle.putString("lng", curMapVo.getLng());
		fragment.setArguments(bundle);
         transaction.replace(R.id.content_fragment,fragment );
         transaction.commit();                  // 事务提交
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The home (up) button closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Keeps three lists indexed by page position: the page image views, the indicator dots added
	 * to lnrlyt_sub, and the banner data. curPage is the selected page, used to recolour dots and
	 * find the next page.
	 */
	public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

		private List<ImageView> vwpager_content_vws = new ArrayList<ImageView>();
		private List<ImageView> stubVws = new ArrayList<ImageView>();
		private List<CompInfoVo> compVos = new ArrayList<CompInfoVo>();
		private final int padding = getResources().getDimensionPixelSize(R.dimen.circle_padding);
		private int curPage;
		
		/**
		 * Replaces all pages and dots. An empty or null list leaves the count at 0, so Adscroll
		 * never starts a timer; otherwise the first dot is yellow and curPage is reset to 0.
		 */
		public void addList(List<CompInfoVo> icompVos){
			vwpager_content_vws.clear();
			stubVws.clear();
			compVos.clear();
			
			lnrlyt_sub.removeAllViews();
			ImageView v,stubView;
			if (icompVos==null || icompVos.isEmpty()) {
				return;
			}
			for (CompInfoVo compVo : icompVos) {
				 v = new ImageView(TopicActivity.this);
				 v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				 v.setScaleType(ImageView.ScaleType.FIT_XY);
				 vwpager_content_vws.add(v);
				 
				 stubView = new ImageView(TopicActivity.this);
				 stubView.setImageResource(R.drawable.circle_white);
				 stubView.setPadding(padding, 0, padding, 20);
				 stubVws.add(stubView);
				 lnrlyt_sub.addView(stubView);
				 
				 compVos.add(compVo);
			}
			stubVws.get(0).setImageResource(R.drawable.circle_yellow);
            curPage = 0;
        }
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so the key and the
			// view are compared directly.
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return vwpager_content_vws.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bounds check skips positions that no longer exist after addList has replaced the
			// lists with a shorter one.
			if (position < vwpager_content_vws.size()) {
				ImageView v = (ImageView) vwpager_content_vws.get(position);
				ViewPager vp = (ViewPager) container;
				vp.removeView(v);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pager = (ViewPager) container;
			final ImageView v = vwpager_content_vws.get(position);
			final CompInfoVo compInfoVo = compVos.get(position);
			String val1 = compInfoVo.getImgUrl();
			// Without an image URL the page shows the entry's drawable resource, as the fallback
			// banners do; otherwise FinalBitmap loads the URL.
			if (TextUtils.isEmpty(val1)) {
				v.setImageResource(compInfoVo.getResId());
			}else {
				fb.display(v, val1);
			}
			pager.addView(v);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String type = compInfoVo.getType();
					String url = compInfoVo.getUrl();
					Logger.v("xdyLog.Show", "type："+type+" url:"+url);
					// A banner without a url does nothing on click.
					if (TextUtils.isEmpty(url)) {
						return;
					}
					// an empty type is treated like "0" and opens the url in the web view
					if (TextUtils.isEmpty(type) || type.equals("0")) {
						Intent it = new Intent(TopicActivity.this,MyWebView.class);
						it.putExtra("url", url);
						it.putExtra("title", compInfoVo.getMsgTopic());
						startActivity(it);
					}else if (type.equals("1")) {
						JSONObject jsonObject = JSON.parseObject(url);
						if (jsonObject.containsKey("goodsInfoId")) {
							String id = jsonObject.getString("goodsInfoId");
							if (!TextUtils.isEmpty(id)) {
								Intent it = new Intent(TopicActivity.this,ActivityDetailsGroupActivity.class);
								it.putExtra("id", id);
								it.putExtra("type", "activity");
								startActivity(it);
							}
						}
					}
				}
			});

			return vwpager_content_vws.get(position);

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		@Override
		public void onPageSelected(int position) {
			// Turns the old dot white and the new one yellow, for example dot 0 white and dot 1
			// yellow when moving to page 1.
			stubVws.get(curPage).setImageResource(R.drawable.circle_white);
			curPage = position;
			stubVws.get(curPage).setImageResource(R.drawable.circle_yellow);
		}
		public int getNextPage() {
        	// Wraps around, for example (2+1)%3 = 0 with three pages.
        	return (curPage+1)%getCount();
        }
	}
	/**
	 * 通过编写代码实现视图装载
	 */
	private void loadViewForCode() {
		// Must run before bindView, which finds the banner, dots and tabs inside the header and
		// content views set here.
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(R.layout.topic_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.topic_content_view, null,false);
		scrollView.setZoomView(headView);
		scrollView.setScrollContentView(contentView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Adscroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer can't be scheduled again, so the field is cleared and the next
		// onResume creates a new one through Adscroll.
		if (timer!=null) {
			timer.cancel();
		}
		timer=null;
	}
}
