/*
 * Builds the new-phone page from a layout and sends every tap on it to one click handler. Each
 * call to the static show makes a new instance, which replaces both instance and rootView, and
 * returns the view for the caller to push. Requests go through ApiClient on an AsyncTask: the
 * network call runs in doInBackground and its result is handled on the main thread in
 * onPostExecute. A successful change writes the new number into the userInfo bean the caller
 * passed, reports true through message, then pops this page.
 */
package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.sideview.HomeFloatWindow;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SmsCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page pushed once UnbindSideView verified the old phone's code: the player enters the new
 * phone and the code sent to it, and the bound phone moves to the new number.
 */
public class UnbindConfirmView implements View.OnClickListener {
    /**
     * Set by the constructor, not by show, so show returns whatever the newest constructor call
     * inflated.
     */
    public static LinearLayout rootView;
    public static UnbindConfirmView instance;

    public Context context;
    public MainfragmentResult.CBean.UinfoBean userInfo;
    /**
     * The code the old phone received, already checked on the previous page; it is sent again
     * together with the new phone's code.
     */
    public String oldCode;
    public HamePageMessage message;

    public TextView closeView;
    public ImageView backView;
    public EditText phoneInput, codeInput;
    public Button codeButton;

    public static LinearLayout show(Context context, MainfragmentResult.CBean.UinfoBean userInfo, String oldCode, HamePageMessage message) {
        instance = new UnbindConfirmView(context, userInfo, oldCode, message);
        return rootView;
    }

    public UnbindConfirmView(Context context, MainfragmentResult.CBean.UinfoBean userInfo, String oldCode, HamePageMessage message) {
        this.context = context;
        this.userInfo = userInfo;
        this.oldCode = oldCode;
        this.message = message;
        rootView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(MResource.getIdByName(context, "layout", "window_phone_bind"), null);
        closeView = rootView.findViewById(MResource.getIdByName(context, "id", "close"));
        closeView.setOnClickListener(this);
        backView = rootView.findViewById(MResource.getIdByName(context, "id", "back"));
        backView.setOnClickListener(this);
        phoneInput = rootView.findViewById(MResource.getIdByName(context, "id", "phone_et"));
        phoneInput.setHint("请输入新手机号");
        codeInput = rootView.findViewById(MResource.getIdByName(context, "id", "yzm_et"));
        ((TextView) rootView.findViewById(MResource.getIdByName(context, "id", "username")))
                .setText("当前用户名: " + ValnonorSDKAppService.userInfo.username);
        codeButton = rootView.findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
        codeButton.setOnClickListener(this);
        rootView.findViewById(MResource.getIdByName(context, "id", "sumbit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and close are checked first so that they work while the fields are empty. Every
        // other tap needs a phone number. Get-code needs only the phone, while submit also needs
        // the code: a submit with a phone but no code shows the code toast and sends nothing.
        if (backView.getId() == v.getId()) {
            HomeFloatWindow.popView();
        } else if (closeView.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        } else if (phoneInput.getText().toString().equals("")) {
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (codeButton.getId() == v.getId()) {
            sendCode(phoneInput.getText().toString());
        } else if (codeInput.getText().toString().equals("")) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
        } else {
            // Only the submit button is left at this point.
            changePhone(phoneInput.getText().toString(), codeInput.getText().toString());
        }
    }

    private void sendCode(final String phone) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Body keys as ApiClient.sendSmsCode reads them; c set to "1" asks for a phone
                // code.
                JSONObject params = new JSONObject();
                try {
                    params.put("b", phone);
                    params.put("z", ValnonorSDKAppService.agentId);
                    params.put("c", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).sendSmsCode(params.toString());
            }

            @Override
            protected void onPostExecute(ResultCode code) {
                // code is never null here, because sendSmsCode turns a failed or unreadable reply
                // into a failure code. On success the button counts down 60 seconds in 1-second
                // steps before it can ask again.
                if (code.code == 1) {
                    new SmsCountDownTimer(context, codeButton, 60 * 1000L, 1000L).start();
                    Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, code.msg == null ? "参数错误" : code.msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void changePhone(final String phone, final String code) {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // oldCode ties this change to the old phone's check on the previous page.
                return ApiClient.getInstance(context).changePhone(oldCode, phone, code);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // A failed request or an unreadable reply gives null, and the page stays as it is
                // without a toast.
                if (result == null) {
                    return;
                }
                if (result.getA().equals("1")) {
                    Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
                    userInfo.setMobile("1");
                    // The shown phone keeps the first three and last four digits, because
                    // characters 3 to 6 are replaced: 12345678901 becomes 123****8901. phone2
                    // keeps the full number.
                    userInfo.setPhone(new StringBuffer(phone).replace(3, 7, "****").toString());
                    userInfo.setPhone2(phone);
                    // The caller learns of the change before the page is popped.
                    message.sendMessage(true);
                    HomeFloatWindow.popView();
                } else {
                    Toast.makeText(context, result.getB() != null ? result.getB() : "获取结果失败", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
