/*
 * Stand-in for com.ahmadrosid:svgloader, which no registry serves: shows the loading placeholder,
 * fetches the SVG with OkHttp, hands the parsing and drawing to com.caverock:androidsvg and sets the
 * picture on the ImageView (the error placeholder when the fetch or the parse fails).
 */
package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SvgLoader {

    private static final OkHttpClient client = new OkHttpClient();

    private Activity activity;
    private int placeHolderLoading;
    private int placeHolderError;

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SvgLoader setPlaceHolder(int placeHolderLoading, int placeHolderError) {
        this.placeHolderLoading = placeHolderLoading;
        this.placeHolderError = placeHolderError;
        return this;
    }

    public void load(String url, final ImageView target) {
        target.setImageResource(placeHolderLoading);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            target.setImageResource(placeHolderError);
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(target, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Drawable drawable = null;
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        drawable = new PictureDrawable(SVG.getFromInputStream(r.body().byteStream()).renderToPicture());
                    }
                } catch (SVGParseException e) {
                    drawable = null;
                }
                show(target, drawable);
            }
        });
    }

    private void show(final ImageView target, final Drawable drawable) {
        activity.runOnUiThread(() -> {
            if (drawable == null) {
                target.setImageResource(placeHolderError);
            } else {
                target.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                target.setImageDrawable(drawable);
            }
        });
    }
}
