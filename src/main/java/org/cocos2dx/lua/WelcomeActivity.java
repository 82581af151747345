/*
 * Runs the launch gate before the game screen. On first launch it shows a privacy dialog whose
 * text links open several policy activities. Once the user accepts, it records the choice under
 * the "mydata" preference "input". It then asks for phone-state access and, after that is granted,
 * storage access. After both are granted it initializes BDGameSDK, and a result code of 0 opens
 * AppActivity. Exiting the dialog, denying a permission or a failed init each end the activity. On
 * Android versions below 6.0 the permission steps are skipped.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.imod.modao.cocos.baidu.R;

import org.cocos2dx.lua.privacyview.CaonimaActivity;
import org.cocos2dx.lua.privacyview.PrivacyDialog;
import org.cocos2dx.lua.privacyview.PrivacyPolicyActivity;
import org.cocos2dx.lua.privacyview.SPUtil;
import org.cocos2dx.lua.privacyview.TermsActivity;
import org.cocos2dx.lua.privacyview.UePlanActivity;
import org.cocos2dx.lua.privacyview.UseAgreementActivity;

public class WelcomeActivity extends BaseActivity {
    /**
     * App id and key passed into BDGameSDKSetting in initBDGameSDK; both are public static fields,
     * so they must hold their final values before that call runs.
     */
    public static int  APPID = 0;
    public static   String APPKEY = "YOUR_APP_KEY";
    private static String TAG = ">>>";
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult; 101 starts the permission chain and 100 ends it.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 101;
    /**
     * Static handle set at the start of onCreate; the one-argument-pair requstPermission uses it
     * as the context, so it must not run before onCreate.
     */
    protected static WelcomeActivity mActivity= null;

    /**
     * Preference keys that SPUtil writes when the user exits the dialog.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    private long versionCode;
    /**
     * Stays 0 if the package lookup fails, because the catch only prints the stack trace.
     */
    private long currentVersionCode;
    /**
     * Loaded from "mydata"/"input" in onCreate; false, including on a fresh install, means the
     * privacy dialog must be shown.
     */
    private boolean isCheckPrivacy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This preference file and key are the ones the accept button sets to true, so the dialog
        // appears only until the user accepts once.
        SharedPreferences userSettings = getSharedPreferences("mydata", MODE_PRIVATE);
        isCheckPrivacy =userSettings.getBoolean("input",false);

        if (!isCheckPrivacy){
            showPrivacy();
        } else {
            requstPermission();
        }
    }

    //6.0以上获取权限方式
    public boolean getSdkVersionSix() {
        // True on API 23 (Android 6.0) and above, where dangerous permissions must be requested at
        // runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Starts the permission chain on 6.0+; older versions go straight to SDK init, because
     * install-time permissions already apply there.
     */
    private void requstPermission(){
        //如果是6.0以上，用requestPermissions动态请求权限。
        if (getSdkVersionSix()){
            requstPermission("android.permission.READ_PHONE_STATE",PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }else {
            initBDGameSDK();
        }
    }

    private void showPrivacy() {
        // The dialog is shown before its text and buttons are set up; the views were already
        // looked up from it, so later changes still reach the visible dialog.
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        final TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        //给隐私提示信息设置超链接和文字颜色
        String tips1 = getResources().getString(R.string.privacy_tips);
        String tips2 = getResources().getString(R.string.privacy_tips3);
        String tips3 = getResources().getString(R.string.privacy_tips5);

        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        String key3 = getResources().getString(R.string.privacy_tips_key3);
        String key4 = getResources().getString(R.string.privacy_tips_key4);
        String key5 = getResources().getString(R.string.privacy_tips_key5);
        // Each key must appear in the tips string it is searched in; indexOf returns -1 otherwise,
        // and setSpan rejects a negative start. Keys 1 and 2 are searched in both tips1 and tips3.
        int index1 = tips1.indexOf(key1);
        int index2 = tips1.indexOf(key2);
        int index3 = tips2.indexOf(key3);
        int index4 = tips2.indexOf(key4);
        int index5 = tips3.indexOf(key1);
        int index6 = tips3.indexOf(key2);
        int index7 = tips3.indexOf(key5);

        // Each of the three tips strings gets a colour span, a size span and a click span on the
        // same range for every key it holds. The strings are then shown one after another in a
        // single TextView.
        SpannableString spannedString = new SpannableString(tips1);
        ForegroundColorSpan colorSpan1= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        // The range runs from index to index plus key length. For example, a key of length 4 found
        // at index 10 covers characters 10 to 13. EXCLUSIVE_INCLUSIVE also stretches the span over
        // any text inserted right after it.
        spannedString.setSpan(colorSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(colorSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString spannedString2 = new SpannableString(tips2);
        ForegroundColorSpan colorSpan3= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString2.setSpan(colorSpan3, index3, index3 + key3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan4= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString2.setSpan(colorSpan4, index4, index4 + key4.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString spannedString3 = new SpannableString(tips3);
        ForegroundColorSpan colorSpan5= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString3.setSpan(colorSpan5, index5, index5 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan6= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString3.setSpan(colorSpan6, index6, index6 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan7= new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString3.setSpan(colorSpan7, index7, index7 + key5.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true flag makes 14 a dip size, so the linked words keep the same physical size on
        // any screen density.
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(14, true);
        spannedString.setSpan(sizeSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(14, true);
        spannedString.setSpan(sizeSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan sizeSpan3 = new AbsoluteSizeSpan(14, true);
        spannedString2.setSpan(sizeSpan3, index3, index3 + key3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan4 = new AbsoluteSizeSpan(14, true);
        spannedString2.setSpan(sizeSpan4, index4, index4 + key4.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan sizeSpan5 = new AbsoluteSizeSpan(14, true);
        spannedString3.setSpan(sizeSpan5, index5, index5 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan6 = new AbsoluteSizeSpan(14, true);
        spannedString3.setSpan(sizeSpan6, index6, index6 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan7 = new AbsoluteSizeSpan(14, true);
        spannedString3.setSpan(sizeSpan7, index7, index7 + key5.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Every click span opens one policy screen in a new activity and turns off the default
        // underline. Colour comes only from the ForegroundColorSpan set earlier.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, TermsActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(clickableSpan1, index1, index1+ key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(clickableSpan2, index2, index2+ key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, UseAgreementActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString2.setSpan(clickableSpan3, index3, index3+ key3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan4 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, UePlanActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString2.setSpan(clickableSpan4, index4, index4+ key4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The tips3 links repeat the Terms and Privacy targets of tips1, and add a third link to
        // CaonimaActivity.
        ClickableSpan clickableSpan5 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, TermsActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString3.setSpan(clickableSpan5, index5, index5+ key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan6 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString3.setSpan(clickableSpan6, index6, index6+ key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan7 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(WelcomeActivity.this, CaonimaActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString3.setSpan(clickableSpan7, index7, index7+ key5.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //setMovementMethod()方法该方法设置超链接可用，否则不会响应点击事件
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod routes touches to the ClickableSpans; the transparent highlight keeps
        // a tapped link from showing a coloured box.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        // setText replaces the content, and the two append calls add the other parts in order,
        // each with its own spans.
        tv_privacy_tips.setText(spannedString);
        tv_privacy_tips.append(spannedString2);
        tv_privacy_tips.append(spannedString3);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 60% of the display width; on a 1920-pixel-wide screen that is (int)(1920 *
        // 0.6) = 1152 pixels. The layout params must be written back with setAttributes to take
        // effect.
        lp.width = (int) (display.getWidth() * 0.6);  //设置宽度
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Exit saves the current version code and a false privacy flag, and does not touch
                // "input". The dialog therefore shows again on the next launch.
                SPUtil.put(WelcomeActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(WelcomeActivity.this, SP_PRIVACY, false);
                WelcomeActivity.this.finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // commit writes synchronously, so "input" is stored before the permission flow can
                // end the activity.
                SharedPreferences userSettings = getSharedPreferences("mydata", MODE_PRIVATE);
                SharedPreferences.Editor editor = userSettings.edit();
                editor.putBoolean("input",true);
                editor.commit();
                requstPermission();
            }
        });
    }

    private void initBDGameSDK(){
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        // Domain RELEASE selects the production environment, and LANDSCAPE sets the SDK's screen
        // orientation.
        mBDGameSDKSetting.setAppID(APPID);
        mBDGameSDKSetting.setAppKey(APPKEY);
        //正式环境
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        // 横屏
        mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        // The response is asynchronous. The activity stays open until onResponse either starts
        // AppActivity or shows a toast, and it finishes in both cases.
        BDGameSDK.init(this, mBDGameSDKSetting, new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void arg2) {
                switch (resultCode) {
                    // Only result code 0 counts as success; any other code shows a launch-failure
                    // toast and closes the screen.
                    case 0:
                    {
                        Intent intent = new Intent(WelcomeActivity.this,AppActivity.class);
                        startActivity(intent);
                        WelcomeActivity.this.finish();
                    }
                    break;
                    default:
                    {
                        Toast.makeText(WelcomeActivity.this,"启动失败",Toast.LENGTH_LONG).show();
                        WelcomeActivity.this.finish();
                    }
                    break;
                }
            }
        });
    }

    /**
     * 申请权限
     */
    protected void requstPermission(String permisson, final int tag) {

        // Both branches request the permission. If it is already granted, the system reports it as
        // granted without asking the user, so the flow always continues through
        // onRequestPermissionsResult with the same tag.
        if (ContextCompat.checkSelfPermission(mActivity,
                permisson)
                == PackageManager.PERMISSION_GRANTED) {
            //判断有没有权限
            Log.i(TAG,"PackageManager.PERMISSION_GRANTED");

            ActivityCompat.requestPermissions(mActivity,
                    new String[]{permisson},
                    tag);

        } else {
            Log.i(TAG,"PackageManager.PERMISSION_GRANTED2");
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{permisson},
                    tag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 判断请求码
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before reading the first result. Only one permission is requested per
                // call, so index 0 is the one that matters.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBDGameSDK();
                } else {
                    showWaringDialog();
                }
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // The storage request is made only after phone-state access is granted, so the SDK
                // starts only when both are held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult granted");
                    requstPermission("android.permission.WRITE_EXTERNAL_STORAGE",PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    showWaringDialog();
                }
                break;
        }
    }


    /**
     * 没有获取到权限，提示后关闭app
     */
    private void showWaringDialog() {
        // The OK button finishes the activity, so a denied permission closes this screen after the
        // user is told to enable it in settings.
        new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();

    }

}
