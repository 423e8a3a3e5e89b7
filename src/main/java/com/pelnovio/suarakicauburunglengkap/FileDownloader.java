/*
 * Downloads files in the background, one queued request at a time on IntentService's worker
 * thread. Each stage is reported through local broadcasts that copy the request's extras:
 * DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED and ERROR. onHandleIntent reads the request and
 * calls downloadFile, which resolves the target, holds a Wi-Fi lock and gives
 * DownloadUtils.download a DownloadProgressListener. Cancel intents are acted on in onStartCommand
 * on the main thread, which sets the volatile cancelled flags that the worker reads.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * URI and timestamp of the request being handled; the worker writes them and onStartCommand
	 * reads them to decide whether a cancel applies.
	 */
	private volatile String fromUri;
	private volatile long timestamp;
	private volatile boolean cancelled;
	/**
	 * Listener of the current download, kept so that a cancel arriving on the main thread can flag
	 * it mid-transfer.
	 */
	volatile DownloadProgressListener progressListener;
	LocalBroadcastManager localBroadcaster;
    
	public FileDownloader() {
		super(FileDownloader.class.getSimpleName());
	}

	/**
	 * Returns the file holding the content, or null if either argument is null or the download
	 * threw IOException. With overwrite false and an existing target, it returns that file without
	 * touching the network.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptsHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
		File downloadedFile = null;
		
		if (fromUri != null && toPath != null) {
			File toFile = new File(toPath);
			
			// A directory target gets a name guessed from the URI, so a URI whose last segment is
			// song.mp3 yields dir/song.mp3.
			if (toFile.isDirectory()) {
				String destinationFileName = URLUtil.guessFileName(fromUri, null, null);
				if (destinationFileName != null) {
					toFile = new File(toFile, destinationFileName);
				}
				else {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
			}
			
			if (overwrite || !toFile.exists()) {
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
				
				try {
					if (wifiLock != null) {
						// Not reference-counted, so the one release in finally frees it; if
						// acquire throws UnsupportedOperationException, the error is only logged
						// and the download goes ahead without the lock.
						wifiLock.setReferenceCounted(false);
						try {
							wifiLock.acquire();
						}
						catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}
					
					String path = toFile.getAbsolutePath();
					
					// Sent before any bytes are fetched, carrying the absolute target path.
					Intent broadcast = new Intent();
					broadcast.setAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADING");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					if (originalIntent != null) {
						broadcast.putExtras(originalIntent.getExtras());
					}
					broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", fromUri);
					broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", path);
					localBroadcaster.sendBroadcast(broadcast);
					// Set before the transfer starts so onStartCommand or onDestroy can flag it;
					// it gets its own copy of the request intent.
					progressListener = new DownloadProgressListener(fromUri, new Intent(originalIntent));
					DownloadUtils.download(fromUri, toFile, acceptsHeader, unacceptableMimeTypes, progressListener);
					downloadedFile = toFile;
				}
				catch (IOException e) {
					// An error occurred
					e.printStackTrace();
					
					// downloadedFile stays null, so onHandleIntent sends no DOWNLOADED broadcast
					// after this ERROR.
					broadcastError(fromUri, e.getMessage(), originalIntent);
				}
				finally {
					// isHeld covers the case where acquire failed.
					if (wifiLock != null && wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
			}
			else {
				downloadedFile = toFile;
			}
		}
		
		return downloadedFile;
	}
	
	private void broadcastCancelled(String fromUri, Intent intent) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.CANCELLED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null && intent.getExtras() != null) {
			broadcast.putExtras(intent.getExtras());
		}
		broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", fromUri);
		localBroadcaster.sendBroadcast(broadcast);
	}
	
	private void broadcastError(String fromUri, String errorMessage, Intent intent) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			broadcast.putExtras(intent.getExtras());
		}
		broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", fromUri);
		broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.ERROR_MESSAGE", errorMessage);
		localBroadcaster.sendBroadcast(broadcast);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
    @Override
    public void onDestroy() {
		// Flags a running download when the service is destroyed, for example after a cancel's
		// stopSelf, so its next progress callback reports cancellation.
		cancelled = true;
		if (progressListener != null) {
			progressListener.cancelled = true;
		}
		super.onDestroy();
    }
	
	/**
	 * Both FROM_URI and TO_PATH are required; without them only ERROR is sent. OVERWRITE defaults
	 * to true and TIMESTAMP to 0, and a timestamp of 0 lets any cancel apply.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was acted on in onStartCommand
		if ("com.pelnovio.suarakicauburunglengkap.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		// Get parameters
		fromUri = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
		timestamp = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.extra.TIMESTAMP", 0);
		String toPath = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH");
		String acceptsHeader = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.pelnovio.suarakicauburunglengkap.extra.UNACCEPTABLE_MIME_TYPES");
		boolean overwrite = intent.getBooleanExtra("com.pelnovio.suarakicauburunglengkap.extra.OVERWRITE", true);
			
		if (fromUri != null && toPath != null) {
			// Download the file
			File downloadedFile = downloadFile(fromUri, toPath, acceptsHeader, unacceptableMimeTypes, overwrite, intent);
			
			// The download may have been cancelled by user
			if (cancelled) {
				// Checked before the success broadcast, so a cancelled request ends with CANCELLED
				// even if a file came back.
				broadcastCancelled(fromUri, intent);
				return;
			}
			
			// Broadcast downloaded file
			if (downloadedFile != null) {
				Intent broadcast = new Intent();
				broadcast.setAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.DOWNLOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				if (intent != null) {
					broadcast.putExtras(intent.getExtras());
				}
				broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", fromUri);
				// This path can differ from TO_PATH when TO_PATH named a directory.
				broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TO_PATH", downloadedFile.getAbsolutePath());
				localBroadcaster.sendBroadcast(broadcast);
			}
		}
		else {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.pelnovio.suarakicauburunglengkap.FileDownloader.action.CANCEL")) {
				String fromUri = intent.getStringExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI");
				long timestamp = intent.getLongExtra("com.pelnovio.suarakicauburunglengkap.extra.TIMESTAMP", 0);
				// A cancel applies if either timestamp is 0 or it is not older than the running
				// request. With a running timestamp of 200, a cancel stamped 150 is ignored and
				// one stamped 200 applies.
				boolean timestampGood = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
				
				// A cancel without FROM_URI stops whatever is running. An empty URI never matches;
				// any other URI must equal the running one.
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampGood)) {
					cancelled = true;
					if (progressListener != null) {
						progressListener.cancelled = true;
					}
					
					broadcastCancelled(this.fromUri, intent);
					stopSelf();
				}
			}
		}
		
        // Cancel intents are still handed to IntentService, like every other intent, and
        // onHandleIntent skips them.
        return super.onStartCommand(intent, flags, startId);
    }
	
	/**
	 * Turns DownloadUtils callbacks into PROGRESS broadcasts and carries the cancel flag for one
	 * download.
	 */
	final class DownloadProgressListener implements DownloadUtils.ProgressListener {
		private String fromUri;
		private Intent originalIntent;
		volatile boolean cancelled;
		
		private long totalBytes;
		
		DownloadProgressListener(String fromUri, Intent originalIntent) {
			this.fromUri = fromUri;
			this.originalIntent = originalIntent;
		}
		
		@Override
		public final int getUpdateThreshold() {
			// Five percent of the total, but at least 2 MiB. A 100 MiB file gives 5,242,880 bytes;
			// a 10 MiB file, or a total still 0, gives 2,097,152.
			int updateThreshold = (int)(totalBytes * 0.05);
			if (updateThreshold < 2 * 1024 * 1024) {
				updateThreshold = 2 * 1024 * 1024;
			}
			
			return updateThreshold;
		}
		
		@Override
		public final boolean onProgress(long downloadedBytes) {
			// Once cancelled, no broadcast is sent, and the returned flag tells
			// DownloadUtils.download that a cancel was requested. TOTAL_BYTES is 0 until
			// setTotalBytes runs.
			if (!cancelled) {
				Intent broadcast = new Intent();
				broadcast.setAction("com.pelnovio.suarakicauburunglengkap.FileDownloader.broadcast.PROGRESS");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				if (originalIntent != null) {
					broadcast.putExtras(originalIntent.getExtras());
				}
				broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.FROM_URI", fromUri);
				broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.PROGRESS_BYTES", downloadedBytes);
				broadcast.putExtra("com.pelnovio.suarakicauburunglengkap.extra.TOTAL_BYTES", totalBytes);
				localBroadcaster.sendBroadcast(broadcast);
			}
			
			return cancelled;
		}
		
		@Override
		public final void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}
	}
}
