/*
 * Adds image picking and upload to a CommonActivity. The add button opens a system image chooser,
 * and the picked content is resolved to a file path, read whole, Base64-encoded and posted as the
 * "image" parameter to upload/image. Each returned "url" is appended to a comma-separated images
 * string, shown one per line in tv_images and saved in DraftCache under the cache prefix plus
 * "images". onUploadStart runs after the layout is set and before the button is wired, so a prefix
 * set there restores the saved image list when the screen opens.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.ImageUtil;
import com.zalsaro.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * upload_view 中选择图片，上传到 upload/image；地址以逗号连接，按 setCachePrefix 的前缀缓存
 */
public abstract class CommonUploadActivity extends CommonActivity {
    private static final int REQUEST_PICK_IMAGE = 1001;

    /**
     * Empty until setCachePrefix is called. Keys are then built from it, so a prefix "p_" gives
     * "p_images".
     */
    private String cachePrefix = "";
    private String images = "";
    /**
     * True from the start of an upload until its success or any failure callback.
     */
    private boolean uploading;

    // onCreate 中调用，子类在此设置缓存前缀
    public abstract void onUploadStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onUploadStart();
        findViewById(R.id.btn_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // getImagePath can return null; upload then fails while reading and shows the
            // read-failure toast.
            upload(ImageUtil.getImagePath(this, data.getData()));
        }
    }

    private void upload(String path) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            CustomToast.show("图片读取失败");
            return;
        }
        UrlHelper helper = new UrlHelper("upload/image");
        // NO_WRAP keeps the encoded image on one line before UrlHelper.getBody URL-encodes it.
        helper.addParam("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
        uploading = true;
        new HttpHelper(this).request(helper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject json, int id) {
                uploading = false;
                // Adds a comma only when the list is not empty: "a" followed by an upload of "b"
                // gives "a,b".
                setImages(TextUtils.isEmpty(images) ? json.get("url") : images + "," + json.get("url"));
                DraftCache.put(cachePrefix + "images", images);
            }

            // Overriding onFailure(int) covers both failure paths, because the default
            // onFailure(json, id, tip) and onError both call it. uploading therefore resets on
            // server failures and network errors alike. Returning false leaves the message to
            // HttpHelper.
            @Override
            public boolean onFailure(int id) {
                uploading = false;
                return false;
            }
        });
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        // null becomes an empty string, so later concatenation and replace never see null.
        this.images = images == null ? "" : images;
        ((TextView) findViewById(R.id.tv_images)).setText(this.images.replace(",", "\n"));
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setCachePrefix(String prefix) {
        cachePrefix = prefix;
        setImages(DraftCache.get(prefix + "images"));
    }

    public void clearUploadCache() {
        // Clears both the content and images drafts under the current prefix by storing empty
        // strings.
        DraftCache.put(cachePrefix + "content", "");
        DraftCache.put(cachePrefix + "images", "");
    }

    public void resetSubmitState() {
        dismissProgress();
    }
}
