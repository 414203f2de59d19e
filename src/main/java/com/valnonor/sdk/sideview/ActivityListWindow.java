/*
 * Builds the activity-news panel for the floating window from a list of news items and returns its
 * root layout for HomeFloatWindow to host. show always creates a fresh instance, keeping it and
 * its inflated root in static fields. The constructor inflates window_activity, wires back and
 * close, then fills the list. Tapping a row pushes a WebSideView for that item's title and URL
 * onto HomeFloatWindow; back pops the top view and close removes them all.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ActivityListWindow implements View.OnClickListener {

    /**
     * Static, so it holds only the most recent panel. The constructor writes it before
     * setupListView reads it, and show returns it.
     */
    public static LinearLayout windowView;
    public static ActivityListWindow instance;
    public Context context;
    public LayoutInflater inflater;
    public List<MainfragmentResult.CBean.NewsBean> newsList = new ArrayList<>();
    public ImageView backButton;
    public TextView closeButton;
    public ListView listView;
    public NewsAdapter adapter;

    public ActivityListWindow(Context context, List<MainfragmentResult.CBean.NewsBean> newsList) {
        this.context = context;
        this.newsList = newsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; the view is only attached when HomeFloatWindow adds it.
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_activity"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(this.context, "id", "back"));
        backButton.setOnClickListener(this);
        setupListView();
    }

    public static LinearLayout show(Context context, List<MainfragmentResult.CBean.NewsBean> newsList) {
        // Both branches build a new instance; the else branch only clears the previous static
        // fields first, so an earlier panel is replaced, never reused.
        if (windowView == null) {
            instance = new ActivityListWindow(context, newsList);
        } else {
            instance = null;
            windowView = null;
            instance = new ActivityListWindow(context, newsList);
        }
        return windowView;
    }

    public final void setupListView() {
        // Relies on the constructor having already assigned windowView.
        listView = windowView.findViewById(MResource.getIdByName(context, "id", "activity_list"));
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // The row position indexes newsList directly, because the adapter maps positions
               // one-to-one onto the list.
               HomeFloatWindow.addView(WebSideView.show(context,newsList.get(i).getPost_title(),newsList.get(i).getOpenurl()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id, so the handler serves both buttons.
        if (backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if (closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }
    }

    public class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int i) {
            return newsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just its position, matching the index used for the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view argument is not used.
            // Title and date are read straight from the item at this position.
            View itemView = View.inflate(context, MResource.getIdByName(context, "layout", "activity_item"), null);
            TextView title = itemView.findViewById(MResource.getIdByName(context, "id", "title"));
            title.setText(newsList.get(i).getPost_title());
            TextView time = itemView.findViewById(MResource.getIdByName(context, "id", "time"));
            time.setText(newsList.get(i).getPost_date());
            return itemView;
        }
    }
}
