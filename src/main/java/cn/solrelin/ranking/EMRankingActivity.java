/*
 * Shows a ranking page from a server in a full-screen WebView, optionally after reporting a score.
 * loading stores the sort, difficulty and debug flag, shows the progress dialog and starts a
 * thread. That thread runs submit, which sends the score as an HTTP GET when asked and then calls
 * load, which hands the ranking URL to the WebView on the UI thread. The page-finished callback
 * closes the dialog. onCreate reads the server, game id and device id and builds the dialog, so
 * loading must come after it.
 */
package cn.solrelin.ranking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solrelin.util.EMUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class EMRankingActivity extends Activity
{
	/** 提交: device, user, score, difficulty, game */
	public static final String	URL_SUBMIT		= "/submit?device=%s&user=%s&score=%d&difficulty=%d&game=%s";
	/** 排行: device, difficulty, sort, game, package */
	public static final String	URL_RANKING		= "/ranking?device=%s&difficulty=%d&sort=%s&game=%s&package=%s";
	/** manifest的meta-data: 排行服務器地址 */
	public static final String	META_SERVER		= "rankingServer";
	public static final String	EM_RANKING		= "em_ranking";

	private WebView				web;
	private int					iDifficulty;
	private String				sDeviceId;
	private String				sGameId;
	private String				sSort;
	private String				sServer;
	private boolean				bDebug;

	/**
	 * The listener is called from the submit thread, not the UI thread, with true only for an HTTP
	 * 200 reply.
	 */
	private OnSubmitFinishListener	mSubmitFinishListener;
	/** 讀取遮罩 */
	private ProgressDialog dialog;

	private void initLoadingDlg() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
	}
	
	
	private void load()
	{
		// The server address from the manifest is the prefix; the query carries the device id,
		// difficulty, sort, game id and this package name.
		final String loadUrl = sServer + String.format(URL_RANKING, this.sDeviceId,
			this.iDifficulty, sSort, sGameId, this.getPackageName());
		if (bDebug)
			Log.v(EM_RANKING, "url_ranking = " + loadUrl);
		// submit runs on its own thread, and a WebView takes calls on the UI thread only
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				web.loadUrl(loadUrl);
			}
		});
	}

	private void submit(boolean bSubmit, int iScore)
	{
		if (bSubmit)
		{
			try
			{
				String submitUrl = sServer + String.format(URL_SUBMIT, sDeviceId,
						EMUtil.getUserName(this.getApplicationContext()), iScore, iDifficulty, sGameId);
				if (bDebug)
					Log.v(EM_RANKING, "url_submit = " + submitUrl);
				URL url = new URL(submitUrl);
				HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
				conn.connect();
				// Any status other than 200 counts as a failed submit.
				boolean bSuccess = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
				conn.disconnect();
				if (mSubmitFinishListener != null)
					mSubmitFinishListener.onSubmitFinish(bSuccess);
			}
			catch (MalformedURLException e)
			{
				// A malformed URL is only logged and the listener hears nothing, while an I/O
				// failure reports false to it.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (mSubmitFinishListener != null)
					mSubmitFinishListener.onSubmitFinish(false);
			}
			finally
			{
				// The ranking page loads whether the submit succeeded, failed or threw.
				load();
			}
		}
		else
		{
			load();
		}
	}

	public void loading(final boolean bSubmit, final int iScore, String sSort, int iDifficulty, boolean bDebug)
	{
		this.sSort = sSort;
		this.iDifficulty = iDifficulty;
		this.bDebug = bDebug;
		
		if (!dialog.isShowing()) {
			dialog.show();
        }
		
		// Network I/O runs off the UI thread; the dialog stays up until the page finishes loading.
		new Thread()
		{
			public void run()
			{
				submit(bSubmit, iScore);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		web = new WebView(this.getApplicationContext());
		setContentView(web);

		sGameId = EMUtil.getAppKey(this.getApplicationContext());
		sServer = EMUtil.getMetaData(this.getApplicationContext(), META_SERVER);
		sDeviceId = EMUtil.getDeviceID(this.getApplicationContext());

		WebSettings webSet = web.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setSupportZoom(false);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Checks for null because initLoadingDlg builds the dialog after this client is
				// attached.
				if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
			}
		});

		initLoadingDlg();
	}

	public void setOnSubmitFinishListener(
			OnSubmitFinishListener submitFinishListener)
	{
		this.mSubmitFinishListener = submitFinishListener;
	}
}
