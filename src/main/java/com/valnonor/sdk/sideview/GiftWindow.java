/*
 * Builds the gift panel and fills it page by page from the server. show creates a GiftWindow. Its
 * constructor inflates the layout into the static rootView and wires the back and close buttons,
 * then init sets up two tabs and a list. loadGifts fetches one page off the main thread for the
 * current giftType and page and appends it to gifts, which GiftAdapter renders. A tab switch
 * restarts paging, and scrolling to the end asks for the next page. receiveGift claims one gift
 * and, on success, stores its code so its row becomes a copy button.
 */
package com.valnonor.sdk.sideview;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ClickUtil;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包 弹窗
 */
public class GiftWindow implements View.OnClickListener {

    public LayoutInflater inflater;//布局加载器
    public Context context;
    public ImageView backButton;//返回按钮
    public TextView closeButton;//关闭按钮

    public RadioGroup radioGroup;//标签切换组
    public RadioButton firstTab;//第一个标签
    public RadioButton secondTab;//第二个标签
    public ListView giftList;//礼包列表
    /**
     * 1 for the first tab, 2 for the second; passed to getGiftList as the gift type.
     */
    public int giftType = 1;//当前的礼包类型
    /**
     * 1-based page last requested; reset to 1 on a tab switch and lowered again when a later page
     * fails.
     */
    public int page = 1;//当前页数
    /**
     * Set when a reply's page equals its total page count; only a tab switch clears it.
     */
    public boolean lastPage = false;//是否是最后一页
    /**
     * True while a request is in flight, so the scroll listener starts no new page; a tab switch
     * clears it so the new tab's request is not held back.
     */
    public boolean loading = false;//是否正在加载
    /**
     * Shared by the adapter and both tasks; it is changed only in onPostExecute, which runs on the
     * main thread.
     */
    public List<GiftResult.ListsBean> gifts = new ArrayList<>();//礼包列表
    public GiftAdapter adapter;//列表适配器


    public static GiftWindow instance;

    /**
     * Both branches end the same way: a new GiftWindow whose constructor replaces rootView, so
     * every call returns a freshly inflated panel.
     */
    public static LinearLayout show(Context c) {
        if (rootView == null) {
            instance = new GiftWindow(c);
        } else {
            instance = null;
            rootView = null;
            instance = new GiftWindow(c);
        }
        return rootView;
    }

    public GiftWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The static root must be set before init runs, because init looks up every view through
        // it.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_gift"), null);
        closeButton = rootView.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = rootView.findViewById(MResource.getIdByName(this.context, "id", "back"));//返回按钮
        backButton.setOnClickListener(this);
        init();
    }

    /**
     * Shared across instances; holds the panel of the most recently built GiftWindow.
     */
    public static LinearLayout rootView;

    /**
     * Covers setClipToOutline here and setBackgroundTintList in the adapter, both added in
     * Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void init() {
        radioGroup = rootView.findViewById(MResource.getIdByName(context, "id", "radG"));//标签组
        radioGroup.setClipToOutline(true);
        firstTab = rootView.findViewById(MResource.getIdByName(context, "id", "rad1"));//第一个标签
        secondTab = rootView.findViewById(MResource.getIdByName(context, "id", "rad2"));//第二个标签
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == firstTab.getId()) {
                    firstTab.setBackgroundColor(Color.parseColor("#2598ff"));
                    firstTab.setTextColor(Color.parseColor("#ffffff"));
                    // Alpha 00 makes the unselected tab's background transparent, while its text
                    // keeps the same blue.
                    secondTab.setBackgroundColor(Color.parseColor("#002598ff"));
                    secondTab.setTextColor(Color.parseColor("#2598ff"));
                    // Switching tab restarts paging, so the page-1 reply empties the list before
                    // filling it with the new type.
                    giftType = 1;
                    lastPage = false;
                    page = 1;
                    loading = false;
                    loadGifts();
                }
                if (checkedId == secondTab.getId()) {
                    secondTab.setBackgroundColor(Color.parseColor("#2598ff"));
                    firstTab.setBackgroundColor(Color.parseColor("#002598ff"));
                    secondTab.setTextColor(Color.parseColor("#ffffff"));
                    firstTab.setTextColor(Color.parseColor("#2598ff"));
                    giftType = 2;
                    lastPage = false;
                    page = 1;
                    loading = false;
                    loadGifts();
                }
            }
        });
        giftList = rootView.findViewById(MResource.getIdByName(context, "id", "gift_list"));//礼包列表
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
        giftList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public boolean reachedBottom = false;//是否滑动到底部
            public long now, lastLoadTime;//当前时间，最后加载的时间

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 10 rows, first visible index 6 and 4 visible give 6 + 4 = 10, so the
                // list end is on screen; an empty list never counts as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    reachedBottom = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                now = System.currentTimeMillis();//当前时间
                // A load needs all four: the end was seen, scrolling has stopped, more than 2000
                // ms passed since the last attempt, and no request is running.
                if (reachedBottom && scrollState == SCROLL_STATE_IDLE && now - lastLoadTime > 2000 && !loading) {
                    if (!lastPage) {
                        // page is incremented before loadGifts() because the request is for the
                        // page field; a failed request takes it back.
                        page++;
                        loadGifts();
                    } else {
                        Toast.makeText(context, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    // Reset even on the last page, so the no-more-data toast also waits for
                    // another bottom hit and the 2000 ms gap.
                    reachedBottom = false;
                    lastLoadTime = now;
                }
            }
        });

        // First load, for type 1 and page 1.
        loadGifts();//加载礼包
    }

    /**
     * 加载礼包
     */
    public void loadGifts() {
        loading = true;
        // The tab and page asked for; a reply that no longer matches them (the tab was switched
        // meanwhile) is dropped.
        final int type = giftType, pageNo = page;
        new AsyncTask<Void, Void, GiftResult>() {


            @Override
            public GiftResult doInBackground(Void... voids) {
                GiftResult result = null;
                try {
                    // The page number is sent as a string; any exception leaves result null, which
                    // onPostExecute treats as a failed page.
                    result = ApiClient.getInstance(context).getGiftList(pageNo + "", type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(GiftResult giftResult) {
                // Example: page 2 of type 1 is in flight when the user picks tab 2, so type
                // becomes 2 and page 1, and the old reply is ignored.
                if (type != giftType || pageNo != page) {
                    return;
                }
                // Cleared on page 1 even when the request failed, so a failed first load leaves an
                // empty list.
                if (page == 1) {
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                }
                if (giftResult != null) {
                    gifts.addAll(giftResult.getLists());
                    adapter.notifyDataSetChanged();
                    // Example: now_page 3 with total_page 3 marks the end; the check is exact
                    // equality.
                    if (giftResult.getNow_page() == giftResult.getTotal_page()) {
                        lastPage = true;
                    }
                } else if (page > 1) {
                    // the failed page is asked for again at the next scroll
                    page--;
                }
                loading = false;
            }
        }.execute();
    }

    /**
     * 领取礼包
     *
     * @param id 礼包id
     */
    public void receiveGift(String id, int position) {
        // The gift is taken now: by the time the reply comes the list may hold other gifts.
        final GiftResult.ListsBean gift = gifts.get(position);
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            public GiftReceiveResult doInBackground(Void... voids) {
                GiftReceiveResult c = null;
                try {
                    // id and position are captured when the button is clicked; the reply marks
                    // the gift that was at position then.
                    c = ApiClient.getInstance(context).receiveGift(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return c;
            }

            @Override
            public void onPostExecute(GiftReceiveResult c) {
                super.onPostExecute(c);
                // A null reply means the request threw; it is dropped without a message.
                if (c == null) {
                    return;
                }
                // Status "1" updates the held gift in place, so the redraw shows its code with a
                // copy button.
                if (c.getStatus().equals("1")) {//领取成功
                    gift.setCode(c.getCode());
                    gift.setGetstatus("1");
                    adapter.notifyDataSetChanged();
                } else {//领取失败
                    Toast.makeText(context, c.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Backed directly by gifts; each item's id is its row index.
     */
    public class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int i) {
            return gifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The passed view is replaced by a fresh inflation on every call, so each row starts
            // from layout defaults.
            view = View.inflate(context, MResource.getIdByName(context, "layout", "window_gift_item"), null);
            TextView name = view.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));//名称
            TextView title = view.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));//礼包标题
            TextView code = view.findViewById(MResource.getIdByName(context, "id", "code"));//礼包复制码
            TextView fuzhi = view.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));//复制按钮
            ProgressBar jindu = view.findViewById(MResource.getIdByName(context, "id", "item_gift_jindu"));//剩余进度
            TextView surplus = view.findViewById(MResource.getIdByName(context, "id", "item_gift_surplus"));//剩余百分比
            LinearLayout pro_lin = view.findViewById(MResource.getIdByName(context, "id", "pro_lin"));

            name.setText(gifts.get(position).getName());
            title.setText(gifts.get(position).getExcerpt());
            code.setText(gifts.get(position).getCode());
            surplus.setText(gifts.get(position).getPercentage() + "%");
            // The bar is scaled to the total card count: 200 cards with 50 left fill a quarter of
            // it. The percentage text is shown as the server gives it.
            jindu.setMax(gifts.get(position).getCard_num());
            jindu.setProgress(gifts.get(position).getRemain_num());
            // Status "0" shows the claim button with the remaining stock; any other value shows
            // the code and a copy button.
            if (gifts.get(position).getGetstatus().equals("0")) {//未领取状态
                code.setVisibility(View.GONE);
                pro_lin.setVisibility(View.VISIBLE);
                fuzhi.setText("领取");
                fuzhi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickUtil.preventRepeatClick(v);
                        // position is fixed when the row was built; the id is read from gifts at
                        // that index when clicked.
                        receiveGift(gifts.get(position).getId(), position);
                    }
                });
            } else {//已领取状态
                code.setVisibility(View.VISIBLE);
                pro_lin.setVisibility(View.GONE);
                fuzhi.setText("复制");
                fuzhi.setTextColor(Color.parseColor("#ffffff"));
                fuzhi.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
                fuzhi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickUtil.preventRepeatClick(v);
                        ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the code now held in gifts, which receiveGift fills after a
                        // successful claim.
                        ClipData clipData = ClipData.newPlainText("simple text", gifts.get(position).getCode());
                        c.setPrimaryClip(clipData);
                        Toast.makeText(context, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Two separate checks: back calls HomeFloatWindow.popView and close calls closeAll.
        if (backButton.getId() == v.getId()) {//返回按钮
            HomeFloatWindow.popView();
        }if(closeButton.getId() == v.getId()){
            HomeFloatWindow.closeAll();
        }
    }


}
