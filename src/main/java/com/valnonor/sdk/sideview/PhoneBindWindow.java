/*
 * Binds a phone number to the current account from the side panel in two steps. First it requests
 * an SMS code, then it sends the number and code to bind them, each through ApiClient on a
 * background task. On bind success the caller's userInfo bean is updated in place with a masked
 * and a full number. The HamePageMessage callback is then fired and the page pops. show() supplies
 * the bean and the callback, and they are held for the life of the page.
 */
package com.valnonor.sdk.sideview;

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
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SmsCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindWindow implements View.OnClickListener{
    private static PhoneBindWindow instance;
    public static LinearLayout rootView;
    private LayoutInflater inflater;
    private TextView closeView;
    private ImageView backView;

    private EditText phoneInput, codeInput;
    private Button codeButton;
    private TextView usernameView;
    /**
     * Notified with true after a successful bind.
     */
    private HamePageMessage message;
    /**
     * The caller's bean, changed in place on a successful bind so the caller sees the new number.
     */
    private MainfragmentResult.CBean.UinfoBean userInfo;

    private Context context;

    public PhoneBindWindow(Context context, HamePageMessage message, MainfragmentResult.CBean.UinfoBean userInfo) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userInfo = userInfo;
        this.message = message;
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_phone_bind"), null);
        closeView = rootView.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeView.setOnClickListener(this);

        backView = rootView.findViewById(MResource.getIdByName(this.context,"id","back"));
        backView.setOnClickListener(this);

        initViews();
    }

    /**
     * show takes userInfo before message, while the constructor takes message first; the call
     * below passes them in the constructor's order.
     */
    public static LinearLayout show(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage message) {
        if (rootView == null) {
            instance = new PhoneBindWindow(context, message, userInfo);
        } else {
            instance = null;
            rootView = null;
            instance = new PhoneBindWindow(context, message, userInfo);
        }
        return rootView;
    }

    private void initViews() {
        phoneInput = rootView.findViewById(MResource.getIdByName(context, "id", "phone_et"));
        codeInput = rootView.findViewById(MResource.getIdByName(context, "id", "yzm_et"));
        usernameView = rootView.findViewById(MResource.getIdByName(context, "id", "username"));
        // The displayed name comes from ValnonorSDKAppService.userInfo, not from the bean passed
        // in.
        usernameView.setText("当前用户名: " + ValnonorSDKAppService.userInfo.username);
        codeButton = rootView.findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field blocks the SMS request; the number's format is not checked
                // here.
                if (!phoneInput.getText().toString().equals("")) {
                    new IdentifyCodeTask().execute();
                } else {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });

        rootView.findViewById(MResource.getIdByName(context, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before binding; whether the code is correct is
                // left to the bind request.
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                bindPhone();
            }
        });
    }



    // 验证码获取的异步方法
    class IdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            JSONObject params = new JSONObject();
            try {
                // The request is a JSON object with short keys: b takes the phone field, z takes
                // agentId, and c is the fixed "1".
                params.put("b", phoneInput.getText().toString());
                params.put("z", ValnonorSDKAppService.agentId);
                params.put("c", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiClient.getInstance(context).sendSmsCode(params.toString());
        }

        @Override
        protected void onPostExecute(ResultCode code) {
            super.onPostExecute(code);
            if (code.code == 1) {
                // On code 1 the button starts a countdown of 60 * 1000 ms with a tick every 1000
                // ms, i.e. 60 one-second ticks.
                SmsCountDownTimer countDownTimer = new SmsCountDownTimer(context, codeButton, 60 * 1000L, 1000L);
                countDownTimer.start();
                Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
            } else {
                // When the server sends no msg, a generic parameter-error text is shown.
                Toast.makeText(context, code.msg == null ? "参数错误" : code.msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void bindPhone() {
        // The phone number and code are captured before the request, so the request sends them and
        // the success handler masks the number that was actually sent.
        final String phone = phoneInput.getText().toString();
        final String code = codeInput.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                return ApiClient.getInstance(context).bindPhone(phone,code);
            }
            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.getA().equals("1")) {
                        Toast.makeText(context, "绑定成功", Toast.LENGTH_LONG).show();
                        // The shared bean is updated here so the caller can show the bound number
                        // without fetching it again.
                        userInfo.setMobile("1");
                        StringBuffer sb = new StringBuffer(phone);
                        // Indexes 3 to 6 are replaced by four stars, e.g. 12345678901 becomes
                        // 123****8901; setPhone2 keeps the unmasked number.
                        String ph = sb.replace(3, 7, "****").toString();
                        userInfo.setPhone(ph);
                        userInfo.setPhone2(phone);
                        // The callback fires before popView, so the caller's listener runs while
                        // this page is still on top.
                        message.sendMessage(true);
                        HomeFloatWindow.popView();
                    } else {
                        Toast.makeText(context, result.getB() != null ? result.getB() : "获取结果失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        //绑定手机弹框返回与关闭按钮
        if (backView.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if(closeView.getId() == v.getId()){
            HomeFloatWindow.closeAll();
        }
    }
}
