/*
 * Shows a password reset panel in its own window added through WindowManager, sized by
 * orientation, with phone, code and new password fields. The constructor adds the root window at
 * once, and show5 makes a new instance on each call. Panels opened from it, such as KefuWindow,
 * are added as further windows and tracked in pages, so dismiss removes them before the root.
 * Tapping get-code checks the phone field and runs SendCodeTask, which starts a 60 second
 * countdown on success; submit checks all three fields and sends the reset in the background. The
 * window manager, layout params, root view and instance are static, so the static helpers act on
 * the latest instance.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SmsCountDownTimer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordWindow implements View.OnClickListener {

    /**
     * Overwritten by each new instance; dismiss, addPage and removeLastPage all work through
     * whichever instance is current.
     */
    public static ForgetPasswordWindow instance;
    public Context context;

    public static WindowManager windowManager;
    /**
     * One LayoutParams object is shared by the root and every added page, so pages get the same
     * size, centring and flags.
     */
    public static WindowManager.LayoutParams layoutParams;

    public LayoutInflater inflater;
    public static LinearLayout rootView;

    public EditText phoneInput;
    public EditText passwordInput;
    public EditText codeInput;
    public Button getCodeButton;
    public TextView submitButton;

    /**
     * Windows stacked above the root in the order added; the last element is the one
     * removeLastPage takes off.
     */
    public List<LinearLayout> pages = new ArrayList<>();

    /**
     * The constructor already adds the window, so the returned panel is on screen by the time the
     * caller gets it.
     */
    public static ForgetPasswordWindow show5(Context context){
        if(instance!=null){
            instance=null;
        }
        instance=new ForgetPasswordWindow(context);
        return instance;
    }

    /**
     * Pages are removed before the root, then instance is cleared so a pending submit sees that
     * the panel is closed.
     */
    public static void dismiss(){
        for (int i=0;i<instance.pages.size();i++){
            windowManager.removeView(instance.pages.get(i));
        }
        windowManager.removeView(rootView);

        instance=null;
    }

    public static void addPage(LinearLayout view){
        instance.pages.add(view);
        windowManager.addView(view, layoutParams);
    }

    /**
     * Expects at least one page, since it removes the window at index size-1 and then its list
     * entry.
     */
    public static void removeLastPage(){
        windowManager.removeView(instance.pages.get(instance.pages.size()-1));
        instance.pages.remove(instance.pages.size()-1);
    }

    public ForgetPasswordWindow(Context context) {
        this.context = context;

        // initWindow must run first, because it inflates and assigns rootView, which initViews
        // searches.
        initWindow();

        initViews();
    }

    public final void initWindow() {
        //赋值WindowManager&LayoutParam.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        //设置type.附属于应用窗口的对话框.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        //设置效果为背景透明.
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置flags.窗口外的触摸事件传给后面的窗口.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //设置窗口初始停靠位置.
        layoutParams.gravity = Gravity.CENTER;
        //设置悬浮窗口长宽数据
        float density = context.getResources().getDisplayMetrics().density;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sizes are in dp scaled by density. At density 2.0, landscape gives 1000 by 560 pixels
        // and portrait gives 640 by 800.
        if (ValnonorSDKAppService.isLandscape) {
            //布局比例 500-280
            layoutParams.width = (int) (500 * density);
            layoutParams.height = (int) (280 * density);
        } else {
            //布局比例 320-400
            layoutParams.width = (int) (320 * density);
            layoutParams.height = (int) (400 * density);
        }

        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context,"layout","window_forget_password"), null);

        windowManager.addView(rootView, layoutParams);
    }

    public final void initViews() {
        phoneInput = rootView.findViewById(MResource.getIdByName(context,"id","et_phone"));
        passwordInput = rootView.findViewById(MResource.getIdByName(context,"id","new_password"));
        codeInput = rootView.findViewById(MResource.getIdByName(context,"id","yzm"));

        getCodeButton = rootView.findViewById(MResource.getIdByName(context,"id","btn_get_identifycode"));
        getCodeButton.setOnClickListener(this);

        submitButton = rootView.findViewById(MResource.getIdByName(context,"id","sumbit"));
        submitButton.setOnClickListener(this);

        rootView.findViewById(MResource.getIdByName(context,"id","back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(MResource.getIdByName(context,"id","kefu")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support panel opens as a page window on top of this one, so dismiss also
                // removes it.
                LinearLayout show=KefuWindow.show(context);
                addPage(show);
            }
        });
    }

    /**
     * onClick calls this only after all three fields are non-empty.
     */
    public final void submit() {
        // Read on the main thread when submit is tapped, so the values checked are the ones sent.
        final String phone = phoneInput.getText().toString();
        final String code = codeInput.getText().toString();
        final String password = passwordInput.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            public ABCResult doInBackground(Void... params) {
                return ApiClient.getInstance(context).resetPassword(
                        phone,
                        code,
                        password);
            }

            @Override
            public void onPostExecute(ABCResult abcResult) {
                // A null result leaves the panel open with no message.
                if (abcResult != null) {
                    // A result of "1" closes the whole panel, unless it was closed already; the
                    // server message is shown in either case.
                    if (abcResult.getA().equals("1") && instance == ForgetPasswordWindow.this) {
                        dismiss();
                    }
                    Toast.makeText(context, abcResult.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Each check compares view ids and runs separately on every click.
        if(getCodeButton.getId()==view.getId()){
            // Only emptiness is checked; any other text is sent to the server.
            if (!phoneInput.getText().toString().equals("")) {
                new SendCodeTask().execute();
            } else {
                Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
            }
        }

        if(submitButton.getId()==view.getId()){
            // The fields are checked in the order phone, code, password, and the first empty one
            // shows its toast and stops the submit.
            if (phoneInput.getText().toString().equals("")) {
                Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (codeInput.getText().toString().equals("")) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (passwordInput.getText().toString().equals("")) {
                Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                submit();
            }
        }
    }

    /**
     * As an inner class it reads this window's phoneInput and getCodeButton.
     */
    public class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {
        public SendCodeTask() {
            super();
        }

        @Override
        public ResultCode doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Unlike submit, the phone is read when the background task runs, so it is the
                // field's text at that moment.
                jsonObject.put("b", phoneInput.getText().toString());
                jsonObject.put("z", ValnonorSDKAppService.appId);
                jsonObject.put("c", "5");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A failed put is only printed, so the object is sent with whatever keys were already
            // added.
            return ApiClient.getInstance(context).sendSmsCode(jsonObject.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // Code 1 starts a countdown on getCodeButton of 60000 ms in 1000 ms steps, which is 60
            // ticks.
            if (result.code == 1) {
                new SmsCountDownTimer(context, getCodeButton, 60*1000, 1000).start();
                Toast.makeText(context,"获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                // Falls back to fixed text when the server gives no msg.
                Toast.makeText(context, result.msg != null ? result.msg : "参数错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
