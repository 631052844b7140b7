// Replacement in stubs/ for the colour prompt dialog library: a plain Dialog with a coloured
// title, the content and one button.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    private static final int[] TYPE_COLORS = {0xFF1976D2, 0xFF388E3C, 0xFF7B1FA2, 0xFFD32F2F, 0xFFF57C00};
    private final TextView title;
    private final TextView content;
    private final Button button;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setId(android.R.id.text1);
        title.setTextColor(Color.WHITE);
        title.setPadding(24, 24, 24, 24);
        content = new TextView(context);
        content.setId(android.R.id.text2);
        content.setPadding(24, 24, 24, 24);
        button = new Button(context);
        button.setId(android.R.id.button1);
        layout.addView(title);
        layout.addView(content);
        layout.addView(button);
        setContentView(layout);
        setDialogType(0);
    }

    public PromptDialog setDialogType(int type) {
        title.setBackgroundColor(TYPE_COLORS[type]);
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        getWindow().setWindowAnimations(enable ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    public PromptDialog setTitleText(CharSequence text) {
        title.setText(text);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        content.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }
}
