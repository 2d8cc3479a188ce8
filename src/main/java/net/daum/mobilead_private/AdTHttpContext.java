package net.daum.mobilead_private;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AdTHttpContext 
{
	public void postTrace(String body, String targetCon)
	{
		try
		{
			// Set the request to the admanager (GET!) ... the request params will be posted in this request...
			HttpGet httpGet = new HttpGet(body);
			
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = AdCommon.CLICK_REQUEST_TIMEOUT;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = AdCommon.CLICK_REQUEST_TIMEOUT;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			// targetCon : http header에 user-agent로 지정한다.
			// user-agent는 null로 들어올 수도 있다.
			if(targetCon != null && targetCon.length() > 0)
				httpGet.setHeader("User-Agent", targetCon);
			
			// Execute the request
			httpClient.execute(httpGet);				
			// The reply is not read, so the client's connection is closed with it.
			httpClient.getConnectionManager().shutdown();
		}
		catch (Exception ex) {
			// do nothing
		}
	}
}
