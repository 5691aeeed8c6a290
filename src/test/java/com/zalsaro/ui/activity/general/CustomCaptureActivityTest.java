package com.zalsaro.ui.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalsaro.AppTestCase;
import com.zalsaro.R;
import com.zalsaro.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CustomCaptureActivityTest extends AppTestCase {

    private CustomCaptureActivity open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(CustomCaptureActivity.class).setup().get();
    }

    /** writes a PNG of a QR code holding text (a blank picture for null) */
    private static File picture(String name, String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int x = 0; matrix != null && x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void chooseFromAlbum(CustomCaptureActivity activity, File file) {
        activity.findViewById(R.id.ll_chose_picture).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    private static String encrypt(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("YOUR_QRCODE_KEY".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void opensTheActionOfACodeFromTheAlbumOrACameraPhoto() throws Exception {
        CustomCaptureActivity activity = open(true);
        String code = "http://localhost/qr?action=search&action_url=" + URLEncoder.encode("search?type=1", "utf-8");
        chooseFromAlbum(activity, picture(activity.getCacheDir() + "/album.png", code));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("search?type=1", opened.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomCaptureActivity camera = open(true);
        camera.findViewById(R.id.ll_take_photo).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
        picture(Utils.getTempDir() + "temp.jpg", code);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        assertEquals("search?type=1", shadowOf(camera).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void confirmsTheLoginOfAnEncryptedCodeAndRefusesAnUnknownToken() throws Exception {
        CustomCaptureActivity activity = open(true);
        chooseFromAlbum(activity, picture(activity.getCacheDir() + "/login.png", "http://localhost/login#" + encrypt("tok1")));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("qrcode/login?token=tok1", login.getStringExtra("url"));

        ScanLoginActivity confirm = Robolectric.buildActivity(ScanLoginActivity.class, login).setup().get();
        assertEquals("二维码登录", ((TextView) confirm.findViewById(R.id.tv_title_common)).getText().toString());
        confirm.findViewById(R.id.btn_scan_login).performClick();
        await(confirm::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        login.putExtra("url", "qrcode/login?token=unknown");
        ScanLoginActivity refused = Robolectric.buildActivity(ScanLoginActivity.class, login).setup().get();
        refused.findViewById(R.id.btn_scan_login).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(dialog.getStringExtra("json").contains("二维码已失效"));
    }

    @Test
    public void handlesNoCodePlainTextRefusedPermissionAndTheFlashlight() throws Exception {
        CustomCaptureActivity activity = open(true);
        chooseFromAlbum(activity, picture(activity.getCacheDir() + "/blank.png", null));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        chooseFromAlbum(activity, picture(activity.getCacheDir() + "/plain.png", "http://example.com/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/page", browser.getDataString());

        activity.findViewById(R.id.iv_flashlight).performClick();
        assertTrue(activity.flashlightOn);
        activity.findViewById(R.id.iv_flashlight).performClick();
        assertTrue(!activity.flashlightOn);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CustomCaptureActivity refused = open(false);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("需要访问您的相机权限", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(refused).getNextStartedActivity().getAction());
    }
}
