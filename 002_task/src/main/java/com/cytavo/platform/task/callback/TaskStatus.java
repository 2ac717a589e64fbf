/*
 * Carries a task's outcome to its callback listeners, with the task kept as the event source and
 * cast back by getTask. A new status reads code 0 and "success" until the setters overwrite them.
 */
package com.cytavo.platform.task.callback;

import com.cytavo.platform.task.AbstractTask;

import java.util.EventObject;

/**
 * 任务执行状态：code为0表示成功，任务抛出TaskException时记录其code和description
 */
public class TaskStatus extends EventObject {

	private static final long serialVersionUID = 3016405297615240958L;

	public static final int SUCCESS = 0;

	private int code = SUCCESS;

	private String description = "success";

	public TaskStatus(AbstractTask task) {
		super(task);
	}

	public AbstractTask getTask() {
		return (AbstractTask) getSource();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
