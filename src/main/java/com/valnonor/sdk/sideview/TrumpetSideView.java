/*
 * Builds a floating panel that lists the current user's trumpet entries and lets the user add one
 * or rename one. Each call to show inflates a fresh layout into the static windowView and replaces
 * the static instance. The constructor wires the back and close buttons, then initViews sets up
 * the list and the add buttons and starts the first load. loadTrumpets and addTrumpet each send
 * one JSON request off the UI thread through ApiClient. When the response code is "1", they update
 * the shared trumpets list, which TrumpetAdapter reads directly, and tell the adapter to redraw.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.AddNameDialog;
import com.valnonor.sdk.dialog.RenameDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TrumpetResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetSideView implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Static and reassigned by every constructor, so it always holds the layout of the most
     * recently built panel. initViews looks up its children here, which is why the constructor
     * assigns it before calling initViews.
     */
    public static LinearLayout windowView = null;
    public static TrumpetSideView instance = null;

    public HamePageMessage pageMessage;

    public Handler handler = new Handler();

    public ImageView backButton;

    public TextView closeButton;

    public ListView trumpetList;
    public TrumpetAdapter adapter;
    /**
     * Backing list for TrumpetAdapter. initViews creates it empty, so the list shows no rows until
     * the first load returns. It is changed in the onPostExecute callbacks and in the rename
     * callback.
     */
    public List<TrumpetResult.DataBean> trumpets;

    public TextView addTrumpet1Button;
    public TextView addTrumpet2Button;

    public TrumpetSideView(Context context, HamePageMessage pageMessage) {
        this.context = context;
        this.pageMessage = pageMessage;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the panel is not attached to anything here; show returns it
        // for the caller to place.
        windowView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(this.context, "layout",
                        "window_trumpet"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(
                TrumpetSideView.this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(
                TrumpetSideView.this.context, "id", "back"));
        backButton.setOnClickListener(this);
        // Must run after windowView, closeButton and backButton are set, since it looks up further
        // children from windowView.
        initViews();
    }

    /**
     * Both branches end by constructing a new instance, which inflates a new layout and overwrites
     * both static fields. The panel returned is therefore always the one built by this call:
     * calling show twice yields two distinct layouts, and the statics point at the second.
     */
    public static LinearLayout show(Context context, HamePageMessage pageMessage) {
        if (windowView == null) {
            instance = new TrumpetSideView(context, pageMessage);
        } else {
            instance = null;
            windowView = null;
            instance = new TrumpetSideView(context, pageMessage);
        }
        return windowView;
    }

    /**
     * Sends the username and the app, game and agent ids under the keys z, c, e and f. On code "1"
     * it appends result.mdatas to trumpets without clearing first, so a caller that wants a fresh
     * list must clear it beforehand, as the rename callback does.
     */
    public final void loadTrumpets() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", ValnonorSDKAppService.userInfo.username);
                    jsonObject.put("c", ValnonorSDKAppService.appId);
                    jsonObject.put("e", ValnonorSDKAppService.gameId);
                    jsonObject.put("f", ValnonorSDKAppService.agentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context)
                        .getTrumpetList(jsonObject.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                Logger.msg("mDatas---------" + result.datas.getCode());
                // The code is compared as the string "1". A null code or any other code leaves the
                // list unchanged and shows nothing.
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        trumpets.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the same four fields as loadTrumpets plus the entered name under x. On success the
     * response's list replaces the local contents; on any other non-null code the server's message
     * is shown as a toast.
     */
    public void addTrumpet(String name) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", ValnonorSDKAppService.userInfo.username);
                    jsonObject.put("c", ValnonorSDKAppService.appId);
                    jsonObject.put("e", ValnonorSDKAppService.gameId);
                    jsonObject.put("f", ValnonorSDKAppService.agentId);
                    jsonObject.put("x", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context)
                        .addTrumpet(jsonObject.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        // The response carries the whole list, so appending without clearing would
                        // show every existing entry twice.
                        trumpets.clear();
                        trumpets.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, result.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    public final void initViews() {
        // Created before the adapter is attached, since getCount reads trumpets.size() as soon as
        // the ListView asks for rows.
        trumpets = new ArrayList<>();
        trumpetList = windowView.findViewById(MResource.getIdByName(
                context, "id", "trumpet_list"));
        adapter = new TrumpetAdapter();
        trumpetList.setAdapter(adapter);
        addTrumpet1Button = windowView.findViewById(MResource.getIdByName(
                context, "id", "add_trumpet1"));
        addTrumpet2Button = windowView.findViewById(MResource.getIdByName(
                context, "id", "add_trumpet2"));
        addTrumpet1Button.setOnClickListener(this);
        addTrumpet2Button.setOnClickListener(this);
        // Exactly one of the two add buttons is shown, chosen by showAddTrumpet1. Both open the
        // same dialog in onClick.
        if (ValnonorSDKAppService.showAddTrumpet1) {
            addTrumpet1Button.setVisibility(View.VISIBLE);
            addTrumpet2Button.setVisibility(View.GONE);
        } else {
            addTrumpet2Button.setVisibility(View.VISIBLE);
            addTrumpet1Button.setVisibility(View.GONE);
        }
        // Started last, once the adapter is attached, so the notifyDataSetChanged in onPostExecute
        // reaches a bound list.
        loadTrumpets();

    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing view ids. Back and close hand the action to HomeFloatWindow; the
        // add buttons open a name dialog whose result goes to addTrumpet.
        if (backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if (closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }
        if (addTrumpet1Button.getId() == v.getId()) {
            AddNameDialog dialog = new AddNameDialog(context, new OnUsernameEnteredListener() {
                @Override
                public void onInput(String name) {
                    addTrumpet(name);
                }
            });
            dialog.show();
            // The dialog cannot be dismissed by touching outside it or by the back key. Clearing
            // FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets its window take focus and show the
            // soft keyboard for text input.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (addTrumpet2Button.getId() == v.getId()) {
            AddNameDialog dialog = new AddNameDialog(context, new OnUsernameEnteredListener() {
                @Override
                public void onInput(String name) {
                    addTrumpet(name);
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Reads the outer trumpets list directly; an item's id is simply its position.
     */
    public class TrumpetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return trumpets.size();
        }

        @Override
        public Object getItem(int position) {
            return trumpets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles convertView when one is given, but still looks up the three child views on
            // every bind.
            if (convertView == null) {
                convertView = View.inflate(context,
                        MResource.getIdByName(context, "layout", "trumpet_item"), null);
            }
            TextView name = convertView.findViewById(MResource.getIdByName(
                    context, "id", "trumpet_name"));
            TextView now = convertView.findViewById(MResource.getIdByName(
                    context, "id", "trumpet_now"));
            TextView changeName = convertView.findViewById(MResource.getIdByName(
                    context, "id", "change_nickname"));
            name.setText(trumpets.get(position).getNickname());
            // Marks the row whose username equals the user's trumpetusername. Because rows are
            // recycled, the else branch has to hide the marker explicitly; otherwise a reused row
            // would keep the marker from an earlier entry.
            if (trumpets.get(position).getUsername().equals(ValnonorSDKAppService.userInfo.trumpetusername)) {
                now.setVisibility(View.VISIBLE);
            } else {
                now.setVisibility(View.GONE);
            }
            // A new listener is set on each bind and captures the current position, so a recycled
            // row always acts on the entry it now shows.
            changeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RenameDialog renameDialog = new RenameDialog(context, new OnUsernameEnteredListener() {
                        @Override
                        public void onInput(String name) {
                            // Changes the local entry and then immediately clears the list and
                            // reloads it from the server, so the local change only lasts until the
                            // reload. The list is told at once, as it may lay out before then.
                            trumpets.get(position).setUsername(name);
                            trumpets.clear();
                            adapter.notifyDataSetChanged();
                            loadTrumpets();
                        }
                    }, trumpets.get(position).getUsername());
                    renameDialog.show();
                    renameDialog.setCanceledOnTouchOutside(false);
                    renameDialog.setCancelable(false);
                    renameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
            return convertView;
        }
    }

    /**
     * Callback through which AddNameDialog and RenameDialog hand back the name the user entered.
     */
    public interface OnUsernameEnteredListener {
        void onInput(String name);
    }
}
