/*
 * Receives the TaskStatus that a task reports when a run ends.
 */
package com.cytavo.platform.task.callback;

import java.util.EventListener;

public interface ITaskCallbackListener extends EventListener {
	
    void doCallback(TaskStatus evt);
    
}
