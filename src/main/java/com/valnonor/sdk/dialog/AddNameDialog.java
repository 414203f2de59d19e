/*
 * Shows a nickname entry dialog and, once a non-blank name is confirmed, hands the typed text to
 * the listener given at construction and closes. onCreate inflates the layout and wires three
 * controls. A clear button's visibility follows whether the field holds any text, the confirm
 * button validates the input, and cancel only dismisses. Every view is looked up by resource name
 * through MResource, so the layout must define edit_close, et_nick, btn_in and btn_cancel.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.sideview.TrumpetSideView;
import com.valnonor.sdk.util.MResource;

public class AddNameDialog extends AlertDialog {
    public EditText nickInput;
    public TextView confirmButton;
    public ImageView clearButton;
    public TrumpetSideView.OnUsernameEnteredListener callback;
    /**
     * The listener is kept for the confirm handler and is only called after a non-blank name
     * passes the check.
     */
    public AddNameDialog(Context context, TrumpetSideView.OnUsernameEnteredListener callback) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_add_dialog"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Pads the decor view by 30 pixels on the left and right so the dialog does not touch the
        // screen edges; the window attributes are read and written back unchanged.
        getWindow().getDecorView().setPadding(30, 0,30,0);
        getWindow().setAttributes(params);

        // The clear listener refers to nickInput, which is assigned a few lines below; this works
        // because a click can only arrive after onCreate has finished.
        clearButton = findViewById(MResource.getIdByName(getContext(), "id", "edit_close"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Any character, spaces included, shows the clear button; only a completely empty
                // field hides it.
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
                // The check trims, but the listener gets the untrimmed text, so typing "  Ann "
                // passes "  Ann " with its spaces. Whitespace-only input shows a toast and keeps
                // the dialog open.
                if (nickInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    // The listener runs before dismiss, so it executes while the dialog is still
                    // showing.
                    callback.onInput(nickInput.getText().toString());
                    dismiss();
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
}
