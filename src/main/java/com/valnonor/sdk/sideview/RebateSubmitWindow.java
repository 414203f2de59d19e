/*
 * Builds the rebate claim form for one record chosen in RebateListWindow. The game, account,
 * charge date and amount come from the record, and the user fills in server name, role id, role
 * name and a note. Submit checks that the server name and role name are not empty, then posts the
 * record's date and amount with the four inputs through ApiClient.submitRebate on a background
 * task. When the reply's getA() is "1", it shows getB() as a toast, tells the list through the
 * callback so it reloads, and leaves by the same path as the back button.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

public class RebateSubmitWindow implements View.OnClickListener {
    private Context context;
    private TextView closeButton;
    private ImageView backButton;
    private static RebateSubmitWindow instance;
    private static LinearLayout windowView;
    private LayoutInflater inflater;
    private TextView gameName;
    private TextView userName;
    private TextView chargeTime;
    private TextView chargeMoney;
    private EditText serverName;
    private EditText roleName,roleId,expInput;
    private HamePageMessage callback;
    /**
     * The record being claimed. Its date and user amount are both shown and sent, and
     * RebateListWindow fills them from time and money when the date is empty.
     */
    private RatabeListResult.CBean bean;

    /**
     * Always inflates a new form; the static fields keep only the latest one.
     */
    public static LinearLayout createView(Context context, RatabeListResult.CBean data, HamePageMessage callback) {
        if(windowView == null) {
            instance = new RebateSubmitWindow(context,data, callback);
        } else {
            instance = null;
            windowView = null;
            instance = new RebateSubmitWindow(context, data, callback);
        }
        return windowView;
    }

    public RebateSubmitWindow(Context context, RatabeListResult.CBean data, HamePageMessage message) {
        super();
        this.context = context;
        bean = data;
        callback = message;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(RebateSubmitWindow.this.context,
                "layout", "window_rabate_sumbit"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "back"));
        backButton.setOnClickListener(this);
        initViews();
    }

    private void initViews() {
        gameName = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "game_name"));
        userName = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "user_name"));
        chargeTime = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "charge_time"));
        chargeMoney = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "charge_money"));

        serverName = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "server_name"));

        roleName = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "role_name"));

        roleId = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "role_id"));

        expInput = windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "exp"));

        gameName.setText(bean.getGamename());
        // Requires ValnonorSDKAppService.userInfo to be set before this page opens.
        userName.setText(ValnonorSDKAppService.userInfo.username);
        chargeTime.setText(bean.getDate());
        chargeMoney.setText(bean.getUser_amount()+"");
        windowView.findViewById(MResource.getIdByName(RebateSubmitWindow.this.context,
                "id", "sumbit")).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Only the server name and role name are required, so role id and note may be
                // empty. The checks stop at the first empty field, so only one toast shows per
                // tap.
                if (serverName.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写区服名", Toast.LENGTH_SHORT).show();
                } else if (roleName.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写角色名", Toast.LENGTH_SHORT).show();
                } else {
                    submitRebate();
                }
            }
        });


    }
    private void submitRebate(){
        // EditText contents are read on the main thread when submit is tapped, so the names just
        // checked are the ones sent.
        final String server = serverName.getText().toString();
        final String role = roleId.getText().toString();
        final String name = roleName.getText().toString();
        final String note = expInput.getText().toString();
        // The amount goes to the server as text, converted with + "".
        new AsyncTask<Void,Void, ABCResult>(){
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).submitRebate(bean.getDate(),
                        bean.getUser_amount()+"",
                        server,
                        role,
                        name,
                        note);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // On a null reply or any code other than "1", nothing is shown and the form stays
                // open with its input.
                if (result!=null&&result.getA().equals("1")) {
                    Toast.makeText(context,result.getB(),Toast.LENGTH_SHORT).show();
                    // The callback runs first so the list clears and reloads; performClick then
                    // runs this class's back handler, which pops the form.
                    callback.sendMessage(true);
                    backButton.performClick();
                }
            }
        }.execute();
    }

    /**
     * Handles both the close button and the back button.
     */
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
