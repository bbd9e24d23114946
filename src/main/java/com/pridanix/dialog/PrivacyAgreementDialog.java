/*
 * Privacy agreement dialog with agree and reject buttons. Each button dismisses it and then passes
 * the clicked view to the caller's listener. It cannot be cancelled by back or outside taps, so it
 * closes through one of the two buttons or a dismiss from the caller. The title comes from the
 * constructor, and the button labels and body text come from setInfo. The back and close images
 * start hidden but are public.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

public class PrivacyAgreementDialog extends Dialog {
    private Activity activity;
    private Button agreeButton;
    private Button rejectButton;
    private TextView agreeText;
    private TextView titleText;
    private View.OnClickListener agreeListener;
    private View.OnClickListener rejectListener;
    /**
     * Public and hidden when the dialog is built. No click handler is attached to either image
     * here.
     */
    public ImageView backImage;
    public ImageView closeImage;


    /**
     * Sets only the theme and inflates nothing, so setInfo needs the other constructor.
     */
    public PrivacyAgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The context must be an Activity, because it is stored for the id lookups.
     * This constructor is the only one that builds the views.
     */
    public PrivacyAgreementDialog(@NonNull Context context, final View.OnClickListener listener, final View.OnClickListener rejectListener, String title) {
        super(context, ResourceUtil.getStyleId(context, "whale_dialog"));
        this.agreeListener = listener;
        this.rejectListener = rejectListener;
        this.activity = (Activity) context;
        setContentView(ResourceUtil.getLayoutId(context, "whale_privacy_agreement_layout"));
        // Blocks back and outside taps, so the user has to pick agree or reject.
        setCancelable(false);
        rejectButton = (Button) findViewById(ResourceUtil.getId(activity, "agree_reject"));
        agreeButton = (Button) findViewById(ResourceUtil.getId(activity, "agree_agree"));
        agreeText = (TextView) findViewById(ResourceUtil.getId(activity, "agree_text"));
        titleText = (TextView) findViewById(ResourceUtil.getId(activity, "title"));
        backImage = (ImageView) findViewById(ResourceUtil.getId(activity, "whale_iv_back"));
        closeImage = (ImageView) findViewById(ResourceUtil.getId(activity, "whale_iv_close"));
        backImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);
        titleText.setText(title);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Dismisses before passing on the click, so the listener runs after the
                        // dismiss request.
                        PrivacyAgreementDialog.this.dismiss();
                        listener.onClick(v);
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        PrivacyAgreementDialog.this.dismiss();
                        rejectListener.onClick(v);
            }
        });
    }

    /**
     * The body text goes to agreeText, not to the title set by the constructor.
     */
    public void setInfo(String agreeStr ,String rejectStr,String bodyStr){
        agreeButton.setText(agreeStr);
        rejectButton.setText(rejectStr);
        agreeText.setText(bodyStr);
    }
}
