/*
 * Collects static helpers shared across the app: string keys plus one preferences file for storing
 * strings and serialized lists, current-time strings and differences measured from them,
 * byte-bounded and UTF-8-bounded truncation, a key-cycled XOR encode/decode pair, byte-array
 * scrambling and prefix wrapping, whole-file reads, and display metric conversions. The methods
 * share no mutable state. Every preferences call opens the file named by PREFERENCES_NAME in
 * private mode, so a value written by setAppPreferences is read back by getAppPreferences under
 * the same key. The date helpers pair by format: diffOfDate(String) reads what getNowDate writes,
 * diffOfTime reads what getNowDateTime writes, and the two-argument diffOfDate reads what
 * getViewNowDateTime writes.
 */
package com.elrotec.android.zzangcomic.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;

public class StringUtils {

	private static final String TAG = "[StringUtils]";
	/**
	 * Keys for entries in the shared preferences file. Renaming a value makes anything stored
	 * under the old string unreachable.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String SP_UUID = "UUID";  				// UUID
	public static final String SP_GOOGLEAID = "SP_GOOGLEAID";  	// GoogleAID:ID
	
	public static final String SP_DOCUMENTFILE_URI = "SP_DOCUMENTFILE_URI";  	// 권한 허용 URI Tree
	
	public static final String SP_KEY_APP_FIRSTSTART = "SharedPreferences_key_App_FirstStart";  	// 처음실행 여부
	public static final String SP_KEY_GCM_YN = "SharedPreferences_key_GCM_YN";  			 		// PUSH_Y/N (GCM)
	public static final String SP_KEY_RECOMMEND_YN = "SharedPreferences_key_Recommend_YN";  	  	// PUSH_Y/N (추천)
	public static final String SP_KEY_ZZIM_TOON_YN = "SharedPreferences_key_Zzim_YN"; 				// 찜한 작품 업데이트 알림유무
	public static final String SP_KEY_CABINET_TOON_YN = "SharedPreferences_key_Cabinet_YN";			// 보관함 작품 업데이트 알림유무
	public static final String SP_KEY_LOCK_PASSWORD = "SharedPreferences_key_Lock_Password";		// 로컬 보안 비밀번호 관련
	public static final String SP_KEY_SETUP_VIEWER_TYPE = "SharedPreferences_key_Setup_Viewer_Type";	// 뷰어타입
	public static final String SP_KEY_SETUP_VIEWER_VOLUM_YN = "SharedPreferences_key_Setup_Viewer_Volum_YN";	// 페이지 넘어가기 볼륨키
	public static final String SP_KEY_SETUP_NOVEL_VIEWER_VOLUM_YN = "SharedPreferences_key_Setup_Novel_Viewer_Volum_YN";
	public static final String SP_KEY_FINISH_ENDVIEW = "SharedPreferences_key_Finish_EndView";		// end_view 에서 좌우로 그만보기 가능한가
	public static final String SP_KEY_SETUP_VIEWER_SLIDONG_YN = "SharedPreferences_key_Setup_Viewer_Sliding_YN";	// 에피 넘기고 페이지 넘기기
	public static final String SP_KEY_SETUP_SCROLL_YN = "SharedPreferences_key_Setup_Scroll_YN";	// 스크롤 넘김 기능
	public static final String SP_KEY_SETUP_FONT_BG_COLOR_INDEX = "SharedPreferences_key_Setup_Font_Bg_Color_Index";	// 폰트와 배경색 인덱스
	public static final String SP_KEY_MyStudy_Type_Index = "SharedPreferences_key_MyStudy_Type_Index";
	public static final String SP_KEY_NOVEL_TEXTSIZE = "SharedPreferences_key_Novel_TextSize";		// 소설 폰트사이즈
	public static final String SP_KEY_NOVEL_SETUP_SCROLL_YN = "SharedPreferences_key_Novel_Setup_Scroll_YN";	// 소설 - 넘기기 방법 gallery, scroll
	public static final String SP_KEY_NOVEL_BOOKMARK = "SharedPreferences_key_Novel_BookMark";				// 소설 bookmark
	public static final String SP_KEY_NOVEL_EPUB_BOOKMARK = "SharedPreferences_key_Novel_Epub_BookMark";	// 소설 epub bookmark

	public static final String SP_KEY_MYLIBRARY_TAB_INDEX = "SP_KEY_MYLIBRARY_TAB_INDEX";				// 보관함 만화/소설 탭  0:만화   1:소설
	public static final String SP_KEY_MYLIBRARY_ORDER_TYPE_INDEX = "SP_KEY_MYLIBRARY_ORDER_TYPE_INDEX";	// 정렬 타입 인덱스 1:최신순   2:이름순   3:작가순
	public static final String SP_KEY_MYLIBRARY_RENTALBUYWHERE_TYPE_INDEX = "SP_KEY_MYLIBRARY_RENTALBUYWHERE_TYPE_INDEX";
	public static final String SP_KEY_MYLIBRARY_OPUSWHERE_TYPE_INDEX = "SP_KEY_MYLIBRARY_OPUSWHERE_TYPE_INDEX";

	public static final String SP_KEY_MYLIBRARY_SYNC_YN = "SP_KEY_MYLIBRARY_SYNC_YN";						// 보관함 만화/소설 탭별 동기화여부 N 할 필요없음 / Y 한번은 해야함
	public static final String SP_KEY_MYLIBRARY_DATE_ORDER_YN = "SP_KEY_MYLIBRARY_DATE_ORDER_YN";		// 보관함 정렬 타입 1:최신순   2:이름순   3:작가순
	public static final String SP_KEY_MYLIBRARY_TITLE_ORDER_YN = "SP_KEY_MYLIBRARY_TITLE_ORDER_YN";		// 보관함 정렬 타입 1:최신순   2:이름순   3:작가순
	public static final String SP_KEY_MYLIBRARY_WRITER_ORDER_YN = "SP_KEY_MYLIBRARY_WRITER_ORDER_YN";	// 보관함 정렬 타입 1:최신순   2:이름순   3:작가순
	
	public static final String SP_KEY_SIMPLEJOIN_RETURNURL = "SharedPreferences_key_SimpleJoin_ReturnUrl";  // 간편회원가입 결과로 전달 받은 URL
	public static final String SP_KEY_SIMPLEJOIN_PHONE = "SharedPreferences_key_SimpleJoin_Phone";  // 간편회원가입 진행전 폰번호 받는 창에서 입력한 폰번호
	public static final String SP_KEY_ENCRYPTER_CTN = "SP_KEY_ENCRYPTER_CTN";  // 암호화 전화번호
	public static final String SP_KEY_ENCRYPTER_DEVICEID = "SP_KEY_ENCRYPTER_DEVICEID";  // 암호화 디바이스 아이디
	public static final String SP_KEY_INSTALLREFERRER_YN = "SP_KEY_INSTALLREFERRER_YN";  // 인스톨 참조 받았나
	public static final String SP_KEY_WEBVIEW_COOKIES = "SP_KEY_WEBVIEW_COOKIES";  // WebView 에 세팅할 쿠키
	public static final String SP_KEY_PRIVACY_YN = "SP_KEY_PRIVACY_YN";  // 개인정보 수집동의 Y/N
	public static final String SP_KEY_PERMISSION_CONSENT_YN = "SP_KEY_PERMISSION_CONSENT_YN";  // 휴대폰 저보 이용권한 동의
	public static final String SP_KEY_INTRO_LASTTIME = "SharedPreferences_key_Intro_LastTime";

	/**
	 * Every preferences helper below opens this one file. Changing the name orphans all values
	 * stored earlier.
	 */
	public static final String PREFERENCES_NAME = "PrilaTia";

	/**
	 * 문자열을 maxByte 바이트 이내로 잘라서 남겨준다.
	 */
	public static String cutFirstStrInByte(String str, int maxByte) {
		// The buffer is sized by the byte limit, which is always at least the number of chars
		// kept.
		StringBuffer sb = new StringBuffer(maxByte);			
		int currentByte = 0;

		char[] cArray = str.toCharArray();
		for (char c : cArray) {
			String tempC = String.valueOf(c);					
			// Each char is encoded alone with the platform default charset, so its byte cost
			// depends on that charset. With UTF-8, "a가b" and maxByte 4 gives a=1 and 가=3, total 4
			// and kept; b brings it to 5, so the loop stops and returns "a가".
			currentByte += tempC.getBytes().length;
			// The loop stops at the first char that overflows, so no later, shorter char is ever
			// added.
			if(currentByte > maxByte) {
				break;
			}	else {
				sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Null or unparseable text returns defaultValue. Integer.parseInt does not trim, so " 5" and
	 * "12a" both fall back.
	 */
	public static int parseInt(String integerStr, int defaultValue) {
		int result = defaultValue;
		
		if(integerStr == null) {
			return defaultValue;
		}
		
		try {
			result = Integer.parseInt(integerStr);
		} catch(NumberFormatException e) {
		}
		
		return result;
	}
	

	// 받은 문자열을 스트링 깨짐이 없는 문자열로 만들어준다.
	public static String idEncode(String pTargetString, String key)
	{
		// Builds the result by repeated concatenation, which is quadratic in the target length.
		String returnValue = "";
		int j=0;
		String[] temp = new String[pTargetString.length()];
		// The key must be non-empty whenever the target is non-empty, because k[0] is read for the
		// first char.
		String[] k = new String[key.length()];

		int tagetCount = pTargetString.length()-1;
		int keyCount = key.length()-1;

		for(int i=0; i<=tagetCount; i++)
		{
			temp[i] = pTargetString.substring(i,i+1);
		}
		for(int i=0; i<=keyCount; i++)
		{
			k[i] = key.substring(i,i+1);
		}
		for(int i=0; i<=tagetCount; i++)
		{
			// Appends the XOR result as decimal digits, not as a char. With target "AB" and key
			// "a", 65^97=32 and 66^97=35.
			returnValue = returnValue + (temp[i].charAt(0) ^ k[j].charAt(0));
			// Char 8 marks the end of each number and is swapped for '_' below, so "AB" with key
			// "a" ends as "32_35_".
			returnValue = returnValue + (char)8;
			// The key index wraps, so a key shorter than the target is repeated from its first
			// char.
			if(j==keyCount)
			{
				j=0;
			}
			else
			{
				j++;
			}
		}
		returnValue = returnValue.replace((char)8, '_');
		return returnValue;
	}
	
	// 문자열을 다시 복구
	public static String idDecode(String pTargetString, String key)
	{
		String returnValue = "";
		int j=0;
		// Reverses the '_' separator that idEncode writes, so the input must be in that "n_n_"
		// form.
		pTargetString = pTargetString.replace('_', (char)8);
		// String.split drops trailing empty strings, so the final '_' yields no empty field:
		// "32_35_" becomes ["32","35"].
		String[] temp = pTargetString.toString().split(String.valueOf((char)8));
		int targetCount = temp.length;
		int keyCount = key.length();
		String[] k = new String[keyCount];

		for(int i=0; i<=keyCount-1; i++)
		{
			k[i] = key.substring(i,i+1);
		}
		for(int i=0; i< targetCount; i++)
		{
			// Each number becomes a char and is XORed with the key char at the same cycle position
			// as in idEncode; 32^97 gives 65, 'A'. The same key must be used for both.
			returnValue= returnValue + StringXorCalculater(String.valueOf((char)Integer.parseInt(temp[i])),k[j]);
			if(j==keyCount-1)
			{
				j=0;
			}
			else
			{
				j++;
			}
		}
		return returnValue;
	}
	//문자열 xor 계산후 문자열 반환
	public static String StringXorCalculater(String s1, String s2) {
		StringBuilder sb = new StringBuilder();
		// Stops at the shorter string, so pairing "AB" with "a" yields one char.
		for(int i=0;i<s1.length() && i<s2.length();i++) {
			sb.append((char)(s1.charAt(i)^s2.charAt(i)));
		}
		return sb.toString(); 
	}
	
	public static void setAppPreferences(Context context, String key, String value ) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(key, value);
		// apply updates the in-memory copy at once and writes to disk in the background, so a read
		// right after sees the new value.
		editor.apply();
	}
	
	public static String getAppPreferences(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key yields an empty string rather than null.
		String value = prefs.getString(key, "");
		
		return value;
	}
	
	// SharedPreference 에 arrayList Object 를 넣는다
	public static void setArrayListPreferences(Context context, String key, ArrayList<Object> items) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        try{
            // If serialization throws, the key is left unchanged, but the commit below still runs.
            editor.putString(key, ObjectSerializer.serialize(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
	}
	
    // sharedpreference 에 넣어둔 arrayList Object 를 꺼낸다.
    public static ArrayList<Object> getArrayListPreferences(Context context, String key){
    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        ArrayList<Object> message = null;
        try{
            // For a missing key, the default is a serialized empty list, so it goes through the
            // same deserialize path as a stored value.
            message = (ArrayList<Object>) ObjectSerializer.deserialize(prefs.getString(key, ObjectSerializer.serialize(new ArrayList<Object>())));
        } catch (IOException e)
        {
              e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
              e.printStackTrace();
        }
        
        // Null is returned only when deserialization throws an IOException or
        // ClassNotFoundException.
        return message;
    }
	
	/**
	 * 주어진 날짜와 오늘 날짜의 차이를 일 단위로 구한다.
	 */
	public static long diffOfDate(String _date) throws Exception {
		// Null, empty, and "0" all count as one day, not zero.
		if(_date == null || _date.equals("") || _date.equals("0")) return 1;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		
		// A string not in yyyyMMdd form makes parse throw ParseException, which propagates to the
		// caller.
		Date beginDate = formatter.parse(_date);
		Date endDate = formatter.parse(getNowDate());
		
		long diff = endDate.getTime() - beginDate.getTime();
		// Both dates parse to midnight, so truncating division counts whole calendar days.
		long diffDays = diff / (24 * 60 * 60 *1000);
		
		// Dates after today give a negative difference, which is clamped to 0.
		if(diffDays < 0)
			return 0;
		
		return diffDays;
	}
	
	/**
	 * 주어진 날짜와 현재시간의 차이를 시간단위로 구한다.
	 */
	public static long diffOfTime(String _date) throws Exception {
		// As in diffOfDate, missing input counts as 1.
		if(_date == null || _date.equals("") || _date.equals("0")) return 1;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		
		Date beginDate = formatter.parse(_date);
		Date endDate = formatter.parse(getNowDateTime());
		
		long diff = endDate.getTime() - beginDate.getTime();
		// The result is whole hours, truncated, so 90 minutes gives 1.
		long diffDays = diff / (60 * 60 * 1000);
		
		if(diffDays < 0)
			return 0;
		
		return diffDays;
	}
	
	/**
	 * 시작날짜 & 끝나는날짜의 차이를 시간단위로 구한다. 날짜 형태는 yyyy-MM-dd HH:mm:ss
	 */
	public static long diffOfDate(String startDate, String endDate) throws Exception {
		
		// Null or empty for either argument yields 1.
		if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate))
			return 1;
		
		// The pattern uses HH, the 24-hour field that getViewNowDateTime writes.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date beginDate = formatter.parse(startDate);
		Date end = formatter.parse(endDate);
		
		long diff = end.getTime() - beginDate.getTime();
		// Truncates to whole hours, so a start at 10:00:00 and an end at 12:59:59 gives 2.
		long diffDays = diff / (60 * 60 * 1000);
		
		if(diffDays < 0)
			return 0;
		
		return diffDays;
	}
	
	/**
	 * String형태의 현재시간
	 */
	public static String getNowDateTime() {
		
		// Formats in the default time zone, the same one diffOfTime parses with.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		return format.format(new Date());
	}
	
	/**
	 * String형태의 현재날짜
	 */
	public static String getNowDate() {
		
		// Day precision only; diffOfDate parses this as midnight today.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");		

		return format.format(new Date());
	}
	
	/**
	 * String형태의 현재시간 / 응답값용
	 */
	public static String getViewNowDateTime() {
		
		// Uses the 24-hour form that the two-argument diffOfDate parses.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		

		return format.format(new Date());
	}

	/**
	 * String형태의 현재시간
	 */
	public static String getNowTime() {

		// Time of day only, 24-hour, with no date part.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		return format.format(new Date());
	}

	public static int nvlInt(String val) {
		int result = 0;
		
		// Null and empty give 0. Any other non-numeric text throws NumberFormatException, unlike
		// parseInt above, which falls back to a default.
		if (val != null && !val.equals(""))
			result = Integer.valueOf(val);
		
		return result;
	}
	
	/**
	 * 문자열 중 특정문자열을 찾아 색깔을 바꿔서 리턴한다.
	 * 찾지 못하면 null 을 리턴한다.
	 */
	public static SpannableStringBuilder onChangeTextColor(String originalStr, String searchStr, int changeColor){
		// The index is found in the original text, the same text the span is applied to.
		int startPos = originalStr.indexOf(searchStr);
		// endPos is used only after the not-found check below.
		int endPos = startPos + searchStr.length();
		
		// Returns null when the search text is absent, so callers must check before setting the
		// text.
		if (startPos < 0)
			return null;
		
		// Only the first occurrence is colored. For "hello world" and "world", the span covers 6
		// to 11.
		SpannableStringBuilder keywordSSB = new SpannableStringBuilder(originalStr);
		ForegroundColorSpan keywordFCS = new ForegroundColorSpan(changeColor);
		// The span ends at endPos, the match end.
		keywordSSB.setSpan(keywordFCS, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		return keywordSSB;
	}
	
	
	/**
	 * 바이트 암호화 알고리즘
	 * 앞/뒤 절반을 각각 뒤집는다.
	 */
	public static byte[] imageByteEncrypter(byte[] _byte) {
		
		// Null or empty input returns null rather than an empty array.
		if(_byte == null || _byte.length < 1) {
			return null;
		}
		
		// The first half gets floor(n/2) bytes and the second half gets the rest; 5 bytes split
		// into 2 and 3.
		byte[] tempByte_01 = new byte[_byte.length/2];
		byte[] tempByte_02 = new byte[_byte.length-tempByte_01.length];
		
		int index = 0;
		
		for(int i=0; i<tempByte_01.length; i++) {
			tempByte_01[i] = _byte[i];
		}		
		for(int i=tempByte_01.length; i<_byte.length; i++) {
			tempByte_02[index] = _byte[i];
			index ++;
		}
		
		byte[] tempByte_01_01 = new byte[_byte.length/2];
		byte[] tempByte_02_02 = new byte[_byte.length-tempByte_01.length];
		
		index = 0;
		
		// Copies each half in reverse order.
		for(int i=tempByte_01.length-1 ; i>=0 ; i--) {
			tempByte_01_01[index] = tempByte_01[i];
			index++;
		}
		
		index = 0;
		for(int i=tempByte_02.length-1 ; i>=0 ; i--) {
			tempByte_02_02[index] = tempByte_02[i];
			index++;
		}
		
		index = 0;
		
		// Writes back into the argument itself, so the caller's array is changed and the same
		// object is returned. [1,2,3,4,5] becomes [2,1,5,4,3].
		for(int i=0; i<tempByte_01_01.length; i++) {
			_byte[i] = tempByte_01_01[i];
		}
		
		for(int i=tempByte_01_01.length ; i<tempByte_01_01.length+tempByte_02_02.length ; i++) {
			_byte[i] = tempByte_02_02[index];
			index++;
		}
		
		// The split depends only on the length, so applying the method again restores the original
		// order.
		return _byte;
	}
	
	/**
	 * Byte 암호화
	 */
	public static byte[] imageByteEncrypter(byte[] _byte, boolean _boolean) {
		
		if(_byte == null || _byte.length < 1) {
			return null;
		}
		
		byte[] protocolByte;
		byte[] temp;
		
		String dummyData = "kny072";
		
		// The prefix length is the byte count of this string in the default charset.
		byte[] dummyDataByte = dummyData.getBytes();
		LogUtil.d("dummyDataByte.length = "+dummyDataByte.length);
		
		// 참일 경우 암호를 만든다.
		if(_boolean) {
			
			// Wrapping places the prefix before the data, so an n-byte input grows by the prefix
			// length.
			protocolByte = new byte[dummyDataByte.length + _byte.length];
			temp = protocolByte;
			
			System.arraycopy(dummyDataByte, 0, temp, 0, dummyDataByte.length);
			System.arraycopy(_byte, 0, temp, dummyDataByte.length, _byte.length);
			
		} else {
			// 거짓일경우 암호를 푼다.
			protocolByte = new byte[_byte.length - dummyDataByte.length];
			temp = protocolByte;
			
			System.arraycopy(_byte, dummyDataByte.length, temp, 0, protocolByte.length);
		}
		
		return protocolByte;
	}
	
	/**
	 * FIle 예제..
	 */
	 public static byte[] getFileByte(String fileName)
	 {      
		 try {                   
			 File file = new File(fileName);

			 // A missing file returns null, the same result as a read failure.
			 if(!file.exists())
			 {
				 return null;
			 }

			 FileInputStream fs = new FileInputStream(file); // 파일을 읽기위해 준비

			 long fileLength = file.length();
			 // Arrays are indexed by int, so longer files are rejected.
			 if (fileLength > Integer.MAX_VALUE) {
				 throw new IOException("The file is too big");
			 }

			 int fileLengthInt = (int)fileLength;
			 byte[] dataByte = new byte[fileLengthInt];   
			 int offset = 0;
			 int numRead = 0;

			 // A read may return fewer bytes than asked for, so the loop continues until the
			 // buffer is full or read returns -1 at end of stream.
			 while (offset < dataByte.length  &&  (numRead  =  fs.read(dataByte, offset, dataByte.length-offset))  >=  0){
				 offset  +=  numRead;
			 }

			 // Fewer bytes than the reported length means the file ended early; the exception is
			 // caught below and gives null.
			 if (offset  <  dataByte.length)  {
				 throw  new  IOException("\ud30c\uc77c \ubd88\ub7ec\uc624\uae30 \uc644\ub8cc\ud558\uc9c0 \ubabb\ud558\uc600\uc74c"  +  file.getName());
			 }

			 fs.close(); 

			 return dataByte;

		 } 
		 catch (Exception e)  { 
			 // Every failure is logged and turned into a null return.
			 e.printStackTrace();
		 }                    

		 return  null;
	 }      

	 /**
	  * 파일 불러오기 (첫 1024 바이트는 건너뛴다)
	  */
	 public static byte[] getFileByte02(String filePath)
	 {
		 try {
			 File file = new File(filePath);
			 if(!file.exists())
			 {
				 return null;
			 }
			 FileInputStream fis = new FileInputStream(file); // 파일을 읽기위해 준비

			 BufferedInputStream bis = new BufferedInputStream(fis);
			 ByteArrayOutputStream bot = new ByteArrayOutputStream(); // 파일을 닮을 byte

			 if (file.length() > Integer.MAX_VALUE) {
				 throw new IOException("The file is too big");
			 }

			 // b counts read calls, and bLen is the chunk size.
			 int b = 0, bLen = 1024, n;
			 byte[] btRead = new byte[bLen];

			 // Each read fills up to 1024 bytes, and only the bytes actually read are written.
			 while((n = bis.read(btRead, 0, bLen)) != -1) {
				 // Only the bytes of the first read call are dropped. A file shorter than one
				 // chunk therefore yields an empty array.
				 if(b>0) {
					 bot.write(btRead, 0, n);
				 }
				 b++;
			 }

			 // toByteArray copies the buffer on each call, here and again in the return.
			 LogUtil.d("bot.toByteArray().length = "+bot.toByteArray().length);

			 bis.close();
			 fis.close();
			 bot.close();

			 LogUtil.d("\ud30c\uc77c \ubd88\ub7ec\uc624\uae30 \uc131\uacf5 ");

			 return bot.toByteArray();
		 } catch(Exception fe) { 
			 fe.printStackTrace();
		 }
		 return null;
	 }
	 
	/**
	 * UTF-8 문자열을 byteLength 길이 이내로 안깨지게 자른다.
	 * 멀티바이트 문자는 길이 2, 나머지는 1 로 센다.
	 */
	public static String lengthLimit(String str, int byteLength) {
		try {
			byte[] JByte = str.getBytes("UTF-8");  // 문자를 Byte 단위로 쪼갠다.
			int cnt = 0;
			int offset = 0;

			// Stops when the count budget is spent or the bytes run out.
			while(cnt < byteLength && offset < JByte.length) {
				// A set high bit marks a multibyte UTF-8 lead byte, counted as 2; its length is
				// read from the lead byte.
				if((JByte[offset] & 0x80) != 0) {
					 // 멀티바이트문자
					 cnt += 2;
					 // Breaks before offset moves, so a character that would exceed the limit is
					 // left out whole. For "a가b" with limit 2, 'a' counts 1 and 가 would bring it
					 // to 3, so the result is "a".
					 if (cnt > byteLength) {
						 break;
					 }
		
					 // Hangul syllables start with a lead byte in the E0 range and take 3 bytes.
					 int lead = JByte[offset] & 0xFF;
					 offset += (lead >= 0xF0) ? 4 : (lead >= 0xE0) ? 3 : 2;
				} else {
					 cnt++;
					 if (cnt > byteLength) {
						 break;
					 }

					 // With limit 3, "a가b" keeps "a가", because the count reaches 3 and the loop
					 // ends before b.
					 offset++;
				}
			}
			return new String(JByte, 0, offset, "UTF-8");  // 안깨지는 문자내용 byte 를 String로 치환한다. 
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// UTF-8 support is required on every Java platform, so this fallback is reached only in
		// theory.
		return str;
	}
	
	
	/**
	 * 디바이스 density 구하기
	 */
	public static float getDensity(Context context){
		// The density is the scale factor relative to 160 dpi, where it equals 1.0.
		DisplayMetrics matrix = context.getResources().getDisplayMetrics();
		LogUtil.d("density = "+matrix.density);

		return matrix.density;
	}
	
	/**
	 * 픽셀을 dp 사이즈로 바꾸기
	 */
	public static int getPxToDp(Context a, int pixAble){
		DisplayMetrics matrix = a.getResources().getDisplayMetrics();
		LogUtil.d("density = "+matrix.density);
		// The cast truncates, so 100 px at density 3.0 gives 33 dp.
		int dp = (int)(pixAble / matrix.density);

		return dp;
	}
	
	/**
	 * dp 를 픽셀로 변환
	 */
	public static int getDpToPix(Context a, double pixAble){
		float scale = a.getResources().getDisplayMetrics().density;
		LogUtil.d("density = "+scale);
		// Adding 0.5 rounds to the nearest pixel for non-negative input; 11 dp at 1.5 gives 16.5 +
		// 0.5, which is 17.
		int dpixAble = (int) (pixAble * scale + 0.5);

		return dpixAble;
	}
	
	/**
	 * 픽셀을 sp 사이즈로 변환
	 */
	public static int getPixelsToSp(Context a, int pixAble){
		DisplayMetrics matrix = a.getResources().getDisplayMetrics();
		// scaledDensity includes the user's font scale, and the result truncates.
		int sp = (int)(pixAble / matrix.scaledDensity);

		return sp;
	}
	
	
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity){
		// The width follows the current orientation.
		int screen = activity.getWindowManager().getDefaultDisplay().getWidth();
		LogUtil.d("Screen width = "+screen);
		
		return screen;
	}
	
	/**
	 * 디바이스 가로사이즈
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context){
		int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		LogUtil.d("Screen Width = "+width);
		return width;
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
		d.getMetrics(dm);

		int realWidth = dm.widthPixels;
		int realHeight = dm.heightPixels;

		d.getMetrics(dm);
		realWidth = dm.widthPixels;
		realHeight = dm.heightPixels;

		// status bar 높이만큼 빼준다.
		int resourceId = 0;
		int heightPixels = 0;

		// Looks up the framework's status bar height resource by name; an id of 0 means it was not
		// found.
		resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			// When the lookup fails, heightPixels stays 0 and the full height is returned.
			heightPixels = context.getResources().getDimensionPixelSize(resourceId);
		}

		LogUtil.d("Screen height = "+realHeight);

		// For example, 1920 px of height with a 72 px status bar returns 1848.
		return realHeight - heightPixels;
	}


	/**
	 * 입력받은 가격 Integer 형태로 입력받아서 ,(꼼마) 찍힌 string 으로 뿌려줌
	 */
	public static String transComaPrice(Integer input){
		// Groups digits by three, so 1234567 gives "1,234,567". The separator comes from the
		// default locale.
		DecimalFormat myFormatter = new DecimalFormat("###,###");
		String formattedString = myFormatter.format(input);
		return formattedString;
	}

	public static String humanReadableByteCountBin(long bytes) {
		// Math.abs(Long.MIN_VALUE) overflows, so the largest positive long is used in its place.
		long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
		// Values below 1024 in magnitude are returned unscaled, keeping their sign.
		if (absB < 1024) {
			return bytes + " B";
		}
		long value = absB;
		CharacterIterator ci = new StringCharacterIterator("KMGTPE");
		// Each pass shifts the value down 10 bits and moves to the next unit letter, starting from
		// K.
		for (int i = 40; i >= 0 && absB > 1152865209611504844L >> i; i -= 10) {
			value >>= 10;
			ci.next();
		}
		// The sign is restored after the scaling, which was done on the magnitude.
		value *= Long.signum(bytes);
		// One more division by 1024.0 gives a one-decimal fraction in the current unit.
		// String.format uses the default locale, so the decimal mark may be a comma.
		return String.format("%.1f %ciB", value / 1024.0, ci.current());
	}
}
