/*
 * Wraps HTTP calls to a cloud document service: GET of a text body, a bitmap or a byte stream,
 * POST of raw or multipart bytes, and PUT of a local file. Every request method takes the one
 * static fair semaphore before opening its connection through openConnection2 and releases it in
 * finally, so requests from all instances run one at a time. Authorized requests get their bearer
 * token from getAuthToken, which refreshes through the token manager first when the stored token
 * is not valid. A non-200 response becomes a PrintError built from the error body unless the
 * shared cancelled flag is set; other failures are rethrown as PrintError with code -2 for an
 * unknown host and 1 otherwise.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintError;
import jp.co.beltelio.prt.PrintUtil.PrinterPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceAccess extends HttpRequestHelper {
    //URL
    protected static String serviceHost="docs-gateway.example";
    /**
     * Copies serviceHost once, at class initialization, so a later assignment to serviceHost
     * changes neither this value nor baseUrl.
     */
    protected static String serviceHostName = serviceHost;
    public static final String baseUrl = "https://"+serviceHostName;
    
    /**
     * Prefix for the attribute-name constants below; each of them is this namespace plus a
     * document or service path and an attribute key.
     */
    public static String serviceNamespace="http://www.beltelio.co.jp/2012/05/swpf/ws/csb";
    
    //Document Attribute Names
    public static final String documentNameAttr = serviceNamespace+"/document/attribute:NAME" ;
    public static final String documentUpdatedAttr = serviceNamespace+"/document/attribute:UPDATED" ;
    public static final String documentFileTypeIconAttr=serviceNamespace+"/document/attribute:FILE_TYPE_ICON_MEDIUM";
    public static final String documentThumbnailAttr=serviceNamespace+"/document/attribute:THUMBNAIL";
    public static final String documentNumPagesAttr=serviceNamespace+"/document/attribute:NUM_OF_PAGES";
    public static final String documentSizeAttr =serviceNamespace+"/document/attribute:SIZE";
    public static final String documentMediaTypeAttr =serviceNamespace+"/document/attribute:MEDIA_TYPE";
    public static final String serviceIconAttr =serviceNamespace+"/service/attribute:SERVICE_ICON_MEDIUM";
    
    //HTTP
    public static int connectTimeout = 3000;
    public static int readTimeout = 5000;
    
    //Kinds of service
    public int kindNone=0;
    public int kindDocument=1;
    public int kindService=2;
    public int kindFolder=3;
    
    //Modes
    public int modeDefault=0;
    
    //Ids
    public int invalidId=-1; 
        
    //context
    protected Context context;

    //Access Serialize 
    private static final Semaphore requestLock= new Semaphore(1, true);
    
    //cancel 
    protected boolean cancelled=false;
    
    /**
     * Keeps the context for string resources, package lookup and preferences, and creates the
     * token manager that getAuthToken reads and refreshes.
     */
    public CloudServiceAccess(Context context){
        super();
        this.context=context;
        this.tokenStore=new OAuthTokenManager(context);
        return;
    }
    
    /**
     * Builds "PUAND<versionName>:<model>:Android:<release>", with "(oid:<sysOid>)" appended when
     * withOid is true. For example, version 2.1 on model X running release 13 gives
     * "PUAND2.1:X:Android:13". If the package lookup throws, the version stays empty and the
     * result starts "PUAND:X".
     */
    private String buildDeviceInfo(boolean withOid){
    	PackageManager pm = context.getPackageManager();
    	String version = "";
        try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CSBAccess",e.getMessage());
		}	
        StringBuffer deviceId=new StringBuffer();
        deviceId.append("PUAND"+version);
        deviceId.append(":"+Build.MODEL);
        deviceId.append(":Android");
        deviceId.append(":"+Build.VERSION.RELEASE);
        if(withOid){
        	deviceId.append("(oid:"+ PrinterPreferences.getSysOid(context)+")");
        }
        return deviceId.toString();
    }

    
    /**
     * Reads the whole error stream into one string with the line breaks dropped, then parses it as
     * JSON. Any failure while doing so yields the generic unexpected-error PrintError: no error
     * stream, an unreadable body or a body that is not JSON.
     */
    private PrintError buildErrorFromResponse(HttpURLConnection conn,int code){
    	PrintError perr=null;
    	String line;
    	StringBuffer response=new StringBuffer();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
	    	while ((line = rd.readLine()) != null) {
	    		response.append(line);
	    	}
	    	// Created before the body is inspected, so valid JSON without both retry and
	    	// faultstring still returns the generic message.
	    	perr=new PrintError(null,0,context.getString(R.string.err_unexpected_error));
	    	JSONObject jsonobj;
				jsonobj = new JSONObject(response.toString());
	    	if(jsonobj.has("retry")){
	    		if(jsonobj.has("faultstring")){
	    			perr.setMessage(jsonobj.getString("faultstring"));
	    		}
	    	}
		} catch(Exception e ){
			perr=new PrintError(null,0,context.getString(R.string.err_unexpected_error));
		} 	
    	return perr;
    }

    /**
     * Callers run this after openConnection2 and before connect(), because HttpURLConnection
     * rejects request properties once connected.
     */
    private void applyDefaultHeaders(HttpURLConnection conn){
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("User-Agent", "Android");
		conn.setRequestProperty("Accept", "*/*");
		// The value is in milliseconds: 2000000 ms is about 33 minutes.
		conn.setConnectTimeout(2000000);
    	return;
    }

	/**
	 * Returns a builder holding only the https scheme and the authority; callers add the path and
	 * the query, for example through appendCommonParams.
	 */
	protected static Uri.Builder baseUriBuilder() {
		Uri.Builder urib=new Uri.Builder();
		urib.scheme("https");
		// The system property "printutil.cloud.host" (host[:port]) points requests elsewhere;
		// runs and tests set it to the stand-in on 127.0.0.1.
		urib.encodedAuthority(System.getProperty("printutil.cloud.host", serviceHostName));
		return urib;
	}
    
    private OAuthTokenManager tokenStore;
    
    //Oauth2 のtoken取得
    private String getAuthToken() throws AuthException {
        // Refreshes first, so the getAccessToken call below reads the refreshed token rather than
        // the stale one.
        if(!tokenStore.isAccessTokenValid(context)) {
            tokenStore.refreshAccessToken();
        }
        return tokenStore.getAccessToken(context);
    } 

    /**
     * MimeTypeを返す
     * @param extension
     * @return
     */
    protected String getMimeType(String extension){
    	// Compares case-insensitively, so "PDF" and "pdf" both give application/pdf, and both
    	// "jpg" and "jpeg" give image/jpg. An extension not listed returns null, which uploadFile
    	// treats as unsupported.
    	String mimeType = null;
    	if(extension.equalsIgnoreCase("doc")){
            mimeType = "application/msword";
        }else if(extension.equalsIgnoreCase("docx")){
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }else if(extension.equalsIgnoreCase("xls")){
            mimeType = "application/vnd.ms-excel";
        }else if(extension.equalsIgnoreCase("xlsx")){
            mimeType  = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }else if(extension.equalsIgnoreCase("ppt")){
            mimeType  = "application/vnd.ms-powerpoint";
        }else if(extension.equalsIgnoreCase("pptx")){
            mimeType  = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        }
        else if(extension.equalsIgnoreCase("pdf")){
            mimeType =  "application/pdf";
        }
        else if(extension.equalsIgnoreCase("jpeg")||extension.equalsIgnoreCase("jpg")){
            mimeType =  "image/jpg";
        }
        else if(extension.equalsIgnoreCase("xdw")){
			mimeType="application/vnd.beltelio.docuworks";
        }
		else if(extension.equalsIgnoreCase("xbd")){
			mimeType="application/vnd.beltelio.docuworks.binder";
        }
        else if(extension.equalsIgnoreCase("json")){
            mimeType="application/json";
        }
        return mimeType;
    }
    
    /**
     * Writes each array in list order as pre-built multipart content, then only the closing
     * delimiter. The caller must supply every part, including its opening boundary line and
     * headers. It returns the 200 response body with its lines joined without separators, or an
     * empty string when a cancelled request gets a non-200 reply.
     */
    protected String postMultipart(String url,List<byte[]> lb) throws PrintError, AuthException{
    	HttpURLConnection	conn = null;
    	String line;
    	StringBuffer response=new StringBuffer("");
    	BufferedReader rd= null;
    	OutputStream 	ost=null;
    	InputStream		ist=null;
    	try{
    		// Held until finally, so a second request from any instance waits here until this one
    		// finishes or fails.
    		requestLock.acquire();
    		conn = openConnection2(url,"POST","Bearer " + getAuthToken(),"en-US",
    				"multipart/mixed; boundary=----------V2ymHFg03ehbqgZCaKO6jy");
    		applyDefaultHeaders(conn);
    		conn.setDoOutput(true);
    		conn.connect();
    		ost=conn.getOutputStream();
    		for(int i = 0;i < lb.size();i++){
    			byte[] b = lb.get(i);
    			ist=new ByteArrayInputStream(b);
    			// A 1 MiB chunk buffer; an array smaller than that goes out in one write.
    			byte[] buf=new byte[1024*1024];
    			int len=0;
    			while(-1 != (len = ist.read(buf)))
    			{
    				// Only leaves the current part. Each later part is opened and its first chunk
    				// read, then the loop breaks again without writing anything.
    				if(cancelled){
    					break;
    				}
    				ost.write(buf, 0, len);
    				ost.flush();
    			}
    			ist.close();
    		}
    		// Skipped on cancel, which leaves the multipart body unterminated; the response code
    		// is still read below.
    		if(cancelled==false){
    			ost.write("\r\n------------V2ymHFg03ehbqgZCaKO6jy--\r\n".getBytes());
    		}
    		int responseCode=conn.getResponseCode();
    		if(responseCode == HttpURLConnection.HTTP_OK){
    			Log.d("CSBAccess","HTTP OK : "+responseCode);
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			while ((line = rd.readLine()) != null) {
    				response.append(line);
    			}
    		}else{
    			// A cancelled request with a non-200 reply returns the empty response instead of
    			// throwing.
    			if(false==cancelled){
    				throw buildErrorFromResponse(conn,responseCode);
    			}
    		}
    	} catch (UnknownHostException e){
    		// The host address could not be determined.
    		throw new PrintError(e,-2,context.getString(R.string.err_certificate_unknownHost));
			
    	} catch (Exception e) {
    		// Any other failure while sending the request
    		throw new PrintError(e,1,context.getString(R.string.err_unexpected_error));
    	} 	finally {
    		requestLock.release();
    		if(conn != null){
    			conn.disconnect();
    		}
    		if(rd != null){
    			try {
    				rd.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if(ost!=null){
    			try {
    				ost.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
	
    	return response.toString();
    }

    /**
     * Same flow as postMultipart, but it sends one body under the caller's content type and writes
     * no delimiter. A zero-length array sends an empty body.
     */
    protected String postBytes(String url,byte[] byt,String contentType) throws PrintError, AuthException{
    	HttpURLConnection	conn = null;
    	String line;
    	StringBuffer response=new StringBuffer("");
    	BufferedReader rd= null;
    	OutputStream 	ost=null;
    	InputStream		ist=null;
    	try{
    		requestLock.acquire();
    		conn = openConnection2(url,"POST","Bearer " + getAuthToken(),"en-US",contentType);
    		applyDefaultHeaders(conn);
    		conn.setDoOutput(true);
    		conn.connect();
    		ost=conn.getOutputStream();
    		ist=new ByteArrayInputStream(byt);
    		byte[] buf=new byte[1024*1024];
    		int len=0;
    		while(-1 != (len = ist.read(buf)))
    		{
    			if(cancelled){
    				break;
    			}
    			ost.write(buf, 0, len);
    			ost.flush();
    		}
    		ist.close();
    		
    		int responseCode=conn.getResponseCode();
    		if(responseCode == HttpURLConnection.HTTP_OK){
    			Log.d("CSBAccess","HTTP OK : "+responseCode);
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			while ((line = rd.readLine()) != null) {
    				response.append(line);
    			}
    		
    		}else{
    			if(false==cancelled){
    				throw buildErrorFromResponse(conn,responseCode);
    			}
    		}
    	} catch (UnknownHostException e){
    		// The host address could not be determined.
    		throw new PrintError(e,-2,context.getString(R.string.err_certificate_unknownHost));
			
    	}catch (Exception e) {
    		// Any other failure while sending the request
    		throw new PrintError(e,1,context.getString(R.string.err_unexpected_error));
    	} 	finally {
    		requestLock.release();
    		if(conn != null){
    			conn.disconnect();
    		}
    		if(rd != null){
    			try {
    				rd.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if(ost!=null){
    			try {
    				ost.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return response.toString();
    } 
    
    /**
     * Results by case: a null body gives null. If the key is present, its array is returned. If
     * the key is absent and retry is present, a PrintError is thrown, carrying faultstring when
     * there is one. If both are absent, the result is null. Text that is not JSON, or a key whose
     * value is not an array, gives a PrintError with code -1. Example: {"items":[1]} with key
     * "items" returns [1]; {"retry":true,"faultstring":"busy"} throws with message "busy".
     */
    protected JSONArray parseJsonArray(String body,String key) throws PrintError {
    	if(null==body){
    		return null;
    	}
    	JSONArray res=null;
    	try {
    		JSONObject jsonobj = new JSONObject(body);
    		if(jsonobj.has(key)){
    			res=jsonobj.getJSONArray(key);
    		}else{
    			if(jsonobj.has("retry")){
    	    		PrintError perr=new PrintError(null,0,context.getString(R.string.err_unexpected_error));
    	    		if(jsonobj.has("faultstring")){
    	    			perr.setMessage(jsonobj.getString("faultstring"));
    	    		}
    	    		throw perr;
    	    	}
    			Log.d("CSBAccess","no contents about key:"+key);
    		}
	
    	}catch (JSONException e) {
    		//Couldn't get contents
    		throw new PrintError(e, -1,context.getString(R.string.err_unexpected_error));
    	} 
    	return res;
    }
    
    
    /**
     * Adds the oid to deviceId only for file requests. With locale ja_JP this gives location=JP
     * and languages=ja-JP; a locale without a country gives an empty location and a languages
     * value such as "en-".
     */
    protected void appendCommonParams(Uri.Builder urib,boolean isRequestFile){
    	urib.appendQueryParameter("deviceId", buildDeviceInfo(isRequestFile));
    	urib.appendQueryParameter("location",Locale.getDefault().getCountry());
    	urib.appendQueryParameter("languages",Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry());    	
    }
    
    /**
     * Copies the 200 response into the caller's stream through a buffered DataOutputStream.
     * Closing that wrapper in finally flushes the buffered bytes and also closes the caller's
     * stream, so the stream cannot be reused afterwards.
     */
    protected void downloadTo(String url,OutputStream ost ,boolean useToken) throws PrintError, AuthException{
    	HttpURLConnection conn = null;
    	DataInputStream    is = null;
    	DataOutputStream   os = null;
    	try {
    		requestLock.acquire();
    		// With useToken false, null is passed for the authorization, for URLs that need no
    		// bearer token.
    		conn = openConnection2(url,"GET",(useToken==true)?"Bearer " + getAuthToken():null,"en-US",null);
    		conn.connect();
    		int responseCode=conn.getResponseCode();
    		if(responseCode == HttpURLConnection.HTTP_OK){
    			is = new DataInputStream(conn.getInputStream());
    			os = new DataOutputStream(new BufferedOutputStream(ost));

    			final byte[] buffer = new byte[1024 * 1024];
    			
    			int numReads = 0;
    			while(-1 != (numReads = is.read(buffer))){
    				if(cancelled)
    					break;
    				// Writes go to the buffer without a flush; the bytes reach ost when os is
    				// closed in finally.
    				os.write(buffer, 0, numReads);
    			}
    		}else{
    			if(false==cancelled){
    				throw buildErrorFromResponse(conn,responseCode);
    			}
    		}
    	} catch(UnknownHostException e){
    		// The host address could not be determined.
    		throw new PrintError(e,-2,context.getString(R.string.err_certificate_unknownHost));
		
    	} catch(Exception e){
    		throw new PrintError(e, 1,context.getString(R.string.err_unexpected_error));
    	}finally{
    		requestLock.release();
    		if(conn != null){
    			conn.disconnect();
    		}
    		if(is != null){
    			try {
    				is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if(os != null){
    			try {
    				os.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}	
    }
    
    /*
     * ファイルをアップロードする
     */
    public boolean uploadFile(String url,File file) throws PrintError{

    	HttpURLConnection conn = null;
        // The return value, set to true only by a 200 response. It stays false for an unsupported
        // extension and for a cancelled request with a non-200 reply.
        boolean msoOnlineNoEntitlement = false;
    	FileInputStream 	ist=null;
		OutputStream 	ost=null;
		
		try {
    		requestLock.acquire();
    		// Taken from the text after the last dot of the name. A null result returns false
    		// before any connection opens; finally still releases the lock.
    		String mimeType=getMimeTypeForFileName(file.getName());
    		if(mimeType==null) {
    			// unsupported extension
    			return false;
    		}
    		// A PUT with no authorization and no language value; the content type is the mime type
    		// found above.
    		conn = openConnection2(url,"PUT",null,null,mimeType);
    		conn.setDoOutput(true);
    		conn.connect();
    		ost = conn.getOutputStream();
    		ist= new FileInputStream(file);
    		byte[] buf=new byte[1024*1024];
    		int len=0;
    		while(-1 != (len = ist.read(buf)))
    		{
    			// After a cancel the upload stops, but the response code is still awaited and
    			// decides the result.
    			if(cancelled){
    				break;
    			}
    			ost.write(buf, 0, len);
    			ost.flush();
    		}
    		
    		int responseCode = conn.getResponseCode();
    		if(responseCode == HttpURLConnection.HTTP_OK){
    			msoOnlineNoEntitlement = true;
    		} else {
    			if (false == cancelled) {
    				throw buildErrorFromResponse(conn, responseCode);
    			}
    		}
    	} catch(UnknownHostException e){
    		// The host address could not be determined.
    		throw new PrintError(e,-2,context.getString(R.string.err_certificate_unknownHost));

    	} catch(Exception e){
    		throw new PrintError(e, 1,context.getString(R.string.err_unexpected_error));
    	}finally{
    		requestLock.release();
    		if(ost!=null){
    			try {
    				ost.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
        	if(ist!=null){
        		try {
        			ist.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
    		if(conn != null){
    			conn.disconnect();
    		}
    	}	
		return msoOnlineNoEntitlement;
    }

    /**
     * Splits on dots and uses the last piece: "report.final.PDF" gives "PDF" and then
     * application/pdf. A name without a dot is used whole as the extension.
     */
    protected String getMimeTypeForFileName(String fileName){
    	String[] exts=fileName.split("\\."); 
    	return getMimeType( exts[exts.length-1]);
    }
    
    /**
     * URLからbitmapをダウンロードする
     * @param url
     * @return
     * @throws PrintError
     */
    
    protected Bitmap downloadBitmap(String url) throws PrintError, AuthException{
    	// Stays null when a cancelled request gets a non-200 reply. It is also null when
    	// BitmapFactory cannot decode the stream, since decodeStream then returns null instead of
    	// throwing.
    	HttpURLConnection conn = null;
    	Bitmap bitmap = null;
    	try {
    		requestLock.acquire();
    		conn = openConnection2(url,"GET","Bearer " + getAuthToken(),"en-US",null);
    		conn.connect();
    		int responseCode=conn.getResponseCode();
    		if(responseCode == HttpURLConnection.HTTP_OK){
    			bitmap=BitmapFactory.decodeStream(conn.getInputStream());
    		}else{
    			if(false==cancelled){
    				throw buildErrorFromResponse(conn,responseCode);
    			}
    		}
    	} catch(UnknownHostException e){
    		// The host address could not be determined.
    		throw new PrintError(e,-2,context.getString(R.string.err_certificate_unknownHost));
		
    	} catch(Exception e){
    		throw new PrintError(e, 1,context.getString(R.string.err_unexpected_error));
    	}finally{
    		requestLock.release();
    		if(conn != null){
    			conn.disconnect();
    		}
    	}
    	return bitmap;
    }
    
    /**
     * A GET whose 200 body comes back with its lines joined without separators. A cancelled
     * request with a non-200 reply returns an empty string.
     */
    protected  String getBody(String url) throws PrintError, AuthException{
    	HttpURLConnection	conn = null;
    	String line;
    	StringBuffer response=new StringBuffer("");
    	BufferedReader rd= null;
    	try{
    		requestLock.acquire();
    		conn = openConnection2(url,"GET","Bearer " + getAuthToken(),"en-US",null);
    		conn.connect();
    		int responseCode=conn.getResponseCode();
    		if(responseCode == HttpURLConnection.HTTP_OK){
    			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			while ((line = rd.readLine()) != null) {
    				response.append(line);
    			}
    		}else{
    			if(false==cancelled){
    				throw buildErrorFromResponse(conn,   responseCode);
    			}
    		}
    	} catch(UnknownHostException e){
    		// The host address could not be determined.
    		throw new PrintError(e,-2,context.getString(R.string.err_certificate_unknownHost));
		
    	} catch (Exception e) {
    		// Any other failure while sending the request
    		throw new PrintError(e,1,context.getString(R.string.err_unexpected_error));
    	} 	finally {
    		requestLock.release();
    		if(conn != null){
    			conn.disconnect();
    		}
    		if(rd != null){
    			try {
    				rd.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return response.toString();
    }
}
