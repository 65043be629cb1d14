package com.pc.child.services;

import android.app.IntentService;
import android.content.Intent;

import com.pc.child.helpers.MyLog;
import com.pc.child.offlinedata.DB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the files named by the "url_list" extra into the "localPath" folder, one after
 * another, each under the name after its url's last '/', and marks each one done in the
 * downloadmanager table.
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<String> urls = intent.getStringArrayListExtra("url_list");
		String localPath = intent.getStringExtra("localPath");
		DB db = new DB(this);
		for (String url : urls) {
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			File file = new File(localPath, fileName);
			File part = new File(localPath, fileName + ".part");
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				InputStream input = connection.getInputStream();
				OutputStream output = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				output.close();
				input.close();
				// The file appears under its own name only when complete.
				part.renameTo(file);
				db.updateDownloads(fileName);
				MyLog.d("DownloadService", "Downloaded " + url + " to " + file);
			} catch (Exception e) {
				part.delete();
				MyLog.e("DownloadService", "Download failed: " + url + " " + e);
			}
		}
	}
}
