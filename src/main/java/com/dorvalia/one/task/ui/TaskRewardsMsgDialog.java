/*
 * Shows a reward notice whose text is a prefix from TaskTextUtils followed by the message given at
 * construction, and reports which control the user pressed to a TaskDialogListener. onCreate
 * inflates the layout, binds the views and then fills the texts, in that order, because
 * setRewardsMsg needs the tvRewardsMsg that initView finds. The dialog never dismisses itself; the
 * listener receives the dialog and decides what to do.
 */
package com.dorvalia.one.task.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.one.R;

import app.task.TaskDialogListener;
import app.task.TaskTextUtils;

public class TaskRewardsMsgDialog extends Dialog implements View.OnClickListener {

    private TextView tvButton;
    private TextView tvRewardsMsg;
    private TextView tvCongratulation;
    private ImageView ivClose;
    /**
     * Text appended after the rewards prefix. Only the four-argument constructor sets it, so the
     * other constructors leave it null.
     */
    private String mMsg;
    /**
     * Receives the button and close-icon clicks. Only the four-argument constructor sets it.
     */
    private TaskDialogListener dialogListener;

    public TaskRewardsMsgDialog(@NonNull Context context) {
        super(context);
    }

    public TaskRewardsMsgDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected TaskRewardsMsgDialog(@NonNull Context context, boolean cancelable, @Nullable
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TaskRewardsMsgDialog(Context context, int themeResId, String msg,
                                TaskDialogListener dialogListener) {
        super(context, themeResId);
        this.mMsg = msg;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameone_rewardsmsg_dialog);
        // Touching outside does not cancel the dialog, so the user must press the button, the
        // close icon or back.
        setCanceledOnTouchOutside(false);
        initView();
        setRewardsMsg();
    }

    private void initView() {
        tvButton = (TextView) findViewById(R.id.gameone_tvButton);
        tvRewardsMsg = (TextView) findViewById(R.id.gameone_tv_rewards_msg);
        tvCongratulation = (TextView) findViewById(R.id.gameone_tv_congratulations);
        ivClose = (ImageView) findViewById(R.id.gameone_ivClose);
        if (tvCongratulation != null) {
            tvCongratulation.setText(TaskTextUtils.getCongratulationText());
        }
        if (tvButton != null) {
            tvButton.setText(TaskTextUtils.getButtonText());
        }

        tvButton.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    private void setRewardsMsg() {
        if (tvRewardsMsg != null) {
            tvRewardsMsg.setText(TaskTextUtils.getRewardsMsgPrefix() + mMsg);
        }
    }

    /**
     * The third argument tells the listener which control fired: true for the main button, false
     * for the close icon. The task argument is always null here, and clicks on any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.gameone_tvButton) {
                dialogListener.onClick(this, null, true);
            } else if (v.getId() == R.id.gameone_ivClose) {
                dialogListener.onClick(this, null, false);
            }
        }
    }
}
