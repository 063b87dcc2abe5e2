/*
 * Runs three HTTP POST exchanges with a project service on worker threads: a project-list login,
 * an auth export and a project export. Each request is a one-element XML document with the escaped
 * username, the MD5 of the password and a version, posted to a base URL from the
 * "d3a.engineer.url" system property. Each worker closes any open stream or connection, sends
 * POST_CODE_START, runs the request, closes again and sends one completion or error code. pHandler
 * passes these to the InterfacePost on the Looper thread that ran load(). Results stay in fields
 * read through getters, and exportProject relies on credentials and the project list left by
 * earlier calls.
 */
package com.d3a.defs;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sytezo.InterfacePost;
import com.sytezo.MyApp;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sf.migbase64.CustomBase64;

import org.developerworks.android.Project;
import org.developerworks.android.ProjectHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PostManager {

	/**
	 * Stream and connection of the request in progress, shared by all workers, so the cancel at
	 * the start of a new request closes whatever an earlier one still holds.
	 */
	InputStream inputStream;
	HttpURLConnection connection;
	private Runnable exportAuthRunnable;
	private Runnable exportProjectRunnable;
	private Runnable loginRunnable;

	private InterfacePost mPost;
	private Handler pHandler;
	/**
	 * Set by interupt; the next non-start status is swallowed and the flag cleared. Each worker
	 * resets it at its start, so it only affects a request already running.
	 */
	private boolean isInterupted = false;

	private String mUsr = "";
	private String mPwd = "";

	/**
	 * An index into mProjects, not a server id; getProjectID turns it into the id.
	 */
	private int mProjectID = 0;
	private String filenameString;
	private String xname = null;
	private String xip = null;
	private String xport = null;

	/**
	 * Written by worker threads; false until a request reaches its success step.
	 */
	private boolean mSuc = false;
	private String mAuthString;

	private List<Project> mProjects;

	public void load() {
		pHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is always an Integer code from a worker; START reaches postStart even
				// while interrupted.
				int status = (Integer) msg.obj;
				if (status == Defs.POST_CODE_START) {
					mPost.postStart();
				} else {
					if (isInterupted) {
						isInterupted = false;
					} else {
						mPost.postDone(status);
					}
				}
			}
		};
	}

	public void interupt() {
		isInterupted = true;
	}

	public void cancel() {
		// Errors while closing are ignored, and both fields are nulled so a second call does
		// nothing.
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
		}
	}

	public boolean getSuc() {
		return mSuc;
	}

	public String getFile() {
		return filenameString;
	}

	public String getName() {
		return xname;
	}

	public String getIP() {
		return xip;
	}

	public String getPort() {
		return xport;
	}

	public String getAuthString() {
		// Never returns null: a null value becomes "" and is stored.
		if (mAuthString == null) mAuthString = "";
		return mAuthString;
	}

	public List<Project> getProjects() {
		return mProjects;
	}

	public int getProjectCount() {
		return mProjects != null ? mProjects.size() : 0;
	}

	public String getProjectName(int i) {
		// No list or an out-of-range index gives "", which exportProject then sends as the id.
		if (mProjects != null && i >= 0 && i < mProjects.size())
			return mProjects.get(i).getName();
		return "";
	}

	public String getProjectID(int i) {
		if (mProjects != null && i >= 0 && i < mProjects.size())
			return mProjects.get(i).getID();
		return "";
	}

	public void setPost(InterfacePost post) {
		mPost = post;
	}

	// 转义XML属性值中的特殊字符
	private static String escapeXml(String s) {
		if (s == null) return null;
		// Ampersand is replaced first so entities added by the later replacements are not escaped
		// twice; null passes through and becomes the text "null" when concatenated.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void exportAuth(String usr, String pwd) {
		// Credentials are kept in fields for a later exportProject.
		mUsr = usr;
		mPwd = pwd;
		exportAuthRunnable = new Runnable() {
			public void run() {
				mSuc = false;
				isInterupted = false;
				cancel();
				mAuthString = "";

				Message m = new Message();
				m.obj = Defs.POST_CODE_START;
				pHandler.sendMessage(m);

				try {
					String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
							"<request username=\"" + escapeXml(mUsr) +
							"\" password=\"" + Defs.md5(mPwd) +
							"\" version=\"1.0\"></request>";
					URL url = new URL(System.getProperty("d3a.engineer.url", "http://service.example/clientService/") + "exportAuth.do");
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(Defs.HTTP_SERVER_READ_TIMEOUT); // 60s
					connection.setConnectTimeout(Defs.HTTP_SERVER_CONNECT_TIMEOUT); // 5s
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Length", content.getBytes().length + "");
					OutputStream os = connection.getOutputStream();
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					bw.write(content);
					bw.flush();
					bw.close();
					os.close();

					// お返事
					connection.connect();
					inputStream = connection.getInputStream();

					BufferedReader x = new BufferedReader(new InputStreamReader(inputStream));

					StringBuilder sb = new StringBuilder();
					String s = "";
					// Lines are joined without separators, so the Base64 body becomes one string.
					while ((s = x.readLine()) != null) {
						sb.append(s);
					}
					mAuthString = sb.toString();

					// The parse result is not kept; it only checks that the body decodes, since
					// any exception skips mSuc = true. AUTH_DONE is sent on failure too, so
					// callers check getSuc.
					PropertyListParser.parse(CustomBase64.decodeFast(MyApp.postmanager().getAuthString()));

					mSuc = true;

				} catch (Exception e) {
				}

				cancel();

				m = new Message();
				m.obj = Defs.POST_CODE_AUTH_DONE; // exportAuth完成
				pHandler.sendMessage(m);
			}
		};
		new Thread(exportAuthRunnable).start();
	}

	public void exportProject(int projectID, Context context) {
		mProjectID = projectID;
		exportProjectRunnable = new Runnable() {
			public void run() {
				mSuc = false;
				isInterupted = false;
				cancel();

				Message m = new Message();
				m.obj = Defs.POST_CODE_START;
				pHandler.sendMessage(m);

				try {
					// The id attribute is the project list entry at index mProjectID, from an
					// earlier postLogin.
					String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
							"<request username=\"" + escapeXml(mUsr) +
							"\" password=\"" + Defs.md5(mPwd) +
							"\" id=\"" + escapeXml(getProjectID(mProjectID)) +
							"\" version=\"1.0\"></request>";
					URL url = new URL(System.getProperty("d3a.engineer.url", "http://service.example/clientService/") + "exportProject.do");
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(Defs.HTTP_SERVER_READ_TIMEOUT); // 60s
					connection.setConnectTimeout(Defs.HTTP_SERVER_CONNECT_TIMEOUT); // 5s
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Length", content.getBytes().length + "");
					OutputStream os = connection.getOutputStream();
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					bw.write(content);
					bw.flush();
					bw.close();
					os.close();

					// お返事
					connection.connect();

					// The response is saved to the current device's config file with line breaks
					// dropped, then read back and Base64-decoded into a plist dictionary.
					filenameString = ACSettingManager.getDeviceConfigFileName(HomeSettingManager.getCurrentDeviceId());
					FileOutputStream fos = new FileOutputStream(filenameString);
					inputStream = connection.getInputStream();
					BufferedReader x = new BufferedReader(new InputStreamReader(inputStream));
					String s = "";
					while ((s = x.readLine()) != null) {
						fos.write(s.getBytes());
					}
					x.close();
					fos.flush();
					fos.close();

					FileInputStream fis = new FileInputStream(filenameString);
					x = new BufferedReader(new InputStreamReader(fis));

					StringBuilder sb = new StringBuilder();
					s = "";
					while ((s = x.readLine()) != null) {
						sb.append(s);
					}

					NSDictionary rootDict =
							(NSDictionary) PropertyListParser.parse(CustomBase64.decodeFast(sb.toString()));
					x.close();
					fis.close();

					NSDictionary c;
					NSArray cs;
					// Only the first "connections" entry is read. Label, address and port replace
					// xname, xip and xport only when non-empty, and the port only when it parses
					// and Settings.portIsValid accepts it, so earlier values otherwise remain.
					if (rootDict != null) {
						mSuc = true;
						cs = (NSArray) rootDict.objectForKey("connections");
						if (cs != null && cs.count() > 0) {
							c = (NSDictionary) cs.objectAtIndex(0);
							if (c != null) {
								if (c.objectForKey("label") != null) {
									String label = c.objectForKey("label").toString();
									
									if (label != null && label.length() != 0) {
										xname = label;
									}
								}
								if (c.objectForKey("address") != null) {
									String label = c.objectForKey("address").toString();
									
									if (label != null && label.length() != 0) {
										xip = label;
									}
								}
								if (c.objectForKey("port") != null) {
									String label = c.objectForKey("port").toString();
									
									if (label != null && label.length() != 0) {
										try {
											if (Settings.portIsValid(Integer.parseInt(label))) {
												xport = label;
											}
										} catch (Exception e) {
										}
									}
								}
								
								Defs.vlog("label: " + xname + " " + xip + ":" + xport);
							}
						}
					}

					// Reached only when the file was written and parsed without an exception.
					ACSettingManager.getPmng().load();

				} catch (Exception e) {
					e.printStackTrace();
				}

				cancel();
				
				// PROJECT_FILE_DONE is sent whether or not the export worked.
				m = new Message();
				m.obj = Defs.POST_CODE_PROJECT_FILE_DONE; // export完成
				pHandler.sendMessage(m);
			}
		};
		new Thread(exportProjectRunnable).start();
	}

	public void postLogin(String usr, String pwd) {
		mUsr = usr;
		mPwd = pwd;
		// Cleared at call time so getSuc reads false even before the worker starts.
		mSuc = false;
		loginRunnable = new Runnable() {
			public void run() {
				mSuc = false;
				isInterupted = false;
				cancel();

				Message m = new Message();
				m.obj = Defs.POST_CODE_START;
				pHandler.sendMessage(m);

				try {
					String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
							"<request username=\"" + escapeXml(mUsr) +
							"\" password=\"" + Defs.md5(mPwd) +
							"\" version=\"1.0\"></request>";
					URL url = new URL(System.getProperty("d3a.engineer.url", "http://service.example/clientService/") + "queryProjectList.do");
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(Defs.HTTP_SERVER_READ_TIMEOUT); // 60s
					connection.setConnectTimeout(Defs.HTTP_SERVER_CONNECT_TIMEOUT); // 5s
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Length", content.getBytes().length + "");
					OutputStream os = connection.getOutputStream();
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					bw.write(content);
					bw.flush();
					bw.close();
					os.close();

					// お返事
					connection.connect();
					
					// A parse error or any I/O error sends POST_CODE_LOGIN_ERROR and returns; a
					// completed parse leads to LOGIN_DONE, with mSuc taken from the handler's
					// result.
					try {
						mSuc = false;
						mProjects = null;
						
						inputStream = connection.getInputStream();

						InputSource in = new InputSource(inputStream);
						in.setEncoding("UTF-8");
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// 禁止解析外部实体
						try {
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception e) {
						}
						SAXParser parser = null;
						parser = factory.newSAXParser();
						ProjectHandler ph = new ProjectHandler();
						parser.parse(in, ph);
						mSuc = ph.getRet();
						mProjects = ph.getProjects();
						inputStream.close();

					} catch (SAXException e) {
						e.printStackTrace();
						
						m = new Message();
						m.obj = Defs.POST_CODE_LOGIN_ERROR;
						pHandler.sendMessage(m);
						
						cancel();
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					
					m = new Message();
					m.obj = Defs.POST_CODE_LOGIN_ERROR;
					pHandler.sendMessage(m);
					
					cancel();
					return;
				}

				cancel();
				
				m = new Message();
				m.obj = Defs.POST_CODE_LOGIN_DONE; // 登录完成
				pHandler.sendMessage(m);
			}
		};
		new Thread(loginRunnable).start();
	}

}
