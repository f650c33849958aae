/*
 * Exercises the browser tab of MainActivity by calling the Robolectric WebView's recorded clients
 * as a real WebView would: onPageStarted, onPageFinished, onReceivedTitle, auth requests, request
 * interception and downloads. Helpers take the MainWebView and AddressBar from a started activity,
 * and each test then checks what reached the WebView, the start page, history, favorites, tabs or
 * dialogs. The shadow WebView loads nothing, so only getLastLoadedUrl shows what was asked for,
 * and page events happen only when a test sends them.
 */
package com.fenribex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.view.AddressBar;
import com.fenribex.view.dialogs.ConfirmDownloadDialog;
import com.fenribex.view.dialogs.CustomDialog;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.FragmentsHelper;
import com.fenribex.view.fragments.TabsFragment;
import com.mdm.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 3 to 8: the browser tab as MainActivity shows it, with the WebView's callbacks called as it would. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

	private ActivityController<MainActivity> controller;
	private TestServer server;
	private MainActivity a;
	private FragmentManager fm;
	private MainWebView web;
	private AddressBar bar;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		if (server != null) {
			server.close();
		}
	}

	private void start() throws Exception {
		controller = Screens.start();
		a = controller.get();
		fm = a.getSupportFragmentManager();
		web = (MainWebView) a.findViewById(R.id.webPage);
		bar = (AddressBar) a.findViewById(R.id.search);
	}

	private ShadowWebView shadow() {
		return shadowOf((WebView) web);
	}

	/** Types into the address bar and sends the keyboard's Go; returns the URL the WebView was given. */
	private String go(String typed) {
		bar.setText(typed);
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		return shadow().getLastLoadedUrl();
	}

	/** The WebView starts, finishes and titles url. */
	private void visit(String url, String title) {
		go(url);
		shadow().getWebViewClient().onPageStarted(web, url, null);
		shadow().getWebViewClient().onPageFinished(web, url);
		shadow().getWebChromeClient().onReceivedTitle(web, title);
		Screens.idle(100);
	}

	/** A tap on the address bar's right icon. */
	private void tapIcon() {
		// An ACTION_UP at the bar's right edge, one pixel in and halfway down, where the end
		// compound drawable is.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2, 0));
	}

	private ImageView tile(int i) {
		// Index 0 is the latest visit; the seeded sites follow.
		return (ImageView) ((ViewGroup) a.findViewById(R.id.favoritesGrid)).getChildAt(i).findViewById(R.id.startPageItemThumb);
	}

	@Test
	public void browseRecordsTheVisitWithItsThumbnailAndTheStartPageOpensIt() throws Exception {
		start();
		// the seeded sites show their asset pictures
		assertTrue(tile(1).getBackground() instanceof BitmapDrawable);
		assertNotNull(tile(1).getDrawable());

		assertEquals("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=best%20videos", go("best videos"));
		assertEquals("http://example.com", go("example.com"));
		WebViewClient client = shadow().getWebViewClient();
		client.onPageStarted(web, "http://example.com/", null);
		// The bar takes its address from the started page, with the slash.
		assertEquals("http://example.com/", bar.getAddress());
		assertEquals(R.drawable.ic_addressbar_stop, shadowOf(bar.getCompoundDrawables()[2]).getCreatedFromResId());
		tapIcon(); // stops: nothing loads
		assertEquals("http://example.com", shadow().getLastLoadedUrl());
		// Progress of 50 shows the progress bar.
		shadow().getWebChromeClient().onProgressChanged(web, 50);
		assertEquals(View.VISIBLE, a.findViewById(R.id.browserProgressBar).getVisibility());
		// Set before the page finishes so the back button is refreshed at finish.
		shadow().setCanGoBack(true);
		client.onPageFinished(web, "http://example.com/");
		Screens.idle(100);
		a.findViewById(R.id.btnGoBackward).performClick();
		assertEquals(1, shadow().getGoBackInvocations());
		// Forward stays disabled because the shadow's canGoForward was never set.
		assertFalse(a.findViewById(R.id.btnGoForward).isEnabled());
		assertEquals(R.drawable.ic_addressbar_refresh, shadowOf(bar.getCompoundDrawables()[2]).getCreatedFromResId());
		// issue 17: the reload icon loads the finished page again, which shows the stop icon
		tapIcon();
		assertEquals("http://example.com/", shadow().getLastLoadedUrl());
		client.onPageStarted(web, "http://example.com/", null);
		assertEquals(R.drawable.ic_addressbar_stop, shadowOf(bar.getCompoundDrawables()[2]).getCreatedFromResId());
		client.onPageFinished(web, "http://example.com/");
		// Element 0 of the last history is the visit just finished.
		WebHistory visit = (WebHistory) WebHistoryManager.INSTANCE.getLastHistory().get(0);
		assertEquals("http://example.com/", visit.getUrl());

		// issue 12: no thumbnail yet, so the domain in the colour "black" on the item's background
		Bitmap text = ((BitmapDrawable) tile(0).getDrawable()).getBitmap();
		int black = a.getResources().getColor(R.color.black);
		boolean drawn = false;
		for (int x = 0; x < text.getWidth(); x++) {
			for (int y = 0; y < text.getHeight(); y++) {
				int p = text.getPixel(x, y);
				// Each pixel is either fully transparent or black in its colour channels;
				// anti-aliased edges may differ only in alpha.
				assertTrue(Color.alpha(p) == 0 || (p & 0xffffff) == (black & 0xffffff));
				// At least one pixel must be fully opaque black, so the domain text was really
				// drawn.
				drawn |= p == black;
			}
		}
		assertTrue(drawn);
		assertEquals(a.getResources().getColor(R.color.start_page_item_bg), ((ColorDrawable) tile(0).getBackground()).getColor());

		// Drawing the WebView into an ARGB bitmap triggers the thumbnail capture, which finishes
		// later, hence the wait.
		web.draw(new Canvas(Bitmap.createBitmap(web.getMeasuredWidth(), web.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		Screens.waitFor("the thumbnail", () -> visit.getThumbWide() != null);
		File wide = new File(visit.getThumbWide());
		assertTrue(wide.length() > 0);
		// The name joins the visit id with the captured width and height, such as
		// thumb5_320x240.jpg.
		assertTrue(wide.getName(), wide.getName().matches("thumb" + visit.getId() + "_\\d+x\\d+\\.jpg"));

		shadowOf(a).clickMenuItem(R.id.ab_home);
		Screens.idle(100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.favoritesGridParent).getVisibility());
		assertEquals("", bar.getAddress());
		// With a thumbnail the tile now shows it scaled to fit.
		assertEquals(ImageView.ScaleType.FIT_CENTER, tile(0).getScaleType());
		tile(0).performClick();
		assertEquals("http://example.com/", shadow().getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void tabsButtonListsTabsToSwitchAndCloseUpToFive() throws Exception {
		start();
		FragmentsHelper tabs = a.getFragmentsHelper();
		shadowOf(a).clickMenuItem(R.id.ab_add_new_tab);
		Screens.idle(100);
		// The new tab, index 1, replaces the first in the container.
		assertSame(tabs.getBrowserTab(1), fm.findFragmentById(R.id.container));
		TextView count = (TextView) a.findViewById(R.id.abTabsCount);
		assertEquals("2", count.getText().toString());

		((View) count.getParent()).performClick();
		Screens.idle(100);
		assertTrue(fm.findFragmentById(R.id.container) instanceof TabsFragment);
		ListView list = (ListView) a.findViewById(R.id.tabs_list);
		assertEquals(2, list.getChildCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.idle(100);
		assertSame(tabs.getBrowserTab(0), fm.findFragmentById(R.id.container));

		tabs.showTabsFragment(fm);
		Screens.idle(100);
		list = (ListView) a.findViewById(R.id.tabs_list);
		list.getChildAt(1).findViewById(R.id.tab_close).performClick();
		Screens.idle(100);
		assertEquals(1, tabs.getBrowserTabsCount());
		// The same list view shrinks, so the adapter refreshes after a close.
		assertEquals(1, list.getChildCount());

		// Four additions from one tab reach the limit of five.
		for (int i = 1; i < 5; i++) {
			assertTrue(tabs.canAddNewTab());
			a.addNewBrowserTab();
		}
		assertEquals(5, tabs.getBrowserTabsCount());
		assertFalse(tabs.canAddNewTab());
	}

	@Test
	public void pageIsAddedToFavoritesOnceOpenedAndDeletedInEditMode() throws Exception {
		start();
		visit("example.com", "Example Domain");
		// The first add toasts added and the second exists, so a URL is stored once.
		shadowOf(a).clickMenuItem(R.id.ab_add_to_favorites);
		assertEquals(a.getString(R.string.msg_favorite_site_added), ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(R.id.ab_add_to_favorites);
		assertEquals(a.getString(R.string.msg_favorite_site_exists), ShadowToast.getTextOfLatestToast());

		a.getFragmentsHelper().showFavoritesListFragment(fm);
		Screens.idle(100);
		ListView list = (ListView) a.findViewById(R.id.favorites_list);
		assertEquals(1, list.getChildCount());
		// The title is the domain and the description the page title.
		assertEquals("example.com", ((TextView) list.getChildAt(0).findViewById(R.id.f_title)).getText().toString());
		assertEquals("Example Domain", ((TextView) list.getChildAt(0).findViewById(R.id.f_description)).getText().toString());
		// the icon shows its picture in a circle: the corners are cleared
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.f_icon);
		// A solid red picture of the icon's size, drawn through the icon, shows which pixels are
		// clipped.
		Bitmap picture = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		icon.setImageBitmap(picture);
		Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(drawn));
		assertEquals(0, drawn.getPixel(0, 0));
		assertEquals(Color.RED, drawn.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
		// Loads another page first, so the assertion below proves that the favorite loaded its
		// URL.
		go("about:blank");
		list.getChildAt(0).performClick();
		Screens.idle(100);
		assertTrue(fm.findFragmentById(R.id.container) instanceof BrowserFragment);
		// The stored URL is the one first loaded, without a slash.
		assertEquals("http://example.com", shadow().getLastLoadedUrl());

		a.getFragmentsHelper().showFavoritesListFragment(fm);
		Screens.idle(100);
		shadowOf(a).clickMenuItem(R.id.ab_edit_item);
		Screens.idle(100);
		list = (ListView) a.findViewById(R.id.favorites_list);
		list.getChildAt(0).findViewById(R.id.f_delete).performClick();
		((CustomDialog) Screens.dialog(a)).getButton2().performClick();
		Screens.idle(100);
		assertEquals(0, list.getChildCount());
		assertNull(DbHelper.getInstance().getFavoriteSiteByUrl("http://example.com"));
	}

	/** Records what the WebView's auth handler was told. */
	static class Handler extends HttpAuthHandler {
		/**
		 * Null until the client calls proceed or cancel.
		 */
		String answer;

		@Override
		public boolean useHttpAuthUsernamePassword() {
			return true;
		}

		@Override
		public void proceed(String user, String pass) {
			answer = user + ":" + pass;
		}

		@Override
		public void cancel() {
			answer = "cancel";
		}
	}

	@Test
	public void authRequestAsksPassesTheCredentialsAndRemembersHostAndRealm() throws Exception {
		start();
		Handler ok = new Handler();
		// The client asks in a dialog; the form's children at 1 and 3 are the fields the test
		// fills.
		shadow().getWebViewClient().onReceivedHttpAuthRequest(web, ok, "127.0.0.1", "Staff");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(1)).setText("ann");
		((EditText) form.getChildAt(3)).setText("pw");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		assertEquals("ann:pw", ok.answer);
		// After proceeding, the realm cache maps any URL on that host to the realm and the host.
		assertEquals("Staff", BasicAuthRealmCache.getInstance().getRealm("http://127.0.0.1/report.pdf"));
		assertEquals("127.0.0.1", BasicAuthRealmCache.getInstance().getHost("http://127.0.0.1/report.pdf"));

		Handler no = new Handler();
		shadow().getWebViewClient().onReceivedHttpAuthRequest(web, no, "127.0.0.1", "Staff");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle(100);
		assertEquals("cancel", no.answer);

		// a WebView that kept the credentials for the realm proceeds without asking
		Handler saved = new Handler();
		// A WebView that holds saved credentials for the realm, so the client proceeds with them
		// directly.
		shadow().getWebViewClient().onReceivedHttpAuthRequest(new WebView(a) {
			@Override
			public String[] getHttpAuthUsernamePassword(String host, String realm) {
				return "Staff".equals(realm) ? new String[] { "ann", "pw" } : null;
			}
		}, saved, "127.0.0.1", "Staff");
		assertEquals("ann:pw", saved.answer);
		// No new dialog appeared; the latest is still the one cancelled above.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void listedHostsAndTheirSubdomainsAreBlocked() throws Exception {
		start();
		WebViewClient client = shadow().getWebViewClient();
		// A listed host's subdomain gets an empty response, whose data stream ends at once.
		assertEquals(-1, client.shouldInterceptRequest(web, "https://ad.doubleclick.net/x.js").getData().read());
		// The host name in a path does not block; null lets the WebView load the request normally.
		assertNull(client.shouldInterceptRequest(web, "https://example.com/doubleclick.net"));
	}

	/** Yes on the confirmation queues the link: AddDownloadLinkTest. */
	@Test
	public void fileAndMagnetLinksAreNamedAndConfirmed() throws Exception {
		server = new TestServer();
		// The file name comes only from the Content-Disposition header, because the URL path is
		// "/get".
		String url = server.serve("/get", TestServer.data(1000, 2), null, "attachment; filename=\"song.mp3\"", 0);
		start();
		shadow().getDownloadListener().onDownloadStart(url, "Mozilla", null, "application/octet-stream", 1000);
		ConfirmDownloadDialog confirm = Screens.confirmation(a);
		assertEquals("song.mp3", Screens.text(confirm, R.id.dialog_message));
		confirm.dismiss();

		// Returning true shows that the client takes the magnet link instead of the WebView, and
		// the dialog is titled for a torrent and named from dn.
		assertTrue(shadow().getWebViewClient().shouldOverrideUrlLoading(web,
				"magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=Name"));
		confirm = (ConfirmDownloadDialog) Screens.dialog(a);
		assertEquals("Name", Screens.text(confirm, R.id.dialog_message));
		assertEquals(a.getString(R.string.conf_download_torrent), Screens.text(confirm, R.id.dialog_title));
	}
}
