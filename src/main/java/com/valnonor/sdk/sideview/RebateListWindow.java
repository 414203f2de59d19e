/*
 * Shows the user's rebate records in a list inside the floating window, with a radio group that
 * switches between two modes passed to ApiClient.getRebateList. The constructor inflates the page,
 * sets up the list, adapter and radios in initViews, then starts the first load. Loads run on
 * AsyncTask and write into the shared items list that RebateAdapter reads, after which the adapter
 * is told to redraw. Tapping a row opens RebateSubmitWindow for that record, in mode 0 for any row
 * and in mode 1 only for a row with state -1. A successful submit clears the list and reloads it.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.domain.TextDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ClickUtil;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class RebateListWindow implements View.OnClickListener{
    private LayoutInflater inflater;
    private static LinearLayout windowView;
    private Context context;
    private TextView closeButton;
    private ImageView backButton;
    private ListView listView;
    private RebateAdapter adapter;
    private static RebateListWindow instance;
    /**
     * Backing list for RebateAdapter. It is cleared and refilled only on the main thread, in click
     * handlers and onPostExecute, which keeps it in step with what the ListView has been told.
     */
    List<RatabeListResult.CBean> items = new ArrayList<>();
    private RadioGroup radioGroup;
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    /**
     * 0 for the first radio, 1 for any other. It picks both the request sent to the server and how
     * each row is drawn.
     */
    private int mode = 0;


    /**
     * Always inflates a fresh page; the static fields keep only the latest one.
     */
    public static LinearLayout createView(Context context) {
        if(windowView == null) {
            instance = new RebateListWindow(context);
        } else {
            instance = null;
            windowView = null;
            instance = new RebateListWindow(context);
        }
        return windowView;
    }

    public RebateListWindow(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(RebateListWindow.this.context,
                "layout", "window_rabate"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(RebateListWindow.this.context,
                "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(RebateListWindow.this.context,
                "id", "back"));
        backButton.setOnClickListener(this);
        initViews();
        // The first load always uses mode 0, before any radio change.
        loadRebateList();

    }

    /**
     * A reply replaces items; callers clear items first, so the list shows empty while it loads.
     * Of overlapping loads (quick mode switches), a reply for a mode left meanwhile is dropped.
     */
    private void loadRebateList() {
        // mode is read when the load is queued, and checked again when its reply comes.
        final int asked = mode;
        new AsyncTask<Void, Void, RatabeListResult>() {
            @Override
            protected RatabeListResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getRebateList(asked);
            }

            @Override
            protected void onPostExecute(RatabeListResult result) {
                super.onPostExecute(result);
                // Only a result whose getA() is "1" fills the list; on null or any other code the
                // list keeps whatever it already holds.
                if (asked == mode && result != null && result.getA().equals("1")) {
                    items.clear();
                    items.addAll(result.getC());
                }
              // This runs even when a reply is dropped, so a list the caller has just cleared
              // still redraws as empty.
              adapter.notifyDataSetChanged();
            }
        }.execute();
    }
    private void initViews() {
        listView = windowView.findViewById(MResource.getIdByName(context, "id", "rabate_list"));
        adapter = new RebateAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with no date takes its time as date and its money as user amount. The
                // submit page shows getDate and getUser_amount, so these need values. The bean is
                // changed in place, so the change also stays in items.
                if(items.get(position).getDate() == null || items.get(position).getDate().equals("")){
                    items.get(position).setDate(items.get(position).getTime());
                    items.get(position).setUser_amount(items.get(position).getMoney());
                }
                // In mode 0 every row opens the submit page. In mode 1 only rows with state -1 do,
                // so that those records can be submitted again.
                if(mode == 0 || items.get(position).getState() == -1) {
                    HomeFloatWindow.addView(RebateSubmitWindow.createView(context, items.get(position), new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean sucess) {
                            // On success the list is cleared and reloaded for the current mode, so
                            // the submitted record shows its new state.
                            if(sucess){
                                items.clear();
                                loadRebateList();
                            }
                        }
                    }));
                }
            }
        });
        radioGroup = windowView.findViewById(MResource.getIdByName(context, "id", "RadG"));
        firstRadio = windowView.findViewById(MResource.getIdByName(context, "id", "rad1"));
        secondRadio = windowView.findViewById(MResource.getIdByName(context, "id", "rad2"));
        // Each change clears items before loading, so rows from the old mode do not stay on screen
        // while the reply is pending. Any checked id other than the first radio's is treated as
        // mode 1.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == firstRadio.getId()) {
                    mode = 0;
                    items.clear();
                    loadRebateList();
                } else {
                    mode = 1;
                    items.clear();
                    loadRebateList();
                }
            }
        });
    }

    /**
     * Reads items directly; the item id is just the row position.
     */
    public class RebateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // A new row is inflated on every call and the view argument is not reused, so each row
            // is built from scratch.
            view = View.inflate(context, MResource.getIdByName(context, "layout", "window_rabate_item"), null);
            ImageView game_icon = view.findViewById(MResource.getIdByName(context, "id", "game_icon"));
            TextView game_name = view.findViewById(MResource.getIdByName(context, "id", "game_name"));
            TextView time = view.findViewById(MResource.getIdByName(context, "id", "time"));
            TextView money = view.findViewById(MResource.getIdByName(context, "id", "money"));
            TextView status = view.findViewById(MResource.getIdByName(context, "id", "status"));
            TextView rebateExp = view.findViewById(MResource.getIdByName(context, "id", "exp"));
            TextView tv = view.findViewById(MResource.getIdByName(context, "id", "tv"));
            ClickUtil.loadImage(items.get(i).getImage(), game_icon, 2);
            game_name.setText(items.get(i).getGamename());
            time.setText(items.get(i).getDate());
            money.setText(items.get(i).getUser_amount() + "");
            // A mode 0 row shows only date and user_amount. A mode 1 row replaces these with
            // uptime and money and adds the note and the status.
            if (mode == 0) {
                tv.setVisibility(View.GONE);
                rebateExp.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            } else {
                time.setText(items.get(i).getUptime());
                money.setText(items.get(i).getMoney()+"");
                // With a note, tapping tv opens it in a TextDialog. Without one, both tv and the
                // note view are hidden.
                if(items.get(i).getExt_pt()!=null) {
                    rebateExp.setText(items.get(i).getExt_pt());
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The note is read again from items when the tap happens, using the
                            // row position captured for this row.
                            new TextDialog(context, items.get(i).getExt_pt(), true).show();

                        }
                    });
                }else{
                    tv.setVisibility(View.GONE);
                    rebateExp.setVisibility(View.GONE);
                }
                String state = "";
                // A state outside -1 to 2 leaves the status text empty.
                switch (items.get(i).getState()) {
                    case -1:
                        state = "驳回";
                        break;
                    case 0:
                        state = "待处理";
                        break;
                    case 1:
                        state = "通过";
                        break;
                    case 2:
                        state = "处理中";
                        break;
                }
                status.setText(state);
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        if(backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if(closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }

    }
}
