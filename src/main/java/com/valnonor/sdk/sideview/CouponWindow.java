/*
 * Builds a paged coupon list panel, loads page 1 when it is created, and appends further pages
 * when the user scrolls to the bottom and stops. show() builds a fresh instance each time and
 * returns its root layout for the caller to place. loadCoupons fetches a page in the background,
 * appends the entries, refreshes the adapter, and sets is_end once the current page reaches the
 * total. Each row has a claim button that calls claim(), which marks the entry and greys the
 * button when the server answers with a equal to 1. The back and close buttons hand control to
 * HomeFloatWindow.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ClickUtil;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponWindow implements View.OnClickListener {

    /**
     * Both statics are replaced on every show(), so view always holds the most recently built
     * panel.
     */
    public static CouponWindow instance;
    public Context context;
    public LayoutInflater inflater;
    public static LinearLayout view;
    public TextView close_view;
    public ListView couponList;//优惠券列表
    /**
     * Grows as pages arrive; the adapter reads it directly, and claim updates its entries in place
     * by position.
     */
    public List<DealResult.ListsBean> coupons = new ArrayList<>();//优惠卷List集合
    public CouponAdapter adapter;
    public ImageView back;
    /**
     * Once set, reaching the bottom shows a toast instead of sending a request.
     */
    public boolean is_end=false;
    /**
     * The page number sent with each request starts at 1 because the constructor loads the first
     * page.
     */
    public int page=1;

    /**
     * Both branches end by constructing a new CouponWindow, whose constructor assigns the static
     * view, so the returned layout is always the new one.
     */
    public static LinearLayout show(Context context){
        if(view==null){
            instance=new CouponWindow(context);
        }else {
            instance=null;
            view=null;
            instance=new CouponWindow(context);
        }
        return view;
    }

    public CouponWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the caller of show attaches the returned layout.
        view = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,"layout","window_coupon"), null);
        close_view=view.findViewById(MResource.getIdByName(this.context,"id","close"));
        close_view.setOnClickListener(this);

        back=view.findViewById(MResource.getIdByName(this.context,"id","back"));
        back.setOnClickListener(this);//加载后退事件

        // Must come after view is inflated, because initList looks up the list inside it.
        initList();
    }

    public final void initList() {
        couponList=view.findViewById(MResource.getIdByName(this.context,"id","coupon_list"));//优惠目录
        adapter=new CouponAdapter();//初始化Adapter来解析list显示的数据
        couponList.setAdapter(adapter);
        // Loading takes two steps: onScroll sets state when the last item is visible, and
        // onScrollStateChanged loads only when scrolling stops with state set and more than 2000
        // ms since the last load.
        couponList.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean state=false;
            long lastLoadTime=0;
            long currentTime=0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentTime=System.currentTimeMillis();//初始化现在时间
                double interval_time=currentTime-lastLoadTime;//现在时间减去最后一次时间
                // For example, a stop at the bottom at 10000 ms with lastLoadTime 0 loads the next
                // page. A second stop at 11500 ms gives an interval of 1500 and is ignored, but
                // state stays set, so a later stop can still load.
                if(state==true&&scrollState==SCROLL_STATE_IDLE&&(interval_time>2000)){//滑到底部加载更多
                    if(!is_end){
                        // The page number advances before the request; a failed request takes it
                        // back, so the next attempt asks for that page again.
                        page++;
                        loadCoupons();
                    }else{
                        Toast.makeText(context,"沒有更多数据",Toast.LENGTH_LONG).show();
                    }
                    // Both are reset in the is_end branch as well, so the "no more" toast keeps
                    // the same 2 second spacing.
                    state=false;
                    lastLoadTime=currentTime;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The check totalItemCount>0 keeps an empty list from counting as scrolled to the
                // bottom.
                if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
                    state=true;
                }
            }
        });
        // Requests page 1 after the adapter and listener are in place.
        loadCoupons();
    }

    public void loadCoupons() {
        new AsyncTask<Void, Void, DealResult>() {//异步加载优惠券
            @Override
            public DealResult doInBackground(Void... params) {
                // Any exception leaves result null, and onPostExecute treats that as a failure.
                DealResult result = null;
                try {
                    result = ApiClient.getInstance(context).getCouponList(""+page);//调用api方法去得到结果
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(DealResult dealResult) {
                super.onPostExecute(dealResult);

                if(dealResult==null){
                    if(page>1){
                        page--;
                    }
                    return;
                }

                // An empty or missing list leaves the adapter untouched, but the end check below
                // still runs.
                if(dealResult.getLists()!=null&&dealResult.getLists().size()!=0){
                    coupons.addAll(dealResult.getLists());//获取后台优惠券的集合
                    adapter.notifyDataSetChanged();
                }

                // For example, now_page 3 with total_page 3 sets is_end, even when that last page
                // held no entries.
                if(dealResult.getNow_page()==dealResult.getTotal_page()){
                    is_end=true;
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if(back.getId()==view.getId()){
            HomeFloatWindow.popView();
        }
        if(close_view.getId()==view.getId()){
            HomeFloatWindow.closeAll();
        }
    }

    /**
     * As an inner class it reads the outer coupons list, so the row count follows that list.
     */
    public class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row instead of reusing convertView, so the text, listener
            // and tint below start from the layout's defaults.
            View view = View.inflate(context,MResource.getIdByName(context,"layout","window_coupon_item"),null);
            TextView number=view.findViewById(MResource.getIdByName(context,"id","coupon_number"));
            number.setText(""+coupons.get(position).getCoupon_money());//优惠券金额

            TextView coupon_need=view.findViewById(MResource.getIdByName(context,"id","coupon_need"));

            coupon_need.setText("充值满" +coupons.get(position).getPay_money()+"元可用");
            SpannableString msp=new SpannableString(coupon_need.getText().toString());
            // Only the amount is coloured. The text starts with a three-character prefix, so the
            // span runs from index 3 to 3 plus the amount's length; pay_money 100 gives red on
            // indices 3 to 6.
            msp.setSpan(new ForegroundColorSpan(Color.RED), 3,
                    (""+coupons.get(position).getPay_money()).length()+3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            coupon_need.setText(msp);

            TextView time=view.findViewById(MResource.getIdByName(context,"id","time"));
            time.setText(coupons.get(position).getTime());

            final TextView submit=view.findViewById(MResource.getIdByName(context,"id","sumbit"));
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickUtil.preventRepeatClick(v);
                    // Status is checked again at click time, so a coupon marked claimed since the
                    // row was drawn is not sent again.
                    if(coupons.get(position).getGetstatus()!=1){
                        claim(position,""+coupons.get(position).getCid(),submit);
                    }
                }
            });
            if(coupons.get(position).getGetstatus()==1){
                submit.setText("已领取");
                // setBackgroundTintList exists only from API 21, so older devices show the changed
                // text without the grey tint.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    submit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                }
            }
            return view;
        }
    }

    /**
     * position indexes coupons, and submit is that row's button, updated directly so the row
     * changes without a reload.
     */
    public final void claim(final int position, final String cid, final TextView submit) {
        new AsyncTask<Void,Void,String>(){
            @Override
            public String doInBackground(Void... params) {
                return ApiClient.getInstance(context).receiveCoupon(cid);
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // An empty response shows a retry toast and changes nothing.
                    if(s.equals("")){
                        Toast.makeText(context,"领取失败,稍后再试",Toast.LENGTH_LONG).show();
                    }else{
                        JSONObject jobj=new JSONObject(s);
                        // Setting the status in the list keeps the claimed look when the row is
                        // redrawn. The message in b is shown whether or not the claim succeeded.
                        if(jobj.getInt("a")==1){
                            coupons.get(position).setGetstatus(1);
                            submit.setText("已领取");
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                submit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                            }
                        }
                        Toast.makeText(context,jobj.getString("b"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
