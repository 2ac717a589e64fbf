package com.cytavo.platform.task.tool;

/**
 * Checked, so every doAction must declare it; its code and description reach the listeners.
 */
public class TaskException extends Exception {

	private static final long serialVersionUID = -2403758846376502611L;

	private int code;

	private String description;

	public TaskException(int code, String description) {
		super(description);
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
