package com.elrotec.android.zzangcomic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ZzangApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

public class ImageLoader {
    private HashMap<String, Bitmap> cache=new HashMap<String, Bitmap>();
    private File cacheDir;
    private int stub_id ;
    private int imgOption	= 1;

    PhotosQueue photosQueue	= new PhotosQueue();

    PhotosLoader photoLoaderThread;
    private final static String TAG = "[ImageLoader]";

    public ImageLoader(Context context){
        //Make background thread low priority, to avoid affecting UI performance

        photoLoaderThread = new PhotosLoader();
        // Running one step below normal priority keeps decoding from competing with the UI thread.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);

        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // An empty app folder falls back to the app_folder_name string resource for the
            // directory name.
            if (TextUtils.isEmpty( ZzangApp.getFileFolder(context)))
            {
                cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_name)+"/casheDir");
            }
            else
            {
                cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),ZzangApp.getFileFolder(context)+"/casheDir");
            }

        } else {
            cacheDir=context.getCacheDir();
        }
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** 사용하려는 Default Image 를 설정합니다.
     * @param stub_id - res/drawable 폴더의 이미지 이름(정수형)
     */
    public void setDefaultImage ( int stub_id ) {
        this.stub_id = stub_id;
    }

    public void DisplayImage(String url, Activity activity, ImageView imageView) {
        Bitmap cached = null;
        boolean hit;
        synchronized (cache) {
            hit = cache.containsKey(url);
            if (hit) cached = cache.get(url);
        }
        if(hit) {
            imageView.setImageBitmap(cached);
            imageView.setVisibility(View.VISIBLE);
        } else {
            queuePhoto(url, activity, imageView);
            imageView.setImageResource(stub_id);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void DisplayImage(String url, ImageView imageView) {
        Bitmap cacheBmp = null;
        boolean hit;
        synchronized (cache) {
            hit = cache.containsKey(url);
            if (hit) cacheBmp = cache.get(url);
        }
        if(hit) {
            if ( cacheBmp == null ) {
                imageView.setImageResource(stub_id);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageBitmap(cacheBmp);
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            queuePhoto(url, imageView);
        }
    }

    private void queuePhoto(String url, Activity activity, ImageView imageView) {
        // This ImageView may be used for other images before. So there may be some old tasks in the queue. We need to discard them.
        photosQueue.Clean(imageView);

        PhotoToLoad p = new PhotoToLoad(url, imageView);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }
        //start thread if it's not started yet
        if(photoLoaderThread.getState() == Thread.State.NEW) {
            photoLoaderThread.start();
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        // This ImageView may be used for other images before. So there may be some old tasks in the queue. We need to discard them.
        photosQueue.Clean(imageView);

        PhotoToLoad p = new PhotoToLoad(url, imageView);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }
        //start thread if it's not started yet
        if ( photoLoaderThread.getState() == Thread.State.NEW ) {
            photoLoaderThread.start();
        }
    }

    private Bitmap getBitmap(String url) {
        // Files are named by the URL's hashCode, so two URLs with the same hash share one cache
        // file.
        String filename=String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);

        // from SD cache
        Bitmap b = null;

        try {
            b = decodeFile(f);
        }
        catch ( OutOfMemoryError e ) {
            e.printStackTrace();
            return null;
        }

        if(b != null)
        {
            return b;
        }

        // from web
        try {
            Bitmap bitmap = null;
            InputStream is = new URL(url).openStream();
            OutputStream os = new FileOutputStream(f);
            CopyStream(is, os);
            os.close();
            bitmap = decodeFile(f);
            return bitmap;
        } catch (Exception ex){
            f.delete();
            return null;
        }
    }

    private Bitmap decodeFile ( File f ) {

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // inSampleSize 1 decodes at full size; 2 halves each dimension, using a quarter of the
            // memory.
            opt.inSampleSize = imgOption;

            opt.inPurgeable = true;

            FileInputStream fi = new FileInputStream (f);
            Bitmap bitmap = BitmapFactory.decodeStream(fi, null, opt);
            if (bitmap == null) {
                return null;
            }
            // Scaling to the decoder's reported size yields a same-size copy; a failed decode
            // makes bitmap null and returns before this.
            bitmap = Bitmap.createScaledBitmap(bitmap, opt.outWidth, opt.outHeight, true);

            return bitmap;
        }
        catch ( FileNotFoundException e ) {
        }
        catch ( OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    //Task for the queue
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url=u;
            imageView=i;
        }
    }

    public void stopThread() {
        photoLoaderThread.interrupt();
    }

    //stores list of images to download
    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();
        public void Clean(ImageView image) {
            for ( int j=0; j< photosToLoad.size(); ) {
                if ( photosToLoad.get( j ).imageView == image) {
                    photosToLoad.remove( j );
                } else {
                    ++j;
                }
            }

            // Once 60 or more requests are queued, views from the oldest half (bottom of the
            // stack) are recycled and dropped.
            if (photosToLoad.size() > 59)//메모리 삭제
            {
                int i = 0;
                int m = photosToLoad.size() / 2;
                for(i=0, m=photosToLoad.size()/2; i< m; ++i ) {
                    PhotoToLoad p = photosToLoad.get(0);
                    RecycleUtils.recursiveRecycle(p.imageView);
                    // Removing at 0 shifts later entries down, so the oldest entries are taken
                    // in order; with 60 entries, 30 removals drop the oldest 30.
                    photosToLoad.remove(0);
                    System.gc();
                }
            }
        }
    }

    class PhotosLoader extends Thread {

        public void run() {
            try {
                while(true) {
                    //thread waits until there are images in the queue to be retrieved
                    if(photosQueue.photosToLoad.size() == 0) {
                        synchronized(photosQueue.photosToLoad) {
                            photosQueue.photosToLoad.wait();
                        }
                    }
                    if ( photosQueue.photosToLoad.size() != 0 ) {
                        PhotoToLoad photoToLoad;

                        synchronized( photosQueue.photosToLoad ) {
                            // pop takes the newest request first, so the most recently requested
                            // view is loaded before older ones.
                            photoToLoad = photosQueue.photosToLoad.pop();
                        }

                        try {
                            Bitmap bmp = getBitmap(photoToLoad.url);
                            // A null result is cached too, so later DisplayImage calls for this
                            // URL show the default image instead of retrying.
                            synchronized (cache) {
                                cache.put(photoToLoad.url, bmp);
                            }

                            // Views are reused for other URLs, so the bitmap is only shown if the
                            // view's tag still names this URL; the tag must be a String set to the
                            // URL before queuing.
                            if( ((String) photoToLoad.imageView.getTag()).equals(photoToLoad.url) ) {
                                BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, photoToLoad.imageView);
                                Activity a = (Activity) photoToLoad.imageView.getContext();
                                a.runOnUiThread(bmpDisplayer);
                            }
                        } catch (Exception _e ) {
                            LogUtil.e(_e);
                            photoToLoad.imageView.post(new BitmapDisplayer(null, photoToLoad.imageView));
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }

                    if(Thread.interrupted())
                        break;
                }
            } catch(Exception e) {}
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        public BitmapDisplayer(Bitmap b, ImageView i){bitmap=b;imageView=i;}

        public void run() {
            if ( bitmap != null ) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageResource(stub_id);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
        File[] files = cacheDir.listFiles();
        // listFiles returns null if the directory is unreadable or missing, which would throw
        // here.
        for(File f:files)f.delete();
    }

    /*
     * 스트림복사
     * */
    public static void CopyStream ( InputStream is, OutputStream os ) throws IOException {
        byte[] buffer=new byte[2048];
        // read returns -1 at end of stream; each chunk writes only the n bytes actually read.
        // A read or write error reaches the caller, which drops the partial file.
        for ( int n ; (n = is.read( buffer, 0, buffer.length )) != -1; )
            os.write( buffer, 0, n );
    }

    /* 모서리가 둥근 이미지를 생성하는 메소드입니다.
     * @param bitmap - 모서리를 둥글게 변환할 그림
     * @return Bitmap - 변환된 그림
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap){
        // ⓐ원래 이미지 크기대로 처리하면 그림이 크므로 원하는 크기로 변환하기 위하여 createScaledBitmap()를 사용합니다.
        bitmap=Bitmap.createScaledBitmap(bitmap, 70, 60, true);

        // ⓑ출력용 bitmap를 생성합니다. 함수의 인수로 들어온 bitmap를 이용합니다.
        Bitmap output=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);

        // ⓒ추출한 bitmap를 output에 그리기 위해 canvas 생성합니다.
        Canvas canvas=new Canvas(output);

        // ⓓ안티앨리어스 설정을 합니다.
        final int color=0xff424242;
        final Paint paint=new Paint();
        final Rect rect=new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF=new RectF(rect);
        // A corner radius of 8 pixels on both axes.
        final float roundPx=8; //모서리의 둥근 정도를 값으로 지정합니다.

        //Anti-Aliasing 설정
        paint.setAntiAlias(true);

        //bitmap 영역을 투명하게 칠합니다.
        canvas.drawARGB(0, 0, 0, 0);

        //둥근 사각형을 그릴 색상을 지정합니다.
        paint.setColor(color);

        //모서리가 둥근 사각형을 그림
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // ⓕSRC_IN: 겹치는 부분에 새로 그리는 이미지를 보여준다.
        // 둥근사각형안에 원본이미지를 집어넣습니다.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //⓰bitmap를 사각형영역에 출력합니다.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public int getImgOption() {
        return imgOption;
    }

    public void setImgOption(int imgOption) {
        this.imgOption = imgOption;
    }

}
