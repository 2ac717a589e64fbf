package com.cytavo.platform.task;

import com.cytavo.platform.task.callback.ITaskCallbackListener;
import com.cytavo.platform.task.callback.TaskStatus;
import com.cytavo.platform.task.tool.TaskException;

import java.util.Vector;

/**
 * Base for queued work. Tasks reloaded after a restart are rebuilt through a public constructor
 * taking only the task content string, so subclasses need one.
 */
public abstract class AbstractTask {

	// 任务ID
	private String id;
	// 任务内容
	private String taskContent;
	
	//任务所属线程池类型（0：普通线程池；1：执行业务时间较长线程池）
	private int threadType = 0;
	
	/**
	 * Listeners are called in the order they were added. fireEvent runs on a pool thread while
	 * callers may add or remove listeners concurrently.
	 */
	private Vector<ITaskCallbackListener> listenList;

	public AbstractTask(String taskContent) {
		this.listenList = new Vector<ITaskCallbackListener>();
		this.taskContent = taskContent;
	}

	public void addListener(ITaskCallbackListener listen) {
		this.listenList.add(listen);
	}

	public void removeListener(ITaskCallbackListener listen) {
		this.listenList.remove(listen);
	}

	/**
	 * Called once per run from a finally block, so listeners get the status whether doAction
	 * succeeded or threw TaskException. Calls the listeners held when it starts, so one may add or
	 * remove listeners meanwhile.
	 */
	public void fireEvent(TaskStatus event) {
		for (ITaskCallbackListener listener : listenList.toArray(new ITaskCallbackListener[0])) {
			listener.doCallback(event);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public int getThreadType() {
		return threadType;
	}

	public void setThreadType(int threadType) {
		this.threadType = threadType;
	}
	
	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}
	/**
	 * 
	 * <pre>
	 * Description:
	 * 该方法主要是做具体的业务，执行出错时抛出异常
	 * Remarks:
	 * </pre>
	 * @throws TaskException
	 */
	public abstract void doAction() throws TaskException;
}
