/*
 * Base fragment that hosts a WebView in a shared layout, together with a loading indicator, a
 * bottom option bar of reload, share, favourite and cart buttons, and an overlay image for an
 * add-to-favourite animation. onCreateView resolves the views by name and configures the WebView.
 * Its client toggles isWebViewLoading and the loading view as pages start and finish, and shows a
 * toast when a load fails. Subclasses attach behaviour to the buttons through the protected
 * getters, call changeDetailImage to run a page script once loading ends, and refresh the cart
 * badge from a count kept in shared preferences. Theme colours come from ALCSettings and are
 * re-applied when the host activity notifies this fragment as its theme listener.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

@SuppressLint({"NewApi","SetJavaScriptEnabled"})
public class BaseWebViewFragment extends Fragment implements BelviNorTabActivity.ThemeUpdateListener{
    // Delay in milliseconds both before the first attempt and between retries in
    // changeDetailImage.
    private static final long IMAGE_LOAD_DELAY = 200;//millisecond
	private WebView mWebView = null;
	private View mOptionBar = null;
	private LinearLayout mLoadingView = null;
	
	private ImageButton mReloadButton = null;
	private ImageButton mShareButton = null;
    private ImageButton mFavoriteButton = null;
    private ImageView mImgAddFavoriteAni = null;
    private ImageButton mCartButton = null;
    private FrameLayout mCartFrame = null;
    private TextView mCartBadge = null;
    private FrameLayout favoriteFrame = null;
    
    private FrameLayout mainLayout;
	// Filled by the first getTemplate call; later calls return this cached value whatever file
	// name they pass.
	private String mTemplate = null;
	
	// Mirrors the option bar's visibility as toggleOptionBar flips it; it starts false, so the
	// first toggle shows the bar.
	public boolean isOptionBarShowing = false;
	// True from onPageStarted until onPageFinished; changeDetailImage polls it to decide whether
	// to wait.
	private boolean isWebViewLoading = false;
    
    // Text of the toast shown when the WebView client reports a load error; setErrorMessage
    // replaces it.
    private String errorMessage = "Unable to load page";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_webview_base"), container, false);
		
		mLoadingView = v.findViewById(ALCUtils.getResourceId("id", "loading_view"));
		mainLayout = v.findViewById(ALCUtils.getResourceId("id", "main_frame"));
		mWebView = v.findViewById(ALCUtils.getResourceId("id", "detail_webview"));
		// Must follow the lookup of mWebView, because configWebView reaches the view through
		// getWebView.
		configWebView();
		
		mOptionBar = v.findViewById(ALCUtils.getResourceId("id", "bottomBar"));
		// consume clicks so they don't reach the views behind the option bar
		mOptionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		
        mCartButton = v.findViewById(ALCUtils.getResourceId("id", "btn_opt_cart"));
        mCartBadge = v.findViewById(ALCUtils.getResourceId("id", "opt_cart_badge"));
        mCartFrame = v.findViewById(ALCUtils.getResourceId("id", "cart_frame"));
        favoriteFrame = v.findViewById(ALCUtils.getResourceId("id", "favorite_frame"));
        
        mFavoriteButton = v.findViewById(ALCUtils.getResourceId("id", "btn_favorite"));
        
		mReloadButton = v.findViewById(ALCUtils.getResourceId("id", "btn_reload"));
		mShareButton = v.findViewById(ALCUtils.getResourceId("id", "btn_share"));
		
		mImgAddFavoriteAni = v.findViewById(ALCUtils.getResourceId("id", "adding_favouirte_ani"));
		
		return v;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // applyTheme needs mainLayout, which onCreateView has already set by the time this runs.
        applyTheme();
        ((BelviNorTabActivity)getActivity()).setThemeUpdateListener(this);
    }

	private void configWebView() {
		getWebView().clearView();
		getWebView().getSettings().setJavaScriptEnabled(true);		
		getWebView().getSettings().setBuiltInZoomControls(true);
        getWebView().getSettings().setUseWideViewPort(true);
		getWebView().getSettings().setDomStorageEnabled(true);
		getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
        
		getWebView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getWebView().setBackgroundColor(ALCSettings.BG_COLOR);		
		// From Honeycomb on, the WebView is given a software layer so it draws without hardware
		// acceleration; the version check keeps setLayerType off earlier releases, which lack it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Each override calls DetailWebViewClient's handling first, then updates the loading flag
		// and the indicator.
		getWebView().setWebViewClient(new DetailWebViewClient(getActivity()) {
			@Override
			public void onPageStarted(WebView view, java.lang.String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isWebViewLoading = true;
				showLoadingView(true);
            }
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isWebViewLoading = false;
				showLoadingView(false);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On an error only the indicator is hidden and the toast shown; the loading flag
				// is changed only by onPageStarted and onPageFinished.
				showLoadingView(false);
                AlertUtils.showToast(BaseWebViewFragment.this.getActivity(),
                        errorMessage);
			}
		});
	}
	
	public WebView getWebView() {
		return mWebView;
	}
	
	public String getTemplate(String templateFileName) {
		if (mTemplate == null) {
			mTemplate = ALCUtils.getTemplateFromResources(templateFileName);
		}
		return mTemplate;
	}
	
	protected void applyTheme() {
        //apply theme background color from ALCSettings
		if(getWebView() != null) {
			getWebView().setBackgroundColor(ALCSettings.BG_COLOR);
		}
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
	}

    public void setErrorMessage(String mssg) {
        errorMessage = mssg;
    }
	
	// imagePath is placed between single quotes in a javascript: URL that calls changeImage on the
	// loaded page, so the page must define that function. new Handler() binds to the calling
	// thread's looper, so call this on the UI thread that owns the WebView.
	public void changeDetailImage(final String imagePath) {
		final Handler handler = new Handler();
		// retry until the page has finished loading, then swap the image via javascript
		final Runnable updateImage = new Runnable() {
			@Override
			public void run() {
		    	// Example: if the page is still loading at the 200 ms and 400 ms checks but has
		    	// finished by 600 ms, the script runs on the third check, about 600 ms after the
		    	// call.
		    	if(isWebViewLoading) {
		    		handler.postDelayed(this, IMAGE_LOAD_DELAY);
		    	}else {
					// Any exception from loadUrl is printed and dropped, and no further retry is
					// posted.
					try {
						getWebView().loadUrl("javascript:changeImage('" + imagePath + "')");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
		    	}
			}
		};
		handler.postDelayed(updateImage, IMAGE_LOAD_DELAY);
	}

	public void showLoadingView(boolean visibility) {
		showView(mLoadingView, visibility);
	}
	
	private void showView(View v, boolean visibility) {
		v.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	// Passes the negation of the flag to showOptionBar and then stores that negation, so the flag
	// and the bar's visibility stay in step while nothing else writes the public flag.
	protected void toggleOptionBar() {
		if(isOptionBarShowing) {
			showOptionBar(!isOptionBarShowing);
		}else{
			showOptionBar(!isOptionBarShowing);
		}
		isOptionBarShowing = !isOptionBarShowing;
	}
	
	private void showOptionBar(boolean visibility) {
		showView(mOptionBar, visibility);
	}
	
	// Frame and button change together so the cart slot appears or disappears as one; the badge is
	// then refreshed with the same flag, which hides it whenever the cart is off.
	public void showCartButton(boolean isUsingCart) {
	    if(isUsingCart) {
            mCartFrame.setVisibility(FrameLayout.VISIBLE);
            mCartButton.setVisibility(FrameLayout.VISIBLE);
        }else {
            mCartFrame.setVisibility(FrameLayout.GONE);
            mCartButton.setVisibility(FrameLayout.GONE);
        }
	    updateCartBadge(isUsingCart);
    }
	
	protected ImageButton getFavoriteButton() {
		return mFavoriteButton;
	}

	protected FrameLayout getFavoriteFrame() {
        return favoriteFrame;
    }
	
	protected ImageButton getReloadButton() {
		return mReloadButton;
	}

	protected ImageButton getShareButton() {
		return mShareButton;
	}
	
	protected ImageButton getCartButton() {
        return mCartButton;
    }
    
    protected void doAddToFavoriteAnimation() {
        // The WebView's drawing cache serves as a snapshot of the page; if it yields no bitmap,
        // nothing is animated.
        getWebView().setDrawingCacheEnabled(true);
        Bitmap bm = getWebView().getDrawingCache();
        if(bm != null) {
            mImgAddFavoriteAni.setImageBitmap(bm);
            // The snapshot moves from x 0 at the bottom of the option bar to the centre of the
            // favourite frame, using layout positions relative to each view's parent. Example: a
            // frame at left 300 with width 60 gives x1 = 330.
            int x0 = 0, x1 = getFavoriteFrame().getLeft() + getFavoriteFrame().getWidth()/2;
            int y0 = mOptionBar.getTop() + mOptionBar.getHeight(), y1 = getFavoriteFrame().getTop() + getFavoriteFrame().getHeight()/2;
            
            mImgAddFavoriteAni.bringToFront();
            mImgAddFavoriteAni.setVisibility(ImageView.VISIBLE);
            // false lets each child keep its own interpolator; fillAfter holds the final frame
            // until the listener hides the overlay.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    mImgAddFavoriteAni.setVisibility(ImageView.GONE);
                }
            });
            
            // The snapshot shrinks from full size to nothing about its top-left corner over the
            // same 500 ms as the move, so it dwindles as it travels.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0);
            scaleAnimation.setDuration(500);
            animationSet.addAnimation(scaleAnimation);
            
            TranslateAnimation translateAnimation = new TranslateAnimation(x0, x1, y0, y1);
            translateAnimation.setDuration(500);
            animationSet.addAnimation(translateAnimation);
            
            mImgAddFavoriteAni.startAnimation(animationSet);
        }
    }
    
    // The badge shows only when the cart is in use and CART_COUNT is stored with a positive value.
    // Example: a stored 3 shows "3"; a stored 0, a missing key or isUsingCart false hides the
    // badge.
    protected void updateCartBadge(boolean isUsingCart) {
        SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
        if(sharedPreference.contains("CART_COUNT") && isUsingCart) {
            int cartCount = sharedPreference.getInt("CART_COUNT", -1);
            if(cartCount > 0) {
                mCartBadge.setText(String.valueOf(cartCount));
                mCartBadge.setVisibility(TextView.VISIBLE);
            }else mCartBadge.setVisibility(TextView.GONE);
        }else{
            mCartBadge.setVisibility(TextView.GONE);
        }
        
    }

    @Override
    public void onDestroyView() {
        // The host activity must still be an BelviNorTabActivity, because the listener is
        // cleared through that cast.
        super.onDestroyView();
        //reset listener
        ((BelviNorTabActivity)getActivity()).setThemeUpdateListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruction is posted with the zoom-controls timeout as its delay, the time built-in
        // zoom controls (enabled in configWebView) stay on screen. Any exception while posting is
        // printed and ignored.
        long timeout = ViewConfiguration.getZoomControlsTimeout();
        try {
            getWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWebView().destroy();
                }
            }, timeout);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThemeUpdateListener() {
        applyTheme();
    }

}
