/*
 * Builds a side panel that lists charge records and loads them from ApiClient one page at a time
 * as the user scrolls to the bottom. Each call to show() builds a new instance and returns its
 * freshly inflated layout. The constructor wires the close and back buttons to HomeFloatWindow and
 * then starts the first fetch. Fetched rows are appended to one shared records list, which the
 * inner adapter reads directly. pageNumber and lastPage hold the paging state, and only the scroll
 * listener moves it past the first page.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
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

import com.valnonor.sdk.domain.ChargeRecordResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ChargeRecordWindow implements View.OnClickListener {
    private ListView chargeList;
    public Context context;
    private LayoutInflater inflater;
    /**
     * Static and shared by all instances: each constructor overwrites it, and show() returns
     * whatever the newest constructor stored.
     */
    private static LinearLayout windowLayout;
    private TextView closeButton;
    private ImageView backButton;
    private ChargeRecordAdapter adapter;
    private static ChargeRecordWindow instance;
    private List<ChargeRecordResult.DataBean> records = new ArrayList<>();
    /**
     * 1-based page that the next fetch asks for; the scroll listener increments it before
     * fetching, so the request carries the new value.
     */
    private int pageNumber = 1;
    // set once the last page has been loaded
    private boolean lastPage = false;

    /**
     * Both branches end with a new instance and layout; the else branch only drops the old
     * references first, so a previous panel is never reused.
     */
    public static LinearLayout show(Context context) {

        if (windowLayout == null) {
            instance = new ChargeRecordWindow(context);
        } else {
            instance = null;
            windowLayout = null;
            instance = new ChargeRecordWindow(context);
        }
        return windowLayout;
    }

    public ChargeRecordWindow(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_charge_record"), null);
        closeButton = windowLayout.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowLayout.findViewById(MResource.getIdByName(this.context, "id", "back"));
        backButton.setOnClickListener(this);
        setupList();
    }

    private void setupList() {
        chargeList = windowLayout.findViewById(MResource.getIdByName(this.context, "id", "charge_list"));
        adapter = new ChargeRecordAdapter();
        chargeList.setAdapter(adapter);
        chargeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Becomes true once the last row has been on screen and stays true until a load
            // attempt gets past the time gate.
            private boolean state = false;
            private long lastTime;
            private long currentTime;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the visible rows reach the end, e.g. first row 5 plus 5 visible
                // equals 10 total; an empty list (total 0) never sets it.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    state = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentTime = System.currentTimeMillis();
                double difT = currentTime - lastTime;
                if (state && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads at most once per 2000 ms: a stop within 2 s of the last attempt is
                    // ignored but keeps state set, so a later stop can still load. lastTime starts
                    // at 0, so the first check passes.
                    if (difT > 2000) {
                        if (!lastPage) {
                            pageNumber++;
                            fetchRecords();
                        } else {
                            Toast.makeText(context, "沒有更多数据", Toast.LENGTH_SHORT).show();
                        }
                        state = false;
                        lastTime = currentTime;
                    }
                }
            }
        });
        fetchRecords();
    }

    private void fetchRecords() {
        new AsyncTask<Void, Void, ChargeRecordResult>() {
            @Override
            protected ChargeRecordResult doInBackground(Void... voids) {
                // pageNumber is read on the background thread when the task runs and is sent as a
                // decimal string.
                return ApiClient.getInstance(context).getChargeRecords("" + pageNumber);
            }

            @Override
            protected void onPostExecute(ChargeRecordResult chargeRecordResult) {
                // A null result or any code other than "1" leaves the list, the adapter and
                // lastPage unchanged.
                if (chargeRecordResult != null && chargeRecordResult.getCode().equals("1")) {
                    records.addAll(chargeRecordResult.getData());
                    adapter.notifyDataSetChanged();
                    // Exact equality: with total_page 3, lastPage is set only when the fetch for
                    // page 3 succeeds.
                    if (pageNumber == chargeRecordResult.getTotal_page()) {
                        lastPage = true;
                    }
                }
            }
        }.execute();
    }

    public void onClick(View v) {
        if (backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if (closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }
    }

    /**
     * Rows map one to one onto the outer records list, and each row id is simply its position.
     */
    private class ChargeRecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A new row layout is inflated only when no recycled view is passed in; a recycled
                // row is refilled with the current record.
                convertView = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "window_charge_record_item"), null);
            }
            TextView time = convertView.findViewById(MResource.getIdByName(context, "id", "time"));
            TextView type = convertView.findViewById(MResource.getIdByName(context, "id", "type"));
            TextView money = convertView.findViewById(MResource.getIdByName(context, "id", "money"));
            time.setText(records.get(position).getD());
            type.setText(records.get(position).getPaytype());
            // Amount is cut, not rounded, to two decimals and then turned back into a double, e.g.
            // 12.349 shows as 12.34 and 12.3 shows as 12.3, not 12.30.
            money.setText("" + BigDecimal.valueOf(records.get(position).getB()).setScale(2, RoundingMode.FLOOR).doubleValue());
            return convertView;
        }
    }
}
