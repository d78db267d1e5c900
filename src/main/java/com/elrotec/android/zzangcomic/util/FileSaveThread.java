/*
 * Runs one background daemon worker that downloads image URLs and writes them encrypted to
 * numbered local files. Callers queue requests through setFileSaveList, which puts each one at the
 * head of a shared list and wakes the worker. The worker waits on lockObject until isActive is
 * set, then handles the head item in getImagefileSaveList. A success removes the item and calls
 * the listener. A failure deletes the partial file and clears isActive while the item stays
 * queued, so processing pauses until the next request. destoryThread stops the loop and drops the
 * singleton, so the next getInstance builds a new worker.
 */
package com.elrotec.android.zzangcomic.util;

import android.net.Uri;

import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.data.FileSaveData;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <p>
 * 문파일 저장 thread
 * </p>
 */
public class FileSaveThread implements Runnable {
    public final String TAG = "FileSaveThread";

    private Thread thread;
    private boolean isAlive;	//thread 살아있는 여부
    private boolean isActive;	//현재 실행여부
    /**
     * Holds the file being written, so fileSaveFail knows which partial output to delete.
     */
    private File file;
    private String localFilePath;
    private int saveIndex;

    /**
     * Holds the pending requests, with the head processed first. It is guarded by lockObject, and
     * is null before the first request and after clearFileSaveList.
     */
    private ArrayList<FileSaveData> fileSaveDataList;
    /**
     * Holds the request being downloaded. An item leaves the list only after its file is written.
     */
    private FileSaveData currentFileSaveData;
    private FileSaveListener listener;
    /**
     * Serves as the monitor for both the list and the wait/notify handshake between callers and
     * the worker.
     */
    private Object lockObject;
    private static FileSaveThread fileSaveThread;

    /**
     * The worker thread calls fileSaveSuccess, not the UI thread.
     */
    public interface FileSaveListener {
        void fileSaveSuccess(int saveIndex);  //파일 다운로드 성공
        void fileSaveFail(String saveFilePath, int saveIndex);	//파일 다운로드 실패
    }
    /**
     * Keeps a single listener, so a later call replaces the earlier one, and null turns callbacks
     * off.
     */
    public void setFileSaveListener(FileSaveListener listener) {
        this.listener = listener;
    }


    /**
     * 생성자
     */
    private FileSaveThread() {
        listener = null;
        lockObject = new Object();
        createThread();
    }

    /**
     * Creates the instance lazily under the class lock. Because the constructor starts the thread,
     * the first call also starts the worker.
     */
    public static synchronized FileSaveThread getInstance() {
        if(fileSaveThread == null) {
            fileSaveThread = new FileSaveThread();
        }
        return fileSaveThread;
    }

    /**
     * Thread Create
     */
    private void createThread() {
        isAlive = true;
        isActive = false;
        LogUtil.d("FileSaveThread createThread isActive = " +isActive);
        thread = new Thread(this);
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true); //true: 메인 쓰레드 종료 시 같이 종료까지 시켜야할 쓰레드인 경우
        thread.start();
    }

    /**
     * Thread 종료 인스턴스 제거
     */
    public void destoryThread() {
        // interrupt wakes the worker if it is blocked in wait. The InterruptedException ends run.
        // The finally block clears the static reference even if something throws.
        try {
            isAlive = false;
            isActive = false;
            if (thread != null) {
                thread.interrupt();
            }
        }catch (Exception e) {
            LogUtil.e(e);
        }finally {
            fileSaveThread = null;
        }
    }

    /**
     * 문파일 저장 요청
     */
    public void setFileSaveList(int saveIndex, String imgUrl, String saveFilePath, String FileSaveFormat) {
        LogUtil.d("\ud30c\uc77c \uc800\uc7a5 \uc694\uccad \uc778\ub370\uc2a4 = " +saveIndex +", thread.getState() = " +thread.getState());
        // When the previous worker has ended, a new thread is started and the caller sleeps 500 ms
        // before queuing.
        if(thread.getState() == Thread.State.TERMINATED) {
            LogUtil.d("thread.getState() = " +thread.getState());
            createThread();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        synchronized (lockObject) {
            if(fileSaveDataList == null) {
                fileSaveDataList = new ArrayList<FileSaveData>();
            }

            FileSaveData fileSave = new FileSaveData();
            fileSave.setIndex(saveIndex);
            fileSave.setFilePath(saveFilePath);
            fileSave.setFormat(FileSaveFormat);
            fileSave.setImgUrl(imgUrl);

            // Drops older requests with the same index and the same path (ignoring case). i--
            // offsets the shift after remove, so neighbouring duplicates are still checked. For
            // example, [A(3,p), B(3,p)] removes A at i=0, then checks B at i=0 again.
            for(int i=0; i< fileSaveDataList.size(); i++) {
                if(fileSaveDataList.get(i).getIndex() == fileSave.getIndex() && fileSaveDataList.get(i).getFilePath().equalsIgnoreCase(fileSave.getFilePath())) {
                    fileSaveDataList.remove(i--);
                }
            }

            // Inserting at the head makes the newest request run next. Requests 1, 2 and 3 queued
            // during a download run as 3, 2, 1.
            fileSaveDataList.add(0, fileSave);
            isActive = true;
            LogUtil.d("FileSaveThread setFileSaveList isActive = " +isActive +", filePath = " +saveFilePath);
            lockObject.notify();
        }
    }

    @Override
    public void run() {
        try {
            while (isAlive) {
                synchronized (lockObject) {
                    // The loop rechecks isActive after each wakeup. The lock is released before
                    // downloading, so callers can queue during network I/O.
                    while(!isActive) {
                        lockObject.wait();
                    }
                }
                getImagefileSaveList();
            }
        }catch (InterruptedException ie) {
            LogUtil.e(ie);
            fileSaveFail();
        } catch (Exception e) {
            fileSaveFail();
            LogUtil.e(e);
        }
    }

    /**
     * 이미지 문파일 저장
     */
    private void getImagefileSaveList() {
        currentFileSaveData = null;
        try {
            synchronized (lockObject) {
                // Reads the head without removing it, so an item that fails stays queued for a
                // later pass.
                if(fileSaveDataList != null && fileSaveDataList.size() > 0)
                    currentFileSaveData = fileSaveDataList.get(0);
            }
            if(currentFileSaveData != null) {
                LogUtil.d("\ud30c\uc77c \uc800\uc7a5 \uc2dc\uc791 fileSaveList saveIndex = " +currentFileSaveData.getIndex() +", localFilePath = " +currentFileSaveData.getFilePath() +", isAlive = " +isAlive);
                // The name is the directory path plus the index padded to three digits, a dot and
                // the format. Path "/d/" with index 7 and format "jpg" gives "/d/007.jpg". The
                // path is joined directly, so it must end with a separator. Index 1000 or more
                // gives four digits.
                String pathName = currentFileSaveData.getFilePath() + String.format("%03d.%s",currentFileSaveData.getIndex(),currentFileSaveData.getFormat());
                file = new File(pathName);
                if(!new File(currentFileSaveData.getFilePath()).isDirectory())//폴더가 없으면
                    new File(currentFileSaveData.getFilePath()).mkdirs();
                try {
                    String imgUrl = currentFileSaveData.getImgUrl();
                    Uri url = Uri.parse(imgUrl);
                    // Splits the URL into scheme+host[:port] for the Retrofit base and the
                    // remainder for the request.
                    String baseUrl = url.getScheme() + "://" + url.getEncodedAuthority();
                    // Relies on imgUrl starting with exactly the scheme, "://" and the encoded
                    // authority, so the rest begins at the path.
                    String resUrl = imgUrl.substring(baseUrl.length());
                    LogUtil.d("baseUrl = " + baseUrl);
                    LogUtil.d("restUrl = " + resUrl);
                    //Close network
                    RetrofitNetworkManager.close();
                    //동기 요청
                    RetrofitNetworkManager networkManager = RetrofitNetworkManager.getInstance(baseUrl, false);
                    // execute() runs the request synchronously on this worker thread and blocks
                    // until the response arrives.
                    Call<ResponseBody> imgCall = networkManager.requestGetToonImgFileDownload(resUrl);
                    Response<ResponseBody> resImgRes = imgCall.execute();
                    //네트워크 파일 다운로드 처리
                    if (resImgRes != null && resImgRes.body() != null && resImgRes.isSuccessful()) {
                        LogUtil.d(TAG, "server contacted and has file");
                        boolean writtenToDisk = writeResponseBodyToDisk(resImgRes.body(),file);
                        LogUtil.d(TAG, "file download was a success? " + writtenToDisk);
                        if(writtenToDisk){
                            // remove(Object) finds the item wherever it now sits, even if newer
                            // requests were put in front during the download.
                            synchronized (lockObject) {
                                if(fileSaveDataList != null)
                                    fileSaveDataList.remove(currentFileSaveData);
                            }
                            if(listener != null)
                                listener.fileSaveSuccess(currentFileSaveData.getIndex());
                            // Clearing file stops a later fileSaveFail from deleting this finished
                            // output.
                            file = null;
                            currentFileSaveData = null;
                            LoadingDialog.hide();
                        }else{
                            // Both thrown errors are wrapped again below and caught by the outer
                            // handler. That handler calls fileSaveFail, which deletes the file and
                            // pauses the worker with the item still queued.
                            throw new Exception ("\ud30c\uc77c \uc800\uc7a5 \uc624\ub958");
                        }
                    } else {
                        throw new Exception ("server contact failed");
                    }
                }catch (Exception e){
                    throw new Exception (e);
                }
            }else {
                // With nothing queued, isActive is cleared under the lock, so the worker waits
                // instead of looping. A concurrent request sets it back under the same lock, so no
                // wakeup is lost.
                synchronized (lockObject) {
                    if(fileSaveDataList == null || fileSaveDataList.size() == 0)
                        isActive = false;
                }
                LogUtil.d("FileSaveThread getImagefileSaveList \ud30c\uc77c\ub9ac\uc2a4\ud2b8 \uc5c6\uc74c isActive = " +isActive);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            fileSaveFail();
        }
    }

    /**
     * 응답 전체를 읽어 암호화한 뒤 파일에 기록
     */
    private boolean writeResponseBodyToDisk(ResponseBody body,File imgfile) {
        // Reads the whole body into memory in 4096-byte chunks, encrypts it with one
        // imageByteEncrypter call and writes the result, so memory grows with the image size.
        // Opening the FileOutputStream first creates or truncates the file even when reading
        // fails, which is why failures delete it. On an IOException this calls fileSaveFail and
        // returns false, and the caller then fails again.
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(imgfile);

                ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read > -1) {
                        fileBuffer.write(fileReader, 0, read);
                    } else {
                        break;
                    }
                }
                byte[] fileData = fileBuffer.toByteArray();
                outputStream.write(StringUtils.imageByteEncrypter(fileData));

                outputStream.flush();

                return true;
            } catch (IOException e) {
                LogUtil.e(e);
                // Rethrowing lets the finally block close both streams before the outer catch
                // reports failure.
                throw new IOException(e);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            LogUtil.e(e);
            fileSaveFail();
            return false;
        }
    }


    /**
     * Pauses the worker until the next setFileSaveList call and removes any output left by the
     * current attempt.
     */
    private void fileSaveFail() {
        LogUtil.d("FileSaveThread fileSaveFail");
        isActive = false;
        if(file != null && file.exists()) {
            LogUtil.d("\uc0ad\uc81c\ud558\ub294 \ud30c\uc77c = " + file.getAbsolutePath() + " file.exists() = " +file.exists());
            file.delete();
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public void setAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public int getSaveIndex() {
        return saveIndex;
    }

    public void setSaveIndex(int saveIndex) {
        this.saveIndex = saveIndex;
    }

    public FileSaveData getCurrentFileSaveData() {
        return currentFileSaveData;
    }

    public void setCurrentFileSaveData(FileSaveData currentFileSaveData) {
        this.currentFileSaveData = currentFileSaveData;
    }

    /**
     * Drops every pending request. A download already running still finishes; its removal is
     * skipped because the list is null, and the next pass finds no list and clears isActive.
     */
    public void clearFileSaveList() {
        synchronized (lockObject) {
            fileSaveDataList = null;
        }
    }
}
