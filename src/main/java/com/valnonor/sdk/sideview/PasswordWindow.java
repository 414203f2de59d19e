/*
 * Changes the account password from the side panel. On submit the three fields are checked, then
 * the old and new passwords are sent through ApiClient on a background task. The submit button is
 * disabled while the request runs and enabled again when it returns. On success the page pops
 * itself from HomeFloatWindow; otherwise the server's message, or a fallback, is shown as a toast.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

public class PasswordWindow implements View.OnClickListener {
    private static PasswordWindow instance;
    public static LinearLayout rootView;
    private LayoutInflater inflater;
    private TextView closeView;
    private ImageView backView;

    private TextView submitView;
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Handler handler = new Handler();

    private Context context;

    public PasswordWindow(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_password"), null);
        closeView = rootView.findViewById(MResource.getIdByName(this.context, "id", "close"));
        closeView.setOnClickListener(this);

        backView = rootView.findViewById(MResource.getIdByName(this.context, "id", "back"));
        backView.setOnClickListener(this);

        initViews();
    }

    /**
     * Every call drops any old page and inflates a new one, so the fields always start empty.
     */
    public static LinearLayout show(Context context) {
        if (rootView == null) {
            instance = new PasswordWindow(context);
        } else {
            instance = null;
            rootView = null;
            instance = new PasswordWindow(context);
        }
        return rootView;
    }

    //编辑框信息获取
    private void initViews() {
        oldPasswordInput = rootView.findViewById(MResource.getIdByName(context, "id", "old_password"));
        newPasswordInput = rootView.findViewById(MResource.getIdByName(context, "id", "new_password"));
        confirmPasswordInput = rootView.findViewById(MResource.getIdByName(context, "id", "new_password2"));
        submitView = rootView.findViewById(MResource.getIdByName(context, "id", "sumbit"));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so only one toast
                // appears: old, then new, then confirm, then whether new and confirm match.
                if (oldPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (confirmPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The match is exact and case-sensitive with no trimming, so "abc " and "abc"
                // count as different.
                if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(context, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the request so repeated taps cannot send duplicate
                // requests; onPostExecute enables it again.
                submitView.setClickable(false);
                submitChange();
            }
        });
    }

    //修改密码异步调用方法
    private void submitChange() {
        // The fields are read here, on the main thread when the button is pressed, so the values
        // just checked are the ones sent.
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                // Only the old and new passwords are sent; the confirmation field serves just the
                // local match check.
                return ApiClient.getInstance(context).changePassword(oldPassword, newPassword);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // The button is re-enabled before the result is checked, so a retry is possible
                // after every outcome, including a null result, which shows nothing.
                submitView.setClickable(true);
                if (result != null) {
                    // Success is the string "1" from getA; any other value falls through to the
                    // error toast.
                    if (result.getA().equals("1")) {
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        HomeFloatWindow.popView();
                    } else {
                        Toast.makeText(context, result.getB() != null ? result.getB() : "获取结果失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        //修改密码弹框关闭按钮
        if (backView.getId() == v.getId()) {
            HomeFloatWindow.popView();
        }
        if (closeView.getId() == v.getId()) {
            HomeFloatWindow.closeAll();
        }
    }
}
