/*
 * Downloads one archive over HTTP into a folder, resuming from the bytes already saved, then
 * unzips it in that folder. run does the work on this thread and posts progress, pause and finish
 * events to a Handler, which passes them to the subclass callbacks. If the activity finishes, the
 * read loop stops and the fraction reached is reported as a pause.
 */
package cn.solrelin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipException;

public abstract class DownLoadThread extends Thread {
	private static final int MSG_DOWNLOAD_FINISH = 1000;
	private static final int MSG_DOWNLOAD_PAUSE = 1001;
	private static final int MSG_DOWNLOAD_PROGRESS = 1002;

	private String sURL; // 下載路徑
	private long lMax; // 內容大小
	private String sSceneFile; // 包存位置
	private String sSceneFolder; // 解壓縮路徑

	private Activity mAct;

	/**
	 * new Handler() binds to the looper of the constructing thread, so the callbacks run there,
	 * typically the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DOWNLOAD_PROGRESS) {

				onProgess((Float) msg.obj);

			} else if (msg.what == MSG_DOWNLOAD_FINISH) {

				downLoadFinish((Boolean) msg.obj);

			} else if (msg.what == MSG_DOWNLOAD_PAUSE) {

				downLoadPause((Float) msg.obj);

			}
		}
	};

	/**
	 * @param url 下載的路徑
	 * @param sceneFolder 解壓的路徑
	 * @param sceneFile 保存的文件名
	 */
	public DownLoadThread(Context context, String url, String sceneFolder, String sceneFile) {
		mAct = (Activity) context;
		sURL = url;
		sSceneFolder = sceneFolder;
		sSceneFile = sSceneFolder + File.separator + sceneFile;
	}
	
	public abstract void downLoadFinish(boolean bDownLoadFinish);
	
	public abstract void downLoadPause(float fMax);
	
	public abstract void onProgess(float fMax);
	
	/**
	 * An optional hook; unlike the abstract callbacks it runs directly on the download thread,
	 * once, with the expected total size.
	 */
	public void onContentLength(float fMax) {
		
	}
	
	/**
	 * The resume offset is the current length of the saved file; a missing file is created empty
	 * and gives 0.
	 */
	public long getCurPosition(){
		File sceneFolder = new File(sSceneFolder);
		if (!sceneFolder.exists())
			sceneFolder.mkdirs();// 創建文件夾
		
		// 判斷當前或者下載到多遠了
		long lPosition = 0;
		// 建立立 文件
		File file = new File(sSceneFile);
		if (file.exists()) {
			lPosition = file.length();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lPosition;
	}

	@Override
	public void run() {
		super.run();
		boolean bDownLoadFinish = true;
		/**
		 * 判斷當前或者下載到多遠了
		 */
		long lPosition = getCurPosition();

		InputStream is = null;
		RandomAccessFile fOut = null;
		HttpURLConnection connection;
		try {
			fOut = new RandomAccessFile(sSceneFile, "rw");
			// 下載
			URL url = new URL(sURL);
			connection = (HttpURLConnection) url.openConnection();
			// 設置用戶端
			connection.setRequestProperty("User-Agent", "NetFox");
			// 設置下載入口 - RANGE
			String sProperty = "bytes=" + (int) lPosition + "-";
			// Asks for everything from the saved offset on, for example bytes=4000- when 4000
			// bytes are already on disk.
			connection.setRequestProperty("RANGE", sProperty);
			int iCode = connection.getResponseCode();
			// 416 means nothing remains past the offset; setting lMax to the offset lets the
			// finally block treat the file as complete and unzip it.
			if (iCode == 416) {
				// 文件已下載完整, 服務器沒有餘下的內容: 直接解壓
				lMax = lPosition;
				return;
			}
			// A 200 reply carries the whole file, so the partial file is truncated and writing
			// restarts at 0.
			if (iCode == HttpURLConnection.HTTP_OK) {
				// 服務器不支持續傳, 發來整個文件: 從頭寫
				lPosition = 0;
				fOut.setLength(0);
			}
			// 定位
			fOut.seek(lPosition);
			// 總共長度 加上 當前位置
			lMax = connection.getContentLength() + lPosition;
			// lMax is the saved bytes plus what the server sends: 4000 plus 6000 gives 10000, so
			// progress starts just above 0.4.
			onContentLength(lMax);
			is = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int offset = 0;
			// The activity is checked before each 1024-byte read, so finishing it stops the
			// download between chunks.
			while (!mAct.isFinishing()
					&& (offset = is.read(buffer, 0, 1024)) != -1) {

				fOut.write(buffer, 0, offset);
				// 返回進度
				lPosition += offset;
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_PROGRESS;
				msg.obj = (float) lPosition / (float) lMax;
				mHandler.sendMessage(msg);

			}		
		} catch (FileNotFoundException e) {
			bDownLoadFinish = false;
			e.printStackTrace();
		} catch (MalformedURLException e) {
			bDownLoadFinish = false;
			e.printStackTrace();
		} catch (IOException e) {
			bDownLoadFinish = false;
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
			// Fewer bytes than expected with no error means the loop was stopped, so only a pause
			// is posted and no finish event.
			if (bDownLoadFinish) {
				// 判斷是否下載完成
				if (lPosition < lMax) {
					// 下載沒有完成
					Message msg = mHandler.obtainMessage();
					msg.obj = (float) lPosition / (float) lMax;
					msg.what = MSG_DOWNLOAD_PAUSE;
					mHandler.sendMessage(msg);
					return;
				} else {
					// 解壓縮
					File file = new File(sSceneFile);
					try {
						UpZipUtil.upZipFile(file, sSceneFolder);
					} catch (ZipException e) {
						bDownLoadFinish = false;
						e.printStackTrace();
					} catch (IOException e) {
						bDownLoadFinish = false;
						e.printStackTrace();
					}
				}
			}
				
			// The finish event follows a completed unzip, any download error or an unzip failure,
			// and its flag tells success from failure.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DOWNLOAD_FINISH;
			msg.obj = bDownLoadFinish;
			mHandler.sendMessage(msg);
		}
	}
}
