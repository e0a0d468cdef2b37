/*
 * Downloads a URL to a local file in the background; params[0] is the URL and params[1] the target
 * path. requestInputStream fetches the body with a GET and records its length in size. fileWrite
 * then copies the body in 1 KB chunks, publishing the running byte count after each chunk and
 * stopping once the task is cancelled. Failures store their message for getErrorString and make
 * the task return false.
 */
package com.mirebex.network;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncDownLoad extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Content length reported by the response. An HTTP entity reports a negative value when the
	 * length is unknown, so progress divided by size is only meaningful when size is positive.
	 */
	protected int size;
	protected String errorMessage;

	
	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		String path = params[1];
		try {
			InputStream source = requestInputStream(url);
			fileWrite(source, path);
			// fileWrite returns quietly when cancelled, so this check is what turns a cancelled
			// copy into a false result.
			if (isCancelled()) {
				cancel(true);
				return false;
			}
		} catch (ClientProtocolException e) {
			errorMessage = e.getMessage();
			return false;
		} catch (IOException e) {
			errorMessage = e.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * 向指定文件写入一个输入流中的内容
	 * 
	 * @param in
	 * @param path
	 * @throws IOException
	 */
	private void fileWrite(InputStream in, String path) throws IOException {
		File file = createFile(path);
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int i;
		// Running total of bytes written. After three full 1024-byte reads it is 3072, and this
		// total is what publishProgress receives.
		int progress = 0;
		while (true) {
			i = in.read(buffer);
			if (i == -1) {
				in.close();
				fileOutputStream.close();
				return;
			}
			progress += i;
			fileOutputStream.write(buffer, 0, i);
			publishProgress(progress);
			if (isCancelled()) {
				in.close();
				fileOutputStream.close();
				return;
			}
		}
	}

	/**
	 * 请求该URL并返回内容实体的输入流
	 * 
	 * @param url
	 * @return 响应码不是200时抛出IOException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private InputStream requestInputStream(String url)
			throws ClientProtocolException, IOException {
		InputStream result = null;

		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// Any status other than 200 ends the download in the caller's IOException path.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity httpEntity = httpResponse.getEntity();
			size = (int) httpEntity.getContentLength();
			result = httpEntity.getContent();
		} else
			throw new IOException(httpResponse.getStatusLine().toString());
		return result;
	}

	/**
	 * 创建文件 文件已存在时不重新创建
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private File createFile(String path) throws IOException {
		// createNewFile leaves an existing file in place. The FileOutputStream opened afterwards
		// is not in append mode, so the old contents are replaced. The parent directory must
		// already exist.
		File file = new File(path);
		file.createNewFile();
		return file;
	}

	public String getErrorString() {
		return errorMessage;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
