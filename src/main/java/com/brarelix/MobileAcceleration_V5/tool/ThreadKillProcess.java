/*
 * Builds a list of installed apps' process names, leaving out whitelisted apps, the app's own
 * process and a set of system, launcher and clock processes. It then walks the running processes
 * and stops each listed one that is not in the foreground. Without root, each package is stopped
 * right away through ActivityManager.restartPackage. With root, the package names are collected
 * and run as one shell script: it first exports a classpath to a jar copied from a raw resource,
 * then runs one app_process line per package. At the end, a what 100 message sends the freed
 * memory and the process count to the handler.
 */
package com.brarelix.MobileAcceleration_V5.tool;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ThreadKillProcess extends Thread {

    private Handler handler;
    /**
     * Package names queued for the root path; filled during run and then handed to
     * doRootKillProcess in one batch.
     */
    private List<String> pkgNames;
    private Context context;
    /** 共计清理 */
    private int totalCleanAppMemory = 0;
    /**
     * Set in run from Tools.hasRootAccess, and only when the running-process list is non-null; it
     * chooses between restartPackage and the root script.
     */
    private boolean hasRoot = false;

    public ThreadKillProcess(Context mContext, Handler mHandler) {
        this.handler = mHandler;
        this.context = mContext;
        totalCleanAppMemory = 0;
        pkgNames = new ArrayList<String>();
    }

    @Override
    public void run() {
        if (context != null) {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            HashSet<String> procNames = new HashSet<String>();
            int killPstCount = 0;
            PackageManager pkgMg = context.getPackageManager();
            // This process name is never added to procNames, so the cleaner does not stop its own
            // process.
            String selfPName = context.getApplicationInfo().processName;
            List<PackageInfo> paklist = pkgMg.getInstalledPackages(0);
            if (paklist != null) {
                for (PackageInfo packageInfo : paklist) {
                    String pName = packageInfo.applicationInfo.processName;
                    String spPath = packageInfo.packageName;
                    String sprStr = Tools.getSprStr(context, spPath, "0");
                    // Only a stored value of "1" under the package name marks it as whitelisted;
                    // the default "0" leaves it open to cleaning.
                    boolean white = sprStr.equals("1");
                    // Besides the exact names, any name starting with com.android, com.htc or
                    // com.google.process, or containing clock or launcher, is skipped, so
                    // com.example.clockwidget is kept as well.
                    if (!white && !pName.equals(selfPName) && !pName.equals("com.android.phone")
                            && !pName.equals("android.process.acore") && !pName.equals("com.android.systemui")
                            && !pName.equals("com.android.launcher") && !pName.equals("com.android.wallpaper")
                            && !pName.equals("com.android.wallpaper.livepicker")
                            && !pName.equals("com.android.inputmethod") && !pName.equals("com.android.bluetooth")
                            && !pName.equals("com.android.alarmclock") && !pName.startsWith("com.htc")
                            && !pName.startsWith("com.android") && !pName.startsWith("com.google.process")
                            && !pName.contains("clock") && !pName.contains("launcher")) {
                        // A set, because several packages can share one process name and each name
                        // only needs to be matched once.
                        procNames.add(pName);
                    }
                }
            }
            List<RunningAppProcessInfo> runningProList = mActivityManager.getRunningAppProcesses();
            if (runningProList != null) {
                hasRoot = Tools.hasRootAccess(context);
                for (RunningAppProcessInfo ai : runningProList) {
                    // Running processes are matched by process name, not package name, against the
                    // set built above.
                    if (ai != null && procNames.contains(ai.processName)) {
                        // 只清理非前台进程
                        if (ai.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            int[] myMempid = new int[] { ai.pid };
                            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
                            // Memory is read before the process is stopped; otherPss is in
                            // kilobytes, and the count rises once per process even when it hosts
                            // several packages.
                            int memSize = memoryInfo[0].otherPss;
                            totalCleanAppMemory += memSize;
                            killPstCount++;
                            // A process can host several packages, and each one is stopped or
                            // queued on its own.
                            for (String pkgName : ai.pkgList) {
                                if (hasRoot) {// ROOT
                                    if (pkgNames != null) {
                                        pkgNames.add(pkgName);
                                    }
                                    Tools.LogD("root kill process name : " + pkgName);
                                } else { // 非ROOT
                                    mActivityManager.restartPackage(pkgName);
                                }
                            }
                        }
                    }
                }

                if (hasRoot) {
                    // One script for all queued packages runs after the loop, with the -fs flag
                    // passed to every line.
                    doRootKillProcess(pkgNames, "-fs ");
                }
            }

            if (handler != null) {
                Message msg = new Message();
                msg.what = 100;
                // Kilobytes divided by 1024 with truncation, so 2560 KB is sent as 2.
                msg.arg1 = totalCleanAppMemory / 1024;
                msg.arg2 = killPstCount;
                handler.sendMessage(msg);
            }
        } else {
            if (handler != null) {
                // With no context, the handler still gets what 100, with arg1 and arg2 left at 0.
                handler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * ROOT下清理进程
     */
    boolean doRootKillProcess(List<String> pkgNames, String flag) {
        // The CLASSPATH export comes first so that each app_process line after it can load its
        // class. The method returns true only when the script exits with 0, and false for a null
        // list or any exception.
        if (pkgNames != null) {
            boolean success = false;
            StringBuffer sb = new StringBuffer();
            String forceStopJar = exportForceStopJar();
            sb.append(forceStopJar).append("\n");
            for (String pkgName : pkgNames) {
                String killCmd = appProssBat(pkgName, flag);
                sb.append(killCmd).append("\n");
            }

            StringBuilder outMsg = new StringBuilder();
            String bats = sb.toString();
            Tools.LogD("root kill bat str :  " + bats);
            try {
                int exitCode = Tools.runScript(context, bats, outMsg, true);
                success = exitCode == 0;
            } catch (Exception e) {
            }
            return success;
        } else {
            return false;
        }
    }

    /**
     * For com.example.app with flag "-fs " this returns "/system/bin/app_process /system/bin
     * com.brarelix.mobile.LFS -fs  com.example.app" plus a newline; /system/bin serves as both the
     * executable's directory and the directory argument.
     */
    String appProssBat(String pkgName, String flag) {
        String java = "/system/bin";
        String bin = "/system/bin";
        String jarClass = "com.brarelix.mobile.LFS";
        bin = String.format("%s/%s %s %s %s\n", java, "app_process", bin, jarClass, flag + " " + pkgName);
        return bin;
    }

    /**
     * Copies raw resource op2 into the app's private files as op2.jar on first use and reuses that
     * file afterwards. Either way it returns an "export CLASSPATH=<path>" line, and the path is
     * returned even if the copy threw.
     */
    String exportForceStopJar() {
        String bin = "op2.jar";
        String jarpath = null;
        File file = context.getFileStreamPath(bin);
        if (file != null && file.exists()) {
            jarpath = file.getAbsolutePath();
        } else {
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                InputStream in = context.getResources().openRawResource(R.raw.op2);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            jarpath = file.getAbsolutePath();
        }
        return String.format("export CLASSPATH=%s\n", jarpath);
    }

}
