/*
 * Builds the real-name verification page shown inside HomeFloatWindow: createView inflates the
 * layout, wires the close, back and submit buttons, and returns the root view for the caller to
 * push. Submitting packs the account name, the two typed fields and the game id into a JSON string
 * and sends it through ApiClient on a background task. A reply code of 1 stores the returned nrz,
 * frz and limit values in ValnonorSDKAppService, reports success through the HamePageMessage
 * callback and pops the page. The static fields hold only the most recently built page.
 */
package com.valnonor.sdk.sideview;

import android.annotation.SuppressLint;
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
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameWindow implements View.OnClickListener {
    private LayoutInflater inflater;
    private static LinearLayout windowView;
    private Context context;
    private TextView closeButton;
    private ImageView backButton;
    private static RealNameWindow instance;
    private EditText nameInput;
    private EditText numberInput;
    private HamePageMessage callback;

    /**
     * Both branches end by constructing a new instance, and the constructor overwrites the static
     * windowView. The returned layout is therefore always the one just inflated, never an earlier
     * page.
     */
    public static LinearLayout createView(Context context, HamePageMessage message) {
        if(windowView == null) {
            instance = new RealNameWindow(context,message);
        } else {
            instance = null;
            windowView = null;
            instance = new RealNameWindow(context, message);
        }
        return windowView;
    }

    /**
     * All setup happens here. The layout and every view id are resolved by name through MResource
     * at runtime, and the close and back listeners are bound before initViews finds the input
     * fields.
     */
    public RealNameWindow(Context context, HamePageMessage message) {
        super();
        this.context = context;
        callback = message;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the page gets its layout params only when
        // HomeFloatWindow adds it.
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(RealNameWindow.this.context,
                "layout", "window_real"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(RealNameWindow.this.context,
                "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(RealNameWindow.this.context,
                "id", "back"));
        backButton.setOnClickListener(this);
        initViews();
    }

    /**
     * Must run after windowView is inflated. The submit button is looked up under the name sumbit,
     * exactly as it is spelled in the layout.
     */
    private void initViews() {
      nameInput = windowView.findViewById(MResource.getIdByName(RealNameWindow.this.context,
              "id", "name_et"));
        numberInput = windowView.findViewById(MResource.getIdByName(RealNameWindow.this.context,
                "id", "number_et"));
        windowView.findViewById(MResource.getIdByName(RealNameWindow.this.context, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVerify();
            }
        });

    }

    private void submitVerify() {
        // The request runs off the main thread, and the reply is handled in onPostExecute back on
        // the main thread, where toasts and view changes are allowed.
        new AsyncTask<Void,Void, ResultCode>(){
            @SuppressLint("WrongThread")
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // A JSONException is only logged, and the object is then sent with whichever keys
                // were put before the failure.
                JSONObject object = new JSONObject();
                try {
                    object.put("i", ValnonorSDKAppService.userInfo.username);
                    object.put("r",nameInput.getText().toString());
                    object.put("id",numberInput.getText().toString());
                    object.put("g",ValnonorSDKAppService.gameId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).verifyRealName(object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Any code other than 1 shows result.data as a toast and leaves the page open so
                // the input can be corrected. The + "" turns a null data into the text null.
                if(result.code == 1){
                    // The three reply strings are parsed here and stored in static fields of
                    // ValnonorSDKAppService, where other code can read them.
                    ValnonorSDKAppService.nrz=Integer.valueOf(result.nrz);
                    ValnonorSDKAppService.frz=Integer.valueOf(result.frz);
                    ValnonorSDKAppService.limit=Double.valueOf(result.lmit);
                    // The callback runs before the pop, so the opener, for example SettingWindow
                    // marking the account verified, updates while this page is still on top.
                    callback.sendMessage(true);
                    HomeFloatWindow.popView();
                    Toast.makeText(context,"认证成功",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context,result.data+"",Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Views are matched by id, not by reference. Back pops only this page, while close dismisses
     * the whole floating window stack.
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
