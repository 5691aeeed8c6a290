/*
 * Drives the QR scanning screen with generated code images. A test picture is encoded with ZXing,
 * saved as a PNG and returned as the result of the album or camera request. The assertions check
 * which screen or intent the decoded text leads to. Localhost links carry an action and an
 * action_url, and an encrypted login token leads to the confirmation screen. Any other link opens
 * a browser, and a blank image or a refused camera permission each show their message.
 */
package com.zalsaro.ui.activity.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.*;

import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.qrcode.*;
import com.zalsaro.AppTestCase;
import com.zalsaro.R;
import com.zalsaro.util.Utils;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.security.*;
import java.util.*;

import javax.crypto.*;
import javax.crypto.spec.*;

public class CustomCaptureActivityTest extends AppTestCase {
    /**
     * The action_url parameter is URL-encoded: search%3Ftype%3D1 decodes to search?type=1, the url
     * extra expected on SearchActivity.
     */
    private static final String SEARCH_CODE = "http://localhost/qr?action=search&action_url=search%3Ftype%3D1";

    /**
     * Only grants the permission; the refusal case denies it separately first, because a
     * permission granted earlier in the test stays granted.
     */
    private static CustomCaptureActivity open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return start(CustomCaptureActivity.class, new Intent());
    }

    /** writes a PNG of a QR code holding text, a blank one for "" */
    private static File picture(String path, String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // A new BitMatrix(240) is square with every cell unset, so the blank picture is all white
        // and holds no code.
        BitMatrix matrix = text.isEmpty() ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int i = 0; i < 240 * 240; i++) {
            // Pixel i lands at column i % 240 and row i / 240; for example, i = 481 is column 1,
            // row 2.
            bitmap.setPixel(i % 240, i / 240, matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE);
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact black and white cells are written; the quality of 100
            // is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void chooseFromAlbum(CustomCaptureActivity activity, String text) throws Exception {
        // The click starts the picker, and next() reads that request so the picture goes back as
        // its reply.
        activity.findViewById(R.id.ll_chose_picture).performClick();
        shadowOf(activity).receiveResult(next(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(activity.getCacheDir() + "/album.png", text))));
    }

    @Test
    public void opensTheActionOfACodeFromTheAlbumOrACameraPhoto() throws Exception {
        CustomCaptureActivity activity = open(true);
        chooseFromAlbum(activity, SEARCH_CODE);
        Intent opened = next();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("search?type=1", opened.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomCaptureActivity camera = open(true);
        camera.findViewById(R.id.ll_take_photo).performClick();
        Intent capture = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
        // The code image is written to temp.jpg in the app's temp dir before the capture result
        // arrives; PNG bytes under a .jpg name still decode.
        picture(Utils.getTempDir() + "temp.jpg", SEARCH_CODE);
        // The result carries no intent, so the photo is found through the file written above
        // rather than through the reply.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // Decoding the photo finishes later, off the test thread, so the test waits until a screen
        // has been started.
        await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        assertEquals("search?type=1", next().getStringExtra("url"));
        // Waits until no thread has a frame from an inner class of CustomCaptureActivity, so the
        // background decode is over before the next test.
        await(() -> !Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("CustomCaptureActivity$"));
    }

    @Test
    public void confirmsTheLoginOfAnEncryptedCodeAndRefusesAnUnknownToken() throws Exception {
        // The key is the first 16 bytes of a SHA-256 digest, used for AES-128 in ECB mode with
        // PKCS5 padding; the screen has to derive the same key to read the token.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("YOUR_QRCODE_KEY".getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        CustomCaptureActivity activity = open(true);
        // The encrypted token is URL-safe Base64 encoded and placed after the # of a localhost
        // login link.
        chooseFromAlbum(activity, "http://localhost/login#" + Base64.getUrlEncoder().encodeToString(cipher.doFinal("tok1".getBytes())));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = next();
        // The decrypted token is passed on as the token query parameter of the qrcode/login url.
        assertEquals("qrcode/login?token=tok1", login.getStringExtra("url"));

        ScanLoginActivity confirm = start(ScanLoginActivity.class, login);
        assertEquals("二维码登录", text(confirm.findViewById(R.id.tv_title_common)));
        confirm.findViewById(R.id.btn_scan_login).performClick();
        await(confirm::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // Reuses the login intent with only the url's token changed, so the server refuses it.
        ScanLoginActivity refused = start(ScanLoginActivity.class, login.putExtra("url", "qrcode/login?token=unknown"));
        refused.findViewById(R.id.btn_scan_login).performClick();
        // The error screen is started through the application context, so the application's shadow
        // records it, not the activity's.
        await(() -> shadowOf(refused.getApplication()).peekNextStartedActivity() != null);
        Intent dialog = next();
        assertEquals(ErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The server's error JSON reaches ErrorDialogActivity whole in the json extra.
        assertTrue(dialog.getStringExtra("json").contains("二维码已失效"));
    }

    @Test
    public void handlesNoCodePlainTextTheFlashlightAndARefusedPermission() throws Exception {
        CustomCaptureActivity activity = open(true);
        // A blank picture holds no code, so the failure toast appears and nothing is started.
        chooseFromAlbum(activity, "");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        chooseFromAlbum(activity, "http://example.com/page");
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/page", browser.getDataString());
        activity.findViewById(R.id.iv_flashlight).performClick();
        // flashlightOn is read directly, and each click flips it.
        assertTrue(activity.flashlightOn);
        activity.findViewById(R.id.iv_flashlight).performClick();
        assertFalse(activity.flashlightOn);

        // CAMERA was granted earlier in this test, so it must be denied explicitly before opening
        // the screen without a grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CustomCaptureActivity refused = open(false);
        assertEquals("需要访问您的相机权限", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The positive button of the permission dialog opens the application details page in
        // system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
    }
}
