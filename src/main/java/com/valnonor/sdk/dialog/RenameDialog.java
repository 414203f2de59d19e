/*
 * Lets the user choose a new nickname and confirms it with the server before reporting it. The
 * layout wiring follows the add-name flow: the clear button shows while the field has text,
 * confirm rejects blank input with a toast, and cancel dismisses. A non-blank confirm calls
 * rename. That sends the new name together with the name passed at construction through ApiClient
 * on a background task. Only on a success code does it call the listener, show a toast and
 * dismiss.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.sideview.TrumpetSideView;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

public class RenameDialog extends AlertDialog {
    public EditText nickInput;
    public TrumpetSideView.OnUsernameEnteredListener callback;
    public TextView confirmButton;
    public ImageView clearButton;
    /**
     * The name being replaced; it is sent with every request and this class never changes it.
     */
    public String currentName;

    public RenameDialog(Context context, TrumpetSideView.OnUsernameEnteredListener callback, String currentName) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
        this.currentName = currentName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_name_dialog"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Pads the decor view by 30 pixels on the left and right; the attributes are read and
        // written back unchanged.
        getWindow().getDecorView().setPadding(30, 0,30,0);
        getWindow().setAttributes(params);
        clearButton = findViewById(MResource.getIdByName(getContext(), "id", "edit_close"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickInput.setText("");
            }
        });
        nickInput = findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character, spaces included, shows the clear button; only an empty field
                // hides it.
                if (nickInput.getText().toString().length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        confirmButton = findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the blank check trims. rename reads the field again on its own, so the
                // untrimmed text is what gets sent.
                if (nickInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    // Each tap that passes the check starts a separate request.
                    rename();
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The request runs off the main thread, and its result is handled back on the main thread. A
     * null result or a code other than "1" leaves the dialog open with no message. The name is
     * read from the field once, when the request starts, so the listener gets the name sent.
     */
    public final void rename() {
        final String name = nickInput.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            public void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                if (abcResult != null && abcResult.getA().equals("1")) {
                    callback.onInput(name);
                    Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public ABCResult doInBackground(Void... voids) {
                // The new name goes first and the replaced name second; this runs off the main
                // thread, and the context is used only to obtain the client.
                return ApiClient.getInstance(getContext()).renameTrumpet(name, currentName);
            }
        }.execute();
    }
}
