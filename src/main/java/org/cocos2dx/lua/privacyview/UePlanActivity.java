/*
 * Shows the ue_plan_text string in the shared activity_document layout.
 */
package org.cocos2dx.lua.privacyview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.imod.modao.cocos.baidu.R;

/**
 * 用户体验计划; its title is the activity's label.
 */
public class UePlanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place first, or tv_document is not found and the next line throws.
        setContentView(R.layout.activity_document);
        ((TextView) findViewById(R.id.tv_document)).setText(R.string.ue_plan_text);
    }
}
