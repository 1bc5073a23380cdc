/*
 * Drives the start screens in Robolectric through each branch of the launch flow and checks the
 * Intent each screen starts next. Every test begins from TestSupport.setUp. launch() opens the
 * splash, and dialog() and nextStarted() read the latest dialog and the next recorded started
 * Intent. Robolectric only records a start, so each following screen is built by hand from that
 * recorded Intent. Tests past the consent step first save is_permiss_sm as "true" in CacheUtil.
 * Timed steps are reached by idling the main looper for set durations rather than by real waiting.
 */
package com.velnevik.icolleague2.main.activity;

import static com.velnevik.icolleague2.main.StartScreens.dialog;
import static com.velnevik.icolleague2.main.StartScreens.findText;
import static com.velnevik.icolleague2.main.StartScreens.launch;
import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.icinit.activity.AdvertisingActivity;
import com.velnevik.icolleague2.icinit.activity.GuideActivity;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The start: privacy consent, permissions, guide pages on first use, the festival splash later, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Replaced before each test. Its package name forms the expected main action, and its shadow
     * controls which permissions are granted.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void firstStartAgreedGoesThroughTheGuideAndLoginToTheMainScreen() throws Exception {
        // The consent dialog is up as soon as the splash is launched. The splash is kept so its
        // finishing can be checked after the looper has run.
        Activity splash = launch();
        dialog().findViewById(com.velnevik.icolleague2.main.R.id.tongyi).performClick();

        // On a first start the guide gets its three page names as the images string list extra, in
        // page order.
        Intent toGuide = nextStarted();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        assertEquals(Arrays.asList("guide_page_1", "guide_page_2", "guide_page_3"), toGuide.getStringArrayListExtra("images"));
        // The recorded Intent is only a record of the start, so the guide is created from it to go
        // on with the flow.
        Activity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        ViewPager pages = guide.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_vp);
        View start = guide.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_ib_start);
        assertEquals(3, pages.getAdapter().getCount());
        // The start button stays hidden until the last of the three pages, index 2, is current.
        assertEquals(View.GONE, start.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        StartScreens.typeLogin(login, "buyer01", "Buyer@123", true);
        // Login runs asynchronously, so waitUntil polls for the login screen to finish, with a
        // limit of 30.
        TestSupport.waitUntil(() -> login.isFinishing(), 30);
        Intent toMain = nextStarted();
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", toMain.getAction());
        // The main screen is started by an implicit action, so resolve maps the Intent to the
        // class that handles it.
        assertEquals("com.velnevik.icolleague2.common.MainActivity", TestSupport.resolve(toMain).getName());
        // Idling 2 s lets the splash's delayed close run before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the splash closes 2 s after the guide opened", splash.isFinishing());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void disagreeingToThePrivacyPolicyClosesTheApp() throws Exception {
        Activity splash = launch();
        // Refusing consent must close the splash and start nothing, so the next recorded start is
        // null.
        dialog().findViewById(com.velnevik.icolleague2.main.R.id.butongyi).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void deniedStoragePermissionShowsTheExitDialog() throws Exception {
        CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
        // The permission is denied up front, so the splash has to request it, and the request
        // names only WRITE_EXTERNAL_STORAGE.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launch();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));

        // Robolectric does not answer permission requests, so the denial is fed back by hand
        // through the same permission array.
        splash.onRequestPermissionsResult(1003, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(findText(dialog().getWindow().getDecorView(), "已禁用权限，请前往系统设置页面手动授予"));
        StartScreens.tapInDialog("退出");
        assertTrue(splash.isFinishing());
        // The only recorded start is the permission request itself. The null that follows shows
        // that the exit started no other screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());
    }

    @Test
    public void laterStartsShowTheNewAdvertPagesThenTheFestivalPicture() throws Exception {
        // Consent is stored and first use is cleared, so the launch skips the guide and goes to
        // the advert screen.
        CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
        CacheUtil.getInstance().setIsFirstUse(false);
        // the server's advert pages are new: they stay until the user goes on from the last one
        launch();
        Activity advert = Robolectric.buildActivity(AdvertisingActivity.class, nextStarted()).setup().get();
        ViewPager pages = advert.findViewById(com.velnevik.icolleague2.icinit.R.id.guide_viewpager);
        // The pages come from the stub server, so settle waits until the adapter holds one page
        // per entry of Store's loadingImages.
        StartScreens.settle(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == Store.get().loadingImages.size(), 30);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        View goOn = null;
        // ViewPager keeps only some pages as children, in no fixed order, so the loop looks for
        // whichever guide_btn is visible instead of indexing a child.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View b = pages.getChildAt(i).findViewById(com.velnevik.icolleague2.icinit.R.id.guide_btn);
            if (b.getVisibility() == View.VISIBLE) {
                goOn = b;
            }
        }
        assertNotNull("the last page has the button", goOn);
        goOn.performClick();
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", nextStarted().getAction());
        // Idling 4 s and draining the queue clear the first run's pending timers and recorded
        // starts, so the second launch is read alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StartScreens.drainStarted();

        // the next start: the pages seen, the festival picture (64 px) keeps the splash 3 s
        launch();
        Intent toAdvert = nextStarted();
        assertEquals(AdvertisingActivity.class.getName(), toAdvert.getComponent().getClassName());
        advert = Robolectric.buildActivity(AdvertisingActivity.class, toAdvert).setup().get();
        ImageView picture = advert.findViewById(com.velnevik.icolleague2.icinit.R.id.splash_bg_iv);
        // width returns -1 until a bitmap is set, so this waits for the 64 px festival picture to
        // be loaded.
        StartScreens.settle(() -> width(picture.getDrawable()) == 64, 30);
        // 2500 ms falls before the 3 s hold ends and 3100 ms in total falls after it, which
        // brackets the switch to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull("the festival keeps the splash 3 s", nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", nextStarted().getAction());
        assertTrue(advert.isFinishing());
    }

    @Test
    public void anOlderSavedConfigIsReplacedByTheAppsOwnOnStart() throws Exception {
        CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
        // The saved config is init-android.xml in the app's files directory, the file the splash
        // reads on start.
        File saved = new File(app.getFilesDir(), "init-android.xml");
        // Version 0.9.0 is older than the app's own copy and names no guide pages, so the guide
        // can appear only if the file was replaced.
        write(saved, "<config version=\"0.9.0\"><app loginType=\"1\" type=\"1\"/></config>");
        launch();
        // The app's newer copy (with its guide pages) replaced the saved one.
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("guide_page_1"));
    }

    @Test
    public void aSavedConfigOfTheSameVersionIsKept() throws Exception {
        CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
        File saved = new File(app.getFilesDir(), "init-android.xml");
        // At version 1.0.0 the test expects the saved copy to be kept, even though it has no guide
        // pages.
        write(saved, "<config version=\"1.0.0\"><app loginType=\"1\" type=\"1\"/></config>");
        launch();
        // The saved copy names no guide pages, so the first start goes to the advert.
        assertEquals(AdvertisingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Writes the text as UTF-8. Files.write creates the file or truncates an existing one.
     */
    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Pixel width of the bitmap, or -1 when the drawable is null, is not a BitmapDrawable, or
     * holds no bitmap yet.
     */
    private static int width(Drawable d) {
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }
}
