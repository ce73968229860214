/*
 * Builds processing URLs for remote images through a chained builder. Setters record target width,
 * height, scaling mode, output format and blur or rotate steps. Each setter returns the instance
 * cast to T, so chained calls on a subclass keep the subclass type. createQiniuUrl combines that
 * state, clamped to the display size taken from the context, into an imageMogr2 query string.
 * attach and fetch are the entry points whose loading subclasses supply; attach runs
 * attachWithNoClear and then clear.
 */
package com.mivitec.PicassoImageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the concrete subclass type; every setter casts this to T unchecked so chaining works on
 * subclasses.
 */
public class QiniuImageLoader<T extends QiniuImageLoader> {
    private static final String TAG = "QiniuImageLoader";

    /**
     * Default output format, so a new loader appends /format/webp unless another format method is
     * called.
     */
    private static final Format COMMEND_FORMAT = Format.webp;

    /**
     * Any mode value other than -1 or 2 is treated like centre cropping when the URL is built,
     * since only those two are tested there.
     */
    private static final int MODE_FORCE_ORIGIN = -1;
    private static final int MODE_CENTER_CROP = 1;
    private static final int MODE_FIT_XY = 2;

    /**
     * Only one of these is set by a constructor; getContext prefers context and falls back to the
     * view's context.
     */
    private Context context;
    private ImageView imageView;

    /**
     * -1: 强制原始大小
     * 1: 居中裁剪
     * 2: 等比例缩放
     */
    private int mode = MODE_FIT_XY;

    /**
     * 宽高值
     */
    private int w = 0;
    private int h = 0;

    private Format format = COMMEND_FORMAT;
    /**
     * Operations are emitted in the order added, between the size and format parameters.
     */
    private List<Op> opList = new ArrayList<>();
    /**
     * Kept by clear, so it stays the same for the loader's lifetime.
     */
    private String oriUrl;

    public QiniuImageLoader(Context context, String oriUrl) {
        this.context = context;
        this.oriUrl = oriUrl;
    }

    public QiniuImageLoader(ImageView imageView, String oriUrl) {
        this.imageView = imageView;
        this.oriUrl = oriUrl;
    }

    /**
     * Raw pixel width; zero or negative means unset, and createQiniuUrl then derives the size.
     */
    public T w(int w) {
        this.w = w;
        return (T) this;
    }

    /**
     * Reads a dimension resource in pixels; without a context the call changes nothing but still
     * returns the loader.
     */
    public T wR(int id) {
        if (getContext() == null) return (T) this;
        this.w = getContext().getResources().getDimensionPixelSize(id);
        return (T) this;
    }

    public T size(int size) {
        w(size);
        h(size);
        return (T) this;
    }

    public T sizeR(int id) {
        if (getContext() == null) return (T) this;
        size(getContext().getResources().getDimensionPixelSize(id));
        return (T) this;

    }

    public T h(int h) {
        this.h = h;
        return (T) this;
    }

    public T hR(int id) {
        if (getContext() == null) return (T) this;
        this.h = getContext().getResources().getDimensionPixelSize(id);
        return (T) this;
    }

    public T mode(int mode) {
        this.mode = mode;
        return (T) this;
    }

    public T fitXY() {
        return mode(MODE_FIT_XY);
    }

    public T centerCrop() {
        return mode(MODE_CENTER_CROP);
    }

    public T forceOrigin() {
        return mode(MODE_FORCE_ORIGIN);
    }

    /**
     * Leaves w unchanged when no context is available.
     */
    public T screenW() {
        if (getContext() == null)
            return (T) this;
        this.w = getScreenWidth();
        return (T) this;
    }

    public T halfScreenW() {
        if (getContext() == null)
            return (T) this;
        // Integer division, so a 1081-pixel screen gives 540.
        this.w = getScreenWidth() / 2;
        return (T) this;
    }

    /**
     * Uses the width set so far, so call it after w, wR or a screen method; w 300 and n 1.5 give h
     * 450, while an unset width gives 0.
     */
    public T wTimesN2H(float n) {
        this.h = (int) (w * n);
        return (T) this;
    }

    /**
     * Returns null only when neither constructor argument yields a context; the resource and
     * screen setters check for that.
     */
    protected Context getContext() {
        if (context != null)
            return context;
        if (imageView == null)
            return null;
        return imageView.getContext();
    }

    /**
     * Each call adds one blur step, e.g. addOpBlur(20, 5) contributes /blur/20x5.
     */
    public T addOpBlur(int blurRadius, int sigma) {
        opList.add(new Op().blur(blurRadius, sigma));
        return (T) this;
    }

    public T addOpRotate(int angel) {
        opList.add(new Op().rotate(angel));
        return (T) this;
    }

    public T formatJpg() {
        this.format = Format.jpg;
        return (T) this;
    }

    public T formatOrigin() {
        this.format = Format.origin;
        return (T) this;
    }

    public T formatPng() {
        this.format = Format.png;
        return (T) this;
    }

    public T formatWebp() {
        this.format = Format.webp;
        return (T) this;
    }

    /**
     * Only strings starting with http are processed; null, empty and other strings come back from
     * createQiniuUrl unchanged.
     */
    private static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * One processing step; val2 is read only for blur, and an Op with no name yields an empty
     * parameter.
     */
    private static class Op {
        OpName name = OpName.none;
        int val1;
        int val2;

        public Op blur(int blurRadius, int sigma) {
            name = OpName.blur;
            this.val1 = blurRadius;
            this.val2 = sigma;
            return this;
        }

        public Op rotate(int angel) {
            name = OpName.rotate;
            this.val1 = angel;
            return this;
        }

        public String getOpUrlParam() {
            switch (name) {
                case none:
                    return "";
                case rotate:
                    return String.format("/rotate/%d", val1);
                case blur:
                    return String.format("/blur/%dx%d", val1, val2);
            }
            return "";
        }
    }

    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getMaxHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * After this the loader has no context or view, so later resource and screen setters do
     * nothing.
     */
    public void attach() {
        attachWithNoClear();
        clear();
    }

    /**
     * The base version throws UnsupportedOperationException; subclasses override it to do the
     * loading.
     */
    public void attachWithNoClear() {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void fetch() {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");

    }

    /**
     * Resets context, view, size, mode and operations; oriUrl and format keep their values.
     */
    public void clear() {
        context = null;
        imageView = null;
        mode = MODE_FIT_XY;
        w = 0;
        h = 0;
        opList.clear();
    }

    /**
     * For an http URL a context must be reachable, because screen width and height are read before
     * any branch.
     */
    public String createQiniuUrl() {
        final String urlTmp = oriUrl;

        if (!isUrl(urlTmp))
            return urlTmp;

        int exactWidth = w;
        int exactHeight = h;

        final int screenWidth = getScreenWidth();
        final int maxHeight = getMaxHeight();
        // Forced-origin mode ignores w and h and uses a fixed 3379 by 3379 bound.
        if (mode == MODE_FORCE_ORIGIN) {
            exactHeight = 3379;
            exactWidth = 3379;
        } else {

            // A lone width beyond the screen is clamped, e.g. 2000 on a 1080 screen becomes 1080;
            // a lone height is likewise capped at the display height.
            if (exactHeight <= 0 && exactWidth > 0 && exactWidth > screenWidth) {
                exactWidth = screenWidth;
            }
            if (exactWidth <= 0 && exactHeight > 0 && exactHeight > maxHeight) {
                exactHeight = maxHeight;
            }

            //宽高都没设置不知道用户显示多大，默认取屏幕宽度
            if (exactWidth <= 0 && exactHeight <= 0) {
                exactWidth = screenWidth;
            }
            //都大于0才等比缩放到屏幕范围内
            if (exactWidth > 0 && exactHeight > 0) {
                // Keeps the aspect ratio: w 2160 and h 1000 on a 1080 by 1920 display give 1080 by
                // 500, and a height still over the display is scaled down again.
                if (exactWidth > screenWidth) {
                    exactHeight = (int) (exactHeight * ((float) screenWidth / exactWidth));
                    exactWidth = screenWidth;

                    if (exactHeight > maxHeight) {
                        exactWidth = (int) (exactWidth * ((float) maxHeight / exactHeight));
                        exactHeight = maxHeight;
                    }
                } else {
                    if (exactHeight > maxHeight) {
                        exactWidth = (int) (exactWidth * ((float) maxHeight / exactHeight));
                        exactHeight = maxHeight;
                    }
                }

            }

        }

        // Fit and origin modes emit a bounded thumbnail ending in %3E; other modes fill then
        // centre-crop, e.g. 1080 by 500 gives /thumbnail/!1080x500r/gravity/Center/crop/1080x500.
        String paramCrop = "";
        if (exactWidth > 0 || exactHeight > 0) {
            // With only a height, crop mode uses it for both sides, giving a square; the
            // width-only branch does the same.
            if (exactWidth <= 0) {
                if (mode == MODE_FORCE_ORIGIN || mode == MODE_FIT_XY) {
                    paramCrop = String.format("/thumbnail/x%d%s", exactHeight, "%3E");
                } else {
                    paramCrop = String.format("/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d", exactHeight, exactHeight, exactHeight, exactHeight);
                }
            } else if (exactHeight <= 0) {
                if (mode != MODE_FORCE_ORIGIN && mode != MODE_FIT_XY) {
                    paramCrop = String.format("/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d", exactWidth, exactWidth, exactWidth, exactWidth);
                } else {
                    paramCrop = String.format("/thumbnail/%dx%s", exactWidth, "%3E");
                }
            } else {
                if (mode == MODE_FORCE_ORIGIN || mode == MODE_FIT_XY) {
                    paramCrop = String.format("/thumbnail/%dx%d%s", exactWidth, exactHeight, "%3E");
                } else {
                    paramCrop = String.format("/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d", exactWidth, exactHeight, exactWidth, exactHeight);
                }
            }
        }
        String otherParams = "";

        for (Op op : opList) {
            otherParams += op.getOpUrlParam();
        }

        String paramFormat = "";

        // origin adds nothing; every other format adds its enum name, e.g. /format/webp.
        switch (format) {
            case origin:
                break;
            case jpg:
            case gif:
            case png:
            case webp:
                paramFormat = String.format("/format/%s", format.toString());
                break;
        }

        String url;
        // When neither size nor format produced a parameter, operations alone leave the URL
        // unchanged.
        if (!TextUtils.isEmpty(paramCrop) || !TextUtils.isEmpty(paramFormat)) {
            // A URL that already has an ImageView or imageMogr2 query keeps its own processing:
            // size and operations are dropped, and a format is appended only if none is present.
            if (!oriUrl.contains("?ImageView") && !oriUrl.contains("?imageMogr2")) {
                // auto-orient always comes first, followed by size, operations and format.
                url = String.format("%s?imageMogr2/auto-orient%s%s%s", oriUrl, paramCrop, otherParams, paramFormat);
            } else {
                url = oriUrl;
                Log.e(TAG, String.format("oriUrl should create 7Niu url by self, %s", oriUrl));
                if (!oriUrl.contains("/format")) {
                    url = String.format("%s%s", oriUrl, paramFormat);
                }
            }
        } else {
            url = urlTmp;
        }

        // Logs the requested w and h, not the clamped values.
        Log.d(TAG, String.format("【oriUrl】: %s 【url】: %s , (w: %d, h: %d)", oriUrl, url, w, h));
        return url;
    }

    protected ImageView getImageView() {
        return imageView;
    }

    protected String getOriUrl() {
        return oriUrl;
    }

    protected int getW() {
        return w;
    }

    protected int getH() {
        return h;
    }

    protected int getMode() {
        return mode;
    }

    protected Format getFormat() {
        return format;
    }

    /**
     * Returns the live list, so changes made by callers affect the next URL built.
     */
    protected List<Op> getOpList() {
        return opList;
    }

    private enum OpName {
        none, blur, rotate
    }

    private enum Format {
        origin, jpg, gif, png, webp
    }
}
