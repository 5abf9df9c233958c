/*
 * Keeps a set of package names and, once started, runs a ProcessMonitorTask on a timer every 20
 * seconds after a 20-second delay. Each run asks getTopActivity for the foreground package, checks
 * it with containsApp, and uses foregroundFlag to remember across runs whether a monitored app was
 * last on top.
 */
package com.renbevio.core.managers.process;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.renbevio.tools.AppLogger;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

public class ProcessMonitor {
        
        final static String      TAG  = ProcessMonitor.class.getName();
        
        Context context;
        private ActivityManager  activityManager;
        private Timer      timer;

        /**
         * Set when a monitored app was in the foreground at the last check
         */
        boolean     foregroundFlag;
        /**
         * A raw TreeSet keeps the names sorted and unique, so adding a duplicate has no effect,
         * while adding a null name throws.
         */
        private Set monitoredApps;

        public ProcessMonitor(Context context) {
                this.context = context;
                
                this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                timer      = null;
                foregroundFlag = false;
                this.monitoredApps = new TreeSet();

        }

        /**
         * Start the process monitor
         */
        public void start() {

                // A daemon timer does not keep the process alive; stop cancels whichever timer
                // this field holds.
                timer = new Timer(true);

                timer.scheduleAtFixedRate(new ProcessMonitorTask(this), 
                                20000L, 
                                20000L);

        }


        /**
         * Stop the process monitor
         */
        public void stop() {

                if (timer != null) timer.cancel();
                timer = null;
        }

        public ComponentName getTopActivity() {
                // Only the first running task is read, taken as the foreground one; an empty list
                // makes get(0) throw.
                List<ActivityManager.RunningTaskInfo> taskList = this.activityManager.getRunningTasks(1);

                AppLogger.logDebug(TAG, "CURRENT Activity ::" + taskList.get(0).topActivity.getClassName());

                return taskList.get(0).topActivity; 
        }

        public void addApp(String packageName) {
                monitoredApps.add(packageName);
        }
        public void removeApp(String packageName) {
                monitoredApps.remove(packageName);
        }

        public boolean containsApp(String packageName){
                return monitoredApps.contains(packageName);
        }

}
