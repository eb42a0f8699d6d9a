/*
 * Shows a month calendar grid above a list of scheduled events, and lets the user page between
 * months, pick a day, add an event and answer course requests. A month's events are fetched from
 * the server through BusinessApi. A successful response with data replaces every stored EvenVo row
 * in the per-user FinalDb with the fetched list. The grid and the list are then rebuilt from that
 * database. The shown month is kept as static offsets from today's date, which the constructor
 * captures, so the offsets carry over to new instances of the activity. A content observer on
 * eventUri and a login broadcast receiver trigger rebuilds or refetches; both are registered in
 * onCreate and released in onDestroy.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.adapter.CalendarViewAdapter;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.FinalFactory;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.EvenVo;
import com.renlario.childrenpalace.app.vo.ScheduleVO;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.dayListVo;
import com.renlario.childrenpalace.app.widget.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 课程表活动
 */
@SuppressLint("ResourceAsColor")
public class CalendarActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnLongClickListener, View.OnClickListener {

    private ViewFlipper flipper = null;
    private GestureDetector gestureDetector = null;
    /**
     * Grid adapter for the month being shown; it is recreated, not updated, whenever the offsets
     * or stored events change, and it is also read by item clicks to map positions to dates.
     */
    private CalendarViewAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;
    private Drawable draw = null;
    private static int jumpMonth = 0;      // 相对当前月的偏移量,默认为0（即显示当前月）
    private static int jumpYear = 0;       // 相对当前年的偏移量,默认为0(即当前年)
    /**
     * Today's year, month and day as plain integers, set once in the constructor; month_c runs 1
     * to 12 and has no leading zero.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private Context context;
    private CalendarObserver observer;
    /**
     * Filled by getDateClick with four strings in order: year, month, day and a weekday label.
     */
    private ArrayList<String> scheduleDate;
    private FinalDb finalDb;
    private XListView lV_schedule;
    /**
     * List adapter currently attached to lV_schedule; most paths build a new one and call
     * setAdapter instead of changing its data.
     */
    CalendarAdapter adapter;
    private View headView;
    private View headView2;
    private ImageView titleBack;
    private Button btnRight;
    private BusinessApi api;
    private PeibanApplication application;
    private String userId;
    int gvFlag = 0;
    /**
     * Paging arguments sent as strings with every listEventAction request, so each request asks
     * for records from offset 0 with a page size of 1000.
     */
    private int startRecord = 0;
    private int pageCount = 1000;
    /**
     * Event list behind the current adapter; it is reassigned to fresh database query results
     * rather than filled in place.
     */
    private List<EvenVo> courseList = new ArrayList<EvenVo>();
    private ScheduleVO scheduleVO;
    private ScheduleVO scheduleVO_del;
    private String TAG = "CalendarActivity";
    private RelativeLayout addEven;
    private Dialog builder;
    private UserInfoVo userInfoVo;
    /**
     * True while headView is attached to the list, which is the day view showing one day's events;
     * false means the list shows every stored event.
     */
    private Boolean hasHead = false;
    List<dayListVo> dayList;
    private String currentYear = "";
    private String currentMonth = "";
    private String currentDay = "";
    private String[] scheduleIDs;
    /**
     * Grid cell highlighted by the last tap, or null when nothing is highlighted or today's cell
     * was tapped; it is static, so it outlives this instance.
     */
    static View ONCLICK_VIEW = null;
    /**
     * Whether the last queried day had events; a new tap reads it to restore the old cell's
     * background before the new day's query overwrites it.
     */
    static boolean HAS_SCHEDULE = false;

    public CalendarActivity() {
        Date date = new Date();
        // Pattern "yyyy-M-d" writes month and day without leading zeros, so splitting on "-"
        // always gives three parts that parseInt accepts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);  //当前日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    /**
     * 刷新课表
     */
    public static final Uri eventUri = Uri.parse("content://com.renlario.childrenpalace.app.ui/evenvo");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rili);

        context = this;
        // 注册对"content://com.renlario.childrenpalace.app.ui/evenvo"这个路径的内容的变化进行监听
        observer = new CalendarObserver();
        // With notifyForDescendants false, only changes notified on exactly eventUri reach the
        // observer, not on paths below it.
        getContentResolver().registerContentObserver(eventUri, false, observer);

        gestureDetector = new GestureDetector(this);

        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        // A userId of "0" or an empty value is treated as not logged in throughout this class,
        // which skips server requests.
        userId = userInfoVo.getUserId();

        api = new BusinessApi();
        // The database is created per user from userInfoVo, so the stored events belong to the
        // logged-in account.
        finalDb = FinalFactory.createFinalDb(this, userInfoVo);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.title_right_button);
        btnRight.setOnClickListener(this);
        lV_schedule = (XListView) findViewById(R.id.lv_schedule);
        // Pull-to-refresh and load-more are both off; refreshes come from month changes, onResume,
        // the observer and the login broadcast.
        lV_schedule.setPullLoadEnable(false);
        lV_schedule.setPullRefreshEnable(false);
        headView = LayoutInflater.from(this).inflate(R.layout.calendar_head_layout, null);
        headView2 = LayoutInflater.from(this).inflate(R.layout.calendar_head2_layout, null);
        // headView goes before headView2; the toggle in onClick and testShow re-adds them in the
        // same order so headView stays on top.
        lV_schedule.addHeaderView(headView);
        lV_schedule.addHeaderView(headView2);
        // Starts in day view because headView is attached.
        hasHead = true;
        addEven = (RelativeLayout) findViewById(R.id.add_even);
        addEven.setOnClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipper.removeAllViews();
        // The list starts with every stored event; initDate below may narrow it to today's events.
        courseList = finalDb.findAll(EvenVo.class);
        adapter = new CalendarAdapter(CalendarActivity.this,
                R.layout.calendar_item_layout, courseList);
        lV_schedule.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only a logged-in user fetches the shown month; calls pass year_c and month_c with the
        // offsets, and initData turns them into the target month.
        if (!userId.equals("0") && !TextUtils.isEmpty(userId)) {
            initData("0", "" + year_c, "" + month_c, null, jumpYear, jumpMonth, 0);
        }

        // Built before the server reply, so the first grid reflects whatever events are already
        // stored.
        calV = new CalendarViewAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, finalDb);
        addGridView(); // 添加一个gridView
        gridView.setAdapter(calV);
        // The flipper was emptied above, so the grid is its only child.
        flipper.addView(gridView, 0);

        topText = (TextView) findViewById(R.id.toptext);
        // Runs after the list adapter is set, so it replaces the all-events list only when today
        // has events.
        initDate();

        /**
         * 注册广播接收器：刷新课表
         */
        registerRecevier();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations from onCreate are undone here, so the observer and receiver stop
        // calling into this finished activity.
        getContentResolver().unregisterContentObserver(observer);
        unregisterRecevier();
    }

    public void initDate() {
        // Builds the where clause on the stored yyyyMMdd key; month 3 and day 7 become 03 and 07,
        // so the key ends in 0307 after the year.
        String fwhere = String.format("evenTime='%s'", String.format("%d%02d%02d", year_c, month_c, day_c));
        List<EvenVo> list = finalDb.findAllByWhere(EvenVo.class, fwhere);

        // With no events today the list keeps its current adapter, and HAS_SCHEDULE is left
        // unchanged.
        if (list != null && list.size() > 0) {
            HAS_SCHEDULE = true;
            adapter = new CalendarAdapter(CalendarActivity.this,
                    R.layout.calendar_item_layout, list);
            lV_schedule.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 上一月
     *
     * @param view
     */
    public void previous_year(View view) {
        // The new grid is shown at once from stored events; initData's success callback rebuilds
        // it again with the fetched month.
        addGridView(); // 添加一个gridView
        // Only the month offset moves; jumpYear stays as it is, and initData converts an offset
        // past January into an earlier year.
        jumpMonth--; // 上一个月
        calV = new CalendarViewAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, finalDb);
        gridView.setAdapter(calV);
        // Clearing before adding keeps exactly one grid inside the flipper.
        flipper.removeAllViews();
        flipper.addView(gridView);
        addTextToTopTextView(topText);

        int gvFlag = 0;
        int nextFlag = gvFlag + 1;
        if (!userId.equals("0") && !TextUtils.isEmpty(userId)) {
            // Sends the same base date and the updated offset, so the request covers the month now
            // being shown.
            initData("0", "" + year_c, "" + month_c, null, jumpYear, jumpMonth, 0);
        }
    }

    /**
     * 下一月
     *
     * @param view
     */
    public void next_year(View view) {
        addGridView(); // 添加一个gridView
        // Moves the offset one month forward. As in previous_year, the grid is shown at once and
        // refreshed again when the request succeeds.
        jumpMonth++; // 下一个月
        // Uses the offsets after the increment, so the new grid shows the next month.
        calV = new CalendarViewAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, finalDb);
        gridView.setAdapter(calV);
        flipper.removeAllViews();
        flipper.addView(gridView);
        addTextToTopTextView(topText);

        int gvFlag = 0;
        gvFlag = gvFlag + 1;
        if (!userId.equals("0") && !TextUtils.isEmpty(userId)) {
            // This call passes 1 as gvFlag, while the other callers pass 0.
            initData("0", "" + year_c, "" + month_c, null, jumpYear, jumpMonth, gvFlag);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touches go to gestureDetector; the grid forwards its own touches there
        // too, and each gesture callback below returns false.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 在顶部显示当前所示的年月
     *
     * @param view
     */
    @SuppressLint("NewApi")
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // The year and month come from calV, which derives the shown month from the offsets it was
        // built with.
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
    }

    /**
     * 添加gridView
     */
    private void addGridView() {
        // Builds a new GridView and stores it in gridView, replacing the old reference; callers
        // must then set an adapter and add it to the flipper.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // 取得屏幕的宽度和高度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Reads the screen size, which is used only to choose a column width.
        int Width = display.getWidth();
        int Height = display.getHeight();

        gridView = new GridView(this);
        // Seven columns, one per weekday.
        gridView.setNumColumns(7);
        gridView.setColumnWidth(46);

        // Column width is 46 on every screen except exactly 480 by 800, which gets 69.
        if (Width == 480 && Height == 800) {
            gridView.setColumnWidth(69);
        }
        gridView.setGravity(Gravity.CENTER_VERTICAL);

        // A transparent selector removes the default press highlight; selection is drawn through
        // ONCLICK_VIEW's background instead.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 透明的选中效果
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setBackgroundResource(R.color.white);
        // Returns the detector's result so swipes over the grid reach the same gesture listener as
        // the activity.
        gridView.setOnTouchListener(new View.OnTouchListener() { // 将gridview中的触摸事件回传给gestureDetector
            public boolean onTouch(View v, MotionEvent event) {
                return CalendarActivity.this.gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions between these two bounds belong to the shown month; taps on cells
                // outside that range do nothing.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();

                if (startPosition <= position && position <= endPosition) {
                    // The cell's date text keeps the day before the first dot, so the part at
                    // index 0 is the day number.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    // With no earlier highlight, a tap on today's cell highlights nothing; a tap
                    // on any other cell highlights it.
                    if (ONCLICK_VIEW == null) {
                        if (scheduleDay.equals(String.valueOf(day_c))
                                && scheduleMonth.equals(String.valueOf(month_c))
                                && scheduleYear.equals(String.valueOf(year_c))) {
                            ONCLICK_VIEW = null;
                        } else {
                            ONCLICK_VIEW = view;
                            ONCLICK_VIEW.findViewById(R.id.tvtext).setBackgroundResource(R.drawable.select_bg);
                        }
                    } else {
                        // Restores the previously highlighted cell using HAS_SCHEDULE, which still
                        // describes that earlier day because the new query runs below.
                        if (HAS_SCHEDULE) {
                            ONCLICK_VIEW.findViewById(R.id.tvtext).setBackgroundResource(R.drawable.mark);
                        } else {
                            ONCLICK_VIEW.findViewById(R.id.tvtext).setBackgroundResource(R.color.white);
                        }
                        // Same rule as the first branch: today's cell is never kept as the
                        // highlighted view.
                        if (scheduleDay.equals(String.valueOf(day_c))
                                && scheduleMonth.equals(String.valueOf(month_c))
                                && scheduleYear.equals(String.valueOf(year_c))) {
                            ONCLICK_VIEW = null;
                        } else {
                            ONCLICK_VIEW = view;
                            ONCLICK_VIEW.findViewById(R.id.tvtext).setBackgroundResource(R.drawable.select_bg);
                        }
                    }
                    // Pads month and day to two digits to match stored keys; month 3 and day 7
                    // become "03" and "07", and the year is joined in front.
                    if (Integer.parseInt(scheduleMonth) < 10)
                        scheduleMonth = "0" + scheduleMonth;
                    if (Integer.parseInt(scheduleDay) < 10)
                        scheduleDay = "0" + scheduleDay;
                    String fwhere = String.format("evenTime='%s'", new StringBuilder().append(scheduleYear)
                            .append(scheduleMonth).append(scheduleDay).toString());
                    List<EvenVo> list = finalDb.findAllByWhere(EvenVo.class, fwhere);

                    if (list != null && list.size() > 0) {
                        HAS_SCHEDULE = true;
                        // The old list is cleared before the reference moves to the new query
                        // result; the old adapter is replaced right after.
                        courseList.clear();
                        courseList = list;
                        adapter = new CalendarAdapter(CalendarActivity.this,
                                R.layout.calendar_item_layout, courseList);
                        lV_schedule.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A day without events shows an empty list, and the flag is cleared for
                        // the next tap's restore step.
                        HAS_SCHEDULE = false;
                        courseList.clear();
                        adapter = new CalendarAdapter(CalendarActivity.this,
                                R.layout.calendar_item_layout, courseList);
                        lV_schedule.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        gridView.setLayoutParams(params);
    }

    /**
     * 记录点击位置对应的日期和星期
     */
    protected void getDateClick(int position) {
        // Uses the same in-month bounds as the grid click handler, so taps on cells outside the
        // shown month leave scheduleDate untouched.
        int startPosition = calV.getStartPositon();
        int endPosition = calV.getEndPosition();
        if (startPosition <= position && position <= endPosition) {
            String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
            String scheduleYear = calV.getShowYear();
            String scheduleMonth = calV.getShowMonth();

            //星期
            String week = "";
            // The column is position mod 7, with column 0 as 一 and column 6 as 日; position 9 gives
            // 9 % 7 = 2, which is 三.
            switch (position % 7) {
                case 0:
                    week = "一";
                    break;
                case 1:
                    week = "二";
                    break;
                case 2:
                    week = "三";
                    break;
                case 3:
                    week = "四";
                    break;
                case 4:
                    week = "五";
                    break;
                case 5:
                    week = "六";
                    break;
                case 6:
                    week = "日";
                    break;
            }
            // A new list is made on each valid call, so older contents are never mixed in.
            scheduleDate = new ArrayList<String>();
            scheduleDate.add(scheduleYear);
            scheduleDate.add(scheduleMonth);
            scheduleDate.add(scheduleDay);
            scheduleDate.add(week);
        }
    }

    private void testShow() {
        // Moves the list view from day view to all-events view, the same steps as the title button
        // in onClick.
        if (hasHead) {
            lV_schedule.removeHeaderView(headView);
            hasHead = false;
            btnRight.setText("日历");
            courseList = finalDb.findAll(EvenVo.class);
            adapter = new CalendarAdapter(CalendarActivity.this,
                    R.layout.calendar_item_layout, courseList);
            lV_schedule.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // headView2 is removed and added back after headView so the two headers keep their
            // original order.
            lV_schedule.removeHeaderView(headView2);
            lV_schedule.addHeaderView(headView);
            lV_schedule.addHeaderView(headView2);
            String fwhere = String.format("evenTime='%s'", String.format("%d%02d%02d", year_c, month_c, day_c));
            courseList = finalDb.findAllByWhere(EvenVo.class, fwhere);
            adapter = new CalendarAdapter(CalendarActivity.this,
                    R.layout.calendar_item_layout, courseList);
            lV_schedule.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            hasHead = true;
            btnRight.setText("列表");
        }
    }

    @Override
    public void onClick(View arg0) {
        // The title button switches between day view and all events; the button text is set in
        // each branch.
        switch (arg0.getId()) {
            case R.id.title_right_button:
                // In day view: drop headView, list every stored event, and set the button to 日历.
                if (hasHead) {
                    lV_schedule.removeHeaderView(headView);
                    hasHead = false;
                    btnRight.setText("日历");
                    courseList = finalDb.findAll(EvenVo.class);
                    adapter = new CalendarAdapter(CalendarActivity.this,
                            R.layout.calendar_item_layout, courseList);
                    lV_schedule.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // In all-events view: restore both headers in order, list only today's events,
                    // and set the button to 列表.
                    lV_schedule.removeHeaderView(headView2);
                    lV_schedule.addHeaderView(headView);
                    lV_schedule.addHeaderView(headView2);
                    String fwhere = String.format("evenTime='%s'", String.format("%d%02d%02d", year_c, month_c, day_c));
                    courseList = finalDb.findAllByWhere(EvenVo.class, fwhere);
                    adapter = new CalendarAdapter(CalendarActivity.this,
                            R.layout.calendar_item_layout, courseList);
                    lV_schedule.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    hasHead = true;
                    btnRight.setText("列表");
                }
                break;
            case R.id.add_even:
                // When not logged in, a logout broadcast goes out and the login screen opens with
                // tag "2"; otherwise the add-event screen opens.
                if (userId.equals("0") || TextUtils.isEmpty(userId)) {
                    sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_LOGIN_OUT"));
                    Intent intent = new Intent(CalendarActivity.this, Login2Activity.class);
                    intent.putExtra("tag", "2");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AddCaseActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Computes the target month from base year and month plus the month offset, requests that
     * month, and rebuilds grid and list on success.
     */
    public void initData(final String userType, final String year, final String month,
                         String day, final int jumpYear, final int jumpMonth, final int gvFlag) {
        int targetYear = Integer.parseInt(year) + jumpYear;
        // The month offset is added to the 1-based month; the branches below fold the sum back
        // into 1 to 12 and adjust the year.
        int stepMonth = Integer.parseInt(month) + jumpMonth;
        int stepYear;
        if (stepMonth > 0) {
            // A positive multiple of 12 means December: stepMonth 24 gives year + 2 - 1 and month
            // 12, and 14 gives year + 1 and month 2.
            if (stepMonth % 12 == 0) {
                stepYear = Integer.parseInt(year) + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = Integer.parseInt(year) + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // For zero or negative sums the year drops by one more than the whole years in the
            // sum; -2 gives year - 1 and month 10, and 0 gives year - 1 and month 12.
            stepYear = Integer.parseInt(year) - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
            int wrappedMonth = stepMonth % 12;
        }
        currentYear = String.valueOf(stepYear);
        currentMonth = String.valueOf(stepMonth);
        currentDay = String.valueOf(day);
        // Pads the month to two digits so the request's period string is year followed by MM.
        if (Integer.parseInt(currentMonth) < 10)
            currentMonth = "0" + currentMonth;
        // The period is sent as yyyyMM together with the fixed paging values; the request result
        // arrives in the callback below.
        api.listEventAction(this, userId, userType, new StringBuilder().append(currentYear)
                        .append(currentMonth).toString(), null,
                startRecord + "", pageCount + "", new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Server error replies are passed to ErrorCode.isError; nothing in this
                        // callback updates the screen after one.
                        if (!ErrorCode.isError(CalendarActivity.this, t)) {
                            String data = ErrorCode.getData(null, t);

                            // An empty data field skips the database replace but still rebuilds
                            // the grid and list below.
                            if (!TextUtils.isEmpty(data)) {
                                Log.e(TAG, data + "");
                                List<EvenVo> newShowBarList = new ArrayList<EvenVo>();
                                JSONObject obj = (JSONObject) JSON.parse(data);
                                // The reply is a JSON object whose "evenlist" field holds the
                                // event array, parsed into EvenVo objects with fastjson.
                                newShowBarList = (List<EvenVo>) JSON.parseArray(obj.getString("evenlist"), EvenVo.class);

                                // Every stored event is deleted first, so after a reply the table
                                // holds only the month just fetched.
                                List<EvenVo> list = finalDb.findAll(EvenVo.class);
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        finalDb.delete(list.get(i));
                                    }
                                }

                                for (int i = 0; i < newShowBarList.size(); i++) {
                                    EvenVo evenVo = new EvenVo();
                                    // The key is the raw evenTime with the list index appended, so
                                    // two events with the same time still get different ids.
                                    evenVo.set_id(newShowBarList.get(i).getEvenTime() + i + "");
                                    Logger.v(TAG, "newShowBarList.get(i).getEvenTime() + i="
                                            + newShowBarList.get(i).getEvenTime() + i);
                                    // A record whose copy or save throws is skipped, and the loop
                                    // goes on with the next record.
                                    try {
                                        evenVo.setCourseId(newShowBarList.get(i).getCourseId());
                                        evenVo.setEvenName(newShowBarList.get(i).getEvenName());
                                        // Only the first eight characters are kept, matching the
                                        // yyyyMMdd keys used by every evenTime query in this
                                        // class.
                                        evenVo.setEvenTime(newShowBarList.get(i).getEvenTime().substring(0, 8));
                                        evenVo.setEvenType(newShowBarList.get(i).getEvenType());
                                        evenVo.setIsfinish(newShowBarList.get(i).getIsfinish());
                                        evenVo.setLatitude(newShowBarList.get(i).getLatitude());
                                        evenVo.setLesson_location(newShowBarList.get(i).getLesson_location());
                                        evenVo.setLongitude(newShowBarList.get(i).getLongitude());
                                        evenVo.setMemo(newShowBarList.get(i).getMemo());
                                        evenVo.setPercent(newShowBarList.get(i).getPercent());
                                        evenVo.setStuCourseId(newShowBarList.get(i).getStuCourseId());
                                        evenVo.setTeachWay(newShowBarList.get(i).getTeachWay());
                                        evenVo.setOrderDetId(newShowBarList.get(i).getOrderDetId());
                                        evenVo.setOrderId(newShowBarList.get(i).getOrderId());

                                        evenVo.setCourseHour(newShowBarList.get(i).getCourseHour());

                                        evenVo.setIsconfirm(newShowBarList.get(i).getIsconfirm());

                                        evenVo.setIscourse(newShowBarList.get(i).getIscourse());
                                        evenVo.setOperator(newShowBarList.get(i).getOperator());
                                        evenVo.setStu_id(newShowBarList.get(i).getStu_id());
                                        evenVo.setTeach_id(newShowBarList.get(i).getTeach_id());
                                        finalDb.save(evenVo);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            // The grid uses jumpMonth and jumpYear as they were when the request
                            // was made, since the final parameters shadow the static fields.
                            flipper.removeAllViews();
                            calV = new CalendarViewAdapter(context,
                                    getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, finalDb);
                            addGridView(); // 添加一个gridView
                            gridView.setAdapter(calV);
                            flipper.addView(gridView);
                            addTextToTopTextView(topText);
                            // The list reload follows the current mode: every stored event without
                            // headView, or today's events with it.
                            if (!hasHead) {
                                courseList = finalDb.findAll(EvenVo.class);
                                adapter = new CalendarAdapter(CalendarActivity.this,
                                        R.layout.calendar_item_layout, courseList);
                                lV_schedule.setAdapter(adapter);
                            } else {
                                String fwhere = String.format("evenTime='%s'",
                                        String.format("%d%02d%02d", year_c, month_c, day_c));
                                courseList = finalDb.findAllByWhere(EvenVo.class, fwhere);
                                adapter = new CalendarAdapter(CalendarActivity.this,
                                        R.layout.calendar_item_layout, courseList);
                                lV_schedule.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);

                    }
                });
    }

    public void courseCompleteAction(String stuCourse) {
        // Reports a course as completed for the current user and shows a toast with the result;
        // the list is not reloaded here.
        api.courseCompleteAction(this, userId, stuCourse, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(CalendarActivity.this, t)) {
                    showToast("提交失败,请稍后重试");
                } else {
                    showToast("上课完成");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);

            }
        });
    }

    public void confirmCourseAction(String stuCourse, final String confirmFlag) {
        // The accept button sends confirmFlag "1" and the refuse button sends "2", and the success
        // toast is chosen from that flag.
        api.confirmCourseAction(this, userId, stuCourse, confirmFlag, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                if (ErrorCode.isError(CalendarActivity.this, t)) {
                    showToast("提交失败,请稍后重试");
                } else {

                    if (confirmFlag.equals("1")) {
                        showToast("确认成功");
                    } else if (confirmFlag.equals("2")) {
                        showToast("拒绝成功");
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
     * Compares each entry's schdate with the dashes removed to s; it returns at the first match,
     * and an empty list gives false.
     */
    public static boolean isHave(List<dayListVo> dayList, String s) {
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).getSchdate().replace("-", "").equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View arg0) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key a broadcast goes out and false is returned without calling super; super
        // runs only if sending throws.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                sendBroadcast(new Intent("intent.action.childrenpalace.ACTION_CALLBACK"));
                return false;
            } catch (Exception ee) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches the views of one list row so that recycled rows skip the findViewById lookups;
     * getView stores it as the row's tag.
     */
    static class ViewHolder {
        TextView tag;
        TextView title;
        TextView time;
        TextView progress;
        TextView progress2;
        TextView memo;
        TextView address;
        TextView status;
        RelativeLayout layout;
        RelativeLayout layout4;
        RelativeLayout layout2;
        RelativeLayout layout3;
        Button btnFinish;
        Button btnConfirm;
        Button btnRefuse;
        Button btnData;
        ImageView img_consultion;
        ImageView img_address;

        /**
         * Looks up every view once for a freshly inflated row; all of them must exist in the row
         * layout for bindView to work.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tag = (TextView) view.findViewById(R.id.calendar_item_tag);
            viewHolder.title = (TextView) view.findViewById(R.id.calendar_item_title);
            viewHolder.time = (TextView) view.findViewById(R.id.calendar_item_time);
            viewHolder.progress = (TextView) view.findViewById(R.id.calendar_progress);
            viewHolder.progress2 = (TextView) view.findViewById(R.id.calendar_progress_tv2);
            viewHolder.memo = (TextView) view.findViewById(R.id.calendar_mome);
            viewHolder.address = (TextView) view.findViewById(R.id.calendar_address);
            viewHolder.status = (TextView) view.findViewById(R.id.calendar_status);
            viewHolder.btnFinish = (Button) view.findViewById(R.id.btn_finish);
            viewHolder.btnRefuse = (Button) view.findViewById(R.id.btn_refuse);
            viewHolder.btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            viewHolder.btnData = (Button) view.findViewById(R.id.btn_data_class);
            viewHolder.layout = (RelativeLayout) view.findViewById(R.id.calendar_item1);
            viewHolder.layout2 = (RelativeLayout) view.findViewById(R.id.calendar_item3);
            viewHolder.layout3 = (RelativeLayout) view.findViewById(R.id.calendar_item_new);
            viewHolder.layout4 = (RelativeLayout) view.findViewById(R.id.calendar_item_new1);
            viewHolder.img_consultion = (ImageView) view.findViewById(R.id.img_consultion);
            viewHolder.img_address = (ImageView) view.findViewById(R.id.calendar_img_address);
            return viewHolder;
        }
    }

    /**
     * 课表的adpter
     */
    public class CalendarAdapter extends BaseAdapter {

        /**
         * The constructor stores the list as given, so getCount and bindView read the caller's
         * list directly.
         */
        Context context;
        int layout;
        List<EvenVo> list;

        public CalendarAdapter(Context context, int layout, List<EvenVo> list) {
            this.context = context;
            this.layout = layout;
            this.list = list;
        }

        @Override
        public int getCount() {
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
            // A row is inflated only when none is offered for reuse; reused rows get their holder
            // back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindView(viewHolder, position);
            return convertView;
        }

        public void bindView(ViewHolder viewHolder, int position) {
            // Rows are recycled, so every optional part is reset to hidden before this event's
            // data decides what shows.
            viewHolder.layout2.setVisibility(View.GONE);
            viewHolder.layout3.setVisibility(View.GONE);
            viewHolder.layout.setVisibility(View.GONE);
            viewHolder.img_consultion.setVisibility(View.GONE);
            viewHolder.img_address.setVisibility(View.GONE);
            viewHolder.btnFinish.setVisibility(View.INVISIBLE);
            viewHolder.btnData.setVisibility(View.INVISIBLE);
            viewHolder.btnConfirm.setVisibility(View.INVISIBLE);
            viewHolder.btnRefuse.setVisibility(View.INVISIBLE);
            final EvenVo courseListVo = list.get(position);
            String tempString = "";
            tempString = courseListVo.getEvenType();
            // The event type picks the tag colour and the optional sections; only 培训课程 shows the
            // three course sections, and any unmatched type uses tag_else.
            if (!TextUtils.isEmpty(tempString)) {

                if (tempString.equals("活动")) {
                    viewHolder.img_consultion.setVisibility(View.VISIBLE);
                    viewHolder.img_address.setVisibility(View.VISIBLE);
                    viewHolder.tag.setBackgroundColor(getResources()
                            .getColor(R.color.tag_activity));

                } else if (tempString.equals("社团") || tempString.equals("学生社团")) {
                    viewHolder.img_consultion.setVisibility(View.VISIBLE);
                    viewHolder.img_address.setVisibility(View.VISIBLE);
                    viewHolder.tag.setBackgroundColor(getResources()
                            .getColor(R.color.tag_interest));

                } else if (tempString.equals("培训课程")) {
                    viewHolder.img_consultion.setVisibility(View.VISIBLE);
                    viewHolder.img_address.setVisibility(View.VISIBLE);
                    viewHolder.layout2.setVisibility(View.VISIBLE);
                    viewHolder.layout.setVisibility(View.VISIBLE);
                    viewHolder.layout3.setVisibility(View.VISIBLE);
                    viewHolder.tag.setBackgroundColor(getResources()
                            .getColor(R.color.tag_course));
                } else {
                    viewHolder.tag.setBackgroundColor(getResources().getColor(
                            R.color.tag_else));
                }
                viewHolder.tag.setText(tempString);
            }
            tempString = courseListVo.getEvenName();
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.title.setText(tempString);
            }
            tempString = courseListVo.getEvenTime();
            // The stored yyyyMMdd key is reformatted for display as year 年, month 月, day 日; a
            // parse failure is only logged.
            if (!TextUtils.isEmpty(tempString)) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyyMMdd");
                    Date date = format.parse(tempString);
                    format = new SimpleDateFormat("yyyy年MM月dd日");
                    String now = format.format(date);
                    viewHolder.time.setText(now);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            {
                tempString = courseListVo.getLesson_location();
                // The location row shows only when a location exists; otherwise it is hidden and
                // its text cleared so a reused row shows nothing old.
                if (!TextUtils.isEmpty(tempString)) {
                    viewHolder.layout4.setVisibility(View.VISIBLE);
                    viewHolder.address.setText(tempString);
                } else {
                    viewHolder.address.setText("");
                    viewHolder.layout4.setVisibility(View.GONE);
                }
            }
            tempString = courseListVo.getMemo();
            viewHolder.memo.setText(tempString);

            // Both progress views get the percent text, but progress2 is always hidden.
            tempString = courseListVo.getPercent();
            viewHolder.progress.setText(tempString);

            tempString = courseListVo.getPercent();
            viewHolder.progress2.setText(tempString);
            viewHolder.progress2.setVisibility(View.GONE);
            String operatorId = "";
            operatorId = courseListVo.getOperator();
            // When the current user made the request, status text shows their request's state;
            // otherwise it shows a request received from someone else.
            if (!TextUtils.isEmpty(operatorId)) {

                if (operatorId.equals(userId)) {
                    viewHolder.btnConfirm.setVisibility(View.INVISIBLE);
                    viewHolder.btnRefuse.setVisibility(View.INVISIBLE);

                    // For the sender, isconfirm "0" means pending, "1" accepted and "2" refused;
                    // other values leave the status text as it was.
                    if (courseListVo.getIsconfirm().equals("0")) {
                        viewHolder.status.setText("发送约课请求，对方确认中");
                    } else if (courseListVo.getIsconfirm().equals("1")) {
                        viewHolder.status.setText("对方接受了你的约课请求");
                    } else if (courseListVo.getIsconfirm().equals("2")) {
                        viewHolder.status.setText("对方拒绝了你的约课请求");
                    }

                    // The finish button appears only for an accepted course that is not yet
                    // finished.
                    if (courseListVo.getIsfinish().equals("0")
                            && courseListVo.getIsconfirm().equals("1")) {
                        viewHolder.btnFinish.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.btnFinish.setVisibility(View.INVISIBLE);
                    }
                    // The course data button appears only when iscourse is above zero.
                    if (courseListVo.getIscourse() > 0) {
                        viewHolder.btnData.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.btnData.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The receiver gets accept and refuse buttons only while the request is still
                    // pending.
                    if (courseListVo.getIsconfirm().equals("0")) {
                        viewHolder.status.setText("收到约课请求");
                        viewHolder.btnConfirm.setVisibility(View.VISIBLE);
                        viewHolder.btnRefuse.setVisibility(View.VISIBLE);
                    } else if (courseListVo.getIsconfirm().equals("1")) {
                        viewHolder.status.setText("接受了对方的约课请求");
                    } else if (courseListVo.getIsconfirm().equals("2")) {
                        viewHolder.status.setText("拒绝了对方的约课请求");
                    }

                }

            }

            // Listeners are set on every bind so a reused row acts on the event it now shows, not
            // the one it showed before.
            viewHolder.btnData.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CalendarActivity.this,
                            DataClassActivity.class);
                    intent.putExtra("data", courseListVo);
                    startActivity(intent);
                }
            });

            viewHolder.btnFinish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    courseCompleteAction(courseListVo.getStuCourseId());
                }
            });
            viewHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    confirmCourseAction(courseListVo.getStuCourseId(), "1");
                }
            });
            viewHolder.btnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCourseAction(courseListVo.getStuCourseId(), "2");
                }
            });

            // The button row is hidden when none of the four buttons is visible, which overrides
            // the VISIBLE set for 培训课程 above.
            if (viewHolder.btnRefuse.getVisibility() == View.INVISIBLE
                    && viewHolder.btnFinish.getVisibility() == View.INVISIBLE
                    && viewHolder.btnConfirm.getVisibility() == View.INVISIBLE
                    && viewHolder.btnData.getVisibility() == View.INVISIBLE) {
                viewHolder.layout2.setVisibility(View.GONE);
            } else {
                viewHolder.layout2.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * After a login broadcast the user is read again and, if logged in, the shown month is fetched
     * again; both adapters are then notified.
     */
    private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("intent.action.childrenpalace.ACTION_LOGIN_FINISH".equals(action)) {
                Logger.v("xdyLog.Show", "登录成功，刷新<我的>页面");
                application = (PeibanApplication) getApplication();
                userInfoVo = application.getUserInfoVo();
                userId = userInfoVo.getUserId();

                if (!userId.equals("0") && !TextUtils.isEmpty(userId)) {
                    initData("0", "" + year_c, "" + month_c, null, jumpYear, jumpMonth, 0);
                }
                adapter.notifyDataSetChanged();
                calV.notifyDataSetChanged();
            }
        }
    };

    /**
     * 注册广播接收器
     */
    private void registerRecevier() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.childrenpalace.ACTION_LOGIN_FINISH");
        // Listens only for the login-finished action; registration happens in onCreate and the
        // matching unregister happens in onDestroy.
        registerReceiver(refreshUiReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unregisterRecevier() {
        unregisterReceiver(refreshUiReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is read again on every resume, so a login made on another screen takes effect
        // here.
        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        userId = userInfoVo.getUserId();

        // On first start this runs just after onCreate, which also sent a request for the same
        // month.
        if (!userId.equals("0") && !TextUtils.isEmpty(userId)) {
            initData("0", "" + year_c, "" + month_c, null, jumpYear, jumpMonth, 0);
        }
        adapter.notifyDataSetChanged();
        calV.notifyDataSetChanged();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private class CalendarObserver extends ContentObserver {
        public CalendarObserver() {
            // The Handler binds to the thread that creates the observer, which is the main thread
            // in onCreate, so onChange may change views.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Rebuilds the grid so day marks reflect the changed events, and replaces the
            // flipper's content with it.
            calV = new CalendarViewAdapter(context, CalendarActivity.this.getResources(), jumpMonth,
                    jumpYear, year_c, month_c, day_c, finalDb);
            addGridView(); // 添加一个gridView
            gridView.setAdapter(calV);
            flipper.removeAllViews();
            flipper.addView(gridView, 0);
            // The adapter was just attached; this notify asks the grid to redraw its cells.
            calV.notifyDataSetChanged();
        }

        @Override
        @SuppressLint("NewApi")
        public void onChange(boolean selfChange, Uri uri) {
            // Sends the URI form of the callback to the same grid rebuild as the one-argument
            // form.
            super.onChange(selfChange, uri);
            onChange(selfChange);
        }
    }
}
