/*
 * Starts the platform once per class and pushes tasks through TaskQueueUtil, waiting up to ten
 * seconds for each listener callback. The tests check which pool runs a task, by thread name, and
 * that a TaskException's code and description reach the status. They also check that a listener
 * may remove itself during the callback and that tasks still run when the SQLite driver can't
 * load. The rest cover how dbInit and clearTaskDb treat the three task database files. threadName
 * is static and is written on the listener's thread.
 */
package com.cytavo.platform.task.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytavo.platform.syscontext.PlatformContextListener;
import com.cytavo.platform.task.AbstractTask;
import com.cytavo.platform.task.callback.ITaskCallbackListener;
import com.cytavo.platform.task.callback.TaskStatus;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the queue in a started platform, whose test platform.properties sets isUseTaskDb=1.
 */
public class TaskQueueUtilTest {

	/** Fails with code 7 when its content starts with "fail". */
	public static class RecordedTask extends AbstractTask {
		public RecordedTask(String taskContent) {
			super(taskContent);
		}

		public void doAction() throws TaskException {
			if (getTaskContent().startsWith("fail")) {
				throw new TaskException(7, "failed " + getTaskContent());
			}
		}
	}

	static PlatformContextListener platform = new PlatformContextListener();
	static String threadName;

	@BeforeClass
	public static void start() {
		platform.contextInitialized(null);
	}

	@AfterClass
	public static void stop() {
		platform.contextDestroyed(null);
	}

	/**
	 * Queues one task and blocks for its first status. poll gives null after ten seconds, so a
	 * task that never reports fails here with a NullPointerException on status.getTask().
	 */
	static TaskStatus run(String content, int threadType) throws InterruptedException {
		AbstractTask task = new RecordedTask(content);
		task.setThreadType(threadType);
		BlockingQueue<TaskStatus> statuses = new LinkedBlockingQueue<TaskStatus>();
		task.addListener(evt -> {
			// Recorded on the callback thread, so the caller can read after poll returns which
			// pool ran the task.
			threadName = Thread.currentThread().getName();
			statuses.add(evt);
		});
		TaskQueueUtil.insertQueue(task);
		TaskStatus status = statuses.poll(10, TimeUnit.SECONDS);
		assertSame(task, status.getTask());
		return status;
	}

	@Test
	public void tasksRunOnThePoolOfTheirThreadType() throws Exception {
		// Type 0 is expected on the threadExecutor pool and type 1 on threadExecutorLong, told
		// apart by thread-name prefix.
		assertEquals(TaskStatus.SUCCESS, run("ok", 0).getCode());
		assertTrue(threadName, threadName.startsWith("threadExecutor-"));
		assertEquals(TaskStatus.SUCCESS, run("ok long", 1).getCode());
		assertTrue(threadName, threadName.startsWith("threadExecutorLong-"));
	}

	@Test
	public void taskExceptionReachesTheListener() throws Exception {
		TaskStatus status = run("fail now", 0);
		assertEquals(7, status.getCode());
		assertEquals("failed fail now", status.getDescription());
	}

	@Test
	public void aListenerRemovingItselfLeavesTheOthersTheirStatus() throws Exception {
		AbstractTask task = new RecordedTask("ok");
		BlockingQueue<TaskStatus> statuses = new LinkedBlockingQueue<TaskStatus>();
		task.addListener(new ITaskCallbackListener() {
			public void doCallback(TaskStatus evt) {
				// The listener drops itself mid-callback, and the listener added after it must
				// still receive the status.
				task.removeListener(this);
			}
		});
		task.addListener(statuses::add);
		TaskQueueUtil.insertQueue(task);
		assertNotNull(statuses.poll(10, TimeUnit.SECONDS));
	}

	/** Starts a second copy of the platform's classes, one that can't load the SQLite driver. */
	@Test
	public void tasksStillRunWhenTheTaskDbCannotOpen() throws Exception {
		ClassLoader parent = TaskQueueUtilTest.class.getClassLoader();
		// Refusing the platform's packages and the SQLite driver at the parent makes the
		// URLClassLoader below define the platform classes itself from the two code-source
		// locations. The driver then can't be found anywhere.
		ClassLoader hiding = new ClassLoader(parent) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("com.cytavo.") || name.startsWith("org.sqlite.")) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		ClassLoader noDriver = new URLClassLoader(new URL[] { TaskQueueUtil.class.getProtectionDomain().getCodeSource().getLocation(),
				TaskQueueUtilTest.class.getProtectionDomain().getCodeSource().getLocation() }, hiding);
		// Restored in finally so later tests load classes through the normal loader again.
		Thread.currentThread().setContextClassLoader(noDriver);
		try {
			Object copy = noDriver.loadClass(PlatformContextListener.class.getName()).getConstructor().newInstance();
			copy.getClass().getMethod("contextInitialized", ServletContextEvent.class).invoke(copy, (Object) null);
			Class<?> listenerType = noDriver.loadClass(ITaskCallbackListener.class.getName());
			BlockingQueue<Object> statuses = new LinkedBlockingQueue<Object>();
			Object task = noDriver.loadClass(RecordedTask.class.getName()).getConstructor(String.class).newInstance("ok");
			// The copy's listener interface is a different Class from ITaskCallbackListener here,
			// so the callback is a dynamic proxy and each call is made by reflection.
			task.getClass().getMethod("addListener", listenerType).invoke(task, Proxy.newProxyInstance(noDriver,
					new Class<?>[] { listenerType }, (proxy, method, args) -> {
						statuses.add(args[0]);
						return null;
					}));
			noDriver.loadClass(TaskQueueUtil.class.getName()).getMethod("insertQueue", noDriver.loadClass(AbstractTask.class.getName()))
					.invoke(null, task);
			assertNotNull(statuses.poll(10, TimeUnit.SECONDS));
			copy.getClass().getMethod("contextDestroyed", ServletContextEvent.class).invoke(copy, (Object) null);
		} finally {
			Thread.currentThread().setContextClassLoader(parent);
		}
	}

	@Test
	public void dbInitReloadsFailedTasksOnly() throws Exception {
		// The nanoTime suffixes keep these contents distinct from rows left by other tests or
		// earlier runs in the same database files.
		String failed = "fail " + System.nanoTime(), finished = "ok " + System.nanoTime();
		run(failed, 1);
		run(finished, 0);
		// dbInit is expected to reload the failed task with its own class and thread type but not
		// the finished one. pollUnFinishedTask is drained until it gives null.
		TaskQueueUtil.dbInit();
		Map<String, AbstractTask> reloaded = new HashMap<String, AbstractTask>();
		for (AbstractTask task; (task = TaskQueueUtil.pollUnFinishedTask()) != null;) {
			reloaded.put(task.getTaskContent(), task);
		}
		assertTrue(reloaded.get(failed) instanceof RecordedTask);
		assertEquals(1, reloaded.get(failed).getThreadType());
		assertNull(reloaded.get(finished));
	}

	@Test
	public void clearTaskDbRemovesFinishedIds() throws Exception {
		String id = run("ok " + System.nanoTime(), 0).getTask().getId();
		// After a successful run the id is expected in task_finish and task_now. clearTaskDb must
		// then remove it from both, and from task_item too.
		assertEquals(1, rows("back_finish_task.db", "task_finish", id));
		assertEquals(1, rows("back_now_task.db", "task_now", id));
		TaskQueueUtil.clearTaskDb();
		assertEquals(0, rows("back_finish_task.db", "task_finish", id));
		assertEquals(0, rows("back_now_task.db", "task_now", id));
		assertEquals(0, rows("back_get_task.db", "task_item", id));
	}

	static int rows(String file, String table, String id) throws Exception {
		// The table name is concatenated because JDBC parameters bind only values; the id is
		// bound.
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file);
				PreparedStatement ps = conn.prepareStatement("select count(*) from " + table + " where id=?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.getInt(1);
			}
		}
	}
}
