/*
 * Builds shareable images and sends them to other apps. composeShareImage adds a footer under a
 * given picture, holding a generated QR code and two lines of text; buildShareResult saves that
 * image under CAPTURE_DIR. saveSignPoster draws a fixed poster layout from bundled resources
 * around a scaled screenshot and saves it under SIGN_DIR. Both save through saveBitmapToFile,
 * which names files by the current time in milliseconds. The returned path is what shareToApp
 * takes: it checks that the target app is installed and the file exists, then starts an
 * ACTION_SEND intent carrying a FileProvider URI.
 */
package com.sina.sinablog.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

import static com.sina.sinablog.ui.guide2.DisplayUtils.dpToPx;

/**
 * @Description:文章的二维码分享海报
 */
public class ShareImageHelper {

    /**
     * Codes passed as placeType to shareToApp; each one picks a target package, activity and toast
     * text there, while TARGET_UNSUPPORTED sets only a toast text.
     */
    public static final int TARGET_WECHAT_SESSION = 1;
    public static final int TARGET_WECHAT_TIMELINE = 2;
    public static final int TARGET_QQ = 3;
    public static final int TARGET_UNSUPPORTED = 4;
    public static final int TARGET_WEIBO = 5;

    public static final String SIGN_SUFFIX = "_sign.png";
    public static final String CAPTURE_SUFFIX = "_capture.png";
    /**
     * Both directories are fixed once, when the class loads, from the external storage root.
     */
    public static final String SIGN_DIR = Environment
            .getExternalStorageDirectory().getPath() + "/Sign/";
    public static final String CAPTURE_DIR = Environment
            .getExternalStorageDirectory().getPath() + "/Capture/";

    /**
     * The result is width by height plus 102dp, with the source picture on top and the footer band
     * below it; if QR creation throws or returns null, a copy of the picture without a footer is
     * returned instead.
     */
    private static Bitmap composeShareImage(Context context, Bitmap image,
                                            String qrcodeUrl,
                                            int bottomBgColor,
                                            int bottomLineColor, int bottomTitleColor, int bottomHintColor,
                                            float qrcodeOpacity) {

        Bitmap shareImage = Bitmap.createBitmap(image);
        int width = shareImage.getWidth();
        int height = shareImage.getHeight();
        int bottomBgHeight = dpToPx(context, 102);

        Bitmap backgroundImage = Bitmap.createBitmap(width, bottomBgHeight,
                Bitmap.Config.ARGB_4444);
        Canvas backgroundCanvas = new Canvas(backgroundImage);
        backgroundCanvas.drawColor(bottomBgColor);

        // The QR code is a 62dp square, which matches the height of the layer built below it.
        int qrcodeSize = dpToPx(context, 62);
        Bitmap qrcode;
        try {
            qrcode = QrCodeUtils.createQrCode(qrcodeUrl, qrcodeSize, qrcodeSize, "0");
        } catch (Exception e) {
            return shareImage;
        }
        if (qrcode == null) {
            return shareImage;
        }

        Paint paint = new Paint();
        paint.setColor(bottomLineColor);
        paint.setStrokeWidth(dpToPx(context, 1));
        // A divider 12dp below the top of the footer, inset 15dp from each side.
        backgroundCanvas.drawLine(dpToPx(context, 15), dpToPx(context, 12), width - dpToPx(context, 15), dpToPx(context, 12), paint);

        // The layer is 252dp wide, with the QR code at x 0 to 62dp and the text from x 77dp; at 3x
        // density a 1080px image centres this 756px layer at x 162.
        Bitmap qrcodeLayer = Bitmap.createBitmap(dpToPx(context, 252), dpToPx(context, 62), Bitmap.Config.ARGB_4444);
        Canvas qrcodeCanvas = new Canvas(qrcodeLayer);
        paint = new Paint();
        // qrcodeOpacity is meant as 0 to 1 and is truncated to an alpha, so 0.5 gives 127; it only
        // affects the QR code, because the paint is replaced before the text is drawn.
        paint.setAlpha((int) (255 * qrcodeOpacity));
        qrcodeCanvas.drawBitmap(qrcode, 0, 0, paint);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bottomTitleColor);
        paint.setTextSize(dpToPx(context, 16));
        // drawText takes y as the baseline, so baselines at 22dp and 47dp keep both lines inside
        // the 62dp layer.
        qrcodeCanvas.drawText("分享自【新浪博客】APP", dpToPx(context, 77), dpToPx(context, 22), paint);
        paint.setColor(bottomHintColor);
        paint.setTextSize(dpToPx(context, 12));
        qrcodeCanvas.drawText("长按识别二维码，阅读全文", dpToPx(context, 77), dpToPx(context, 47), paint);

        backgroundCanvas.drawBitmap(qrcodeLayer, (width - qrcodeLayer.getWidth()) / 2f, dpToPx(context, 27), null);

        // The original picture and the footer are stacked into a new bitmap at offsets 0 and
        // height.
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height + bottomBgHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(shareImage, 0, 0, null);
        canvas.drawBitmap(backgroundImage, 0, height, null);

        return canvasBitmap;
    }

    /**
     * Every position is a fraction of the poster size; for a 750x1334 poster the title sits at
     * (44, 56), the screenshot at (40, 189), the white band starts at 1036, the bottom image at
     * (48, 1112) and the QR code at (564, 1094). Resource bitmaps are drawn at their decoded size.
     */
    private static void drawShareTemplate(Context context, Canvas canvas, int width, int height, Bitmap screenshot) {

        Resources res = context.getResources();

        // The grey fill goes first so that every later draw covers it.
        canvas.drawColor(0xFF6E6E6E);

        Bitmap title = BitmapFactory.decodeResource(res, R.mipmap.share_title);
        canvas.drawBitmap(title, width * 0.058666665f, height * 0.04197901f, null);

        float screenshotWidth = width * 0.8933333f;
        float screenshotRatio = screenshotWidth / screenshot.getWidth();
        // The same ratio applies to the height, keeping the aspect ratio; a tall screenshot runs
        // under the white band, which is painted afterwards and hides the overflow.
        screenshot = scaleBitmap(screenshot, screenshotRatio);
        canvas.drawBitmap(screenshot, width * 0.053333335f, height * 0.14167917f, null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, height * 0.7766117f, width, height, paint);

        Bitmap bottom = BitmapFactory.decodeResource(res, R.mipmap.share_bottom);
        canvas.drawBitmap(bottom, width * 0.064f, height * 0.83358324f, null);

        Bitmap qrcode = BitmapFactory.decodeResource(res, R.mipmap.share_qr_code);
        canvas.drawBitmap(qrcode, width * 0.752f, height * 0.82008994f, null);
    }

    /**
     * Returns true when the package lookup succeeds; NameNotFoundException is logged and turns
     * into false.
     */
    private static boolean isAppInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkgName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isQqInstalled(Context context) {
        return isAppInstalled(context,"com.tencent.mobileqq");
    }

    /**
     * 生成带二维码底栏的分享图并保存，返回 {分享图, 保存路径}
     */
    public static Object[] buildShareResult(Context context, Bitmap image, String qrcodeUrl,
                                            int bottomBgColor, int bottomLineColor, int bottomTitleColor,
                                            int bottomHintColor, float qrcodeOpacity) {
        // Returns null for a null image; otherwise index 0 holds the Bitmap and index 1 the saved
        // path as a String, which is null if saving failed.
        String path;
        Bitmap shareImage;
        if (image == null) {
            return null;
        } else {
            shareImage = composeShareImage(context, image, qrcodeUrl, bottomBgColor, bottomLineColor, bottomTitleColor, bottomHintColor, qrcodeOpacity);
            path = saveBitmapToFile(shareImage, CAPTURE_DIR, CAPTURE_SUFFIX);

        }
        return new Object[]{shareImage, path};
    }

    /**
     * The poster width is the screen width and the height keeps a 750:1334 ratio, so 1080 gives
     * 1920; returns the saved path, or null.
     */
    public static String saveSignPoster(Context context, Bitmap screenshot) {
        if (screenshot == null) {
            return null;
        }

        BlogApplication.getInstance();
        int screenWidth = BlogApplication.screenWidth;
        BlogApplication.getInstance();
        Bitmap poster = Bitmap.createBitmap(screenWidth, (int) (BlogApplication.screenWidth * 1334f / 750f), Bitmap.Config.ARGB_4444);
        drawShareTemplate(context, new Canvas(poster), poster.getWidth(), poster.getHeight(), screenshot);
        return saveBitmapToFile(poster, SIGN_DIR, SIGN_SUFFIX);
    }

    /**
     * @param radio 放大多少倍
     * @return 放大之后的bitmap
     */
    private static Bitmap scaleBitmap(Bitmap origin, float radio) {
        // createBitmap applies the matrix to the whole source, so a ratio below 1 shrinks it;
        // fitting a 1080px screenshot to 670px gives about 0.62. Filtering is off.
        Matrix matrix = new Matrix();
        matrix.setScale(radio, radio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                origin.getHeight(), matrix, false);
        return newBM;
    }

    /**
     * Creates the directory if it is absent, names the file from a millisecond timestamp plus the
     * suffix and encodes it as JPEG at quality 100; any exception while writing yields null
     * instead of a path.
     */
    private static String saveBitmapToFile(Bitmap bitmap, String dirString, String fileSuffix) {
        File file = new File(dirString);
        if (!file.exists())
            file.mkdir();
        String path = dirString + System.currentTimeMillis() + fileSuffix;
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * The first switch only fills pkg, cls and prompt; an unknown placeType leaves all three
     * empty.
     */
    public static void shareToApp(int placeType, String sharePath, Context context,String trackUrl) {
        String pkg = "";
        String cls = "";
        String prompt = "";
        try {
            switch (placeType) {
                case ShareImageHelper.TARGET_WECHAT_SESSION:
                    pkg = "com.tencent.mm";
                    cls = "com.tencent.mm.ui.tools.ShareImgUI";
                    prompt = "未安装微信";
                    break;
                case ShareImageHelper.TARGET_WECHAT_TIMELINE:
                    pkg = "com.tencent.mm";
                    cls = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                    prompt = "未安装微信";
                    break;
                case ShareImageHelper.TARGET_QQ:
                    pkg = "com.tencent.mobileqq";
                    cls = "com.tencent.mobileqq.activity.JumpActivity";
                    prompt = "未安装QQ";
                    break;
                case ShareImageHelper.TARGET_WEIBO:
                    pkg = "com.sina.weibo";
                    cls = "com.sina.weibo.EditActivity";
                    prompt = "未安装微博";
                    break;
                case ShareImageHelper.TARGET_UNSUPPORTED:
                    prompt = "暂时不支持";
                    break;
            }
            // A missing target app shows its prompt and stops before any file or intent work.
            boolean installed = isAppInstalled(context, pkg);
            if (!installed) {
                ToastUtils.show(context, prompt);
                return;
            }

            // sharePath must be non-null, because a null path throws a NullPointerException, which
            // the catch at the end logs.
            File file = new File(sharePath);
            if (!file.exists()) {
                ToastUtils.show(context, "文件不存在 path = " + sharePath);
                return;
            }
            Intent intent = new Intent();
            switch (placeType) {
                // Weibo is reached by package only, letting the system choose the activity, and
                // receives trackUrl as text; every other target names an explicit component.
                case ShareImageHelper.TARGET_WEIBO:
                    intent.setPackage(pkg);
                    intent.putExtra(Intent.EXTRA_TEXT,trackUrl);
                    break;
                default:
                    ComponentName comp = new ComponentName(
                            pkg, cls);
                    intent.setComponent(comp);
                    break;
            }
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The authority is the app package plus ".provider" and has to match a FileProvider
            // declared for this app whose paths cover the save directories, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
