package com.solrotra.busservice.common.helper;

import android.os.Handler;
import android.os.Message;

import com.solrotra.busservice.common.util.LogUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

/*
 * 
 * File Download
 * */
public class DownloadFileHelper  extends Observable  implements Runnable {

	// Max size of download buffer.
	private int nBufferSize = 1024;

	/**
	 * Connect timeout in milliseconds, applied before each connection in run().
	 */
	private int timeout = 5000;

	/**
	 * Display names in the same order as the STATUS constants, so STATUSES[status.ordinal()] gives
	 * the label.
	 */
	public static final String STATUSES[] = { "Downloading", "Paused", "Complete", "Cancelled", "Error" };

	// These are the status names.
	public static enum STATUS {
		DOWNLOADING, PAUSED, COMPLETE, CANCELLED, ERROR
	};

	// The URL shouble downloaded.
	private URL url;

	private int mCurrentProgress = 0;
	
	private long startDownTimeMillis;
	
	private int speed;
	
	// Size of download in bytes.
	private int size;

	// Number of bytes downloaded.
	private int downloaded;

	// Current status of download.
	private STATUS status;

	//message
	public static final int MSG_UPDATE_PROGRESS = 0x12345;
	public static final int MSG_UPDATE_STATUS = 0x12346;
	
	/*
	 * Constructor for Download.
	 */
	public DownloadFileHelper(String sUrl,String localFileName) {
		try {
			url = new URL(sUrl);
		} catch (Exception e) {
			LogUtil.logAndReport(this.getClass().getName(),e);
		}
		startDownTimeMillis = 0;
		speed = 0;
		// -1 means the size is not yet known; run() takes it from the first response's content
		// length.
		size = -1;
		downloaded = 0;
		status = STATUS.DOWNLOADING;
		mCurrentProgress = 0;
		mOnProgressListener = null;
		mLocalFileName = localFileName;
	}

	public void start()
	{
		//Download file
		download();
	}
	
	public void setOnProgressChangeListener(OnProgressChangeListener listener)
	{
		mOnProgressListener = listener;
	}
	
	public void setOnStatusChangeListener(OnStatusChangeListener listener)
	{
		mStatusListener = listener;
	}
	
	/*
	 * Get this download's URL.
	 */
	public String getUrl() {
		return url.toString();
	}

	/*
	 * Get this download's size.
	 */
	public int getFileSize() {
		return size;
	}

	/*
	 * Get this download's downloaded size.
	 */
	public int getDownloadedSize() {
		return downloaded;
	}

	/*
	 * Get this download's progress.
	 */
	public float getProgress() {
		// Before the size is known this divides by -1, so the result is negative or zero.
		return ((float) downloaded / size) * 100;
	}

	/*
	 * Get this downloaded speed.
	 */
	public int getSpeed() {
		return speed;
	}

	/*
	 * Get this download's status.
	 */
	public STATUS getStatus() {
		return status;
	}

	public void setBufferSize(int bufferSize)
	{
		nBufferSize = bufferSize;
	}
	/*
	 * Pause this download.
	 */
	private String mLocalFileName;
	public void pause() {
		status = STATUS.PAUSED;
		stateChanged();
	}

	/*
	 * Set the connect timeout.
	 */
	public void setTimeout(int nTim) {
		timeout = nTim;
	}
	
	/*
	 * Resume this download.
	 */
	public void resume() {
		status = STATUS.DOWNLOADING;
		stateChanged();
		download();
	}

	/*
	 * Cancel this download.
	 */
	public void cancel() {
		status = STATUS.CANCELLED;
		stateChanged();
	}

	/*
	 * Mark this download as having an error.
	 */
	private void error() {
		status = STATUS.ERROR;
		stateChanged();
	}

	/*
	 * Start or resume downloading.
	 */
	private void download() {
		// Resets the speed clock so the first chunk's speed counts from this start, not from a
		// previous run.
		startDownTimeMillis = System.currentTimeMillis();
		Thread thread = new Thread(this);
		thread.start();
		// Status is set after the thread starts, so the worker may briefly see the previous
		// status.
		status = STATUS.DOWNLOADING;
		stateChanged();
	}

	/*
	 * Download file.
	 */
	@Override
	public void run() {
		RandomAccessFile file = null;
		InputStream stream = null;
		try {
			// Open connection to URL.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(timeout);
			// Specify what portion of file to download.
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			// Connect to server.
			connection.connect();
			// Make sure response code is in the 200 range.
			if (connection.getResponseCode() / 100 != 2) {
				// Report the error and stop on a non-2xx code.
				error();
				return;
			}
			// Check for valid content length.
			int contentLength = connection.getContentLength();
			if (contentLength < 1) {
				error();
				return;
			}
			/*
			 * Set the size for this download if it hasn't been already set.
			 */
			if (size == -1) {
				// Only the first response sets the size; after a resume the shorter remaining
				// length is not used.
				size = contentLength;
				stateChanged();
				
			}
			// Open file, keep the bytes already downloaded and write after them.
            file = new RandomAccessFile(mLocalFileName, "rw");
            // The file is cut to the bytes already downloaded, so after a resume the new bytes
            // follow them.
            file.setLength(downloaded);
			file.seek(downloaded);	
			stream = connection.getInputStream();
			// The loop stops as soon as another thread sets the status to paused or cancelled, or
			// the expected size is reached.
			while (status == STATUS.DOWNLOADING && size > downloaded) {
				/*
				 * Size buffer according to how much of the file is left to download.
				 */
				byte buffer[];
				if (size - downloaded > nBufferSize) {
					buffer = new byte[nBufferSize];
				} else {
					// The last buffer is sized to the remainder so the read never goes past the
					// expected size.
					buffer = new byte[size - downloaded];
				}
				// Read from server into buffer.
				int read = stream.read(buffer);
				if (read == -1)
					break;
				// Write buffer to file.
				file.write(buffer, 0, read);
				downloaded += read;
				calcSpeed(read);
				stateChanged();
			}
			/*
			 * Change status to complete if this point was reached because
			 * downloading has finished.
			 */
			if (status == STATUS.DOWNLOADING) {
				status = STATUS.COMPLETE;
				stateChanged();
			}
		} catch (Exception e) {
			error();
		} finally {
			// Close file.
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
					LogUtil.logAndReport(this.getClass().getName(),e);
				}
			}

			// Close connection to server.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					LogUtil.logAndReport(this.getClass().getName(),e);
				}
			}
		}
	}	

	private void calcSpeed(int readUnit)
	{
		if (readUnit <= 0)
		{
			speed = 0;
		}
		else
		{	
			long endTimeMillis = System.currentTimeMillis();
			long procTimeMillis = endTimeMillis- startDownTimeMillis;
			startDownTimeMillis = endTimeMillis;
			
			// Bytes per second for the last chunk, e.g. 1024 bytes in 250 ms gives 4096. When 0 ms
			// pass, the float division gives infinity, which the cast turns into
			// Integer.MAX_VALUE.
			speed = (int)((float)readUnit /((float)procTimeMillis / 1000));
		}
	}
	/*
	 * Notify observers that this download's status has changed.
	 */
    private Handler mHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    			case MSG_UPDATE_PROGRESS:
    				if(mOnProgressListener != null)
    					mOnProgressListener.onProgressChanged((Integer ) msg.obj);
				break;
    			case MSG_UPDATE_STATUS:
    				if(mStatusListener != null)
    					mStatusListener.onStatusChanged( status );
				break;
    		default:
    			break;
    		}
    	}
    };
    
	private OnProgressChangeListener mOnProgressListener;
	private OnStatusChangeListener mStatusListener;	
    /**
     * Called from both the caller's thread and the download thread; it posts progress only when
     * the whole percent changes, but posts status every time.
     */
    private void stateChanged()
    {   
    	int nProgress = (int) ((float)downloaded/size * 100);
   		// Clamped because the server can send more than the expected size; e.g. 1100 of 1000 bytes
   		// would give 110.
   		nProgress = nProgress > 100? 100: nProgress;
   		if(nProgress != mCurrentProgress)
    	{
    		mCurrentProgress = nProgress;
    				
    		Message msg = new Message();
			msg.what = MSG_UPDATE_PROGRESS;
			msg.obj = mCurrentProgress;
			mHandler.sendMessage(msg);
    	}
    	
    	Message msg1 = new Message();
		msg1.what = MSG_UPDATE_STATUS;
		msg1.obj = status;
		mHandler.sendMessage(msg1);
    	
    	setChanged();
    	notifyObservers();
    }
    
    public static interface OnProgressChangeListener
    {
    	void onProgressChanged(int nProgress);
    }
    
    public static interface OnStatusChangeListener
    {
    	void onStatusChanged(STATUS sta);
    }
}
