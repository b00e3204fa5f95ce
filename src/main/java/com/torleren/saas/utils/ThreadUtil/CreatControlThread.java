/*
 * Base for pool tasks that register their own thread. run first raises the current thread to
 * maximum priority and adds it to the shared ThreadUtils.list, then calls the subclass's startRun.
 */
package com.torleren.saas.utils.ThreadUtil;

public abstract class CreatControlThread implements Runnable {

	public abstract void startRun();

	@Override
	public void run() {
		addThread();
		startRun();
	}
	
	public void addThread() {
		synchronized (ThreadUtils.list) {
			int i;
			for (i=0; i<ThreadUtils.list.size(); i++) {
				if (ThreadUtils.list.get(i).getName().equals(Thread.currentThread().getName())) {
						break;
				}
			}
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			ThreadUtils.list.add(Thread.currentThread());
		}
	}

}
