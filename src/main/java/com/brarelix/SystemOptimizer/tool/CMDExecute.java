/*
 * Runs a shell command and parses its process listing into a map from process name to resident
 * memory size. run starts the command in the given working directory with error output merged into
 * standard output. It splits each line on whitespace. For rows whose user or uid column starts
 * with "app_", it stores the RSS column under the name column. Being static and synchronized, only
 * one command runs at a time across all callers.
 */
package com.brarelix.SystemOptimizer.tool;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CMDExecute {

	public static synchronized HashMap<String,Integer> run(String[] cmd, String workdirectory) {
		HashMap<String,Integer> processMemoryInfoMap=new HashMap<String, Integer>();
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);
			// With a null workdirectory nothing is started and an empty map is returned.
			if (workdirectory != null) {
				// 设置命令执行路径
				builder.directory(new File(workdirectory));
				// 将标准错误合并到标准输出
				builder.redirectErrorStream(true);
				// 启动进程
				Process process = builder.start();
				// 获取输出流
				InputStream in = process.getInputStream();
				// 包装流便于读取
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				
				String str = null;
				while ((str = reader.readLine()) != null) {
					// Trimming first keeps leading spaces from yielding an empty first field.
					String[] split = str.trim().split("\\s+");
					// the process list layout is recognised by its column count
					if (split != null && split.length == 13) {
						// In 13-column rows the user is the first field, RSS the fifth and the
						// name the last, and the number is parsed as written.
						String index_user = split[0];
						String index_rss = split[4];
						String index_name = split[12];
						if (index_user.startsWith("app_")) {
							Integer rss = new Integer(index_rss);
							// A later row with the same name overwrites the earlier value.
							processMemoryInfoMap.put(index_name, rss);
							Log.d("getProcessMemoryInfoMap****android2.2","index_name="+index_name+"********index_rss="+rss);
						}
					}
					if (split != null && split.length == 9) {
						String index_rss = split[5];
						String index_uid = split[7];
						String index_name = split[8];
						
						if (index_uid.startsWith("app_")) {
							// In 9- and 10-column rows the last character of the RSS field is
							// dropped before parsing, so "2048K" gives 2048.
							String rssString=index_rss.substring(0, index_rss.length()-1);
							Integer rss = new Integer(rssString);
							processMemoryInfoMap.put(index_name, rss);
							Log.d("getProcessMemoryInfoMap****android2.2","index_name="+index_name+"********index_rss="+rss);
						}
					}
					
					if (split != null && split.length == 10) {
						String index_rss = split[6];
						String index_uid = split[8];
						String index_name = split[9];
						if (index_uid.startsWith("app_")) {
							String rssString=index_rss.substring(0, index_rss.length()-1);
							Integer rss = new Integer(rssString);
							processMemoryInfoMap.put(index_name, rss);
							Log.d("getProcessMemoryInfoMap****android4.0","index_name="+index_name+"********index_rss="+rss);
						}
					}
					
				}
				if (in != null) {
					in.close();
				}
				if (reader != null) {
					reader.close();
				}
			}
		} catch (IOException ex) {
			// An I/O failure is only printed, and the entries parsed so far are still returned.
			ex.printStackTrace();
		}
		return processMemoryInfoMap;
	}

}
