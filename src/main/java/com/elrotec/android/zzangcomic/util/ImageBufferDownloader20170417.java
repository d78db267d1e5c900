package com.elrotec.android.zzangcomic.util;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 버퍼 이미지 다운로더
 */
public class ImageBufferDownloader20170417 implements Runnable {
	/** 연결타임아웃 15초 **/
	public final int		TIME_OUT 			= 15 * 1000;
	/** 재시도 횟수 **/
	public final int		TRY_AGAIN_COUNT 	= 5;

	public final int		NET_STATE_WAIT		= 0;
	public final int		NET_STATE_ACTIVE	= 1;

	/** 할일이 남아있으면 true, 논리적으로 작동 중인지 판단 **/
	private boolean isActive;
	/** 스레드가 살아있으면 true, 스레드 kill하기 전까지 작동 해야함 **/
	private boolean			isAlive;
	/** 스레드 **/
	private Thread			thread;

	/** 실패 횟수 **/
	int failCount;

	/** 버퍼용인지 아닌지의 상태값(파라미터) **/
	private boolean	isBuffer;
	private boolean isAddBuffer;

	/**
	 * 다운로드 컨텐츠에 대한 인덱스 번호<br>
	 * 이 번호로 어떤 컨텐츠(이미지)인지식별 가능하도록 요청을 건다.
	 **/
	private int				downloadIndex;
	/** 컨텐츠(이미지)에 대한 다운로드 경로주소 **/
	private String			downloadUrl;

	/** 다운로드이미지 사용자콜백용 리스너 **/
	public interface ImageBufferDownloaderListener{
		/**
		 * 다운로드 받음(받은 데이터를 byte배열로 넘겨준다.)
		 * @param downloadindex 다운로드 컨텐츠(이미지)에 대한 인덱스 번호
		 * @param downloadBitmap 다운로드 받은 이미지 데이터를 byte배열로 넘겨준다.
		 * @param bln버퍼  버퍼용인 경우는 true(화면용이면 false)
		 */
		public void downloadImage(int downloadindex, byte[] downloadBitmap, boolean bln버퍼, boolean isDownloadSuccess, boolean isAddBuffer);
		/**
		 * 다운로드 실패
		 * @param url 다운로드 받으려고 시도한 컨텐츠(이미지)의 경로
		 * @param bln버퍼 버퍼용인 경우는 true(화면용이면 false)
		 */
		public void downloadFail(String url, boolean bln버퍼);
	}

	/** 다운로드 이미지 사용자콜백용 */
	ImageBufferDownloaderListener listener;

	public ImageBufferDownloader20170417(){
		listener = null;

		this.lockObject = new Object();

		createThread();
	}

	/** 리스너 부착 */
	public void setDownloaderListener( ImageBufferDownloaderListener _listener ) {
		listener  = _listener;
	}

	/** 스레드 생성 */
	private void createThread(){
		// Flags are set before start() so the new thread sees isAlive true and parks on isActive
		// false.
		isAlive				= true;
		isActive			= false;
		this.thread = new Thread(this);
		this.thread.setDaemon(true);
		this.thread.start();

		failCount = 0;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isAlive() {
		return isAlive;
	}

	public int getDownloadIndex() {
		return downloadIndex;
	}

	/** @return the isBuffer */
	public boolean isBuffer() {
		return isBuffer;
	}
	/** @param isBuffer the isBuffer to set */
	public void setBuffer(boolean isBuffer) {
		this.isBuffer = isBuffer;
	}

	public boolean isAddBuffer() {
		return isAddBuffer;
	}

	public void setAddBuffer(boolean isAddBuffer) {
		this.isAddBuffer = isAddBuffer;
	}

	/**
	 * 다운로드 매니져로 요청
	 * @param downloadindex 다운로드 할 이미지에 대한 인덱스 번호
	 * @param url 다운로드 할 이미지 경로
	 * @param isBuffer 버퍼용인 경우 true(화면용이면 false)
	 * @param isAddBuffer 버퍼 추가용인 경우 true(내장메모리에 저장)
	 */
	public void setImageDownload(int downloadindex, String url, boolean isBuffer, boolean isAddBuffer ) {
		LogUtil.d("요청 인데스 = " + downloadindex + ", url = " + url + ", isBuffer = " + isBuffer + ", isAddBuffer = " + isAddBuffer +  ", thread.getState() = " + thread.getState());

		// A finished thread cannot be restarted, so a new one is created; the short sleep lets it
		// reach the wait before notify is sent.
		if ( thread.getState() == Thread.State.TERMINATED ) {
			createThread();
			try {
				Thread.sleep(500);
			} catch ( Exception _e ) {
				LogUtil.e(_e.toString());
			}
		}

		synchronized ( lockObject ) {
			requestCount++;
			this.isBuffer = isBuffer;
			this.isAddBuffer = isAddBuffer;

			this.downloadIndex	= downloadindex;
			this.downloadUrl	= url;

			failCount = 0;
			isAlive = true;
			isActive = true;

			// notify must run while holding lockObject, the same monitor run() waits on, or it throws
			// IllegalMonitorStateException.
			lockObject.notify();
		}
	}

	/** 스레드 kill - 앱 종료시 호출 */
	public void destoryThread() {
		isAlive = false;
	}

	/** 다운로드 스레드 대기/깨우기용 락 객체 */
	private Object lockObject;
	/** Number of requests made so far, guarded by lockObject */
	private int requestCount;

	@Override
	public void run() {
		try {
			while ( isAlive ){

				synchronized ( lockObject ) {
					// Looping on the flag guards against spurious wakeups and against a notify
					// sent before the thread started waiting.
					while ( !isActive )
						lockObject.wait();
				}

				// 다운로드!!
				download();
			}
		} catch ( InterruptedException _e ) {
			LogUtil.e(_e);
		} catch ( Exception _e ) {
			LogUtil.e(_e);
		}
	}

	/**
	 * 다운로드 중단
	 */
	public void downloadInterrupted() {
		try {

			if(is != null)
			{
				is.close();
			}

			// Clearing isAlive and interrupting ends run(): a waiting thread gets
			// InterruptedException, a running one exits after the current download.
			isAlive = false;
			thread.interrupt();
		} catch ( Exception _e ) {
			try{
				LogUtil.e( _e );
			}catch (Exception e){
				LogUtil.e( e );
			}
		}
	}

	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	URL url;
	InputStream is;

	/** 다운로드 실시 */
	private void download(){

		LogUtil.d("이미지 다운로드 시작 downloadIndex = " + downloadIndex + ", downloadUrl = " + downloadUrl);

		int len = 0;
		int downloadFileSize = 0;

		HttpURLConnection conn = null;

		int index;
		String reqUrl;
		boolean buffer;
		boolean addBuffer;
		int request;
		synchronized ( lockObject ) {
			index = downloadIndex;
			reqUrl = downloadUrl;
			buffer = isBuffer;
			addBuffer = isAddBuffer;
			request = requestCount;
		}

		try {
			LogUtil.d("Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

			// 다운로드시 버퍼 초기화
			bos.reset();
			conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);

			// getContentLength() returns -1 when the length is unknown; such a response is accepted
			// without comparing it to the received byte count.
			downloadFileSize += conn.getContentLength();

			is = conn.getInputStream();
			LogUtil.d("inputstream 생성 완료.." + downloadUrl);

			byte[] byteBuffer = new byte[1024 * 3];
			while (true) {
				len = is.read(byteBuffer, 0, byteBuffer.length);
				LogUtil.d("downloadIndex = " + downloadIndex + ", len = " + len);

				if (len == -1){
					break;
				}

				bos.write(byteBuffer, 0, len);
			}
			bos.flush();
			is.close();
			is = null;
			conn.disconnect();

			byte[] totalBytes = bos.toByteArray();
			// isActive is cleared before the callback so the loop in run() blocks on the next pass
			// until setImageDownload sets it again, unless a newer request arrived meanwhile.
			synchronized ( lockObject ) {
				if ( request == requestCount ) this.isActive = false;
			}

			// A short or mismatched body is not delivered; it only increments failCount, and the
			// same request is retried while isActive stays false only if a new setImageDownload
			// call wakes the thread.
			if ( downloadFileSize < 0 || downloadFileSize == totalBytes.length ) {
				// 리스너 통해서 콜백
				if ( listener != null ) {
					failCount = 0;
					LogUtil.d("listener.downloadImage( downloadindex = " + index + ", totalBytes.length = " + totalBytes.length + ", this.isBuffer = " + buffer);
					listener.downloadImage( index, totalBytes, buffer, false, addBuffer );
				}
			} else {
				LogUtil.d("인터럽트에 의해 나온 사항");
				failCounting();
			}

		} catch (ConnectTimeoutException _e) {
			LogUtil.e( _e );

			if ( conn != null ) {
				try {
					conn.disconnect();
				} catch (Exception e){LogUtil.e( e );}
			}
			failCounting();
		}catch (SocketTimeoutException e) {
			LogUtil.e(e);

			if ( is != null )
			{
				try {
					is.close();
				} catch (Exception e1) {
					LogUtil.e(e1);
				}
				finally {
					is = null;
				}
			}

			failCounting();
		} catch (Exception e) {
			downloadFail();
			LogUtil.e(e);
		}

	}

	private void failCounting() {
		failCount++;
		// The listener hears about failure only after more than TRY_AGAIN_COUNT failed attempts,
		// i.e. on the sixth one with the default of 5.
		if ( failCount > TRY_AGAIN_COUNT ) {
			downloadFail();
		}
	}

	private void downloadFail() {
		// Clearing isActive parks the worker thread instead of repeating the same failing request.
		this.isActive = false;

		// 리스너 통해서 콜백
		listener.downloadFail("", this.isBuffer);
	}
}
