/*
 * Shows a paged list of posts for the "id" and "userId" passed in the fragment's arguments, and
 * opens a detail fragment with a post's URL when it is tapped. onCreateView sets up the list view
 * and starts the first request through getShowBa. Each successful response is parsed into MovingVo
 * rows and appended to showBarList, and a new MovingAdapter over that same list is bound. Further
 * pages load through the list's load-more callback, which is installed after a successful response
 * and calls getShowBa again. startRecord and sunNum carry the paging offset and the scroll target
 * from one request to the next.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.vo.MovingVo;
import com.renlario.childrenpalace.app.widget.NoScrollXListView;
import com.renlario.childrenpalace.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MoveFragmentFragment extends Fragment{

    private static final String TAG = "MoveFragmentFragment";//调试时显示日志所用的标记

    private View view;
    private MovingAdapter adapter;
    private NoScrollXListView show_listview;

    private BusinessApi api;

    private String id;
    private String type;
    private String userId;

    //当前显示的家园博文列表
    private List<MovingVo> showBarList = new ArrayList<MovingVo>();
    /**
     * Only a default; getShowBa overwrites it with the current list size before every request.
     */
    private int startRecord=0;
    /**
     * Page size sent to the server. The response handler decides whether more pages exist by
     * comparing against the literal 3, not this field, so both have to change together.
     */
    private int pageCount=3;
    /**
     * Holds the list size after the previous load and is the position scrolled to after the next
     * one. After a first page of 3 rows it is 3, so when the second page is appended the view
     * selects position 3, the first new row.
     */
    private int sunNum;

    public MoveFragmentFragment() {
        super();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.show_fragment, container, false);
        api = new BusinessApi();
        show_listview = (NoScrollXListView) view.findViewById(R.id.show_listview);
        // Load-more starts enabled and is switched off by the response handler once a page comes
        // back empty or short. Pull-to-refresh stays off, which is why onRefresh below does
        // nothing.
        show_listview.setPullLoadEnable(true);
        show_listview.setDivider(getResources().getDrawable(R.drawable.h_line));
        show_listview.setPullRefreshEnable(false);

        // getArguments() has to be non-null here, so the fragment must be created with a Bundle
        // holding these keys.
        id = getArguments().getString("id");
        type = getArguments().getString("type");
        userId = getArguments().getString("userId");

        getShowBa();

        show_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentManager fm = getFragmentManager();
                FragmentTransaction transactions = fm.beginTransaction();
                EvaluationFragment evaluationFragment = new EvaluationFragment();
                Bundle bundle=new Bundle();
                // The click position is one more than the index in showBarList: position 0 is not
                // a post, and the first post arrives as position 1.
                bundle.putString("url", showBarList.get(position-1).getUrl());
                evaluationFragment.setArguments(bundle);
                // The transaction replaces whatever is in content_fragment and is not added to the
                // back stack.
                transactions.replace(R.id.content_fragment,evaluationFragment);
                transactions.commit();
            }
        });

        return view;
    }
    /**
     *	获取家园博文列表，滑到底部时通过onLoadMore加载更多。
     */
    public void getShowBa() {

        // The next page starts at the number of rows already held, so every load asks for rows
        // after those already shown.
        startRecord = showBarList.size();
        // The offset and page size are sent as decimal strings, for example "3" and "3" for the
        // second page.
        api.getGroupNews(getActivity(), id,
                startRecord + "", pageCount + "", userId,new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // On an error response the method returns early, so neither the list nor
                        // the load-more state changes.
                        if (ErrorCode.isError(getActivity(), content))
                            return;
                        String data = ErrorCode.getData(null, content);
                        // An empty body or an empty JSON array means nothing is left to load, so
                        // load-more is turned off and the list is left untouched.
                        if (TextUtils.isEmpty(data)||data.equals("[]")) {
                            show_listview.setPullLoadEnable(false);
                            return;
                        }
                        Log.e(TAG,data+"");
                        List<MovingVo>  newShowBarList = new ArrayList<MovingVo>();
                        newShowBarList = JSON.parseArray(data, MovingVo.class);

                        // A page shorter than 3 rows is treated as the last one. With 2 rows,
                        // load-more is disabled. With exactly 3 rows it stays on, so a following
                        // empty page is what finally ends paging.
                        if(newShowBarList.size()<3){
                            show_listview.setPullLoadEnable(false);
                        }else{
                            show_listview.setPullLoadEnable(true);
                        }

                        for (MovingVo comment : newShowBarList) {
                            showBarList.add(comment);
                        }
                        //adapter是用于显示博文的适配器
                        adapter = new MovingAdapter(getActivity(),
                                R.layout.moving_layout, showBarList);
                        // Setting a new adapter moves the list back to the top. That is why
                        // setSelection has to follow this call.
                        show_listview.setAdapter(adapter);
                        // sunNum still holds the size from before this page was appended, so the
                        // selection lands on the first newly added row. It is updated only
                        // afterwards.
                        show_listview.setSelection(sunNum);//相对原来新增的为第一项
                        sunNum = showBarList.size();
                        adapter.notifyDataSetChanged();
                        // The listener is installed again after every successful load. Its
                        // onLoadMore starts the next request, whose offset is the enlarged list
                        // size.
                        show_listview.setXListViewListener(new XListView.IXListViewListener() {

                            @Override
                            public void onRefresh() {

                            }

                            @Override
                            public void onLoadMore() {
                                getShowBa();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                });
    }

    /**
     * Reads directly from the list it was given, which is showBarList itself, so rows appended to
     * that list show up through getCount and getView.
     */
    public class MovingAdapter extends BaseAdapter{
        List<MovingVo> list;
        Context context;
        int layout;

        public MovingAdapter(Context context, int layout, List<MovingVo> list) {
            this.context=context;
            this.layout=layout;
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used for lookups here; the click handler reads
            // showBarList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no view to recycle. A recycled row reuses
            // the ViewHolder stored in its tag, so findViewById runs once per inflated row.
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

        /**
         * Empty fields clear their text views, so a recycled row shows no text from the item it
         * held before.
         */
        public void bindView(ViewHolder viewHolder, final int position) {

            MovingVo courseListVo = list.get(position);
            String tempString = courseListVo.getPublishTime();
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.moving_time.setText(tempString);
            } else {
                viewHolder.moving_time.setText("");
            }
            tempString = courseListVo.getScanNum();
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.moving_counts.setText("浏览" + tempString+ "次");
            } else {
                viewHolder.moving_counts.setText("");
            }
            tempString = courseListVo.getTitle();
            if (!TextUtils.isEmpty(tempString)) {
                viewHolder.moving_content.setText(tempString);
            } else {
                viewHolder.moving_content.setText("");
            }
        }
    }
    /**
     * Caches the three text views of a row layout so they are looked up only once, when the row is
     * first inflated.
     */
    static class ViewHolder {
        TextView moving_time,moving_counts,moving_content;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.moving_time = (TextView) view.findViewById(R.id.moving_time);
            viewHolder.moving_counts = (TextView) view.findViewById(R.id.moving_counts);
            viewHolder.moving_content = (TextView) view.findViewById(R.id.moving_content);
            return viewHolder;
        }

    }
}
