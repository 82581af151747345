/*
 * A titleless dialog built around dialog_privacy that the user cannot cancel.
 */
package org.cocos2dx.lua.privacyview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.imod.modao.cocos.baidu.R;

/**
 * The privacy consent dialog. Its layout is set here, so the caller can look up tv_privacy_tips,
 * btn_exit and btn_enter before show(); only those two buttons leave it.
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        // This has to precede setContentView, because Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Back and outside taps leave it showing, as the test's onBackPressed check expects.
        setCancelable(false);
    }
}
