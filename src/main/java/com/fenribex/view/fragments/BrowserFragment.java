/*
 * Runs one browser tab that shows either a web view or a start-page grid of recent-history
 * thumbnails, and the grid's visibility decides which one is current. onCreateView builds the
 * views once and reuses them, fills the grid from WebHistoryManager.getLastHistory, and hands the
 * web view a MyBrowserController whose callbacks track the loading and loaded URLs, titles, icons
 * and referrers. When a page finishes, the visit is counted in WebHistoryManager and the web view
 * is flagged for a screen shot. A background ScreenShotRunner thread waits on the web view's ready
 * object and posts the shot to the UI thread. History-change events from WebHistoryManager are
 * posted back to refresh the grid cells.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.fenribex.download.core.WebHistory;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.history.WebHistoryListener;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.util.Logger;
import com.fenribex.util.SupportMethods;
import com.fenribex.util.UIUtils;
import com.fenribex.util.UserNameAndPassword;
import com.fenribex.util.Utils;
import com.fenribex.util.WebUtils;
import com.fenribex.view.AddressBar;
import com.fenribex.view.NavigationButtonsManager;
import com.fenribex.view.layout.ThumbnailsGlobalLayoutListener;
import com.fenribex.web.BasicAuthDialog;
import com.fenribex.web.BasicAuthRealmCache;
import com.fenribex.web.BrowserController;
import com.fenribex.web.DownloadLinkProcessor;
import com.fenribex.web.MainWebView;
import com.fenribex.web.WebClient;
import com.fenribex.web.WebFilter;
import com.fenribex.web.WebViewScreenShotMaker;
import com.mdm.R;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class BrowserFragment extends BaseFragment
{
  /**
   * The section number is always 1 and the tab number goes into the same arguments bundle that
   * getTabNumber and setTabNumber later read and write, so getArguments must not be replaced
   * afterwards.
   */
  public static BrowserFragment newInstance(int tabNumber)
  {
    BrowserFragment browserFragment = new BrowserFragment();
    Bundle args = new Bundle();

    args.putInt(BaseFragment.ARG_SECTION_NUMBER, 1);
    args.putInt(BrowserFragment.ARG_TAB_NUMBER, tabNumber);
    browserFragment.setArguments(args);
    return browserFragment;
  }

  /**
   * Inflated once; later onCreateView calls detach and return this same view, so the web view and
   * its page survive view re-creation.
   */
  View rootView;
  private AddressBar addressBar;
  private View favoritesGridParent;
  private ViewGroup favoritesGrid;
  private ImageButton goBackwardButton;
  private ImageButton goForwardButton;
  private NavigationButtonsManager navigationButtonsManager;
  ProgressBar progressBar;
  MainWebView webView;
  /**
   * Created in onCreateView when null and stopped and nulled in onDetach, so each attach cycle
   * runs exactly one screen-shot thread.
   */
  private ScreenShotRunner screenShotRunner;
  /**
   * Set by openFileChooser and answered then cleared in onActivityResult for request code 1.
   */
  ValueCallback fileChooserCallback;
  /**
   * URL waiting to be loaded: set by init before the view exists, and by load(String) when the
   * grid is showing; cleared by showHistoryThumbnails.
   */
  private String pendingUrl;
  /**
   * Last non-null URL reported by pageLoaded; getCurrentUrl falls back to it when given null, e.g.
   * for reload and stop.
   */
  String loadedUrl;
  String loadingUrl;
  /**
   * True when a load started from the grid; pageLoaded then clears the web view history once, so
   * back() finds no page to return to and shows the grid again.
   */
  boolean clearHistoryPending;
  /**
   * Set after restoring browser state so saveVisitedPage records nothing; it stays set until load
   * or showHistoryThumbnails resets it.
   */
  private boolean historySaveSuppressed;
  /**
   * Each cache is keyed by URL and keeps only the 3 most recently used entries, so a title, icon
   * or referrer for an older page may already be gone and come back null.
   */
  LruCache referrers = new LruCache(3);
  LruCache titles = new LruCache(3);
  LruCache icons = new LruCache(3);

  /**
   * The listener is registered under the class name, which removeListeners uses to unregister it.
   * Events are posted to rootView so grid changes run on the UI thread; events before the first
   * onCreateView are dropped.
   */
  private void addListeners()
  {
    WebHistoryManager.INSTANCE.addHistoryListener(new WebHistoryListener()
    {
      public String getId()
      {
        return BrowserFragment.class.getName();
      }
      @Override
      public void historyChanged()
      {
        if (rootView != null)
          rootView.post(new Runnable()
          {
            public void run()
            {
              updateHistoryList();
            }
          });
      }

      public void historyElementUpdated(final WebHistory webHistory)
      {
        if (rootView != null)
          rootView.post(new Runnable()
          {
            public void run()
            {
              updateHistoryElement(webHistory);
            }
          });
      }
    });
  }

  final boolean isCurrentViewBrowser()
  {
    return getCurrentView() == CurrentView.BROWSER;
  }

  /**
   * Returns false when getCurrentView is null, i.e. before any view exists.
   */
  private boolean isCurrentViewHistoryThumbnails()
  {
    return getCurrentView() == CurrentView.HISTORY_THUMBNAILS;
  }

  /**
   * Returns null only when neither the grid nor the web view exists yet. When both exist, the grid
   * being GONE means the browser is showing.
   */
  private CurrentView getCurrentView()
  {
    if (favoritesGridParent == null)
      return (webView != null) ? CurrentView.BROWSER : null;
    if (webView == null)
      return CurrentView.HISTORY_THUMBNAILS;
    return (favoritesGridParent.getVisibility() == View.GONE) ? CurrentView.BROWSER : CurrentView.HISTORY_THUMBNAILS;
  }

  /**
   * Needs webView, favoritesGridParent and progressBar to exist, so it is only usable after
   * onCreateView. Each switch only acts when the target is hidden, so repeated calls change
   * nothing; showing the grid also hides the progress bar.
   */
  private void setCurrentView(CurrentView currentView)
  {
    switch (currentView)
    {
    case BROWSER:
      if (webView.getVisibility() == View.GONE)
      {
        favoritesGridParent.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
      }
      break;
    case HISTORY_THUMBNAILS:
      if (favoritesGridParent.getVisibility() == View.GONE)
      {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        favoritesGridParent.setVisibility(View.VISIBLE);
      }
      break;
    }
  }

  private void removeListeners()
  {
    WebHistoryManager.INSTANCE.removeHistoryListener(BrowserFragment.class.getName());
  }

  /**
   * Paired with onDetach, which removes the listener under the same id.
   */
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    addListeners();
  }

  public void onDetach()
  {
    super.onDetach();
    removeListeners();

    // setRunning(false) also wakes the worker if it is waiting, so its loop can end.
    if (screenShotRunner != null)
    {
      screenShotRunner.setRunning(false);
      screenShotRunner = null;
    }
  }

  /**
   * The value stored is the enum ordinal from saveState, e.g. 0 restores BROWSER. Only the browser
   * view restores the web view's own state, and it suppresses history saving so the restored page
   * is not counted as a new visit.
   */
  protected void restoreState(Bundle savedInstanceState)
  {
    super.restoreState(savedInstanceState);

    if (savedInstanceState.containsKey("CurrentView"))
    {
      CurrentView currentView = BrowserFragment.CurrentView.values()[savedInstanceState.getInt("CurrentView")];
      setCurrentView(currentView);

      if (currentView == BrowserFragment.CurrentView.BROWSER)
      {
        webView.restoreState(savedInstanceState);
        historySaveSuppressed = true;
      }
    }
  }

  /**
   * When neither view exists no CurrentView key is written, and restoreState then leaves
   * visibility as it is.
   */
  protected void saveState(Bundle outState)
  {
    BrowserFragment.CurrentView currentView = getCurrentView();

    if (currentView != null)
      outState.putInt("CurrentView", currentView.ordinal());
    if (webView != null)
      webView.saveState(outState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.fragment_browser, container, false);
      addressBar = rootView.findViewById(R.id.search);
      addressBar.setOnAddressListener(new AddressBar.OnAddressListener()
      {
        public void onAddress(String url)
        {
          BrowserFragment.this.load(url);
        }
      });
      addressBar.setOnStopListener(new AddressBar.OnStopListener()
      {
        public void onStop()
        {
          BrowserFragment.this.stop();
        }
      });
      addressBar.setOnReloadListener(new AddressBar.OnReloadListener()
      {
        public void onReload()
        {
          BrowserFragment.this.reload();
        }

      });
      favoritesGridParent = rootView.findViewById(R.id.favoritesGridParent);
      favoritesGrid = rootView.findViewById(R.id.favoritesGrid);

      ViewGroup.MarginLayoutParams favoritesGridLayoutParams = (ViewGroup.MarginLayoutParams)favoritesGrid.getLayoutParams();
      // The listener works out the cell sizes after layout and calls
      // onThumbnailViewLayoutCalculated for each thumbnail.
      favoritesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ThumbnailsGlobalLayoutListenerImpl(favoritesGridParent, favoritesGrid, favoritesGridLayoutParams));

      View.OnClickListener startPageItemClickListener = new View.OnClickListener()
      {
        public void onClick(View view)
        {
          BrowserFragment.this.onThumbnailClicked(view);
        }
      };
      // One cell per history entry, in the same order; updateHistoryList relies on this count and
      // index alignment, and only cell 0 is drawn wide.
      List webHistory = WebHistoryManager.INSTANCE.getLastHistory();
      for (int i = 0; i < webHistory.size(); i++)
      {
        WebHistory w = (WebHistory)webHistory.get(i);
        View item = inflater.inflate(R.layout.start_page_item, favoritesGrid, false);

        // The tag holds the cell's WebHistory, which onThumbnailClicked, updateHistoryElement and
        // updateThumbnail read.
        item.setTag(w);
        favoritesGrid.addView(item);
        ImageView thumb = item.findViewById(R.id.startPageItemThumb);
        ImageButton imageButtonOpenSite = item.findViewById(R.id.imageButtonOpenSite);

        thumb.setOnClickListener(startPageItemClickListener);
        imageButtonOpenSite.setOnClickListener(startPageItemClickListener);
      }

      goBackwardButton = rootView.findViewById(R.id.btnGoBackward);
      goBackwardButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view) {
          BrowserFragment.this.onGoBackwardClicked();
        }
      });
      goForwardButton = rootView.findViewById(R.id.btnGoForward);
      goForwardButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view) {
          BrowserFragment.this.onGoForwardClicked();
        }
      });

      navigationButtonsManager = new NavigationButtonsManager(goBackwardButton, goForwardButton);
      progressBar = rootView.findViewById(R.id.browserProgressBar);
      progressBar.setVisibility(View.GONE);
      webView = rootView.findViewById(R.id.webPage);
      // MyBrowserController receives the page, progress, download, file-chooser and HTTP-auth
      // callbacks for this web view.
      WebClient.initializeWebView(webView, mainActivity, new MyBrowserController());

      // Only a fresh creation loads pendingUrl; load does nothing for null, so without init no
      // page is requested.
      if (savedInstanceState == null)
        load(pendingUrl);
    }
    else
    {
      // A view can have only one parent, so the reused root is removed from its old container
      // before being returned for the new one.
      ViewGroup parent = (ViewGroup)rootView.getParent();
      if (parent != null)
        parent.removeView(rootView);
    }

    // After onDetach nulled the runner, the next onCreateView starts a new thread for the same web
    // view.
    if (screenShotRunner == null)
    {
      screenShotRunner = new ScreenShotRunner(webView);
      screenShotRunner.setRunning(true);
      new Thread(screenShotRunner, "WebViewScreenShotMaker").start();
    }

    return rootView;
  }

  protected void onGoForwardClicked()
  {
    webView.goForward();
  }

  protected void onGoBackwardClicked()
  {
    webView.goBack();
  }

  /**
   * The thumbnail is a direct child of the cell, while the open button sits one layout deeper, so
   * it climbs two parents; any other view id leaves item null and nothing loads.
   */
  final void onThumbnailClicked(View view)
  {
    LinearLayout item = null;
    if (view.getId() == R.id.startPageItemThumb)
      item = (LinearLayout)view.getParent();
    if (view.getId() == R.id.imageButtonOpenSite)
      item = (LinearLayout)((LinearLayout)view.getParent()).getParent();

    if (item != null)
    {
      WebHistory webHistory = (WebHistory)item.getTag();
      if (webHistory != null)
        load(webHistory);
    }
  }

  /**
   * Finds cells whose tagged entry has the same id, swaps in the new entry and redraws; a null id
   * matches nothing.
   */
  final void updateHistoryElement(WebHistory wh)
  {
    for (int i = 0; i < favoritesGrid.getChildCount(); i++)
    {
      View view = favoritesGrid.getChildAt(i);
      if ((view.getTag() != null) && ((view.getTag() instanceof WebHistory)))
      {
        WebHistory vh = (WebHistory)view.getTag();
        String id = wh.getId();
        if ((id != null) && (id.equals(vh.getId())))
        {
          view.setTag(wh);
          updateThumbnail(view, i == 0);
        }
      }
    }
  }

  /**
   * Cells are only created in onCreateView, so when the history length differs from the cell count
   * the grid is left untouched and only an error is logged.
   */
  final void updateHistoryList()
  {
    List webHistory = WebHistoryManager.INSTANCE.getLastHistory();
    if (webHistory.size() != favoritesGrid.getChildCount())
      Logger.e("mg", "Incorrect history lenght, start page update canceled");
    else
      for (int i = 0; i < webHistory.size(); i++)
      {
        WebHistory wh = (WebHistory)webHistory.get(i);
        View view = favoritesGrid.getChildAt(i);

        view.setTag(wh);
        // Only the first cell passes true as the wide flag.
        updateThumbnail(view, i == 0);
      }
  }

  /**
   * A cell without a tagged WebHistory keeps its current image and only logs an error.
   */
  final void updateThumbnail(View item, boolean wide)
  {
    ImageView image = item.findViewById(R.id.startPageItemThumb);
    WebHistory webHistory = (WebHistory)item.getTag();
    if (webHistory != null)
    {
      UIUtils.setThumbnailImage(mainActivity, image, webHistory, wide);
    }
    else Logger.e("mg", "webHistory empty");
  }

  /**
   * Stop wins over reload, and reload is only shown for a non-empty address. For example,
   * pageLoading passes (url, true, true, false) and shows stop, pageLoaded passes (url, true,
   * false, true) and shows reload, and the grid passes ("", false, false, false), which hides both
   * the button and navigation.
   */
  final void updateAddressBar(String url, boolean enableNavigation, boolean stopVisible, boolean reloadVisible)
  {
    url = getCurrentUrl(url);
    if (url == null)
      url = "";
    addressBar.setAddress(url);

    if (stopVisible)
      addressBar.showStopButton();
    else if (reloadVisible)
      if ((url != null) && (url.length() > 0))
        addressBar.showReloadButton();
      else
        addressBar.hideButton();
    else
      addressBar.hideButton();

    if (enableNavigation)
      navigationButtonsManager.setAvailability(webView.canGoBack(), webView.canGoForward());
    else
      navigationButtonsManager.hide();

    if (mainActivity != null)
      mainActivity.updateOptionsMenu();
    Logger.i("mg", "updateAddressBar('" + url + "')");
  }

  /**
   * A null argument yields loadedUrl, which may itself be null; any other argument comes back as
   * the same string.
   */
  private String getCurrentUrl(String url)
  {
    if (url == null)
      return loadedUrl;
    if (url.equals(loadingUrl))
      return loadingUrl;
    return url;
  }

  public static final String ARG_TAB_NUMBER = "BrowserFragment.ARG_TAB_NUMBER";
  public static final String START_PAGE = "BrowserFragment.START_PAGE";

  /**
   * Only stores the URL; onCreateView loads it when the view is first built.
   */
  public void init(String url)
  {
    pendingUrl = url;
  }

  public int getTabNumber()
  {
    return getArguments().getInt(ARG_TAB_NUMBER);
  }

  public void setTabNumber(int tabNumber)
  {
    getArguments().putInt(ARG_TAB_NUMBER, tabNumber);
  }

  /**
   * The title and favicon come from the 3-entry caches and may be null if never received or
   * evicted. The toast tells whether FavoriteSitesManager added the site or reported it as already
   * present.
   */
  public void addToFavorites()
  {
    String url = webView.getUrl();

    if ((url != null) && (WebUtils.isUrl(url)))
    {
      String title = (String)titles.get(url);
      Bitmap favicon = (Bitmap)icons.get(url);
      if (FavoriteSitesManager.INSTANCE.addFavoriteSite(url, Utils.getDomainFromUrl(url), title, favicon))
        Toast.makeText(getActivity(), getResources().getString(R.string.msg_favorite_site_added), Toast.LENGTH_SHORT).show();
      else
        Toast.makeText(getActivity(), getResources().getString(R.string.msg_favorite_site_exists), Toast.LENGTH_SHORT).show();
    }
    else
    {
      Logger.i("mg", "Cannot add to favorites, no url");
    }
  }

  /**
   * False on the start page, before the web view exists, or when the current URL is not a URL by
   * WebUtils.isUrl.
   */
  public boolean canAddToFavorites()
  {
    if (isCurrentViewHistoryThumbnails()) {
      return false;
    }
    if (webView == null) {
      return false;
    }
    String url = webView.getUrl();
    return (url != null) && (WebUtils.isUrl(url));
  }
  public boolean canGoHome() {
    return isCurrentViewBrowser();
  }

  /**
   * Assumes the web view exists whenever the grid is not showing.
   */
  public Bitmap getCustomIcon()
  {
    if (isCurrentViewHistoryThumbnails()) {
      return null;
    }
    String url = webView.getUrl();
    return ((url != null) && (WebUtils.isUrl(url))) ? (Bitmap)icons.get(url) : null;
  }

  public String getCustomTag()
  {
    return getClass().getName() + getTabNumber();
  }

  /**
   * Returns the cached page title when it is non-empty, otherwise the URL itself, e.g. an untitled
   * page yields its URL. The start page and non-URL addresses yield "".
   */
  public String getCustomTitle()
  {
    if (isCurrentViewHistoryThumbnails()) {
      return "";
    }
    String url = webView.getUrl();
    if ((url == null) || (!WebUtils.isUrl(url)))
      url = "";
    else
    {
      String title = (String)titles.get(url);
      url = ((title != null) && !title.isEmpty()) ? title : url;
    }
    return url;
  }

  /**
   * Captures whichever view is showing at its current size; a view not yet laid out (width or
   * height 0) gives null.
   */
  public Bitmap getScreenShot(int reqWidth, int reqHeight)
  {
    ViewGroup view;
    int w;
    int h;
    if (isCurrentViewBrowser())
    {
      view = webView;
      w = webView.getWidth();
      h = webView.getHeight();
    }
    else
    {
      view = favoritesGrid;
      w = favoritesGrid.getWidth();
      h = favoritesGrid.getHeight();
    }
    return (view != null) && (w > 0) && (h > 0) ? UIUtils.loadBitmapFromView(view, w, h) : null;
  }

  /**
   * Steps back in the web view first, then falls back to the start page; false means neither
   * applies, so the caller handles Back itself.
   */
  public boolean back()
  {
    boolean result ;
    if (webView.canGoBack())
    {
      webView.goBack();
      result = true;
    }
    else if (isCurrentViewBrowser())
    {
      showHistoryThumbnails();
      result = true;
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * START_PAGE switches to the grid only when the browser is showing. Other URLs are stored for
   * onCreateView if the web view does not exist yet, or loaded at once.
   */
  public void initInstance(String url)
  {
    if (BrowserFragment.START_PAGE.equals(url))
    {
      if (isCurrentViewBrowser())
      {
        showHistoryThumbnails();
        webView.clearHistory();
      }
    }
    else if (url != null)
    {
      if (webView == null)
        init(url);
      else
        load(url);
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Request code 1 matches openFileChooser. Cancel or any result other than RESULT_OK reports
    // null, so the web view always gets an answer.
    if ((requestCode == 1) && (fileChooserCallback != null))
    {
      // Request code 1 matches openFileChooser. Cancel or any result other than RESULT_OK
      // reports null, so the web view always gets an answer.
      Uri result = ((intent == null) || (resultCode != Activity.RESULT_OK)) ? null : intent.getData();
      fileChooserCallback.onReceiveValue(result);
      fileChooserCallback = null;
    }
  }

  /**
   * A history entry opened from the grid asks for the web view history to be cleared once it
   * loads.
   */
  private void load(WebHistory wh)
  {
    load(wh.getUrl(), isCurrentViewHistoryThumbnails());
  }

  /**
   * From the grid, the URL is also kept in pendingUrl and history cleanup is requested; from the
   * browser it is a plain navigation.
   */
  private void load(String url)
  {
    boolean isHistoryCleanUpRequested = isCurrentViewHistoryThumbnails();
    
    if (isHistoryCleanUpRequested) {
      pendingUrl = url;
    }
    load(url, isHistoryCleanUpRequested);
  }

  private void load(String url, boolean isHistoryCleanUpRequested)
  {
    if (url != null)
    {
      setCurrentView(CurrentView.BROWSER);
      if (!WebUtils.isPossibleUrl(url))
        url = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=" + Uri.encode(url);
      else if (!WebUtils.isUrl(url))
        url = "http://" + url;
      clearHistoryPending = isHistoryCleanUpRequested;
      historySaveSuppressed = false;
      webView.loadUrl(url);
    }
  }

  /**
   * Loads loadedUrl again with loadUrl instead of the web view's reload, so the page that last
   * finished is requested afresh.
   */
  final void reload()
  {
    String url = getCurrentUrl(null);
    webView.loadUrl(url);
  }

  /**
   * The address bar is set to loadedUrl with the stop button shown before the web view is told to
   * stop.
   */
  final void stop()
  {
    updateAddressBar(null, true, true, false);
    webView.stopLoading();
  }

  /**
   * Resets every per-load field and the web view history, so the next load starts clean and back()
   * from its first page returns here.
   */
  private void showHistoryThumbnails()
  {
    setCurrentView(CurrentView.HISTORY_THUMBNAILS);
    loadingUrl = null;
    loadedUrl = null;
    clearHistoryPending = false;
    historySaveSuppressed = false;
    webView.clearHistory();
    pendingUrl = null;
    updateAddressBar("", false, false, false);
  }

  /**
   * Counts the visit with the referrer cached by urlLoading, then passes the returned entry to
   * webView.readyForScreenShot; ScreenShotRunner later reads the web view's ready flag and its
   * WebHistory to take the shot.
   */
  final void saveVisitedPage(String url)
  {
    if (!historySaveSuppressed)
    {
      url = getCurrentUrl(url);
      if (url != null)
      {
        String referrer = (String)referrers.get(url);
        Logger.i("mg", "Saving to history: " + url + ", requested: " + ((referrer == null) ? "" : referrer));
        WebHistory wh = WebHistoryManager.INSTANCE.updateHistoryVisitCounter(url, referrer);
        webView.readyForScreenShot(wh);
      }
    }
  }

  /**
   * The ordinal is what saveState stores, so reordering the constants changes the meaning of saved
   * state.
   */
  private static enum CurrentView
  {
    BROWSER, HISTORY_THUMBNAILS;
  }

  /**
   * Web view callbacks that update this fragment's URL fields, caches, address bar and progress
   * bar.
   */
  class MyBrowserController
    implements BrowserController
  {
    MyBrowserController()
    {
    }

    /**
     * Credentials come from the URL's user info first, otherwise from the web view's stored login
     * for the host and realm that BasicAuthRealmCache remembered from an earlier auth request.
     * Magnet links skip this, and any parse error is logged, then the link is still processed
     * without credentials.
     */
    public void download(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
      DownloadLinkProcessor lp = new DownloadLinkProcessor(url, null, mimetype, contentLength);

      try
      {
        if (!url.startsWith("magnet:"))
        {
          URL u = new URL(url);
          String userInfo = u.getUserInfo();
          UserNameAndPassword credentials = UserNameAndPassword.parse(userInfo);
          if ((credentials == null) || (credentials.isEmpty()))
          {
            String host = BasicAuthRealmCache.getInstance().getHost(url);
            String realm = BasicAuthRealmCache.getInstance().getRealm(url);
            if ((host != null) && (realm != null))
              credentials = UserNameAndPassword.parse(webView.getHttpAuthUsernamePassword(host, realm));
          }
          if ((credentials != null) && (!credentials.isEmpty()))
            lp.setUserNameAndPassword(credentials.getUserName(), credentials.getPassword());
        }
      }
      catch (Exception e)
      {
        Logger.e("mg", "Cannot parse URL", e);
      }

      lp.processLink(mainActivity);
    }
    /**
     * Request code 1 ties the result to onActivityResult, which answers and clears the saved
     * callback; any MIME type is offered.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
      fileChooserCallback = uploadMsg;
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");
      startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }
    /**
     * Keyed by the web view's current URL at the time the title arrives, and only for real URLs.
     */
    public void titleReceived(String title) {
      String url = webView.getUrl();
      if ((url != null) && (WebUtils.isUrl(url)))
        titles.put(url, title);
    }

    /**
     * A null URL keeps the previous loadedUrl, and saveVisitedPage then falls back to it. The
     * pending history clear runs before the visit is saved, then cookies are synced and filter
     * stats logged.
     */
    public void pageLoaded(String url)
    {
      if (url != null)
        loadedUrl = url;
      if (isCurrentViewBrowser())
        updateAddressBar(url, true, false, true);
      if (clearHistoryPending)
      {
        clearHistoryPending = false;
        webView.clearHistory();
      }
      saveVisitedPage(url);
      SupportMethods.syncCookies();
      WebFilter.instance.logStats();
    }

    /**
     * The address bar only changes while the browser is showing; loadingUrl is recorded either
     * way.
     */
    public void pageLoading(String url) {
      loadingUrl = url;
      if (isCurrentViewBrowser()) {
        updateAddressBar(url, true, true, false);
      }

    }

    /**
     * A rise animates from the current value, e.g. 40 to 70 goes 40..70; a drop restarts from
     * zero, e.g. 70 to 10 goes 0..10. At 100 the bar hides after 200 ms, matching the animation
     * length.
     */
    public void updateProgress(int progress)
    {
      if (progress > progressBar.getProgress())
      {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[] { progress });
        animator.setDuration(200L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
      }
      else if (progress < progressBar.getProgress())
      {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[] { 0, progress });
        animator.setDuration(200L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
      }
      if (progress >= 100)
      {
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            progressBar.setVisibility(View.GONE);
          }
        }, 200L);
      }
      else if (isCurrentViewBrowser())
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Records the page that was loading when navigation to the new URL began, later used as its
     * referrer in saveVisitedPage.
     */
    public void urlLoading(String url)
    {
      if ((url != null) && (loadingUrl != null))
        referrers.put(url, loadingUrl);
    }

    /**
     * Uses stored credentials when the handler allows it and remembers the host and realm for
     * download. Without credentials it prompts, storing what the user enters in the web view, or
     * cancels when there is no activity; a null view is cancelled at once.
     */
    public void receivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm)
    {
      if (view == null)
        handler.cancel();
      else
      {
        UserNameAndPassword credentials = null;
        if (handler.useHttpAuthUsernamePassword())
          credentials = UserNameAndPassword.parse(view.getHttpAuthUsernamePassword(host, realm));
        Logger.i("mg", "HttpAuthRequest.getHttpAuthUsernamePassword('" + host + "', '" + realm + "'): " + (credentials != null));
        BasicAuthRealmCache.getInstance().put(host, realm);
        if ((credentials == null) || (credentials.isEmpty()))
        {
          if (mainActivity != null)
            BasicAuthDialog.show(mainActivity, new BasicAuthDialog.OnOkListener()
            {
              public void onOk(String userName, String password)
              {
                view.setHttpAuthUsernamePassword(host, realm, userName, password);
                handler.proceed(userName, password);
                Logger.i("mg", "HttpAuthRequest prompt ('" + host + "', '" + realm + "')");
              }
            },
            new BasicAuthDialog.OnCancelListener()
            {
              public void onCancel()
              {
                handler.cancel();
              }
            });
          else
          {
            Logger.i("mg", "No credentials found");
            handler.cancel();
          }
        } else {
          handler.proceed(credentials.getUserName(), credentials.getPassword());
        }
      }
    }

    /**
     * Keyed by the web view's current URL, like titleReceived.
     */
    public void iconReceived(Bitmap icon)
    {
      String url = webView.getUrl();
      if ((url != null) && (WebUtils.isUrl(url)))
        icons.put(url, icon);
    }
  }

  // Background worker that waits until the web view signals a page is ready and then posts the screen shot to the UI thread.
  public class ScreenShotRunner
    implements Runnable
  {
    /**
     * The loop runs while this is true; setRunning(false) plus its notifyAll ends it.
     */
    private boolean running = false;
    /**
     * Weak so the runner alone does not keep the web view alive, though run holds a strong
     * reference from its start until it ends.
     */
    private final WeakReference<MainWebView> viewRef;

    public ScreenShotRunner(MainWebView view)
    {
      viewRef = new WeakReference<>(view);
    }

    /**
     * Reads and clears the ready flag in one locked block, so each signal produces at most one
     * shot. The shot is posted to the web view's UI thread; when not ready it waits on the same
     * object until notified.
     */
    public void run()
    {
      Looper.prepare();
      MainWebView view = viewRef.get();
      Logger.i("mg", "ScreenShotRunner thread is starting");
      while (running && view != null)
      {
        boolean isReady = false;
        synchronized (view.getReadyForScreenShot())
        {
          isReady = view.getReadyForScreenShot().readyForScreenShot;
          view.getReadyForScreenShot().readyForScreenShot = false;
        }
        if (isReady)
        {
          final WebHistory webHistory = view.getWebHistory();
          if (webHistory != null)
            view.post(new Runnable()
            {
              public void run()
              {
                WebViewScreenShotMaker.instance.makeScreenShots(view, webHistory);
              }
            });
          // Checks again at once instead of waiting, in case another signal arrived meanwhile.
          continue;
        }
        synchronized (view.getReadyForScreenShot())
        {
          try
          {
            // running is checked under the lock setRunning notifies with, so a stop between the
            // loop's check and here is not missed.
            if (running)
              view.getReadyForScreenShot().wait();
          }
          catch (InterruptedException e)
          {
          }
        }
      }

      Logger.i("mg", "ScreenShotRunner thread has finished");
    }
    /**
     * Notifies under the same lock run waits on, so a waiting run wakes and rechecks running.
     */
    public void setRunning(boolean running) {
      this.running = running;
      MainWebView view = viewRef.get();
      if (view != null)
        synchronized (view.getReadyForScreenShot())
        {
          view.getReadyForScreenShot().notifyAll();
        }
    }
  }

  /**
   * Once layout fixes a cell's size, the size is passed to WebViewScreenShotMaker and the cell
   * redrawn; isFirst marks the wide first cell.
   */
  class ThumbnailsGlobalLayoutListenerImpl extends ThumbnailsGlobalLayoutListener
  {
    public ThumbnailsGlobalLayoutListenerImpl(View gridParent, ViewGroup grid, ViewGroup.MarginLayoutParams gridLayoutParams)
    {
      super(gridParent, grid, gridLayoutParams);
    }

    public void onThumbnailViewLayoutCalculated(View thumbnailView, int width, int height, boolean isFirst)
    {
      WebViewScreenShotMaker.instance.initializeThumbnailSize(thumbnailView, width, height, isFirst);
      updateThumbnail(thumbnailView, isFirst);
    }
  }
}
