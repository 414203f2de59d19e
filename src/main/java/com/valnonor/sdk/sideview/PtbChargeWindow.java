/*
 * Builds the side panel for buying platform currency: a grid of six preset amounts plus a typed
 * amount, a choice between the wx and zfb pay ways, and a submit button. The constructor inflates
 * the layout, and bindViews() attaches the listeners, fills the presets, builds the grid and
 * starts loadPayWay(), whose result must arrive before any order can be placed. On submit, onClick
 * copies the selected amount and the session values from ValnonorSDKAppService into instance
 * fields, which the order task then reads on a background thread. A successful reply pops this
 * panel through the back button. The wx path then opens a WebSideView on the returned url, and the
 * zfb path hands the returned order string to the Alipay PayTask. selectedIndex and wxSelected
 * hold the selection shared by the listeners and submit.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.PtbPayWay;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ClickUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PtbChargeWindow implements View.OnClickListener {

    private ImageView wxCheck;
    private ImageView zfbCheck;

    /**
     * Six preset views in grid order, so view i shows amounts[i]; the typed slot 6 has no view.
     */
    private List<TextView> amountViews = new ArrayList<>();
    // slots 0-5 hold the preset amounts, slot 6 the amount typed by the user
    private int[] amounts = new int[7];
    /**
     * 0 to 5 picks a preset and 6 picks the typed amount; it starts at 0, matching the initial
     * highlight in buildAmountGrid.
     */
    private int selectedIndex = 0;
    /**
     * Starts on wx and changes only through the two pay-way rows, which keep the check images in
     * step.
     */
    private boolean wxSelected = true;
    private EditText amountInput;
    private LinearLayout wxLayout;
    private LinearLayout zfbLayout;
    private GridLayout amountGrid;
    private TextView submitButton;
    public Context context;
    private LayoutInflater inflater;
    private static LinearLayout windowLayout;
    private TextView closeButton;
    private ImageView backButton;
    private static PtbChargeWindow instance;
    /**
     * Stays null until loadPayWay succeeds; submit refuses to place an order while it is null.
     */
    private PtbPayWay payWay;
    /**
     * This field and the order fields below are filled on every submit just before the order task
     * starts, and that task reads them.
     */
    private String payType;
    private String amount;
    private String username;
    private String channel;
    private String imei;
    private String sessionId;
    private String token;
    private String appId;
    private String description;
    private String orderNo;
    private HamePageMessage message;

    /**
     * Each call builds a new panel and layout; the else branch only clears the previous references
     * first.
     */
    public static LinearLayout show(Context context, HamePageMessage message) {

        if (windowLayout == null) {
            instance = new PtbChargeWindow(context, message);
        } else {
            instance = null;
            windowLayout = null;
            instance = new PtbChargeWindow(context, message);
        }
        return windowLayout;
    }

    public PtbChargeWindow(Context context, HamePageMessage message) {
        this.context = context;
        this.message = message;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is stored in the static field before any child lookup, because bindViews()
        // and show() both read it from there.
        windowLayout = (LinearLayout) inflater.inflate(
                MResource.getIdByName(context, "layout", "window_charge_ptb"),
                null);
        closeButton = windowLayout.findViewById(MResource
                .getIdByName(context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowLayout.findViewById(MResource
                .getIdByName(context, "id", "back"));
        backButton.setOnClickListener(this);

        bindViews();
    }

    private void bindViews() {
        amountInput = windowLayout.findViewById(MResource.getIdByName(context, "id", "edit_ptb"));
        wxLayout = windowLayout.findViewById(MResource.getIdByName(context, "id", "lin_wx"));
        zfbLayout = windowLayout.findViewById(MResource.getIdByName(context, "id", "lin_zfb"));
        amountGrid = windowLayout.findViewById(MResource.getIdByName(context, "id", "grid"));
        submitButton = windowLayout.findViewById(MResource.getIdByName(context, "id", "sumbit"));
        wxCheck = windowLayout.findViewById(MResource.getIdByName(context, "id", "select_wx"));
        zfbCheck = windowLayout.findViewById(MResource.getIdByName(context, "id", "select_zfb"));

        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        amountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Clearing the input moves the selection back to the first preset.
                if (amountInput.getText().toString().equals("")) {
                    selectAmount(0);
                } else {
                    // Only a string that parses as an int is accepted here; any other text (a
                    // number past the int range) is cleared, which falls back to the first
                    // preset. The typed amount is kept in the same units as the presets, so it
                    // goes through the same divide-by-ten on submit.
                    try {
                        amounts[6] = Integer.parseInt(amountInput.getText().toString());
                        selectAmount(6);
                    } catch (NumberFormatException e) {
                        s.clear();
                    }
                }
            }
        });
        // Presets are filled before buildAmountGrid(), which reads amounts[0..5] for the labels.
        amounts[0] = 100;
        amounts[1] = 200;
        amounts[2] = 500;
        amounts[3] = 1000;
        amounts[4] = 2000;
        amounts[5] = 5000;
        buildAmountGrid();
        loadPayWay();
    }

    private void buildAmountGrid() {
        // Density converts dp to pixels, e.g. at 3.0 the 30 dp height becomes 90 px and a 10 dp
        // margin becomes 30 px.
        float scale = context.getResources().getDisplayMetrics().density;

        for (int i = 0; i < 6; i++) {
            TextView amountView = new TextView(context);
            // The view is added before its params are read, so addView has already given it
            // GridLayout.LayoutParams and the cast succeeds.
            amountGrid.addView(amountView);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) amountView.getLayoutParams();
            // Positions run row-major over three columns, e.g. i = 4 lands in column 1, row 1;
            // only the middle column gets side margins, which spaces the three columns apart.
            int cols = i % 3;
            GridLayout.Spec colspec = GridLayout.spec(cols, 1, 1f);
            params.columnSpec = colspec;
            if (i < 3) {
                GridLayout.Spec rowspec = GridLayout.spec(0, 1, 1f);
                params.rowSpec = rowspec;
            } else {
                GridLayout.Spec rowspec = GridLayout.spec(1, 1, 1f);
                params.rowSpec = rowspec;
            }
            if (cols == 1) {
                params.rightMargin = (int) (10 * scale);
                params.leftMargin = (int) (10 * scale);

            }
            params.topMargin = (int) (5 * scale);
            params.bottomMargin = (int) (5 * scale);
            params.height = (int) (30 * scale);
            amountView.setText(amounts[i] + "");
            amountView.setGravity(Gravity.CENTER);
            params.setGravity(Gravity.FILL);
            amountView.setLayoutParams(params);
            amountView.setTextColor(Color.parseColor("#2598ff"));
            amountView.setBackgroundResource(MResource.getIdByName(context, "drawable", "round_rad3_bg"));
            amountViews.add(amountView);

            // A final copy is needed because the anonymous listener captures the loop index.
            final int index = i;
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAmount(index);
                }
            });
        }
        amountViews.get(0).setTextColor(Color.parseColor("#ffffff"));
        amountViews.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
    }

    /**
     * Removes the highlight from the previous preset (slot 6 has none) and highlights the new one.
     * Choosing 6 leaves nothing highlighted, e.g. typing while preset 2 is selected resets view 2
     * and sets selectedIndex to 6.
     */
    public void selectAmount(int index) {
        if (index == 6) {
            if (selectedIndex != 6) {
                amountViews.get(selectedIndex).setTextColor(Color.parseColor("#2598ff"));
                amountViews.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            selectedIndex = 6;
        } else {
            if (selectedIndex != 6) {
                amountViews.get(selectedIndex).setTextColor(Color.parseColor("#2598ff"));
                amountViews.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            selectedIndex = index;
            amountViews.get(selectedIndex).setTextColor(Color.parseColor("#ffffff"));
            amountViews.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
        }
    }

    public void onClick(View v) {
        if (backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if (closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }

        if (submitButton.getId() == v.getId()) {
            ClickUtil.preventRepeatClick(v);
            // No order can be asked for before the pay ways have come.
            if (payWay == null) {
                Toast.makeText(context, "获取支付渠道失败", Toast.LENGTH_LONG).show();
                return;
            }
            payType = wxSelected ? "wx" : "zfb";
            // The amount sent is the selected value divided by ten, e.g. preset 500 gives "50.0"
            // and a typed 25 gives "2.5"; the description keeps the undivided value.
            amount = (amounts[selectedIndex] / 10.0) + "";
            username = ValnonorSDKAppService.userInfo.username;
            channel = "an";
            orderNo = generateOrderNo();
            imei = ValnonorSDKAppService.deviceInfo.imeil;
            sessionId = ValnonorSDKAppService.sessionId;
            token = ValnonorSDKAppService.token;
            appId = ValnonorSDKAppService.appId;
            description = "平台币:" + amounts[selectedIndex];
            if (wxSelected) {
                requestWxOrder();
            } else {
                requestAlipayOrder();
            }
        }

        // Clicking wx while it is already selected returns at once; no other branch could match
        // this view anyway.
        if (wxLayout.getId() == v.getId()) {
            if (wxSelected)
                return;
            wxSelected = true;
            wxCheck.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
            zfbCheck.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked"));
        }
        if (zfbLayout.getId() == v.getId()) {
            if (wxSelected) {
                wxSelected = false;
                wxCheck.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked"));
                zfbCheck.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
            }
        }
    }

    /**
     * Order number is the current millisecond count followed by four random digits. nextInt(9999)
     * gives 0 to 9998, and % 9000 + 1000 maps that to 1000 to 9999, e.g. 9500 becomes 1500.
     */
    private String generateOrderNo() {
        long currentTime = System.currentTimeMillis();
        Random random = new Random();
        int randomNum = random.nextInt(9999);
        randomNum = (randomNum % 9000) + 1000;
        return currentTime + "" + randomNum;
    }

    public void loadPayWay() {
        new AsyncTask<Void, Void, PtbPayWay>() {

            @Override
            protected PtbPayWay doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getPtbPayWay();
            }

            @Override
            protected void onPostExecute(PtbPayWay ptbPayWay) {
                // Only z equal to "1" counts as success; anything else shows the failure toast and
                // leaves payWay as it was.
                if (ptbPayWay != null && ptbPayWay.getZ().equals("1")) {
                    payWay = ptbPayWay;
                } else {
                    Toast.makeText(context, "获取支付渠道失败", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void requestAlipayOrder() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The zfb channel from payWay goes first, and every other argument is an instance
                // field set by onClick before this task started.
                return ApiClient.getInstance(context).createAlipayOrder(
                        payWay.getC().getZfb(),
                        payType,
                        amount,
                        username,
                        appId,
                        imei,
                        channel,
                        token,
                        description,
                        sessionId,
                        orderNo
                );
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getString("z").equals("1")) {
                            backButton.performClick();
                            String orderInfo = obj.getString("c");
                            launchAlipay(orderInfo);
                        } else {
                            Toast.makeText(context, obj.getString("b"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }.execute();
    }

    private void requestWxOrder() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Same argument list as the zfb request, except that the first argument is the wx
                // channel from payWay.
                return ApiClient.getInstance(context).createWxOrder(
                        payWay.getC().getWx(),
                        payType,
                        amount,
                        username,
                        appId,
                        imei,
                        channel,
                        token,
                        description,
                        sessionId,
                        orderNo
                );
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getString("z").equals("1")) {
                            backButton.performClick();
                            String url = obj.getString("c");
                            // The wx channel value picks the final argument passed to WebSideView:
                            // 3 when the channel is 3, otherwise 1.
                            if (payWay.getC().getWx() == 3) {
                                HomeFloatWindow.addView(WebSideView.show(context, "微信支付", url, true, 3));
                            } else {
                                HomeFloatWindow.addView(WebSideView.show(context, "微信支付", url, true, 1));
                            }
                        } else {
                            Toast.makeText(context, obj.getString("b"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }.execute();
    }

    /**
     * payV2 is a blocking call of the Alipay SDK, so it runs on a pool thread with the activity
     * taken from ValnonorSDKManager. The catch covers only a failure to schedule the task, not
     * errors thrown inside run().
     */
    private void launchAlipay(final String orderInfo) {
        try {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(ValnonorSDKManager.getInstance(null, null).activity);
                    alipay.payV2(orderInfo, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "支付失败" + e, Toast.LENGTH_LONG).show();
        }
    }

}
