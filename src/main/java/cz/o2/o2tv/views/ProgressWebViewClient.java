/*
 * Web view client that shows a progress bar while a page loads and hides it when loading finishes.
 * Phone links are handed to a callback instead of being loaded.
 */
package cz.o2.o2tv.views;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ProgressWebViewClient
  extends WebViewClient
{
  private final MaterialProgressBar progressBar;
  private final Function1<String, Unit> onMakePhoneCallListener;
  
  @SuppressWarnings("unchecked")
  public ProgressWebViewClient(MaterialProgressBar progressBar, Function1<? super String, Unit> onMakePhoneCallListener)
  {
    this.progressBar = progressBar;
    // The listener only consumes its String argument, so narrowing the wildcard type for storage
    // is sound.
    this.onMakePhoneCallListener = (Function1<String, Unit>) onMakePhoneCallListener;
  }
  
  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    this.progressBar.setVisibility(View.GONE);
  }
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    super.onPageStarted(view, url, favicon);
    this.progressBar.setVisibility(View.VISIBLE);
  }
  
  // Phone links go to the listener, all other links load in the same view.
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (url != null)
    {
      // The match is case-sensitive, so only lower-case phone links reach the listener.
      if (StringsKt.startsWith(url, "tel:", false)) {
        this.onMakePhoneCallListener.invoke(url);
      } else if (view != null) {
        // Loading here makes the view start a new page load, and onPageStarted shows the progress
        // bar again.
        view.loadUrl(url);
      }
    }
    // Returning true means the web view never handles a navigation itself; every non-null URL goes
    // through the branches above.
    return true;
  }
}
