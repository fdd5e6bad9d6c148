/*
 * Builds an ad view from locally cached ad data and reports its load, show and click events.
 * loadAd stores the context and fails fast with NETWORK_ERROR or NO_FILL. buildAdView then
 * inflates a native or banner layout chosen by adType, fills its text, image or icon and action
 * label, and attaches click listeners. Success is posted to the main handler, while failures go
 * straight to the listener. reportShow and reportClick read the adData and context set during
 * loading, so they do nothing before a successful load.
 */
package app.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.adboost.AdError;
import com.dorvalia.one.adboost.model.SelfAdData;
import com.dorvalia.one.adboost.model.SelfImageInfo;

import java.util.Random;

public class SelfAdView implements AdViewable {

	private Context context;
    private AdType adType;
    private SelfAdData adData;
    SelfAdListener listener;
    View adView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView actionView;

    /**
     * Set this before loadAd: only NATIVE selects the native path, so any other value, including
     * null, builds a banner.
     */
    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    /**
     * Optional; every callback below checks for null, so loading without a listener still builds
     * the view silently.
     */
    public void setListener(SelfAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
    	this.context=context;
        if (!AdConstants.isNetworkAvailable) {
            if (listener != null) listener.onAdFailed(this, AdError.NETWORK_ERROR);
            return;
        }

        // A cache miss reports NO_FILL without inflating anything.
        if (hasCachedAd()) {
            buildAdView();
        } else if (listener != null){
            listener.onAdFailed(this, AdError.NO_FILL);
        }
    }

    /**
     * Every native failure reports NO_FILL and returns before the loaded notice; the banner path
     * instead logs exceptions from filling its views and still reports success.
     */
    private void buildAdView() {
        if (adType == AdType.NATIVE) {
            AdLayoutConfig adLayoutConfig = AdManager.getInstance().getConfig(AdPlacement.NATIVE);
            // -1 marks no layout chosen; a missing config and an unrecognized template both fall
            // back to the one known layout, so every template value yields the same layout.
            int layoutId = -1;
            if (adLayoutConfig != null) {
                switch (adLayoutConfig.getTemplate()) {
                    case "n1":
                        layoutId = R.layout.gameone_native_1;
                        break;
                }
            }
            if (layoutId == -1) layoutId = R.layout.gameone_native_1;
            // Inflated with AdFixedConfigStore.context rather than the loadAd context, and without
            // a parent, so the MATCH_PARENT params are set explicitly next.
            adView = ((LayoutInflater) AdFixedConfigStore.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adData = AdLoader.loadCachedAd(AdPlacement.NATIVE, null);
            SelfImageInfo image = null;
            boolean hasImage = false;
            if (adData != null) {
                // Only an image of type l qualifies; data without one counts as no fill even
                // though a view was already inflated.
                image = adData.getRandomImageByType("l");
                hasImage = image != null;
            }
            if (!hasImage) {
                if (listener != null) listener.onAdFailed(this, AdError.NO_FILL);
                return;
            }
            // These locals shadow the same-named fields, so the native path leaves those fields
            // untouched.
            TextView titleView = (TextView) adView.findViewById(R.id.gameone_adTitle);
            TextView descView = (TextView) adView.findViewById(R.id.gameone_adDesc);
            ImageView mediaView = (ImageView) adView.findViewById(R.id.gameone_adMedia);
            TextView actionView = (TextView) adView.findViewById(R.id.gameone_adAction);

            if (titleView != null) {
                titleView.setText(adData.title);
            }
            if (descView != null) {
                descView.setText(adData.sdesc);
            }
            if (mediaView != null && adData != null && image != null) {
                // res records the image url for the later click report; reportShow overwrites it
                // with the icon.
                adData.res = image.imgurl;
                String url = AdConstants.buildImageUrl(AdConstants.imageBaseUrl, image.imgurl);
                ImageLoader.getInstance().display(url, mediaView);
            }
            if (actionView != null) {
                if (new Random().nextInt(2) == 0) {
                    actionView.setText(R.string.gameone_play_now);
                } else {
                    actionView.setText(R.string.gameone_start_now);
                }
                actionView.setOnClickListener(new NativeActionClickListener(this));
            }
            adView.setOnClickListener(new NativeClickListener(this));
        } else {
            // Here the cache is read before inflation, so a banner miss inflates nothing.
            adData = AdLoader.loadCachedAd(AdPlacement.BANNER, null);
            if (adData == null) {
                if (listener != null) listener.onAdFailed(this, AdError.NO_FILL);
                return;
            }
            AdLayoutConfig adLayoutConfig = AdManager.getInstance().getConfig(AdPlacement.BANNER);
            int layoutId = -1;
            if (adLayoutConfig != null) {
                switch (adLayoutConfig.getTemplate()) {
                    case "b1":
                        layoutId = R.layout.gameone_banner_1;
                        break;
                }
            }
            if (layoutId == -1) layoutId = R.layout.gameone_banner_1;


            adView=View.inflate(context, layoutId, null);

            iconView=(ImageView) adView.findViewById(R.id.gameone_adIcon);
            titleView=(TextView) adView.findViewById(R.id.gameone_adTitle);
            descView=(TextView) adView.findViewById(R.id.gameone_adDesc);
            actionView=(TextView) adView.findViewById(R.id.gameone_adAction);
            // Any exception while filling the banner views, such as a failed layout-params cast,
            // is only logged, and the view is still announced as loaded below.
            try {
                // Icon
                if (iconView != null) {
                    adData.res = adData.icon;
                    ImageLoader.getInstance().display(adData.iconurl, iconView);
                    LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                    if (layoutParam != null) {
                        // Example: a size of 100 gives margin 20 and an 80 by 80 icon, then 10 on
                        // each side, so icon plus margins fill the full 100.
                        int size = adType.getSizeForContext(context);
                        int margin = (int) (size * 0.2);
                        layoutParam.width = size - margin;
                        layoutParam.height = size - margin;
                        margin = margin / 2;
                        layoutParam.setMargins(margin, margin, margin, margin);
                    }
                }
                // Title
                if (titleView != null) {
                    titleView.setText(adData.title);
                }
                // Desc
                if (descView != null) {
                    descView.setText(adData.sdesc);
                }
                // Action
                if (actionView != null) {
                    if (new Random().nextInt(2) == 0) {
                        actionView.setText(R.string.gameone_play_now);
                    } else {
                        actionView.setText(R.string.gameone_start_now);
                    }
                    actionView.setOnClickListener(new BannerActionClickListener(this));
                }
                adView.setOnClickListener(new BannerClickListener(this));
            } catch (Exception e) {
                DebugLog.error("loadad e ", e);
            }
        }
         // The loaded notice is posted to the main handler instead of being called directly, so it
         // runs later on that handler's thread; it is skipped without a listener.
         if (listener != null) {

            AppContext.mainHandler.post(new AdLoadedNotifier(this));
        }
    }

    /**
     * Reports a show under the banner placement for either ad type. res is reset to the icon
     * first, so the show report always carries the icon value. Exceptions are logged and
     * swallowed.
     */
    public void reportShow() {
        if (adData != null) {
            try {
                DebugLog.log(AdPlacement.TAG, AdPlacement.BANNER, null, "show==>" + adData.pkgname);
                adData.res = adData.icon;
                if (AdSwitch.isReportEnabled) {
                    AdReporter.report(AdPlacement.BANNER, adData.res, AdReporter.EVENT_SHOW, null, adData.pkgname);
                }
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
    }

   /**
    * Static, so callers can check before creating a view; it asks only about the banner placement,
    * even for native ads.
    */
   public static boolean hasCachedAd() {
        return AdLoader.hasCachedAd(AdPlacement.BANNER, null);
    }

    /**
     * Does nothing until a load has set adData. The click is handled first, then the listener is
     * told, then the report goes out with whatever res holds: the image url for native, or the
     * icon for a banner or after reportShow.
     */
    final void reportClick() {
        if (adData != null) {
            DebugLog.log(AdPlacement.TAG, AdPlacement.BANNER, null, "click==>" + adData.pkgname);
            AdClickHandler.handleClick(context, adData, AdPlacement.BANNER);
            if (listener != null) {
                listener.onAdClicked(this);
            }
            if (AdSwitch.isReportEnabled) {
                AdReporter.report(AdPlacement.BANNER, adData.res, AdReporter.EVENT_CLICK, null, adData.pkgname);
            }
        }
    }
}
