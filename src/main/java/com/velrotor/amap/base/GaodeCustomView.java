package com.velrotor.amap.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.amap.util.ConvertUtil;

/**
 * A simple marker view built from JSON: an image under a line of text on a background colour.
 * Each part is shown only when its key is present.
 */
public class GaodeCustomView extends FrameLayout {

    public GaodeCustomView(Context context) {
        super(context);
    }

    /**
     * Keys: text, textColor, textSize (sp), backgroundColor and image (a data URI or file path).
     * Colours are strings that Color.parseColor reads, such as "#FF0000".
     */
    public void setView(JSONObject options) {
        // Earlier children are cleared first, so a repeated call replaces the content instead of
        // stacking it. A background colour set before is kept, even when options is null or lacks
        // backgroundColor.
        removeAllViews();
        if (options == null) {
            return;
        }
        if (options.containsKey("backgroundColor")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read. The
            // children are already removed by then.
            setBackgroundColor(Color.parseColor(options.getString("backgroundColor")));
        }
        if (options.containsKey("image")) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(ConvertUtil.convertToBitmap(options.getString("image")));
            // Both children are centred in the same FrameLayout. The text view is added later, so
            // it draws over the image.
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (options.containsKey("text")) {
            TextView textView = new TextView(getContext());
            textView.setText(options.getString("text"));
            if (options.containsKey("textColor")) {
                textView.setTextColor(Color.parseColor(options.getString("textColor")));
            }
            if (options.containsKey("textSize")) {
                // In sp, so the size follows the user's font scale setting.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.getFloatValue("textSize"));
            }
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
