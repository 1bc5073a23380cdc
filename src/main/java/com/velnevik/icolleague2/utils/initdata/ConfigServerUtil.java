/*
 * Parses an XML stream, decrypted first through JQEncrypt when asked, and copies the text of each
 * recognized element into the matching field of the ServerConfig singleton. getInst keeps one
 * lazily created static instance, and only the stream-taking constructor or buildConfig does any
 * parsing. buildConfig empties InitConfig's cleared lists, then walks the parser events and
 * lowercases every tag name before comparing it, so element names match regardless of case. Parse
 * and I/O errors are printed and swallowed, which leaves whatever fields were already assigned in
 * place, and the stream in use is closed in the finally block.
 */
package com.velnevik.icolleague2.utils.initdata;

import android.util.Log;
import android.util.Xml;

import com.velnevik.icolleague2.utils.JQEncrypt;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigServerUtil {
	private static ConfigServerUtil configServerUtil;

	/**
	 * Parses only when it creates the instance: once any getInst has run, later calls ignore both
	 * arguments and return the existing object without reading the new stream.
	 */
	public static ConfigServerUtil getInst(InputStream inputStream,
                                           boolean needEncript) {
		if (configServerUtil == null) {
			configServerUtil = new ConfigServerUtil(inputStream, needEncript);
		}
		return configServerUtil;
	}

	/**
	 * Creates an instance without parsing, so if this runs first, a later getInst(stream, flag)
	 * returns it and that stream is never read.
	 */
	public static ConfigServerUtil getInst() {
		if (configServerUtil == null) {
			configServerUtil = new ConfigServerUtil();
		}
		return configServerUtil;
	}

	/**
	 * Because the constructor is public, every new instance parses again and writes into the same
	 * ServerConfig singleton.
	 */
	public ConfigServerUtil(InputStream inputStream, boolean needEncript) {
		// 解析数据
		buildConfig(inputStream, needEncript);

	}

	public ConfigServerUtil() {
	}

	/**
	 * A null stream does nothing at all, not even the InitConfig clear. ServerConfig fields are
	 * never reset, so a field whose element is missing from the new XML keeps its previous value.
	 */
	public void buildConfig(InputStream inputStream, boolean needEncript) {
		if (inputStream != null) {
			InitConfig.getInstance().clear();
			XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
                // The decrypted stream replaces the local reference, so the finally block closes
                // that stream.
                if(needEncript)
                    inputStream = JQEncrypt.deccriptInputStream(inputStream);

				pullParser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
                        // Logs every start tag, including names that match nothing below.
                        Log.i("buildConfig",pullParser.getName());

						// Example: an element written as <IM-PORT> is lowercased to "im-port" and
						// matches the im-port check below. nextText moves the parser to the
						// element's end tag, and an element that contains child tags makes it
						// throw, which ends the whole parse.
						if (pullParser.getName().toLowerCase().equals("net-type")) {
							ServerConfig.getInstance().netType = pullParser
									.nextText();
						}
						// Ports are kept as raw strings. No numeric check is made, so any text
						// passes through unchanged.
						if (pullParser.getName().toLowerCase().equals("http-port")) {
							ServerConfig.getInstance().httpPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase().equals("image-port")) {
							ServerConfig.getInstance().imagePort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase().equals("im-server")) {
							ServerConfig.getInstance().imServer = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase().equals("im-port")) {
							ServerConfig.getInstance().imPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase().equals("emm-serverhost")) {
							ServerConfig.getInstance().emmServer = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase().equals("emm-apiport")) {
							ServerConfig.getInstance().emmApiPort = pullParser
									.nextText();
						}
						if(pullParser.getName().toLowerCase().equals("emm-mdmservice-port")){
                            ServerConfig.getInstance().emmMDMPort = pullParser.nextText();
                        }
						if (pullParser.getName().toLowerCase()
								.equals("emm-gateway-http-port")) {
							ServerConfig.getInstance().emmGatewayPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("emm-gateway-socket-port")) {
							ServerConfig.getInstance().emmPorxySocketPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("emm-tunnel-host")) {
							ServerConfig.getInstance().emmTunnelHost = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("emm-tunnel-port")) {
							ServerConfig.getInstance().emmTunnelPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("cloud-disk-net-type")) {
							ServerConfig.getInstance().cloudDiskNetType = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("cloud-disk-host")) {
							ServerConfig.getInstance().cloudDiskHost = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("cloud-disk-port")) {
							ServerConfig.getInstance().cloudDiskPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xiaoyu-net-type")) {
							ServerConfig.getInstance().xiaoyuNetType = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xiaoyu-host")) {
							ServerConfig.getInstance().xiaoyuHost = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xiaoyu-port")) {
							ServerConfig.getInstance().xiaoyuPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xmas-net-type")) {
							ServerConfig.getInstance().xmasNetType = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xmas-host")) {
							ServerConfig.getInstance().xmasHost = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xmas-port")) {
							ServerConfig.getInstance().xmasPort = pullParser
									.nextText();
						}
						// This element fills the field named encryptdata, and xmas-keycode fills
						// xmasKey, so the field names do not follow the tag names.
						if (pullParser.getName().toLowerCase()
								.equals("xmas-encryptdata")) {
							ServerConfig.getInstance().encryptdata = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("xmas-keycode")) {
							ServerConfig.getInstance().xmasKey = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("icmail-net-type")) {
							ServerConfig.getInstance().icmailNetType = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("icmail-host")) {
							ServerConfig.getInstance().icmailHost = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("icmail-port")) {
							ServerConfig.getInstance().icmailPort = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("icmail-encryptdata")) {
							ServerConfig.getInstance().icmailEncryptdata = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("icmail-keycode")) {
							ServerConfig.getInstance().icmailKey = pullParser
									.nextText();
						}
						if (pullParser.getName().toLowerCase()
								.equals("https-ssl")) {
							ServerConfig.getInstance().httpsSSLName = pullParser
									.nextText();
						}
                    //增加登陆方式的配置
                    if (pullParser.getName().toLowerCase()
                            .equals("logininmethod")) {
                        // The tag compared is "logininmethod" after lowercasing, so an element
                        // spelled with "logininmethod" in any letter case sets loginMethod.
                        ServerConfig.getInstance().loginMethod = pullParser
                                .nextText();
                    }



                        break;

					case XmlPullParser.END_TAG:
						break;

					default:
						break;

					}
					// Text, comment and other events fall through to the default branch and are
					// skipped until the next start tag.
					eventType = pullParser.next();// 需要的是next
				}

			} catch (XmlPullParserException e) {
				// The loop stops at the first error, and fields set before it stay set.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
                // The stream is closed whether parsing succeeded or not.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			}
		}
	}
}
