// Stand-in for the maker's flow-check server (HttpHelper.getFlowCheckResult, ".../android/v1/androidsms/check_sms/?n="),
// which can't be had. It takes the DES-encrypted, Base64, URL-encoded JSON the app sends ({"msg": operator's reply SMS, ...}),
// reads the used and left mobile data out of the SMS text and answers {"error":"0","used":"<bytes>","left":"<bytes>"}
// as Tools.saveCheckMsg parses it ("0" and "0" when the text holds neither). Loopback only.
// Start: java -cp target/classes com.brarelix.flowcheck.FlowCheckServer [port]   (default 8765)
package com.brarelix.flowcheck;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class FlowCheckServer {

	// the app's key (tool.EncrypDES)
	private static final String KEY = "YOUR_DES_KEY_HERE";
	private static final String USED = "(使用|消耗|已用|消费)";
	private static final String LEFT = "(剩余|剩|余|可用)";

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/android/v1/androidsms/check_sms/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String q = ex.getRequestURI().getRawQuery();
					String msg = readMsg(decrypt(URLDecoder.decode(q.substring(q.indexOf("n=") + 2), "UTF-8")));
					byte[] out = ("{\"error\":\"0\",\"used\":\"" + find(msg, USED) + "\",\"left\":\""
							+ find(msg, LEFT) + "\"}").getBytes("UTF-8");
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					try {
						ex.sendResponseHeaders(400, -1);
					} catch (Exception e1) {
					}
				}
				ex.close();
			}
		});
		server.start();
		return server;
	}

	static String decrypt(String b64) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(KEY.getBytes())));
		return new String(cipher.doFinal(Base64.getDecoder().decode(b64)), "UTF-8");
	}

	// the "msg" string of the JSON object the app sends
	static String readMsg(String json) {
		Matcher m = Pattern.compile("\"msg\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) {
			return "";
		}
		String s = m.group(1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// bytes named by the first figure with a unit after one of the marks, 0 when there is none
	static long find(String msg, String marks) {
		Matcher m = Pattern.compile(marks + "[^0-9]{0,20}?([0-9]+(?:\\.[0-9]+)?)\\s*([GMK]?)B?",
				Pattern.CASE_INSENSITIVE).matcher(msg.replace(" ", ""));
		while (m.find()) {
			String unit = m.group(3).toUpperCase();
			if (unit.length() == 0 && !m.group(0).toUpperCase().endsWith("B")) {
				continue;
			}
			double f = Double.parseDouble(m.group(2));
			int shift = "G".equals(unit) ? 30 : "M".equals(unit) ? 20 : "K".equals(unit) ? 10 : 0;
			return (long) (f * (1L << shift));
		}
		return 0;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("flow-check stand-in on http://127.0.0.1:" + port + "/android/v1/androidsms/check_sms/");
	}
}
