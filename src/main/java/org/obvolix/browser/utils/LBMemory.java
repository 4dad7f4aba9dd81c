/*
 * Logs the device's memory state and asks the browser to release memory when the system reports
 * low memory. checkMemory reads ActivityManager's overall memory info and calls freeMemory on the
 * browser instance if the lowMemory flag is set. It then logs PSS in megabytes for each running
 * process whose name contains "browser". Every exception is caught and printed, so calling it
 * never throws.
 */
package org.obvolix.browser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.obvolix.browser.LBBrowser;

/**
 * методы для работы с памятью
 */
public class LBMemory {

  public static String TAG = "obvolix_memory";

  /**
   * проверка на доступную оперативную память
   * в случае нехватки - сборка мусора в linbrowser
   *
   */
  public static void checkMemory(){

    try {
      ActivityManager activityManager =
          (ActivityManager) LBBrowser.getActivity()
              .getSystemService(Context.ACTIVITY_SERVICE);

      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(mi);
      Log.i(TAG, " ============================== \n");
      // Dividing bytes by 1024 twice gives whole megabytes by integer division; for example,
      // 1610612736 bytes logs 1536.
      Log.i(TAG, " avail " + (mi.availMem / 1024 / 1024) + "\n");
      Log.i(TAG, " threshold " + (mi.threshold / 1024 / 1024) + "\n");
      Log.i(TAG, " low " + (mi.lowMemory) + "\n");

      if (mi.lowMemory) {
        LBBrowser.getInstance().freeMemory();
        Log.i(TAG, " +++++++++++ FREE MEMORY ++++++++++ \n");
      }

      List<ActivityManager.RunningAppProcessInfo> runningProcesses =
          activityManager.getRunningAppProcesses();
      // TreeMap keeps pids in ascending order, so the per-process log lines come out sorted by
      // pid.
      Map<Integer, String> pidMap = new TreeMap<Integer, String>();
      for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
        pidMap.put(runningProcess.pid, runningProcess.processName);
      }

      Collection<Integer> keys = pidMap.keySet();

      for (int key : keys) {
        // getProcessMemoryInfo takes an array, and querying a single pid keeps each result paired
        // with the name stored for pids[0].
        int pids[] = new int[1];
        pids[0] = key;
        android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
        for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
          if (pidMap.get(pids[0]).contains("browser")) {
            Log.i(TAG,
                String.format("\t [%s] %s\n", pidMap.get(pids[0]), pidMemoryInfo.getTotalPss() / 1024));
          }
        }
      }
    }
    catch (Exception e){
      e.printStackTrace();
    }

  }
}
