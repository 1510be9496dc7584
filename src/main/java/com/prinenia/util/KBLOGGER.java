/*
 * Static logger that drops any message below the level held in levelValue and writes the rest,
 * tagged with the caller's class and method taken from the stack trace, either to standard output
 * or, once setDebugStatus has opened a file, to that file in append mode. levelValue, logStream
 * and isFile are shared by all methods. setDebugStatus sets both the level and the target, and
 * until it opens a file all output goes to the console.
 */
package com.prinenia.util;

import com.prinenia.replication.ReplicationSlotInfo;
import com.ongres.scram.common.util.UsAsciiUtils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class KBLOGGER {

	private static final int offValue ;
	/**
	 * Starts at OFF, so nothing is logged until setLevel or setDebugStatus lowers it; volatile so
	 * a level set on one thread is seen by loggers on others.
	 */
	private static volatile int levelValue = Level.OFF.intValue();
	private static final Object fileLock;
	private static PrintWriter logStream;
	private static boolean isFile;
    
	static{
		offValue = Level.OFF.intValue();
		fileLock = new Object();
		logStream = null;
		isFile = false;
	}
    /**
	    * 记录日志信息（同时拼装调用者的类、方法、行号）
	 * @param log 日志
	 * @param level 日志级别
	 *
	 */
    public static void logLineInfo(Level level,String log) {
		if(!isLoggable(level)){
			return;
		}
    	StringBuilder sb=new StringBuilder();
    	// Index 0 of the fresh trace is this method, so index 1 is the direct caller whose class,
    	// method and line number go in brackets.
    	StackTraceElement stack[]=(new Exception()).getStackTrace();//线程中的堆栈轨迹
    	sb.append("[");
    	sb.append(stack[1].getClassName()).append("]");
    	sb.append("[");
    	sb.append(stack[1].getMethodName()).append("]");//调用者的方法
    	sb.append("[");
    	sb.append(stack[1].getLineNumber()).append("]");//调用者的行号
    	sb.append(" ");
    	sb.append(log);//log
    	sb.append(UsAsciiUtils.implements_(""));
    	if(isFile){
    		debug(sb.toString());
		}else{
			System.out.println(sb.toString());
		}
    }
    
    
    /**
     * 设置日志记录器的调试级别。                          
     * @param newLevel 指定所需的级别
     */
    public static void setLevel(Level newLevel){
    	levelValue = newLevel.intValue();
    }
    /**
     * 记录相应日志      
     * @param level 指定消息级别。
     * @param msg 日志消息
     * @param args 将替换日志消息中可选元素的参数
     */
	public static void log(Level level,String msg,Object ...args){
		if(!isLoggable(level)){
			return ;
		}
		String loggerName=new Exception().getStackTrace()[1].getClassName();
		String methodName=new Exception().getStackTrace()[1].getMethodName();
		
		String info = "";
		// Replaces each "{i}" with the i-th argument's text, or "null" for a null, feeding each
		// result into the next pass; "a {0} b {1}" with ("x", null) gives "a x b null".
		for(int i=0;i<args.length;i++){
			if(args[i] == null || args[i].toString() == null){
				info = msg.replace("{"+i+"}", "null");
			}else{
				info = msg.replace("{"+i+"}",args[i].toString());
			}
			msg = info;
		}
		info = logFormatter(loggerName,methodName)+msg;
		if(isFile){
			debug(info);
		}else{
			System.out.println(info);
		}
	}
	
    /**
     * 获取日志记录器。<br>
     * 这个方法目前为空实现，默认返回true。
     * @param iClass -类名。
     * @return 如果成功,返回true，否则，返回false
     */
   public static boolean getLogger(String iClass){
	   return true;
   }
    
	/**
	 * 检查是否记录日志。 **请先查看{@link #log(Level level,String msg,Object ...args)} **<br>
	 * 如果日志级别不低于设置的日志级别且日志未关闭，返回true。
	 * @param level 指定所需的级
	 * @return 如果是，返回true,否则返回false
	 */
	public static boolean isLoggable(Level level){
		// With the level at FINE (500), INFO (800) passes and FINEST (300) fails; nothing passes
		// while the level is OFF, and Level.ALL passes only when the level itself is ALL.
		if(!(level.intValue() < levelValue) && !(levelValue == offValue)) {
			return true;
		}else{
			return false;
		}
			
	}

	/**
	 * 记录异常。<br>
	 * @param e 异常
	 */
	public static void debug(Exception e){
		if(logStream!=null){
			e.printStackTrace(logStream);
			logStream.flush();
		}
	}
	
	/**
	 * 检查是否记录日志。 **请先查看{@link #log(Level level,String msg,Object ...args)} **<br>
	 * 如果日志级别不低于设置的日志级别且日志未关闭，记录异常信息：控制台、文件。
	 * @param level 指定所需的级
	 * @param e 异常
	 */
	public static void log(Level level,Exception e){
		if(!isLoggable(level) ){
			return ;
		}
		
		if(isFile){
			debug(e);
		}else{
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置日志的格式：日志记录的系统时间、线程id、类名、方法名。<br>
	 * @param Cname 类名
	 * @param Mname 方法名
	 * @return 格式化后的日志
	 */
	public static String logFormatter(String Cname,String Mname){
		Date date = new Date();
		// Built anew on each call because SimpleDateFormat instances are not safe to share across
		// threads.
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return "["+fm.format(date)+"] ["+Thread.currentThread().getId()+"] "+Cname+"."+Mname+": ";
	}
	
	/**
	 * 设置调试状态。<br>
	 * @param LogLevel 日志级别
	 * @param LogFile 日志信息存储位置，查看时设置为空
	 * @return 如果是，返回true,否则返回false
	 */
	public static boolean setDebugStatus(String LogLevel,String LogFile){
		synchronized(fileLock){		
			boolean flag = false;
			// Names match ignoring case; "off" returns false at once and keeps any open file, and
			// an unknown name changes nothing and opens no file.
			if("off".equalsIgnoreCase(LogLevel)){
				setLevel(Level.OFF);
				return false;
			}else if ("info".equalsIgnoreCase(LogLevel)){
				setLevel(Level.INFO);
				flag = true;
			}else if ("warning".equalsIgnoreCase(LogLevel)){
				setLevel(Level.WARNING);
				flag = true;
			}else if ("debug".equalsIgnoreCase(LogLevel)){
				setLevel(Level.FINE);
				flag = true;
			}else if ("trace".equalsIgnoreCase(LogLevel)){
				setLevel(Level.FINEST);
				flag = true;
			}
			// A null file changes only the level and leaves the output target as it was.
			if(LogFile != null && flag == true){
				try {
					// The new writer is opened before the old one is closed, so a failed open
					// leaves the previous file in use, though the method still returns true.
					PrintWriter previous = isFile ? logStream : null;
					logStream =  new PrintWriter(new FileOutputStream(LogFile, true));
					isFile = true;
					if(previous != null){
						previous.close();
					}
				} catch (Exception e) {
					System.err.println(UsAsciiUtils.implements_("") + LogFile + ReplicationSlotInfo.protected_(""));
				}
			}
			return flag;
		}
    }
	
	/**
	 * 记录日志信息。先调用{@link #setDebugStatus(String LogLevel,String LogFile)} 设置调试状态。<br>
	 * 日志信息写入调试状态设置的日志文件；未设置日志文件时不输出。
	 * @param msg 日志信息
	 */
	public static void debug(String msg){
		if(logStream!=null){
			logStream.println(msg);
			logStream.flush();
		}	
	}
}
