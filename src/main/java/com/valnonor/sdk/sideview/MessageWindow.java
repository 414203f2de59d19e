/*
 * Shows a paged list of messages in the side panel. Each page is fetched from ApiClient on a
 * background task and appended to an in-memory list that backs the adapter. Stopping a scroll at
 * the bottom fetches the next page, at most once every two seconds and not after the last page.
 * Tapping an item opens its content in a TextDialog. The scroll listener and the load task's
 * result handler share page, lastPage and messages, and both run on the main thread.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.MessageListResult;
import com.valnonor.sdk.domain.TextDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class MessageWindow implements View.OnClickListener{
    private static MessageWindow instance;
    public static LinearLayout rootView;
    private LayoutInflater inflater;
    private TextView closeView;
    private ImageView backView;

    private Context context;

    private ListView messageList;
    /**
     * Set once a response reports allnum equal to nowpage, and never cleared for this instance.
     */
    private boolean lastPage = false;
    /**
     * 1-based number of the page being requested.
     */
    private int page = 1;
    /**
     * Grows by one page per successful load, and list positions index straight into it.
     */
    private List<MessageListResult.CBean> messages = new ArrayList<>();
    private MessageAdapter adapter;

    public MessageWindow(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_message"), null);
        closeView = rootView.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeView.setOnClickListener(this);

        backView = rootView.findViewById(MResource.getIdByName(this.context, "id", "back"));
        backView.setOnClickListener(this);

        initViews();
    }

    /**
     * Every call drops any old page and builds a new one, so each call starts again from page 1
     * with an empty list.
     */
    public static LinearLayout show(Context context) {
        if (rootView == null) {
            instance = new MessageWindow(context);
        } else {
            instance = null;
            rootView = null;
            instance = new MessageWindow(context);
        }
        return rootView;
    }

    private void initViews() {
        this.messageList = rootView.findViewById(MResource.getIdByName(context, "id", "message_list"));
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages directly, which holds because the adapter draws its
                // rows from the same list with no header rows.
                TextDialog textDialog = new TextDialog(context,messages.get(position).getContent(),false);
                textDialog.show();
            }
        });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and cleared only after a load attempt, so reaching the end is
            // remembered until the list next stops in time.
            private boolean scrolledToEnd = false;
            long lastScrollTime = 0;
            long scrollTime = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end is reached when the last visible row is the last item, e.g. first 5 plus
                // 5 visible equals 10 in total. An empty list never counts.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    scrolledToEnd = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollTime = System.currentTimeMillis();
                // chaTime is the time in ms since the last accepted trigger. Because
                // lastScrollTime starts at 0, the first trigger always passes. A later one within
                // 2000 ms is skipped and scrolledToEnd stays set.
                double chaTime = scrollTime - lastScrollTime;
                if (scrolledToEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && chaTime > 2000) {
                    // Once the last page has arrived, the else branch only reports that there is
                    // no more data.
                    if (!lastPage) {
                        // page is advanced before the request so that loadMessages asks for the
                        // next number.
                        page ++;
                        loadMessages();
                    } else {
                        Toast.makeText(context, "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    scrolledToEnd = false;
                    lastScrollTime = scrollTime;
                }
            }
        });
        // The first page is requested as soon as the views are wired.
        loadMessages();
    }

    class MessageAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            convertView = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "window_message_item"), null);
            TextView titleView = convertView.findViewById(MResource.getIdByName(context, "id", "title"));
            TextView timeView = convertView.findViewById(MResource.getIdByName(context, "id", "time"));
            timeView.setText(messages.get(position).getAddtime());
            titleView.setText(messages.get(position).getTitle());

            return convertView;
        }
    }


    private void loadMessages() {
        new AsyncTask<Void, Void, MessageListResult>() {
            @Override
            protected MessageListResult doInBackground(Void... params) {
                return ApiClient.getInstance(context).getMessageList(page + "");
            }
            @Override
            protected void onPostExecute(MessageListResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Results are added only when a == 1. A failure or a null result leaves the
                    // list unchanged without any message, and takes back the advanced page.
                    if (result.getA() == 1) {
                        // Items are appended to the earlier pages, not swapped in for them, and
                        // the adapter is then told to redraw.
                        messages.addAll(result.getC());
                        adapter.notifyDataSetChanged();
                        // For example, allnum 3 and nowpage 3 mark the last page, and later
                        // scrolls to the end only show the no-more-data toast.
                        if (result.getAllnum() == result.getNowpage()) {
                            lastPage = true;
                        }
                    }
                }
                // The page < 1 check keeps page at 1 or more, so a failed first load stays on page
                // 1.
                if ((result == null || result.getA() != 1) && page > 1) {
                    page--;
                }
            }
        }.execute();

    }




    @Override
    public void onClick(View v) {
        if (backView.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if(closeView.getId() == v.getId()){
            HomeFloatWindow.closeAll();
        }
    }
}
