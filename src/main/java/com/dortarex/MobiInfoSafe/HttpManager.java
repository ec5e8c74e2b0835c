/*
 * Network helpers for usage statistics: a connectivity check and a one-shot upload of device and
 * usage data. UploadStatisticInfo reads SharedPreferences to decide whether a report is due, then
 * builds a semicolon-separated record. It encrypts and Base64-encodes that record through
 * CommonFunc and posts it with UploadDataReturnString. A reply of "ok" updates the stored
 * registration flag, open count and last-post time, so the next call measures from that moment.
 * The static m_bUploadStaInfoFlag is true while an upload call runs, and other code reads or sets
 * it through the two accessors.
 */
package com.dortarex.MobiInfoSafe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

// 网络数据管理类
public class HttpManager 
{
	static public final String UPLOAD_STATISTIC_URL="http://service.statistics.example/statistic/statistic.php";			//统计上传数据URL

	/**
	 * Preference file and keys that hold the registration flag, the open count since the last
	 * report and the last report time in milliseconds.
	 */
	static public final String PREF_NAME = "DortaRex_MobiSafe";
	static public final String PREF_KEY_FREE_REGISTERED = "FreeRegistered";
	static final public  String PREF_KEY_OPEN_TIMES       = "OpenTimes";
	static public final String PREF_KEY_LAST_POST = "LastPost";
	public static boolean m_bUploadStaInfoFlag;
	
	// 获取网络连接有效性
	static public boolean GetNetStatus(Context context)
	{
		// Returns true only when an active network exists and is both available and connected;
		// with no active network the result is false.
		boolean bNetSataus = false;
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo infoNet = conn.getActiveNetworkInfo();

		if(infoNet != null)		// 先确认网络是否连接有效
		{
			if(infoNet.isAvailable() && infoNet.isConnected())
			{
				bNetSataus = true;
			}
		}
	   	
		return bNetSataus;
	}
	
	
	/**
     * 上传统计信息
     */
    static public void UploadStatisticInfo(String strUploadUrl, Context context) 
    {
    	// Raised first and lowered on both the early return and the normal end, so pollers see an
    	// upload in progress.
    	m_bUploadStaInfoFlag = true;
    	
    	boolean bNeedUpload = false;
    	
    	String strIMEI = CommonFunc.getIMEI(context);
		String strSysVersion = Build.VERSION.RELEASE;
		String strSWVersion = CommonFunc.GetSoftwareVersion(context);
		
		String strRegion = CommonFunc.getLocale();
		
		int iAvrgTimes = 0;
		
		long lCurTime = Calendar.getInstance().getTimeInMillis();
		
		boolean bFreeRegisterd = CommonFunc.GetBooleanPreferences(context, PREF_KEY_FREE_REGISTERED, PREF_NAME, false);
		
		// Never registered: report at once with -1 as the average.
		if(bFreeRegisterd == false)
		{
			bNeedUpload = true;
			iAvrgTimes = -1;
		}
		else
		{
			int iOpenTimes = CommonFunc.GetIntPreferences(context, PREF_KEY_OPEN_TIMES, PREF_NAME, 0);
			long lLastPostTime = CommonFunc.GetLongPreferences(context, PREF_KEY_LAST_POST, PREF_NAME, 0);
			
			// Registered but no post time stored: report at once with -1 as well.
			if(lLastPostTime == 0)
			{
				bNeedUpload = true;
				iAvrgTimes = -1;
			}
			else
			{
				// Whole days since the last post, from an integer division of milliseconds, so
				// partial days are dropped.
				int iDays = (int)((lCurTime - lLastPostTime)/1000/60/60/24);
				if(iDays > 7)
				{
					// Opens scaled to a 30-day month; for example, 20 opens over 10 days gives 60
					// and an upload, while 3 opens over 100 days gives 0 and no upload.
					iAvrgTimes = 30*iOpenTimes / iDays;
					if(iAvrgTimes > 0)
					{
						bNeedUpload = true;
					}
				}	
			}
		}
		
		if(!bNeedUpload)
		{
			m_bUploadStaInfoFlag = false;
			return;
		}
		
	    //拼接要上传的字串
	    //上传的是按30天折算的平均打开次数
	    String strFormat = "os=Android;os_ver=%1$s;app_name=MobiSafe;app_ver=%2$s;imei=%3$s;region=%4$s;avrg_times=%5$d;";
	    String strUpload = String.format(strFormat, strSysVersion, strSWVersion, strIMEI, strRegion, iAvrgTimes);

	    try{
	    	String strKey = "UPLOAD_KEY_PLACEHOLDER";
			// CommonFunc.b2bMD5 turns the key bytes into the key for CommonFunc.RC4, and
			// CommonFunc.encBase64 turns the encrypted bytes into the text that is sent.
			byte[] byteKey = CommonFunc.b2bMD5(strKey.getBytes());
			byte[] byteUploadData = CommonFunc.RC4(byteKey, strUpload.getBytes());
			String strUploadData = CommonFunc.encBase64(byteUploadData);
			
		    //发送字串
		    String strRet = UploadDataReturnString(strUploadUrl, strUploadData);
		    Log.e("strRet",strRet);
	
		    if(strRet.equals("ok"))
		    {
		    	// First registration sets the flag and post time; later reports also reset the
		    	// open counter, so each average covers only one period.
		    	if(bFreeRegisterd == false)
				{
		    		CommonFunc.SetBooleanPreferences(context, PREF_KEY_FREE_REGISTERED, PREF_NAME, true);
		    		lCurTime = Calendar.getInstance().getTimeInMillis();
					CommonFunc.SetLongPreferences(context, PREF_KEY_LAST_POST, PREF_NAME, lCurTime);
				}
		    	else
		    	{
		    		CommonFunc.SetIntPreferences(context, PREF_KEY_OPEN_TIMES, PREF_NAME, 0);
		    		lCurTime = Calendar.getInstance().getTimeInMillis();
					CommonFunc.SetLongPreferences(context, PREF_KEY_LAST_POST, PREF_NAME, lCurTime);
		    	}
		    }
	    } catch (IOException e) {
			// On failure no preference changes, so the next call makes the same decision again.
			e.printStackTrace();
	    }
	    
		//将标志位重置
		m_bUploadStaInfoFlag = false;
    }

    
    //上传字串，返回字串
    static public String UploadDataReturnString(String strUrl, String strUploadData) throws IOException
    {

		URL url = new URL(strUrl);
		HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();//打开网络连接
		
		httpConn.setDoInput(true);//打开输入流，即可从服务器获得数据
		httpConn.setDoOutput(true);//打开输出流即可以向服务器发送数据
		httpConn.setUseCaches(false);//设置连接不进行缓存
		httpConn.setRequestMethod("POST");//既然有输出流，故请求方法应该定义为POST
		// 设置请求头
		httpConn.setRequestProperty("connection", "keep-alive");
		httpConn.setRequestProperty("Charsert", "UTF-8");
		// The body is the Base64 text written as raw bytes in a POST.
		httpConn.setRequestProperty("Content-Type", "application/octet-stream");

		// 输出流,获取连接中的输出流指针
	    DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
	    // 发送统计信息
		outStream.write(strUploadData.getBytes());				
		outStream.flush();

		// Any status other than 200 closes the stream and connection and throws, and the caller
		// catches it.
		if(httpConn.getResponseCode()!=HttpURLConnection.HTTP_OK)
		{
			outStream.close();
			httpConn.disconnect();
			throw new IOException("HttpRequest failed! ");
		}
	
		//获取服务器返回信息，通过HttpRequest的InputStream
		//结果从inputStream中返回
		InputStream inputStream = httpConn.getInputStream();
		StringBuffer strBuffer = new StringBuffer();
		int pos;
		// Each byte read becomes one char, so the reply is not decoded as a multi-byte charset.
		while ((pos=inputStream.read())!= -1) 
		{
			strBuffer.append((char)pos);
		}
		inputStream.close();
	    
		outStream.close();//关闭输出流
		httpConn.disconnect();//关闭连接

		return strBuffer.toString();
    }
    
    
    //设置要上传的数据为要上传
    static public void SetUploadStaInfoFlag(boolean bFlag)
    {
    	m_bUploadStaInfoFlag = bFlag;
    }
    
    //获取要上传数据的标志
    static public boolean GetUploadStaInfoFlag()
    {
    	return m_bUploadStaInfoFlag;
    }

}
