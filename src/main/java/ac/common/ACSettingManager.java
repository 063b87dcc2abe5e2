/*
 * Moves per-device configuration between a private per-user directory and a remote server. Uploads
 * bundle a device's config file, the floor, room and home images it references and a timer profile
 * into one zip, then queue it through DataProvider. Downloads run on DownloadTask, which streams
 * to a ".tmp" file, renames it into place and reports through DownloadListener. Restore paths
 * first check that every zip entry resolves inside the user directory, then unpack and reload the
 * shared static PlistManager. init or initUserPathStr must run first, because most local paths are
 * built by appending names to userPathStr.
 */
package ac.common;

import ac.common.ACSettingManager.DownloadTask.DownloadListener;
import ac.common.network.DataProvider;
import ac.json.UploadConfigResponse;
import ac.util.ZipCompressUtil;
import ac.util.ZipDecompressUtil;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.d3a.defs.PlistManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ACSettingManager {
	
	/**
	 * Appended to a device id to name its config file, e.g. id "abc" gives userPathStr + "abc.dc".
	 */
	public static final String SUFFIX = ".dc";
	public static final String timerFile = "timerlist.xml";
	
	/**
	 * Shared manager that the restore methods reload after unpacking and that getPmng hands out.
	 */
	private static PlistManager pmng = new PlistManager();
	
	/**
	 * Absolute user directory path ending in "/", so file names are appended without a separator;
	 * null until initUserPathStr succeeds.
	 */
	private static String userPathStr;
	
	/**
	 * Images come first in the archive, then initFile, then the timer profile. Any earlier
	 * "<deviceId>image.zip" is deleted so the zip is rebuilt from scratch. The upload is
	 * asynchronous and the outcome arrives through the listeners.
	 */
	public static void uploadDeviceSetting(Activity context, String deviceId,
			Response.ErrorListener eListener, Response.Listener<UploadConfigResponse> rListener, File initFile) {
		File[] imgFiles = getImgFile(initFile);
		PlistManager pmngTmp = new PlistManager();
		// saveForTimer runs on a separate PlistManager, so the shared pmng is not touched by this
		// upload.
		pmngTmp.load(initFile.getAbsolutePath());
		pmngTmp.saveForTimer();
		// Two extra slots: with 3 images the array has 5 entries, index 3 holds initFile and index
		// 4 the timer profile.
		File[] fs = new File[imgFiles.length + 2];
		System.arraycopy(imgFiles, 0, fs, 0, imgFiles.length);
		fs[fs.length - 2] = initFile;
		fs[fs.length - 1] = new File(HomeSettingManager.getCurrentProfileNameForTimer());
		File file = new File(ACSettingManager.getUserPathStr(), deviceId + "image.zip");
		if(file.exists())
			file.delete();
		ZipCompressUtil zipCompressUtil = new ZipCompressUtil(fs, file);
		zipCompressUtil.zip();
		Map<String, String> params = DataProvider.getBaseParams("eliteall.file", "uploadDeviceInitfile", context);
		params.put("deviceId", deviceId);
		DataProvider.getInstance(context).addToRequestQueue(new DataProvider.FileUploadWithVolley("https://203.0.113.10/openapi/api.php", eListener, rListener, file, params));
	}
	
	/**
	 * Sends the given file as-is under the fixed name "timerlist.xml", without zipping.
	 */
	public static void uploadTimerList(Context context, String deviceId,
			Response.ErrorListener eListener, Response.Listener<UploadConfigResponse> rListener, File timerFile) {
		Map<String, String> params = DataProvider.getBaseParams("eliteall.file", "uploadUserFile", context);
		params.put("deviceId", deviceId);
		params.put("file_name", "timerlist.xml");
		DataProvider.getInstance(context).addToRequestQueue(new DataProvider.FileUploadWithVolley("https://203.0.113.10/openapi/api.php", eListener, rListener, timerFile, params));
	}
	
	/**
	 * Walks each floor's background and each room background on that floor, then the current home
	 * image. Null results from HomeSettingManager are skipped, so the array may be empty.
	 */
	private static File[] getImgFile(File outputFile){
		PlistManager mng = new PlistManager();
		List<File> orgImfFiles = new ArrayList<File>();  
		mng.load(outputFile.getAbsolutePath());
		for (int i = 0; i < mng.getFloorCount(); i++) {
			File file = HomeSettingManager.getFile(mng.getFloorBgAtFloor(i));
			if (file != null) {
				orgImfFiles.add(file);
			}
			for (int j = 0; j < mng.getRoomCountAtFloor(i); j++) {
				File file2 = HomeSettingManager.getFile(mng.getRoomBgAtFloor(i, j));
				if (file2 != null) {
					orgImfFiles.add(file2);
				}
			}
		}
		File file = HomeSettingManager.getHomeImageFile(HomeSettingManager.getHomeIndex());
		if (file != null) {
			orgImfFiles.add(file);
			mng.setMainImg(file.getName());
		}
		File[] orgImfFileArr = new File[orgImfFiles.size()];
		orgImfFiles.toArray(orgImfFileArr);
		return orgImfFileArr;
	}
	
	public static void downloadTimerlist(String deviceId, DownloadTask.DownloadListener listener) {
		File outputFile = new File(userPathStr + timerFile);
		String urlStr = "https://203.0.113.10/deviceconfig/" + deviceId + "/timerlist.xml";
		new DownloadTask(outputFile.getAbsolutePath(), urlStr, listener).execute();
	}
	
	/**
	 * The file is stored under the bare device id, without SUFFIX.
	 */
	public static void downloadDeviceSetting(Context ctx, String deviceId, DownloadTask.DownloadListener listener) {
		File outputFile = new File(userPathStr + deviceId);
		String urlStr = getDownloadUrl(ctx, deviceId);
		new DownloadTask(outputFile.getAbsolutePath(), urlStr, listener).execute();
	}
	
	public static String getTimerListFile() {
		return userPathStr + timerFile;
	}
	
	public static String getDeviceConfigFileName(String deviceId) {
		return getUserPathStr() + deviceId + SUFFIX;
	}
	
	/**
	 * The URL path combines the device id and the customer id from preferences.
	 */
	public static String getDownloadUrl(Context ctx, String deviceId) {
		return "https://203.0.113.10/deviceconfig/" + deviceId + "/" + PreferenceManager.getCustID(ctx) + ".xml" ;
	}
	
	/**
	 * Downloads the device's init archive, checks its entries and extracts them into the user
	 * directory. If any entry would land outside, the zip is deleted and the listener gets
	 * onFail("invalid archive"). On success the zip is left in place.
	 */
	public static void downloadRestreDeviceFile(String deviceId, DownloadListener listener, final int index) {
		final String fileName = deviceId + ".zip";
		File outputFile = new File(userPathStr + fileName);
		String urlStr = "https://203.0.113.10/deviceconfig/" + deviceId + "/init.xml";
		new DownloadTask(outputFile.getAbsolutePath(), urlStr, new DownloadListener() {
			@Override
			public void onSuccess() {
				File zipFile = new File(userPathStr + fileName);
				if (!entriesStayInside(zipFile, ACSettingManager.getUserPathStr())) {
					zipFile.delete();
					if (listener != null) {
						listener.onFail("invalid archive");
					}
					return;
				}
				ZipDecompressUtil umzip = new ZipDecompressUtil(zipFile, ACSettingManager.getUserPathStr());
				umzip.unzip();
				if (listener != null) {
					listener.onSuccess();
				}
			}
			@Override
			public void onFail(String info) {
				if (listener != null) {
					listener.onFail(info);
				}
			}
		}).execute();
	}
	
	/**
	 * Unlike the other restore methods, this one can apply another device's backup to the current
	 * device by renaming its config file after unpacking.
	 */
	public static void downloadRestoreDeviceFileById(DownloadListener listener, final String id) {
		final String fileName = id + ".zip";
		File outputFile = new File(userPathStr + fileName);
		String urlStr = "https://203.0.113.10/deviceconfig/" + id + "/init.xml";
		new DownloadTask(outputFile.getAbsolutePath(), urlStr, new DownloadListener() {
			@Override
			public void onSuccess() {
				File dir = new File(userPathStr);
				dir.list();
				
				String currentDeviceId = HomeSettingManager.getCurrentDeviceId();
				File zipFile = new File(userPathStr + id + ".zip");
				if (!entriesStayInside(zipFile, ACSettingManager.getUserPathStr())) {
					zipFile.delete();
					if (listener != null) {
						listener.onFail("invalid archive");
					}
					return;
				}
				// With no current device, or when restoring the same device, the archive is
				// extracted directly over the user directory.
				if (currentDeviceId == null || currentDeviceId.length() == 0 || currentDeviceId.equals(id)) {
					ZipDecompressUtil umzip = new ZipDecompressUtil(zipFile, ACSettingManager.getUserPathStr());
					umzip.unzip();
				} else {
					// unpack into a temp dir, then move files up and rename the config to the current device id
					File tmpDir = new File(userPathStr + "tmp");
					if (tmpDir.exists()) {
						tmpDir.delete();
					}
					tmpDir.mkdirs();
					ZipDecompressUtil umzip = new ZipDecompressUtil(zipFile, tmpDir.toString() + File.separator);
					umzip.unzip();
					tmpDir.list();
					File[] fs = tmpDir.listFiles();
					for (int i = 0; i < fs.length; i++) {
						File f = fs[i];
						String name = f.toString();
						// Trace: ".../u/tmp/abc.dc" becomes ".../u/abc.dc", and because it ends
						// with "abc.dc" the id is swapped, giving ".../u/def.dc" when the current
						// id is "def".
						name = name.replace("tmp" + File.separator, "");
						if (name.endsWith(id + SUFFIX)) {
							name = name.replace(id, currentDeviceId);
						}
						File file = new File(name);
						// Clears any existing file at the destination before the move.
						if (file.exists()) {
							file.delete();
						}
						f.renameTo(file);
					}
					tmpDir.delete();
				}
				// The zip is removed after either branch, so only the unpacked files remain.
				zipFile.delete();
				// Reloading the shared manager makes the restored config visible before the home
				// background is refreshed and the listener is notified.
				getPmng().load();
				HomeSettingManager.setCurrentHomeBackgroundFromDevice();
				if (listener != null) {
					listener.onSuccess();
				}
			}
			@Override
			public void onFail(String info) {
				if (listener != null) {
					listener.onFail(info);
				}
			}
		}).execute();
	}
	
	/**
	 * The device id is read when the call is made, not when the download finishes.
	 */
	public static void downloadRestoreCurrentDeviceFile(DownloadListener listener) {
		String currentDeviceId = HomeSettingManager.getCurrentDeviceId();
		final String fileName = currentDeviceId + ".zip";
		File outputFile = new File(userPathStr + fileName);
		String urlStr = "https://203.0.113.10/deviceconfig/" + currentDeviceId + "/init.xml";
		new DownloadTask(outputFile.getAbsolutePath(), urlStr, new DownloadListener() {
			@Override
			public void onSuccess() {
				File zipFile = new File(userPathStr + fileName);
				if (!entriesStayInside(zipFile, ACSettingManager.getUserPathStr())) {
					zipFile.delete();
					if (listener != null) {
						listener.onFail("invalid archive");
					}
					return;
				}
				ZipDecompressUtil umzip = new ZipDecompressUtil(zipFile, ACSettingManager.getUserPathStr());
				umzip.unzip();
				getPmng().load();
				HomeSettingManager.setCurrentHomeBackgroundFromDevice();
				if (listener != null) {
					listener.onSuccess();
				}
			}
			@Override
			public void onFail(String info) {
				if (listener != null) {
					listener.onFail(info);
				}
			}
		}).execute();
	}
	
	/**
	 * "serversetting.dc" takes the place of the device id in the URL. The result is saved as
	 * userconfig.zip and is not extracted here.
	 */
	public static void downloadHomeSetting(Context ctx, DownloadListener listener) {
		File outputFile = new File(userPathStr + "userconfig.zip");
		String urlStr = getDownloadUrl(ctx, "serversetting.dc");
		new DownloadTask(outputFile.getAbsolutePath(), urlStr, listener).execute();
	}
	
	/**
	 * The preference name is set from the user id first, then the user directory;
	 * HomeSettingManager.init runs last, once userPathStr is set.
	 */
	public static void init(Activity activity, DownloadListener listener) {
		Constant.setMyPreferenceName(PreferenceManager.getCurrentUserId(activity).toString());
		initUserPathStr(activity);
		HomeSettingManager.init(activity, listener);
	}
	
	public static PlistManager getPmng() {
		return pmng;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. With destDir "/d/u", the entry "../x" resolves to
	 * "/d/x", which does not start with "/d/u/", so the result is false. An entry resolving to
	 * "/d/u" itself matches base once "/" is appended and is accepted. Any IOException, such as an
	 * unreadable zip, also yields false.
	 */
	private static boolean entriesStayInside(File zipFile, String destDir) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipFile);
			String base = new File(destDir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String path = new File(destDir, entry.getName()).getCanonicalPath();
				if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static String getUserPathStr() {
		return userPathStr;
	}

	/**
	 * The directory name is the customer id. If it is missing and mkdir fails, userPathStr keeps
	 * its previous value, which may be null.
	 */
	public static void initUserPathStr(Context context) {
		final File userpath = context.getDir(PreferenceManager.getCustID(context).toString(), Context.MODE_PRIVATE);
		if (!userpath.exists()) {
			if (!userpath.mkdir()) {
				return;
			}
		}
		userPathStr = userpath.getAbsolutePath() + "/";
	}
	
	/**
	 * The execute arguments are ignored. A null result means success; any other value is an HTTP
	 * status code or exception text handed to onFail.
	 */
	public static class DownloadTask extends AsyncTask<String, Integer, String> {
		
		public interface DownloadListener {
			public void onSuccess();
			public void onFail(String info);
		}
		
		private String outputFilePath;
		private final String urlStr;
		private final DownloadListener listener;
		
		public DownloadTask(String outut, String urlStr, DownloadListener listener) {
			outputFilePath = outut;
			this.urlStr = urlStr;
			this.listener = listener;
		}

	    @Override
	    protected String doInBackground(String... params) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	        	System.out.println(urlStr);
	            URL url = new URL(DataProvider.url(urlStr));
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	            // A non-200 response returns its code as text, e.g. "404", which the listener
	            // receives in onFail.
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	                return "" + connection.getResponseCode();
	            // getContentLength is -1 when the size is unknown, so progress is published only
	            // for positive lengths: 2048 of 8192 bytes gives 25.
	            int fileLength = connection.getContentLength();
	            input = connection.getInputStream();
	            // Writing to a ".tmp" file means a partial download never overwrites the existing
	            // destination.
	            File outputFile = new File(outputFilePath + ".tmp");
	            output = new FileOutputStream(outputFile);
	            byte data[] = new byte[4096];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
                    // Returning on cancellation skips the rename. AsyncTask does not call
                    // onPostExecute for a cancelled task, so the listener hears nothing.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
	                total += count;
	                if (fileLength > 0)
	                    publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	            File destFile = new File(outputFilePath);
	            if (destFile.exists()) {
	            	if (!destFile.delete()) {
	            		System.out.println("delete unsuccess");
	            	}
	            }
	            if(!outputFile.renameTo(destFile)) {
	            	System.out.println("rename unsuccess");
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            return e.toString();
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (IOException ignored) {
	            }
	            if (connection != null)
	                connection.disconnect();
	        }
	        return null;
	    }
	    
		@Override
        protected void onPostExecute(String result) {
        	if (listener != null) {
        		if (result != null)
        			listener.onFail(result);
        		else
        			listener.onSuccess();
        	}
        }
	}
	
}
