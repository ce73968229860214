package com.mivitec.PicassoImageLoader;

import android.widget.ImageView;

import com.mivitec.R;
import com.squareup.picasso.Picasso;

/**
 * QiniuImageLoader that loads the built URL into its ImageView with Picasso.
 */
public class PicassoLoader extends QiniuImageLoader<PicassoLoader> {

    private int placeholder = R.drawable.bg_img;

    public PicassoLoader(ImageView imageView, String oriUrl) {
        super(imageView, oriUrl);
    }

    public static PicassoLoader createLoader(ImageView imageView, String oriUrl) {
        return new PicassoLoader(imageView, oriUrl);
    }

    /** A user's head: the default head shows while it loads or when it fails. */
    public PicassoLoader avatar() {
        placeholder = R.drawable.default_user_head;
        return centerCrop();
    }

    @Override
    public void attachWithNoClear() {
        Picasso.with(getContext()).load(createQiniuUrl()).placeholder(placeholder).error(placeholder)
                .into(getImageView());
    }
}
