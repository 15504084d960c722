/*
 * Builds the web panel for one Medline category, routing its link messages through
 * LinkMessageHandler so that grapherence links open in the navigator and others reach the caller's
 * handler. After enabling pinch zoom, it tries to hide the on-screen zoom buttons. Success, which
 * is possible only on non-tablets, also places the results toolbar in a pull-out thumb layout
 * instead of the fixed toolbar container, and refreshThumbLayout later rebuilds it there.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.view.ThumbLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MedlineCategoryView extends WebPanel {
	private MedlineToolbarBuilder resultView = null;
	private boolean useThumbLayout = false;
	
	public MedlineCategoryView(UBActivity context, MedlineCategory category, String url, Handler urlHandler,
				int numCategories, MedlineNavigatorView navigator) {
		super(context, category, url, new Handler(new LinkMessageHandler(navigator, context, urlHandler)), 
					numCategories, navigator);
		
		// Built-in zoom must be on for pinch zoom; the reflective call below then only hides the
		// button overlay.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);

		useThumbLayout = MedlineCategoryView.tryDisableZoomControls(context, webView, useThumbLayout);
		resultView = new MedlineToolbarBuilder(context, webView, 
					category, extractId(url), getType(url), 
					urlHandler);
		
		if (useThumbLayout) {
			ThumbLayout l = (ThumbLayout) ll.findViewById(R.id.grapherence_thumb_layout);
			l.setContentView(resultView.buildToolbar());
			
			l.showHandle(R.drawable.img_toolbar_pull);
		} else {
			RelativeLayout tbContainer = (RelativeLayout) ll.findViewById(R.id.grapherence_toolbar_container_rl);
			// The layout may lack this container, in which case no toolbar is shown.
			if (tbContainer != null) {
				tbContainer.removeAllViews();
				tbContainer.addView(resultView.buildToolbar());
			}
		}
	}
	
	// Hides the zoom controls via reflection; true only if that succeeded on a non-tablet
	private static boolean tryDisableZoomControls(UBActivity context, WebView webView, boolean useThumbLayout) {
		boolean retVal = true;
		if (!context.isTabletFlag()) {
			Class ws;
			try {
				// The setter is looked up by name so the code still runs where it is absent. Any
				// reflection failure returns false, and the fixed toolbar is used.
				ws = Class.forName("android.webkit.WebSettings");
				Method zControls = ws.getMethod("setDisplayZoomControls", boolean.class);
				if (zControls != null) {
					zControls.invoke(webView.getSettings(), false);
				} else
					retVal = false;
			} catch (ClassNotFoundException e) {
				retVal = false;
			} catch (SecurityException e) {
				retVal = false;
			} catch (NoSuchMethodException e) {
				retVal = false;
			} catch (IllegalArgumentException e) {
				retVal = false;
			} catch (IllegalAccessException e) {
				retVal = false;
			} catch (InvocationTargetException e) {
				retVal = false;
			}
		} else
			retVal = false;
		
		return retVal;
	}
	
	public final void refreshThumbLayout() {
		if (useThumbLayout) {
			// Only the thumb layout is rebuilt; the fixed toolbar container keeps the toolbar
			// built in the constructor.
			ThumbLayout l = (ThumbLayout) ll.findViewById(R.id.grapherence_thumb_layout);
			l.setContentView(resultView.buildToolbar());
		}
	}
}
