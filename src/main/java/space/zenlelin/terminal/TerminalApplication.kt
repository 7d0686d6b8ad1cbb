/*
 * Sets up the whole process: supplies its own WorkManager configuration and initializes
 * WorkManager with it by hand, installs a crash handler, initializes TerminalConfig and refreshes
 * P2pApiClient on an IO coroutine. The crash handler writes the crash to last_crash.txt, tries to
 * relaunch MainActivity in a fresh task with "extra_diagnostic_mode" set, and then kills the
 * process with exit code 10. Each start-up step is wrapped so that a failure is logged instead of
 * stopping start-up.
 */
package space.zenlelin.terminal

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import space.zenlelin.terminal.p2p.P2pApiClient

class TerminalApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()

    override fun onCreate() {
        super.onCreate()
        
        val application = this

        // Installed before the other init steps so their crashes are caught too; each crash
        // overwrites the previous file.
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            try {
                Log.e("TerminalCrash", "FATAL CRASH on [${thread.name}]: ${exception.message}", exception)
                
                val crashFile = File(application.filesDir, "last_crash.txt")
                crashFile.writeText(
                    "Timestamp: ${System.currentTimeMillis()}\n" +
                    "Thread: ${thread.name}\n" +
                    android.util.Log.getStackTraceString(exception)
                )
                
                val intent = Intent(application, MainActivity::class.java).apply {
                    // NEW_TASK is required to start an activity from an Application context;
                    // CLEAR_TASK drops the crashed task's activities.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("extra_diagnostic_mode", true)
                }
                application.startActivity(intent)
            } catch (t: Throwable) {
                // If writing the file or launching fails, the finally still kills the process, so
                // both paths end in exit code 10.
                try {
                    Log.e("TerminalCrash", "Failed to launch crash diagnostic screen: ${t.message}", t)
                } finally {
                    android.os.Process.killProcess(android.os.Process.myPid())
                    exitProcess(10)
                }
            }
            
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(10)
        }

        try {
            // A failure here, such as WorkManager already being initialized, is only logged.
            WorkManager.initialize(this, workManagerConfiguration)
        } catch (e: Throwable) {
            Log.w("TerminalApplication", "WorkManager manual init fallback: ${e.message}")
        }
        
        try {
            TerminalConfig.init(this)
            
            val isOpenPlay = packageName == "space.zenlelin.pay"
            
            // The outer try covers only launching this coroutine, so refresh errors are caught and
            // logged inside it.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    P2pApiClient.refresh(this@TerminalApplication)
                } catch (e: Throwable) {
                    Log.w("TerminalApplication", "P2P refresh error: ${e.message}")
                }
            }
        } catch (e: Throwable) {
            Log.e("TerminalApplication", "Critical error in TerminalApplication.onCreate: ${e.message}", e)
        }
    }
}
