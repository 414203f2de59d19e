/*
 * Builds a floating panel that sends an SMS code to the user's getPhone2 number, checks the code
 * the user types, and on success pushes UnbindConfirmView through HomeFloatWindow. Each call to
 * show inflates a fresh layout into the static windowView and replaces the static instance.
 * initViews wires the get-code and submit buttons. SendCodeTask requests the SMS and, on success,
 * starts a countdown on the get-code button. verifyCode checks the code and passes the verified
 * code on to the confirmation page.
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
import com.valnonor.sdk.floatwindow.UnbindConfirmView;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SmsCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindSideView implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;
    public static LinearLayout windowView = null;
    public static UnbindSideView instance = null;

    public HamePageMessage pageMessage;

    public ImageView backButton;

    public TextView closeButton;

    /**
     * Supplies the phone number (getPhone2) for both sending and verifying the code, and is passed
     * on unchanged to the confirmation page.
     */
    public MainfragmentResult.CBean.UinfoBean userInfo;

    public EditText codeInput;
    public Button getCodeButton;

    public TextView submitButton;

    public UnbindSideView(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage pageMessage) {
        this.context = context;
        this.pageMessage = pageMessage;
        this.userInfo = userInfo;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(this.context, "layout",
                        "window_unbind"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(
                UnbindSideView.this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(
                UnbindSideView.this.context, "id", "back"));
        backButton.setOnClickListener(this);
        initViews();
    }

    /**
     * Both branches construct a new instance, which inflates a new layout and overwrites both
     * statics, so the panel returned is always the one built by this call.
     */
    public static LinearLayout show(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage pageMessage) {
        if (windowView == null) {
            instance = new UnbindSideView(context, userInfo, pageMessage);
        } else {
            instance = null;
            windowView = null;
            instance = new UnbindSideView(context, userInfo, pageMessage);
        }
        return windowView;
    }

    public final void initViews() {
        codeInput = windowView.findViewById(MResource.getIdByName(
                context, "id", "yzm_et"
        ));
        getCodeButton = windowView.findViewById(MResource.getIdByName(
                context, "id", "btn_get_identifycode"
        ));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task. The countdown on the button starts only after a
                // send succeeds.
                new SendCodeTask().execute();
            }
        });
        submitButton = windowView.findViewById(MResource.getIdByName(
                context, "id", "sumbit"
        ));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty input is rejected here; an input of spaces still goes to
                // verifyCode.
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    verifyCode();
                }
            }
        });
    }

    /**
     * The code is read once, when the request starts; the confirmation page gets the code that
     * was verified.
     */
    public final void verifyCode() {
        final String code = codeInput.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            public ABCResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context)
                        .verifyPhoneCode(userInfo.getPhone2(), code);
            }

            @Override
            public void onPostExecute(ABCResult result) {
                // A null result ends the callback without any message.
                if (result == null) {
                    return;
                }
                // On "1" the confirmation page is pushed. The toast with getB is shown on success
                // and on failure alike.
                if (result.getA().equals("1")) {
                    HomeFloatWindow.addView(UnbindConfirmView.show(context, userInfo, code, new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean censorResult) {
                            pageMessage.sendMessage(true);
                            backButton.performClick();
                        }
                    }));
                }
                Toast.makeText(context, result.getB(), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    public class SendCodeTask extends AsyncTask<Void,Void,ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Sends the phone under b, the agent id under z and a fixed "1" under c.
                jsonObject.put("b", userInfo.getPhone2());
                jsonObject.put("z", ValnonorSDKAppService.agentId);
                jsonObject.put("c", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiClient.getInstance(context)
                    .sendSmsCode(jsonObject.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            super.onPostExecute(result);

            if(result.code == 1) {
                // Starts a countdown of 1000 * 60 = 60000 ms that ticks every 1000 ms on
                // getCodeButton, which is 60 ticks.
                new SmsCountDownTimer(context, getCodeButton, 1000 * 60, 1000).start();
                Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            }else {
                // Falls back to a fixed text when the server sends no message.
                Toast.makeText(context, result.msg == null ? "参数错误" : result.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and close both hand the action to HomeFloatWindow; no other clicks are routed here.
        if (backButton.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if (closeButton.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }
    }
}
