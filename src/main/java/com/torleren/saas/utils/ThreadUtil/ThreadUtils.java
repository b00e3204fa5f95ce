/*
 * Lazily builds one shared cached thread pool and one instance of this class, then hands
 * Runnables, including CreatControlThread tasks, to that pool. The constructor is private, so
 * callers can only get the instance through getThreadMessager, and that call creates the pool
 * before returning the instance that submits to it.
 */
package com.torleren.saas.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

	private static ThreadUtils threadUtils = null;
	/**
	 * threadpool--线程池
	 */
	public static ExecutorService executorService = null;
	/**
	 * 控制线程--<集合内部存储了所有需要控制的线程队列>
	 */
	public static ArrayList<Thread> list = new ArrayList<Thread>();
	/**
	 * 创建一个单例模式<对外防止构造对象>
	 */
	public static synchronized ThreadUtils getThreadMessager() {
		//创建线程池
		if (executorService == null) {
			// A cached pool reuses idle threads and creates new ones on demand, so submitted tasks
			// never wait behind a fixed thread count.
			executorService = Executors.newCachedThreadPool();
		}
		if (threadUtils == null) {
			threadUtils = new ThreadUtils();
		}
		return threadUtils;
	}

	/**
	 * 私有化构造方法
	 * Constructor
	 */
	private ThreadUtils() {
		super();
	}
	/**
	 * 创建一条线程吧<在线程池中，加入一条线程>
	 */
	public void createThread(Runnable r) {
		executorService.execute(r);
	}
	/**
	 * 创建一条线程控制<在线程池中，加入一条线程控制>
	 */
	public void createControlThread(CreatControlThread r) {
		executorService.execute(r);
	}

}
