/*
 * Drives the manifest's launcher activity through the first-run flow with Robolectric. The flow
 * covers the privacy dialog and its linked keys, the exit and enter buttons, the phone then
 * storage permission requests, and the hand-off to AppActivity. Tests answer dialogs and
 * permission requests through shadows, then read started intents, preferences and toasts.
 * Preferences written by one launch are seen by the next launch in the same test, which is how the
 * second-launch cases work.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.imod.modao.cocos.baidu.R;

import org.cocos2dx.lua.baidu.SdkActivity;
import org.cocos2dx.lua.privacyview.CaonimaActivity;
import org.cocos2dx.lua.privacyview.PrivacyDialog;
import org.cocos2dx.lua.privacyview.PrivacyPolicyActivity;
import org.cocos2dx.lua.privacyview.TermsActivity;
import org.cocos2dx.lua.privacyview.UePlanActivity;
import org.cocos2dx.lua.privacyview.UseAgreementActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Phone is requested first, and answer() checks this order, so storage is answered only after
     * phone is granted.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * APPKEY is static, so without this the blank key set in failedSdkInitToastsAndFinishes would
     * stay for the tests that run after it.
     */
    @After
    public void restoreAppKey() {
        WelcomeActivity.APPKEY = "YOUR_APP_KEY";
    }

    /** Starts the manifest's launcher activity, as Android does. */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest, so the tests follow whichever activity is
        // declared there; with none declared this is null and the next line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so a dialog or permission
        // request made while starting already exists on return.
        return Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    /** Answers the activity's last permission request as the system would. */
    private static void answer(Activity activity, String permission, int result) {
        // Only the first permission of the last request is checked and answered, so the activity
        // must ask for one permission at a time.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    /** The class of the screen the activity started last; null for none or a system screen. */
    private static String started(Activity activity) {
        // Robolectric removes the intent it returns, so no intent is returned twice.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component, such as an implicit one for a system screen, gives null
        // just as no intent does.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    private static TextView tips() {
        // Finds the tips text view of the dialog shown last, which is the PrivacyDialog in these
        // tests.
        return ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
    }

    private static ClickableSpan[] links(final Spanned text) {
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans guarantees no order, so the links are sorted by start offset to line up with
        // the key and screen arrays.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        return links;
    }

    @Test
    public void launcherWalksIntoAppActivity() throws Exception {
        Activity welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        answer(welcome, PHONE, PackageManager.PERMISSION_GRANTED);
        answer(welcome, STORAGE, PackageManager.PERMISSION_GRANTED);

        // Robolectric records AppActivity's intent but does not start it, hence the separate build
        // below.
        assertEquals(AppActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(app, AppActivity.getIns());
        assertTrue(SdkActivity.isSDKInitSucc());
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWithColouredKeys() throws Exception {
        Activity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // The tips are three strings joined with nothing between them, and the keys are found
        // inside that text.
        assertEquals(welcome.getString(R.string.privacy_tips) + welcome.getString(R.string.privacy_tips3)
                + welcome.getString(R.string.privacy_tips5), tips().getText().toString());

        Spanned text = (Spanned) tips().getText();
        // There are seven links in text order: key1 and key2 each appear twice, and each
        // occurrence has its own span.
        int[] keys = {R.string.privacy_tips_key1, R.string.privacy_tips_key2, R.string.privacy_tips_key3,
                R.string.privacy_tips_key4, R.string.privacy_tips_key1, R.string.privacy_tips_key2,
                R.string.privacy_tips_key5};
        ClickableSpan[] links = links(text);
        assertEquals(keys.length, links.length);
        for (int i = 0; i < keys.length; i++) {
            int start = text.getSpanStart(links[i]);
            int end = text.getSpanEnd(links[i]);
            assertEquals(welcome.getString(keys[i]), text.subSequence(start, end).toString());
            // Each key carries exactly one blue colour span and one 14 dip size span over its
            // link's range.
            ForegroundColorSpan[] colours = text.getSpans(start, end, ForegroundColorSpan.class);
            assertEquals(1, colours.length);
            assertEquals(welcome.getColor(R.color.colorBlue), colours[0].getForegroundColor());
            AbsoluteSizeSpan[] sizes = text.getSpans(start, end, AbsoluteSizeSpan.class);
            assertEquals(1, sizes.length);
            assertEquals(14, sizes[0].getSize());
            assertTrue(sizes[0].getDip());
        }

        // The dialog is 60 percent of the display width, cut to an int: a 1080-pixel display gives
        // 648, and 1001 pixels give 600 from 600.6.
        assertEquals((int) (welcome.getWindowManager().getDefaultDisplay().getWidth() * 0.6),
                dialog.getWindow().getAttributes().width);
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void eachKeyOpensItsDocument() throws Exception {
        Activity welcome = launch();
        // These are parallel arrays in link order: link i must start screens[i], whose title and
        // text come from titles[i] and texts[i].
        Class<?>[] screens = {TermsActivity.class, PrivacyPolicyActivity.class, UseAgreementActivity.class,
                UePlanActivity.class, TermsActivity.class, PrivacyPolicyActivity.class, CaonimaActivity.class};
        int[] titles = {R.string.terms_title, R.string.privacy_policy_title, R.string.use_agreement_title,
                R.string.ue_plan_title, R.string.terms_title, R.string.privacy_policy_title, R.string.caonima_title};
        int[] texts = {R.string.terms_text, R.string.privacy_policy_text, R.string.use_agreement_text,
                R.string.ue_plan_text, R.string.terms_text, R.string.privacy_policy_text, R.string.caonima_text};
        ClickableSpan[] links = links((Spanned) tips().getText());
        for (int i = 0; i < screens.length; i++) {
            // The click gets the tips view as its widget, as a tap on the text would.
            links[i].onClick(tips());
            assertEquals(screens[i].getName(), started(welcome));
            // The screen is built separately because the click only records an intent; the title
            // comes from the manifest label.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(welcome.getString(titles[i]), screen.getTitle().toString());
            TextView document = screen.findViewById(R.id.tv_document);
            assertEquals(welcome.getString(texts[i]), document.getText().toString());
        }
    }

    @Test
    public void exitStoresRefusalAndNextLaunchAsksAgain() throws Exception {
        Activity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();

        assertFalse(dialog.isShowing());
        // Exit writes version code 1 and privacy false to sp_util; the defaults used here would
        // fail the checks if either key were missing.
        SharedPreferences sp = welcome.getSharedPreferences("sp_util", 0);
        assertEquals(1L, sp.getLong("sp_version_code", -1));
        assertFalse(sp.getBoolean("sp_privacy", true));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getLastRequestedPermission());

        launch();
        // Refusal is not remembered as consent, so the next launch builds and shows a new dialog.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void enterStoresAcceptanceAndNextLaunchGoesToPermissions() throws Exception {
        Activity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_enter).performClick();

        assertFalse(dialog.isShowing());
        // Acceptance goes to a different file, mydata, under the key input.
        assertTrue(welcome.getSharedPreferences("mydata", 0).getBoolean("input", false));
        assertEquals(PHONE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);

        Activity again = launch();
        // The latest dialog is still the first one, so the second launch showed none and went
        // straight to the phone request.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(PHONE, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedPermissionShowsWarningThatFinishes() throws Exception {
        Activity welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        answer(welcome, PHONE, PackageManager.PERMISSION_DENIED);
        assertWarningFinishes(welcome);

        // Acceptance is already stored, so this launch asks for phone with no dialog, which lets
        // the storage denial be tested.
        welcome = launch();
        answer(welcome, PHONE, PackageManager.PERMISSION_GRANTED);
        answer(welcome, STORAGE, PackageManager.PERMISSION_DENIED);
        assertWarningFinishes(welcome);
    }

    private static void assertWarningFinishes(Activity welcome) {
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告！", shadowOf(warning).getTitle().toString());
        // The warning alone does not finish the activity; only its positive button does.
        assertFalse(welcome.isFinishing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the button posted to the main looper before finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertNull(started(welcome));
    }

    @Test
    public void failedSdkInitToastsAndFinishes() throws Exception {
        // A blank key makes the SDK stub answer init with an error; restoreAppKey puts the key
        // back afterwards.
        WelcomeActivity.APPKEY = "";
        Activity welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        answer(welcome, PHONE, PackageManager.PERMISSION_GRANTED);
        answer(welcome, STORAGE, PackageManager.PERMISSION_GRANTED);

        // The failure is reported only as a toast, and no screen follows.
        assertEquals("启动失败", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertNull(started(welcome));
    }
}
