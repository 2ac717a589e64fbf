/*
 * Wraps a Spring TaskExecutor so it can be fetched as a pool bean; getThread returns the executor
 * exactly as given.
 */
package com.cytavo.platform.task.thread;

import org.springframework.core.task.TaskExecutor;

/**
 * <pre>
 * Description : 任务类线程池的包装
 * </pre>
 */
public class ThreadExecutor {
	private TaskExecutor taskExecutor;

	public ThreadExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public TaskExecutor getThread() {
		return taskExecutor;
	}
	
}
