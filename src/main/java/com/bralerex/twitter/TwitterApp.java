package com.bralerex.twitter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerex.http.Url;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth 1.0a through twitter4j) and the signed-in user's followers. The person
 * signs in on Twitter's own page, shown in a dialog; the access token is kept in the shared
 * preferences, so later runs need no sign-in until resetAccessToken. Listener calls come on the UI
 * thread.
 */
public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	// Twitter sends the browser here once the person has signed in, with oauth_verifier.
	private static final String CALLBACK_URL = "twitterapp://connect";

	private Context context;
	private Twitter twitter;
	private AccessToken accessToken;
	private RequestToken requestToken;
	private TwDialogListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		this.context = context;
		twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setRestBaseURL(Url.server("https://api.twitter.com/1.1/"))
				.setOAuthRequestTokenURL(Url.server("https://api.twitter.com/oauth/request_token"))
				.setOAuthAccessTokenURL(Url.server("https://api.twitter.com/oauth/access_token"))
				.build()).getInstance();
		// The three values are written together in getAccessToken and cleared together in
		// resetAccessToken. Long.parseLong throws if the user id is absent.
		String token = Utils.getStringSharedPreference(context, "Twitter Access Token");
		if (token != null) {
			accessToken = new AccessToken(token,
					Utils.getStringSharedPreference(context, "Twitter Access Token Secret"),
					Long.parseLong(Utils.getStringSharedPreference(context, "Twitter User Id")));
			twitter.setOAuthAccessToken(accessToken);
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return accessToken != null;
	}

	/**
	 * Valid only while hasAccessToken is true; accessToken is null otherwise.
	 */
	public long getUserId() {
		return accessToken.getUserId();
	}

	public String getOAuthAccessToken() {
		return accessToken.getToken();
	}

	public void resetAccessToken() {
		accessToken = null;
		twitter.setOAuthAccessToken(null);
		Utils.clearSharedPreference(context, "Twitter Access Token");
		Utils.clearSharedPreference(context, "Twitter Access Token Secret");
		Utils.clearSharedPreference(context, "Twitter User Id");
	}

	/**
	 * Gets a request token, then shows Twitter's sign-in page; the listener hears once the access
	 * token is kept, or of the error.
	 */
	public void authorize() {
		// Network calls run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Kept in a field because the verifier exchange in getAccessToken needs this
					// same request token.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// RequestToken.getAuthorizationURL reads twitter4j's default
							// configuration, not this one, so the address is built here.
							showSignInDialog(Url.server("https://api.twitter.com/oauth/authorize") + "?oauth_token="
									+ requestToken.getToken());
						}
					});
				} catch (TwitterException e) {
					e.printStackTrace();
					postError(e.getMessage());
				}
			}
		}).start();
	}

	private void showSignInDialog(String address) {
		final Dialog dialog = new Dialog(context);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages of the sign-in flow load normally in the WebView. Only the callback
				// address is intercepted, and it is never loaded.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				// A denied sign-in returns to the callback without oauth_verifier.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					getAccessToken(verifier);
				} else {
					postError("Twitter sign-in was denied");
				}
				return true;
			}
		});
		webView.loadUrl(address);
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					Utils.setStringSharedPreference(context, "Twitter Access Token", accessToken.getToken());
					Utils.setStringSharedPreference(context, "Twitter Access Token Secret", accessToken.getTokenSecret());
					// Stored as text because the preference holds strings; the constructor parses
					// it back.
					Utils.setStringSharedPreference(context, "Twitter User Id", "" + accessToken.getUserId());
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(accessToken.getScreenName());
						}
					});
				} catch (TwitterException e) {
					e.printStackTrace();
					postError(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Posting to the main looper makes onError run on the UI thread.
	 */
	private void postError(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(message);
			}
		});
	}

	/**
	 * Every follower of the signed-in user, page by page; called off the UI thread. A failure
	 * leaves the list as far as it got.
	 */
	public List<User> getFollowersList() {
		List<User> followers = new ArrayList<User>();
		try {
			// Cursor -1 asks for the first page. The service returns 0 as the next cursor after
			// the last page.
			long cursor = -1;
			do {
				// Any TwitterException ends the loop, and the followers gathered so far are
				// returned.
				PagableResponseList<User> page = twitter.getFollowersList(getUserId(), cursor);
				followers.addAll(page);
				cursor = page.getNextCursor();
			} while (cursor != 0);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return followers;
	}
}
