// Stand-in for the Facebook Audience Network SDK: a native ad; the stand-in's one plain local ad (see AdStandIn).
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final String title;
    private final String body;
    private final String socialContext;
    private final String callToAction;
    private final Image icon;
    private final Image cover;
    /** Registered views; they get the touch listener the code sets. A touch opens nothing. */
    private final List<View> views = new ArrayList<>();
    private View.OnTouchListener touchListener;

    /**
     * The SDK's NativeAd is built from a context and a placement ID and gets its texts and images
     * only after loadAd; this stub takes them in its constructor and has no loadAd.
     */
    public NativeAd(String title, String body, String socialContext, String callToAction, Image icon, Image cover) {
        this.title = title;
        this.body = body;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
        this.icon = icon;
        this.cover = cover;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return cover;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            if (v != null) {
                views.add(v);
                v.setOnTouchListener(touchListener);
            }
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
        for (View v : views) {
            v.setOnTouchListener(listener);
        }
    }

    public void unregisterView() {
        for (View v : views) {
            v.setOnTouchListener(null);
        }
        views.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        touchListener = null;
    }
}
