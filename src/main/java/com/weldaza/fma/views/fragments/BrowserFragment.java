/*
 * Shows a web page inside a fragment. newInstance normalises a URL and stores it in the arguments
 * bundle, and onCreateView builds a WebView with zoom and JavaScript settings and loads that URL.
 * While a page loads, the nested clients drive a progress bar and a translucent modal overlay.
 * onResume and onPause pair WebView timer resume and pause with installing and clearing a custom
 * action bar view, whose button opens the stored URL in an external app. The WebView lives only
 * between onCreateView and onDestroyView, and the lifecycle hooks here assume it exists.
 */
package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.actionbar.CustomActionBarActivity;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

public class BrowserFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private View modalView;
    /**
     * Bound to the thread that constructs the fragment. The WebViewClient callbacks post their
     * visibility changes through it rather than touching views directly.
     */
    protected Handler handler = new Handler();

    public static BaseFragment newInstance(String url) {
        BaseFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // This key is read back by loadUrlFromArguments and by the action bar button in onResume,
        // so all three must match.
        args.putString("BrowserActivity.EXTRA_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
        modalView = view.findViewById(R.id.modal);

        // Tints the overlay that covers the page while it loads, using the menu frost colour with
        // 0.8f passed to ColorUtils.withAlpha.
        modalView.setBackgroundColor(ColorUtils.withAlpha(ContextCompat.getColor(getContext(), R.color.menuBackgroundFrost), 0.8f));

        // Prepare webview
        Bundle arguments = getArguments();
        // The clients are installed before the page is loaded, so the first load already shows the
        // overlay and reports progress.
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        ViewCompat.setNestedScrollingEnabled(webView, true);

        // Set options
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Combined with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        // Load page
        loadUrlFromArguments(arguments);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();

        // The click handler uses this captured bundle. It opens the URL the fragment was created
        // with, not whatever page the WebView has since navigated to.
        final Bundle arguments = getArguments();
        CustomActionBarActivity activity = (CustomActionBarActivity)getActivity();
        activity.setActionBarCustomViewId(R.layout.schedule_detail_custom_navigation);

        IconTextView button = (IconTextView)activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        button.setText("{" + FontAwesomeIcons.fa_external_link.key() + "}");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (arguments != null && arguments.containsKey("BrowserActivity.EXTRA_URL")) {
                    String url = arguments.getString("BrowserActivity.EXTRA_URL");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Launches only if some activity can handle the intent. startActivity with no
                    // matching handler would throw ActivityNotFoundException.
                    if (!getActivity().getPackageManager().queryIntentActivities(i, 0).isEmpty()) {
                        getActivity().startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Timers are paused before onPause, mirroring onResume. pauseTimers affects every WebView
        // in the process, not just this one.
        webView.pauseTimers();
        webView.onPause();
        super.onPause();
        ((CustomActionBarActivity)getActivity()).setActionBarCustomView(null);
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the superclass call. From here on the field refers to a dead WebView
        // until onCreateView inflates a new one.
        webView.destroy();
        super.onDestroyView();
    }

    protected void loadUrlFromArguments(Bundle args) {
        if (args != null && args.containsKey("BrowserActivity.EXTRA_URL")) {
            String url = args.getString("BrowserActivity.EXTRA_URL");
            webView.loadUrl(url);
        }
    }

    protected void close() {
        // Inside the main navigation activity this returns to the previous screen and refreshes
        // it. In any other host it finishes the whole activity.
        if (getActivity() instanceof MainNavigationActivity) {
            MainNavigationActivity a = (MainNavigationActivity)getActivity();
            a.popBackStackAndRefresh();
        } else {
            getActivity().finish();
        }
    }

    /**
     * @return The {@link WebView} used in this fragment.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Override this method to return extended instances of {@link com.weldaza.fma.views.fragments.BrowserFragment.LoadingWebViewClient} or
     * other instances of {@link WebViewClient}.
     * @return The instance of {@link WebViewClient} to use.
     */
    protected WebViewClient createWebViewClient() {
        return new LoadingWebViewClient();
    }

    /**
     * Override this method to return your own instance of {@link WebChromeClient}.
     * @return The instance of {@link WebChromeClient} to use.
     */
    protected WebChromeClient createWebChromeClient() {
        return new ProgressChromeClient();
    }


    /**
     * Reports current page loading progress to the progress bar.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, which matches the bar's default maximum.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Shows the modal view and the progress bar while a page is loading.
     */
    protected class LoadingWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The overlay and bar are shown again on every page start, including link navigations.
            // The progress bar is reset to 0 so a new load does not begin from the previous page's
            // value.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    modalView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true tells WebView the app
            // handled it. Navigation therefore never leaves for an external browser, and each link
            // fires onPageStarted again.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hiding both views ends the loading state that onPageStarted set up, leaving
                    // the page visible and interactive.
                    progressBar.setVisibility(View.GONE);
                    modalView.setVisibility(View.GONE);
                }
            });
        }
    }
}
