/*
 * Tests what a scanned QR code leads to, using Robolectric's camera. After a login, scan opens the
 * scanner through its launch method and fires the preview surface callbacks so the scanner opens
 * the camera. It reaches the camera by reflection, sets a 240×240 preview and hands it one NV21
 * frame with the QR code drawn in it. Each test then waits through StartScreens.settle for the
 * next started activity and checks its class and extras. The PC login test also taps the confirm
 * screen and checks the success toast.
 */
package com.velnevik.icolleague2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.encrypt.SM4Utils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What a scanned QR code leads to: PC login confirmation, a contact, a web page. The camera is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class BaseQRCodeZxingActivityTest {

    /**
     * Used both for the QR image and for the preview size, so the frame length, 240·240·3/2 =
     * 86400 bytes, matches what the camera reports.
     */
    private static final int SIZE = 240;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
        StartScreens.loggedIn("buyer01", "Buyer@123");
    }

    /** Opens the scanner as the app does and shows the camera a frame holding the text as a QR code. */
    private Activity scan(String text) throws Exception {
        BaseQRCodeZxingActivity.launch(app);
        Activity scanner = TestSupport.startNext();
        SurfaceView preview = scanner.findViewById(R.id.capture_preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake surface holder does not report the surface itself, so each registered
        // callback is told the surface exists; the camera is opened only after this.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder); // the device's preview surface is ready
        }
        Camera camera = camera(scanner);
        Camera.Parameters p = camera.getParameters();
        // The preview size must equal the frame's dimensions, or the decoder would read the bytes
        // with the wrong row width.
        p.setPreviewSize(SIZE, SIZE);
        camera.setParameters(p);
        // Delivers the bytes to the preview callback the scanner set on the shadow camera, as one
        // camera frame.
        shadowOf(camera).invokePreviewCallback(frame(text));
        return scanner;
    }

    @Test
    public void pcLoginCodeIsConfirmedWithTheServer() throws Exception {
        scan("http://www.server.example:8080/icolleague-web/qrcode/auth?code=PC20001");
        // A one-element array lets the lambda keep the intent it popped.
        Intent[] next = new Intent[1];
        // nextStarted removes the intent it returns, so it is stored in the same step that tests
        // it for null.
        StartScreens.settle(() -> (next[0] = StartScreens.nextStarted()) != null, 30);
        assertEquals(BaseAuthLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("PC20001", next[0].getStringExtra("code"));

        Activity confirm = Robolectric.buildActivity(BaseAuthLoginActivity.class, next[0]).setup().get();
        confirm.findViewById(R.id.login_pc).performClick();
        // The confirm screen finishes once the server has answered the login-confirm request.
        TestSupport.waitUntil(() -> confirm.isFinishing(), 30);
        assertEquals(confirm.getString(R.string.base_toast_auth_success), ShadowToast.getTextOfLatestToast());

    }

    @Test
    public void contactCodeOpensTheContact() throws Exception {
        // The contact payload is SM4-encrypted with the package name as the key before it is put
        // into the code's data parameter.
        String data = SM4Utils.encodeSMS4toString("{\"userId\":\"10002\"}", app.getPackageName());
        scan("http://www.server.example:8080/icolleague-web/qrcode/user?data=" + data);
        Intent[] next = new Intent[1];
        StartScreens.settle(() -> (next[0] = StartScreens.nextStarted()) != null, 30);
        assertEquals("com.velnevik.icolleague2.cmp.mycontacts.activity.ContactDetailActivity", next[0].getComponent().getClassName());
        // Checks only that the user id appears somewhere in the extras, not under which key.
        assertTrue(next[0].getExtras().toString().contains("10002"));
    }

    @Test
    public void webAddressOpensTheWebPage() throws Exception {
        Activity scanner = scan("http://www.portal.example/newexchange/notice.html");
        Intent[] next = new Intent[1];
        StartScreens.settle(() -> (next[0] = StartScreens.nextStarted()) != null, 30);
        assertEquals("com.velnevik.icolleague2.browser.activity.WebActivity", next[0].getComponent().getClassName());
        assertEquals("http://www.portal.example/newexchange/notice.html", next[0].getStringExtra("OA_URL"));
        // For a plain web address the scanner closes itself after starting the web screen.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void appCodeOpensTheAppsPage() throws Exception {
        // the store's apps, which the app keeps in its database after the login
        TestSupport.waitUntil(() -> ICContext.getInstance().getAppStoreController().queryAppInfoByCode("xhb_market") != null, 30);
        // The scan comes only after the wait above, so the code's app is already in the local
        // database when it is scanned.
        scan("icAppStore://open?appCode=xhb_market&detailId=9");
        Intent[] next = new Intent[1];
        StartScreens.settle(() -> (next[0] = StartScreens.nextStarted()) != null, 30);
        assertEquals("com.velnevik.icolleague2.browser.activity.WebActivity", next[0].getComponent().getClassName());
        // The expected address is the market app's page with the detail id 9 from the code
        // appended to its route.
        assertEquals("http://www.server.example:8080/apps/market/index.html#/detail/9", next[0].getStringExtra("OA_URL"));
    }

    private static Camera camera(Activity scanner) throws Exception {
        // getDeclaredField finds fields declared in that exact class only, so renaming either
        // private field breaks this lookup.
        Field support = BaseQRCodeZxingActivity.class.getDeclaredField("mQRCodeScanSupport");
        support.setAccessible(true);
        Object s = support.get(scanner);
        Field camera = s.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        Camera c = (Camera) camera.get(s);
        // A null camera means the scanner had not opened it, for example if the surface callbacks
        // above were not fired.
        assertNotNull("the scanner opened the camera", c);
        return c;
    }

    /** An NV21 preview frame (luminance plane, then chroma) showing the QR code. */
    private static byte[] frame(String text) throws Exception {
        // The writer returns a SIZE×SIZE matrix in which set bits are dark modules.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major luminance, so (x = 3, y = 2) goes to index 2·240 + 3 = 483; a dark
                // module gets 0 and a light one 255.
                nv21[y * SIZE + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // The 28800 interleaved chroma bytes are set to 128, the neutral value, so the frame is
        // pure grey-scale.
        for (int i = SIZE * SIZE; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }
}
