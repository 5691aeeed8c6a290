/*
 * Scans QR codes three ways: live through a zxing CaptureFragment, from a picture picked from the
 * gallery, or from a photo the camera app writes to temp.jpg in the app's temp directory. Every
 * decoded string ends in handleScanResult, which opens the action named in its query parameters,
 * asks the server to resolve an encrypted code through qrcode/scan, or opens the text with the
 * browser action. onClick starts the gallery and camera flows with request codes 1 and 2, which
 * onActivityResult matches. Camera permission is requested in onCreate for the live view and again
 * before taking a photo.
 */
package com.zalsaro.ui.activity.general;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.BitmapDecoder;
import com.zalsaro.util.Encrypter;
import com.zalsaro.util.ImageUtil;
import com.zalsaro.util.PermissionUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.devio.takephoto.uitl.TUriParse;

import rx.functions.Action1;

/**
 * 扫一扫界面
 */
public class CustomCaptureActivity extends AppCompatActivity implements View.OnClickListener, HttpHelper.HttpListener {
    /**
     * 打开相机闪光灯的状态
     */
    public boolean flashlightOn = false;
    /**
     * Live scanner shown in fl_my_container; its results arrive through analyzeCallback.
     */
    private CaptureFragment captureFragment;
    /**
     * 退出二维码扫描的按钮
     */
    private ImageView backButton;
    /**
     * 打开相机闪光灯的按钮
     */
    private ImageView flashlightButton;
    /**
     * 进度对话框，等待处理时的长时间过程
     */
    private ProgressDialog progressDialog;
    /**
     * 从本地相册选择图片
     */
    private View choosePictureView;
    /**
     * 视图，相机拍照
     */
    private View takePhotoView;
    /**
     * 权限
     */
    private RxPermissions permissions;
    /**
     * 解析二维码的回调
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            handleScanResult(result);
        }

        @Override
        public void onAnalyzeFailed() {
            CustomToast.show("二维码解析失败，请重试");
        }
    };

    /**
     * 初始化界面View
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        flashlightButton = (ImageView) findViewById(R.id.iv_flashlight);
        choosePictureView = findViewById(R.id.ll_chose_picture);
        takePhotoView = findViewById(R.id.ll_take_photo);
        backButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        choosePictureView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
    }

    /**
     * 处理扫描结果
     *
     * @param result 扫描得到的文本
     */
    private void handleScanResult(String result) {
        Logger.d("code  result  ==" + result);
        // An empty scan or decode result stops here with a toast.
        if (TextUtils.isEmpty(result)) {
            CustomToast.show("图片解析失败");
            return;
        }
        UrlHelper helper = new UrlHelper(result);
        // Parameters come from UrlHelper's parse of the scanned text; a code carrying both action
        // and action_url is handled as an in-app link.
        Map<String, String> params = helper.getQueryParams();
        String action = params.get("action");
        String actionUrl = params.get("action_url");

        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(actionUrl)) {
            try {
                // action_url arrives URL-encoded and is decoded as UTF-8, which every Java runtime
                // supports, so the catch is not expected to run.
                Utils.openAction(this, action, URLDecoder.decode(actionUrl, "utf-8"));
                finish();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Takes the part after the first "#", e.g. "...#AbC" gives "AbC"; with no "#" indexOf
            // returns -1, so the whole string is used.
            String temp = result.substring(result.indexOf("#") + 1);
            // A non-empty decrypt result only marks the code as one the server can resolve; the
            // encrypted fragment, not the decrypted text, is what gets sent.
            String code = Encrypter.decrypt("YOUR_QRCODE_KEY", temp);
            Logger.d("code == " + code);
            if (!TextUtils.isEmpty(code)) {
                UrlHelper urlHelper = new UrlHelper("qrcode/scan");
                urlHelper.addParam("qrcode", temp);
                // Created with 3, the value onSuccess checks before acting on the response.
                new HttpHelper(3, this).request(urlHelper, this);
            } else {
                // Text that is neither an action link nor a decryptable code is opened as scanned
                // through the "browser" action.
                Utils.openAction(this, "browser", result);
                finish();
            }
        }

    }

    @Override
    public void onSuccess(JsonObject result, int id) {
        // Only the qrcode/scan response is handled; it supplies the action and action_url to open.
        if (id == 3) {
            Utils.openAction(this, result.get("action"), result.get("action_url"));
            finish();
        }
    }

    @Override
    public boolean onFailure(JsonObject result, int errorCode, boolean tip) {
        return false;
    }

    @Override
    public boolean onError(int errorCode) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//选择从相册中选择图片
                if (data != null) {
                    // The content Uri is turned into a file path for CodeUtils.analyzeBitmap; an
                    // exception on the way ends in the same toast as a failed decode.
                    Uri uri = data.getData();
                    try {
                        CodeUtils.analyzeBitmap(ImageUtil.getImagePath(this, uri), new CodeUtils.AnalyzeCallback() {
                            @Override
                            public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                                handleScanResult(result);
                            }

                            @Override
                            public void onAnalyzeFailed() {
                                CustomToast.show("解析二维码失败");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.show("解析二维码失败");
                    }
                } else {
                    CustomToast.show("图片解析失败");
                }
            } else if (requestCode == 2) {//选择拍照获取二维码

                // The dialog is non-cancelable and covers the decode, which runs on a new thread
                // so loading and decoding the full photo stay off the main thread.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在识别...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Prepares a Looper for this worker thread before any toast or scan
                        // handling runs on it.
                        Looper.prepare();
                        // Reads the same temp.jpg path the camera intent was told to write to.
                        Bitmap bitmap = ImageUtil.loadBitmap(Utils.getTempDir() + "temp.jpg");
                        Result decodeResult = new BitmapDecoder(CustomCaptureActivity.this).decode(bitmap);
                        if (decodeResult != null) {
                            // zxing's ResultParser turns the raw Result into its parsed form,
                            // whose text goes to handleScanResult.
                            String result = ResultParser.parseResult(decodeResult).toString();
                            handleScanResult(result);
                        } else {
                            CustomToast.show("解析二维码失败");
                        }

                        progressDialog.dismiss();
                        // Calling quitSafely before loop lets loop deliver only messages already
                        // due and then return, so the thread ends instead of waiting forever.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == flashlightButton) {
            // flashlightOn tracks the last state sent to CodeUtils.isLightEnable, so each tap
            // flips it.
            if (flashlightOn) {
                CodeUtils.isLightEnable(false);
                flashlightOn = false;
            } else {
                CodeUtils.isLightEnable(true);
                flashlightOn = true;
            }
        } else if (v == choosePictureView) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 1 is matched by the gallery branch of onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), 1);
        } else if (v == takePhotoView) {
            // Needs mounted external storage for the temp photo; otherwise the flow stops with a
            // toast.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                CustomToast.show(getString(R.string.chose_pic_toast));
                return;
            }
            // The temp directory must exist before the camera app writes temp.jpg into it.
            File path = new File(Utils.getTempDir());
            if (!path.exists()) {
                path.mkdirs();
            }
            permissions.requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Permission>() {
                        @Override
                        public void call(Permission permission) {
                            if (permission.granted) {
                                //启动相机程序
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra("return-data", false);
                                // The temp file Uri is converted to a FileProvider Uri so the
                                // camera app can write to it; request code 2 later reads the same
                                // file.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, TUriParse.convertFileUriToFileProviderUri(CustomCaptureActivity.this,
                                        TUriParse.getTempUri(CustomCaptureActivity.this, Utils.getTempDir() + "temp.jpg")));
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                intent.putExtra("noFaceDetection", true);
                                startActivityForResult(intent, 2);
                            } else {
                                // After a denial, a false rationale flag means the system will no
                                // longer ask, so the app settings screen is opened; otherwise the
                                // user simply declined.
                                if (!permission.shouldShowRequestPermissionRationale) {
                                    PermissionUtils.openAppSettings(CustomCaptureActivity.this);
                                } else {
                                    CustomToast.show("取消操作");
                                }
                            }
                        }
                    });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_capture_layout);

        permissions = new RxPermissions(this);
        // Asks for the camera when the screen opens because the live scanner needs it; the
        // subscriber only acts on a denial.
        permissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (!permission.granted) {
                            if (!permission.shouldShowRequestPermissionRationale) {
                                // For a permanent denial a non-cancelable dialog offers the
                                // settings screen or leaving the scanner.
                                new CustomDialog.Builder(CustomCaptureActivity.this).
                                        setMessage("需要访问您的相机权限")
                                        .setCancelable(false)
                                        .setMessageGravity(Gravity.CENTER)
                                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                PermissionUtils.openAppSettings(CustomCaptureActivity.this);
                                            }
                                        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                }).create().show();

                            } else {
                                // An ordinary denial closes the scanner right away.
                                finish();
                                CustomToast.show("取消操作");
                            }
                        }
                    }
                });

        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.custom_scanner_layout);
        // analyzeCallback sends live results through the same handleScanResult path as gallery and
        // camera images.
        captureFragment.setAnalyzeCallback(analyzeCallback);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_my_container, captureFragment).commit();
        // Binds the back, flashlight, gallery and camera views to onClick once the scanner
        // fragment is in place.
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomCaptureActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CustomCaptureActivity");
        MobclickAgent.onResume(this);
    }
}
