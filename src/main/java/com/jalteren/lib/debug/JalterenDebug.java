package com.jalteren.lib.debug;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Debug methods that must be used instead of Android Log methods to manage the logging
 * to the required output (Android LogCat) or file.
 *
 */
public class JalterenDebug {
	
	private static final String LOG_FILE_PATH = "jalteren_logs";
	public static final String LOG_FILE_NAME = "jalteren_traffic.log";
	public static final String DEVICE_INFO_FILE_NAME = "device_info.txt";
	public static final String SCREENSHOT_FILE_NAME = "screenshot.png"; 
	public static final String SCREENSHOT_MAP_FILE_NAME = "screenshot_map.png"; 
	
	
	/**
	 * Gates every LogD/LogE/LogW/LogError/logVerbose call. While false, nothing reaches LogCat or
	 * the file.
	 */
	private static boolean isDebugEnabled = false;
	private static Calendar timebombDate = new GregorianCalendar();
	private static String timeBombFormat = "yyyy-MM-dd";
	private static boolean isFileLoggingEnabled;
	private static boolean isFileLoggingReady;
	private static File cacheDirPath;
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes for all files in the log folder together.
     */
    private static final long MAX_LOG_SIZE = 5 * 1024 * 1024;
	
    private final static int MB = 1048576;
	
	static
	{
		if (!TextUtils.isEmpty("2016-04-21"))
		{
			timebombDate.setTimeInMillis(Utility.parseTimeToMs("2016-04-21", timeBombFormat));
		}
		
		// Read once when the class loads; setFileLoggingEnabled changes it only in memory here.
		isFileLoggingEnabled = UserPreferences.isFileLoggingEnabled();
		isFileLoggingReady = false;
	}

	private static PrintWriter logFileWriter;
	private static String currentLogFilePath;
	private enum LogType {Error, Warning, Debug, Verbose};
	private static class LogEntity{
		String fileName;
		String className;
		String methodName;
		String msg;
		String verboseMsg;
		int lineNum;
		LogType type;
	}
	
	public static final boolean isOnEmulator()
	{
		return Build.MODEL.equals("google_sdk") || Build.MODEL.equals("sdk");
	}
	
	public static boolean isDebugEnabled()
	{
		return isDebugEnabled; 
	}
	
	/**
	 * Set the path in which to create the jalteren log folder.
	 * Internally, if the SD card is not found, this will be used.
	 */
	public static void setCacheDirPath(File path)
	{
		JalterenDebug.cacheDirPath = path;
	}
	
	/**
	 * Check whether the current build has expired based on the time bomb date.
	 * 
	 * An empty time bomb date disables the check.
	 * 
	 * @return TRUE if the build has expired.
	 */
	public static boolean hasTimebombExpired()
	{
		GregorianCalendar now = new GregorianCalendar();
		
		// An empty literal disables the check. Otherwise the build counts as expired only strictly
		// after timebombDate.
		if (TextUtils.isEmpty("2016-04-21"))
			return false;
				
		if (now.after(timebombDate))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Enable file logging to debug the application. The logging will be done to the SD card 
	 * unless the SD card is not available, in which case the file will be saved to
	 * the Internal app space. Please note that the file logging works only if debugging 
	 * is turned on.
	 * @param fileLoggingEnabled
	 */
	public static void setFileLoggingEnabled(boolean fileLoggingEnabled) {
		isFileLoggingEnabled = fileLoggingEnabled;
		// Enabling does not open a file; the file is opened on the next logged line.
		if (!fileLoggingEnabled){
			closeLogFile();
		}
	}
	
	/**
	 * Checks whether file logging is enabled.
	 * @return True if file logging is enabled else false
	 */
	public static boolean isFileLoggingEnabled(){
		return isFileLoggingEnabled;
	}

	/**
	 * Stops file logging.
	 */
	public static void stopFileLogging(){
		// Leaves isFileLoggingEnabled set, so the next logged line reopens a file.
		if (isFileLoggingEnabled && isFileLoggingReady){
			closeLogFile();
		}
	}
	
	/**
	 * Closes first so an earlier writer is released. On failure it closes again, leaving
	 * isFileLoggingReady false so the next logged line retries.
	 */
	private static void initialiseFileLogging(){
		closeLogFile();
		try {
			openLogFile();
		} catch (Exception e) {
			e.printStackTrace();
			closeLogFile();
		} 
	}

	@TargetApi(8)
    private static synchronized void openLogFile() throws Exception{
		// Prefers external storage when mounted and falls back to cacheDirPath otherwise. If that
		// is null, no file is opened and logging stays not ready.
		File path = null;
		String extStorageState = Environment.getExternalStorageState();
		if (extStorageState.equals(Environment.MEDIA_MOUNTED)){
			// getExternalStoragePublicDirectory exists only from API 8, which is why the method is
			// marked @TargetApi(8).
			if (Build.VERSION.SDK_INT > 7){
				path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM);
			} else {
				path = Environment.getExternalStorageDirectory();
			}
				
		} else {
			path = cacheDirPath;
		}

		if (path != null){
			path = new File (path.getAbsolutePath() + "/" + LOG_FILE_PATH);
			path.mkdirs();
			runCleanUp(path);
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			int year = cal.get(Calendar.YEAR);
			String month = String.format("%02d", (cal.get(Calendar.MONTH) + 1));
			String date = String.format("%02d", cal.get(Calendar.DATE));
			String hour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
			// The name is fixed when the file is opened, as YYYY_MM_DD_HH_jalteren_traffic.log. A new
			// hour only starts a new file when logging reopens. Reopening within the same hour
			// appends to the existing file.
			File logFile = new File(path, year + "_" + month + "_" + date + "_" + hour + "_" + 
					LOG_FILE_NAME);
			try {
				logFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
			} catch (Exception ex) {
				// Removes a file that may have been created before the writer failed, then
				// rethrows so initialiseFileLogging can reset state.
				logFile.delete();
				throw ex;
			}
			isFileLoggingReady = true;
			// Holds the folder, not the log file itself.
			currentLogFilePath = logFile.getParent();
		} else {
			isFileLoggingReady = false;
		}
	}
	
	private static synchronized void closeLogFile(){
		if (logFileWriter != null){	
			logFileWriter.flush();
			logFileWriter.close();
			logFileWriter = null;
		}
		isFileLoggingReady = false;
		currentLogFilePath = null;
	}
	
	public static String getCurrentLogFilePath(){
		return currentLogFilePath;
	}
	
	/**
	 * Debug-level logging
	 * @param msg
	 */
	public static void LogD(String msg)
	{
		LogEvent(msg, null, LogType.Debug);
	}
	
	/**
	 * Debug-level logging
	 * @param msg
	 * @param ex
	 */
	public static void LogD(String msg, Throwable ex)
	{
		LogEvent(msg, ex, LogType.Debug);
	}
	
	/**
	 * Error-level logging
	 * @param msg
	 */
	public static void LogE(String msg)
	{
		LogEvent(msg, null, LogType.Error);
	}
	
	/**
	 * Error-level logging
	 * @param msg
	 * @param ex
	 */
	public static void LogE(String msg, Throwable ex)
	{
		LogEvent(msg, ex, LogType.Error);
	}
	
	/**
	 * Warning-level logging
	 * @param msg
	 */
	public static void LogW(String msg)
	{
		LogEvent(msg, null, LogType.Warning);
	}
	
	/**
	 * Warning-level logging
	 * @param msg
	 * @param ex
	 */
	public static void LogW(String msg, Throwable ex)
	{
		LogEvent(msg, ex, LogType.Warning);
	}
	
	public static void LogError(Throwable ex)
	{
		LogEvent("[Error]", ex, LogType.Error);
	}
	
	public static void LogBatteryLevel(Context context)
	{
	}
	
	/**
	 * Logs the given objects, separated by commas, at verbose level.
	 * @param objs the variables to log
	 */
	public static void logVerbose(Object... objs)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < objs.length; ++i)
		{
			sb.append(objs[i]);
			if (i < objs.length - 1)
				sb.append(", ");
		}
		LogEvent(sb.toString(), null, LogType.Verbose);
	}
	
	private static void LogEvent(String msg, Throwable exception, LogType type)
	{
		if (isDebugEnabled())
		{
			StringBuilder logMsgBuilder = new StringBuilder(msg);
			
			// Only toString of the cause and of the exception are added, cause first, with no
			// stack trace.
			if (exception != null)
			{
				if (exception.getCause() != null)
				{
					logMsgBuilder.append('\n');
					logMsgBuilder.append(exception.getCause().toString());
				}
				logMsgBuilder.append('\n');
				logMsgBuilder.append(exception.toString());
			}
			String logMsg = logMsgBuilder.toString();
			LogEntity log = generateLogEntity(logMsg, type);
			logToFile(log);
			// Error and Verbose send the "Class (method:line): msg" form. Warning and Debug send
			// the bare message. Verbose goes to Log.d.
			switch (type){
				case Error:
					Log.e(log.fileName, log.verboseMsg);
					break;
				case Verbose:
					Log.d(log.fileName, log.verboseMsg);
					break;
				case Warning:
					Log.w(log.fileName, logMsg);
					break;
				case Debug:
					Log.d(log.fileName, logMsg);
					break;
			}
		}
	}

	private static LogEntity generateLogEntity(String msg, LogType type){
		LogEntity log = new LogEntity();
		// Index 5 assumes exactly this call depth: a public Log method calls LogEvent, which calls
		// generateLogEntity. Adding or removing a level in between tags every line with the wrong
		// caller.
		StackTraceElement stackElem = Thread.currentThread().getStackTrace()[4+1];
		// split takes a regex, so the dot matches any character. Only the text before the first
		// match is kept.
		log.fileName = stackElem.getFileName().split(".java")[0];
		int classNameIndex = stackElem.getClassName().lastIndexOf('.')+1;
		log.className = stackElem.getClassName().substring(classNameIndex);
		log.methodName = stackElem.getMethodName();
		log.lineNum = stackElem.getLineNumber();
		log.type = type;
		log.msg = msg;
		log.verboseMsg = String.format("%s (%s:%s): %s", log.className, log.methodName, log.lineNum, log.msg);
		return log;
	}

	/**
	 * Opens the file lazily on the first line written. After a write error it reopens once for the
	 * next line. The line that failed is not rewritten.
	 */
	private static synchronized void logToFile(LogEntity log){
		if (isFileLoggingEnabled){
			if (!isFileLoggingReady){
				initialiseFileLogging();
			}

			if (isFileLoggingReady){	
				logFileWriter.println(getFileLogMsg(log));
				logFileWriter.flush();
				if (logFileWriter.checkError()){
					if (isFileLoggingEnabled){
						initialiseFileLogging();
					}
				}
			} 
		}
	}
	
	private static String getFileLogMsg(LogEntity log){
		StringBuilder fileLogMsg = new StringBuilder();
		switch (log.type)	{
			case Error:
				fileLogMsg.append("****** ERROR ******");
				fileLogMsg.append("\t");
				break;
			case Warning:
				fileLogMsg.append("****** WARNING ******");
				fileLogMsg.append("\t");
				break;
		}
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Fields are not zero-padded, so 9:05:03.007 is written 9:5:3.7.
		fileLogMsg.append(cal.get(Calendar.YEAR));fileLogMsg.append("-");
		fileLogMsg.append(cal.get(Calendar.MONTH)+1);fileLogMsg.append("-");
		fileLogMsg.append(cal.get(Calendar.DATE));fileLogMsg.append(" ");
		fileLogMsg.append(cal.get(Calendar.HOUR_OF_DAY));fileLogMsg.append(":");
		fileLogMsg.append(cal.get(Calendar.MINUTE));fileLogMsg.append(":");
		fileLogMsg.append(cal.get(Calendar.SECOND));fileLogMsg.append(".");
		fileLogMsg.append(cal.get(Calendar.MILLISECOND));fileLogMsg.append("\t");
		fileLogMsg.append(log.fileName);fileLogMsg.append("(");
		fileLogMsg.append(log.methodName);fileLogMsg.append(":");
		fileLogMsg.append(log.lineNum);fileLogMsg.append(")");fileLogMsg.append("\t");
		fileLogMsg.append(log.msg);
		return fileLogMsg.toString();
	}
	
	/**
	 * Runs on its own thread, so it does not block opening the log. File names start with
	 * year_month_day_hour, so the natural File sort puts the oldest first. Deletion goes from
	 * oldest to newest until the folder totals under MAX_LOG_SIZE. Example: three 2 MB files make
	 * 6 MB; deleting the oldest leaves 4 MB and stops.
	 */
	private static void runCleanUp(final File path){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (path.exists()){
						long result = 0;
					    File[] fileList;
					    fileList = path.listFiles();
					    ArrayList<File> fileCollections = new ArrayList<File>();
					    for(int i=0; i < fileList.length; i++)
					    {
					        if(fileList[i].isDirectory() == false)
					        {
					            result = result + fileList[i].length();
					            fileCollections.add(fileList[i]);
					        }
					    }
					    Collections.sort(fileCollections);
					    if (result >  MAX_LOG_SIZE){
					    	for (File f : fileCollections){
					    		if (result < MAX_LOG_SIZE){
					    			break;
					    		}
					    		long size = f.length();
					    		if (f.delete()){
					    			result = result - size;
					    		}
					    	}
					    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Writes straight to LogCat at verbose level, whatever isDebugEnabled is, and never to the
	 * file.
	 */
	public final static void logHeap(Class<?> clazz) {
        // The long is divided as a double, so the fraction is kept.
        // 3,670,016 bytes gives 3.50.
        double allocated = android.os.Debug.getNativeHeapAllocatedSize()/(double) MB;
        double available = android.os.Debug.getNativeHeapSize()/(double) MB;
        double free = android.os.Debug.getNativeHeapFreeSize()/(double) MB;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        
        String alloString = df.format(allocated) + "MB of ";
        String availableString = df.format(available) + "MB (";
        String freeString = df.format(free) + "MB free)\n";
        
        String alloStringV = df.format(Runtime.getRuntime().totalMemory()/(double) MB) + "MB of ";
        String availableStringV = df.format(Runtime.getRuntime().maxMemory()/(double) MB) + "MB (";
        String freeStringV = df.format(Runtime.getRuntime().freeMemory()/(double) MB) + "MB free)\n";
        
        
        // Memory usage in details
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        // MemoryInfo totals are in kilobytes, so dividing by 1024.0 gives megabytes.
        String totalPss = String.format("Pss=%.2f MB, ", memoryInfo.getTotalPss() / 1024.0);
        String totalPrivateDirty = String.format("Private=%.2f MB, ", memoryInfo.getTotalPrivateDirty() / 1024.0);
        String totalSharedDirty = String.format("Shared=%.2f MB\n", memoryInfo.getTotalSharedDirty() / 1024.0);
        
        Log.v(clazz.getSimpleName(), "debug. =================================\n" + 
        		"debug.heap native: allocated " + alloString + availableString + freeString + 
        		"debug.memory: allocated: " + alloStringV + availableStringV +  freeStringV + 
        		"Memory: " + totalPss + totalPrivateDirty + totalSharedDirty);
    }
}
