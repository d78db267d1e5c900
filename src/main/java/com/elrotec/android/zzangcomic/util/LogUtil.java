/*
 * Writes log messages to the Android log, but only when BuildConfig.LOGING is set, and when
 * FILE_LOG is also set, appends them as lines to text files under FILE_PATH. The file path runs
 * through fileLog, which uses the static isLogging flag as a busy marker. Entries arriving while a
 * write is in progress are parked in waitLogList. After each write, writeWaitLog drains that list
 * by calling back into fileLog, one entry per call.
 */
package com.elrotec.android.zzangcomic.util;

import android.os.Environment;
import android.util.Log;

import com.prilatia.master.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * 로그를 남겨주기 위함. Text 파일 로그(FILE_LOG)로도 남길 수 있음.
 */
public class LogUtil {
	/** LOG로 처리할 경우 가장큰 단위의 버퍼 사이즈 */
	public static int BUFFER_SIZE = 1024;
	/** true이면 Text파일 로그로 남겨줌 */
	public static boolean FILE_LOG = false;
	/** Text파일 로그로 남기는 경우 FileSave경로 */
	public static String FILE_PATH = "/sdcard/짱만화/";
	/** Text파일 로그로 남기는 경우 시간 단위 (몇시간마다 1개의 Text 파일로 남길지 결정) **/
	public static int LOG_CYCLE_HOUR = 1;

	private static final String TAG = LogUtil.class.getName();

	/**
	 * Entries that fileLog queues while isLogging is true; they are written oldest first by
	 * writeWaitLog.
	 */
	public static ArrayList<LogObject> waitLogList = new ArrayList<LogObject>();
	public static boolean isLogging = false;

	protected static class LogObject{
		public String level;
		public String tag;
		public String msg;
		public  Throwable e;

		public LogObject(String level, String tag, String msg, Throwable e){
			this.level = level;
			this.tag = tag;
			this.msg = msg;
			this.e = e;

		}
	}
	
	/**
	 * log
	 * 
	 * @param msg    
	 */
	public static void w( String msg){		
		w(TAG, msg);
	}

	/**
	 * log
	 *
	 * @param tag
	 * @param msg
	 */
	public static void w( String tag,String msg){

		if (BuildConfig.LOGING) {
			Log.w(tag, msg);
			if (FILE_LOG)
				fileLog("W", tag, msg, null);
		}
	}
	
	/**
	 * log
	 *
	 * @param e
	 */
	public static void e( Exception e ){

		// Only prints the stack trace, so this overload never reaches Log.e or the file log.
		if (BuildConfig.LOGING) {
			e.printStackTrace();
		}
	}

	/**
	 * error log
	 * 
	 * @param msg    
	 */
	public static void e( String msg){		
		e(TAG, msg, null);
	}


	public static void e(String msg , Throwable e){
		e(TAG, msg, e);
	}


	/**
	 * error log
	 * 
	 * @param tag
	 * @param msg
	 * @param e
	 */
	public static void e(String tag, String msg,Throwable e){

		if (BuildConfig.LOGING) {
			if (e==null) {
				Log.e(tag, msg);
			}
			else
			{
				// With a throwable, its text and cause are appended in brackets to the message;
				// the file log receives the plain message and formats the throwable itself in
				// stringLog.
				Log.e(tag, String.format("%s[%s,cause=%s]",msg,e.toString(),e.getCause()));
			}

			if (FILE_LOG)
				fileLog("E", tag, msg, e);
		}
	}


	/**
	 * error log
	 * 
	 * @param classNm
	 * @param msg
	 */
	public static void e(String classNm,String msg) {

		// Unlike the three-argument e, this overload never writes to the file log.
		if (BuildConfig.LOGING) {
			Log.e(classNm, msg);
		}

	}

	public static void d(String msg){
		d(TAG, msg);
	}

	public static void d(Iterable<?> objectList){
		for( Object o  : objectList){
			d(o.toString());
		}
	}

	/**
	 * Picked over the Iterable overload when the argument is a Collection; each element is logged
	 * as its own debug line via toString.
	 */
	public static void d(Collection<?> objectList){
		for( Object o  : objectList){
			d(o.toString());
		}
	}

	/**
	 * log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d( String tag,String msg ){
		
		if (BuildConfig.LOGING) {
			Log.d(tag, msg);
			if (FILE_LOG)
				fileLog("D", tag, msg, null);
		}
	}
	
	
	
	
	public static void i( String msg){		
		i(TAG, msg);
	}
	
	
	public static void fileLog( String level ,String tag, String msg,
			Throwable e ) {


		// A call that arrives mid-write is queued and returns at once instead of opening the same
		// file a second time.
		if(isLogging)
		{
			if(waitLogList == null)
			{
				waitLogList = new ArrayList<LogObject>();
			}

			waitLogList.add(new LogObject(level ,tag, msg, e));
			Log.e("LogUtil", "isLogging == true,  waitLogList.add");

			return;

		}
		
		isLogging =true;

		
		// TextFile로 처리
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get the usual month number.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millisecond = cal.get(Calendar.MILLISECOND);
		
		String stringLog = new String();
		stringLog = String.format("%02d-%02d %02d:%02d:%02d.%03d", month, day, hour, minute, second, millisecond);

		stringLog = stringLog( level, stringLog, tag, msg, e );

		BufferedWriter writer = null;

		try {

			
			// 경로 설정
			String fullPath, fileName;
			// The hour is divided by LOG_CYCLE_HOUR so that several hours share one file; with a
			// cycle of 6, hour 14 gives 2, and hours 12 to 17 all write to the same file.
			fileName = String.format( "%s_%04d_%02d%02d_%02d.txt", level, year, month, day, (hour / LOG_CYCLE_HOUR) );
			fullPath = FILE_PATH + fileName;

			File file = new File(fullPath);
			if (file != null && file.exists() && file.canRead()) {
				writer = new BufferedWriter(new FileWriter(file, true),
						BUFFER_SIZE);
			} else {
				File storageDir = Environment.getExternalStorageDirectory();
				File dir = new File(FILE_PATH);

				// 외부 저장소에 쓸 수 없으면 파일 로그를 남기지 않음
				if (!storageDir.canWrite() ) {
					// The flag is cleared before this early return, so later calls are not queued
					// forever.
					isLogging = false;
					return;
				}


				try {
					// Only creates the last directory level of FILE_PATH, and any failure is
					// ignored; a missing parent then makes the FileWriter fail, which the outer
					// catch swallows.
					dir.mkdir();
				} catch (Exception dExcp2) {}

				writer = new BufferedWriter(new FileWriter(file), BUFFER_SIZE);
			}

			try {
				// 로그내용추가
				writer.write(stringLog + " \n");
				writer.newLine();
				writer.flush();

			} catch (IOException ioe_e) {
			}
			writer.close();

		} catch (IOException _e) {
		}
		
		// Must be cleared before writeWaitLog, or the recursive fileLog call would only queue its
		// entry again.
		isLogging = false;
		
		try{
				writeWaitLog();

		}catch (StackOverflowError e2){
			Log.e("LogUtil", "StackOverflowError");
		}
	}

	public static String stringLog( String level, String dateInfo, String tag, String msg, Throwable e ) {
		// 파일에 남길 로그 한 줄을 문자열로 만든다.

		String stringLog = new String();

		stringLog = String.format("[%s] %s - %s", dateInfo, tag, msg );

		if ( e != null ) {
			stringLog = stringLog + String.format( "\n[error=%s,cause=%s]", e.toString(), e.getCause() );

		}

		return stringLog;
	}

	public static void writeWaitLog(){

		if(waitLogList  != null && waitLogList.size() > 0)
		{
			// Takes the oldest entry; each fileLog call ends in another writeWaitLog, so the queue
			// drains through recursion, which is why fileLog catches StackOverflowError.
			LogObject lobj = waitLogList.remove(0);
			fileLog(lobj.level ,lobj.tag, lobj.msg, lobj.e);
		}
	}

	/**
	 * info log
	 * 
	 * @param tag
	 * @param msg    
	 */
	public static void i( String tag,String msg){
		
		if (BuildConfig.LOGING) {
			Log.i(tag, msg);
			if (FILE_LOG)
				fileLog("I", tag, msg, null);
		}
	}

}
