/*
 * Shows one image in a zoomable WebView. The intent's image_link_info string array supplies three
 * entries. Entry 1 is parsed as a resource set id, and entries 0, 1 and 2 locate the image inside
 * that set. If entry 1 is not a number, the array is logged and the screen is left without an
 * image. If the set has no such image, an HTML message is shown instead.
 */
package com.quanetix.android.ubca;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.quanetix.android.ubca.image.ImageFile;
import com.quanetix.android.ubca.resources.ResourceSet;

public class ImageActivity extends UBActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(isTabletFlag() ? R.layout.image_view_ll_tab
                : R.layout.image_view_ll);
        Bundle extras = getIntent().getExtras();
        String[] linkInfo = extras
                .getStringArray(ExtraKey.image_link_info.name());
        Button done_b = (Button) findViewById(R.id.done_b);
        // The done button is optional, since a layout variant may not include it.
        if (done_b != null) {
            done_b.setOnClickListener(new ImageCloseClickListener(this));
        }
        StringBuilder errorMessage = new StringBuilder();
        int resId = 0;
        String imageFile = linkInfo[1];

        try {
            // For example, "42" opens resource set 42. A value such as "abc" logs each entry in
            // brackets, like [x][abc][y], and returns.
            resId = Integer.parseInt(imageFile);
        } catch (NumberFormatException e) {
            String info = "";

            for (String li : linkInfo) {
                info += "[" + li + "]";
            }
            Log.e("ub", "ImageActivity: could not display image: " + info);

            return;
        }
        ResourceSet resourceSet = ResourceSet.openById(this, resId);
        ImageFile url = resourceSet.getImage(this, linkInfo[0], imageFile,
                linkInfo[2], errorMessage);
        WebView view = (WebView) findViewById(R.id.wv);

        view.getSettings().setBuiltInZoomControls(true);

        if (url == null) {
            view.loadDataWithBaseURL("img:notfound", ResourceSet
                    .missingImageMessage(linkInfo, errorMessage),
                    "text/html", "utf-8", null);
        } else {
            String fnsrc = url.fileUri(this);

            String html = "<html><body><img src=\"" + fnsrc + "\"></body></html>";

            // The base URL joins entries 1 and 2 with a dash after the img: prefix.
            view.loadDataWithBaseURL("img:" + linkInfo[1] + "-" + linkInfo[2],
                    html, "text/html", "utf-8", null);
        }
    }
}
