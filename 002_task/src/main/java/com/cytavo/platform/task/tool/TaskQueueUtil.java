/*
 * Queues tasks in memory and hands each one to a Spring thread pool from one background dispatcher
 * thread, optionally journaling them in three SQLite files so unfinished tasks survive a restart.
 * insertQueue assigns an id, writes a task_item row and offers the task; the dispatcher records a
 * task_now row and runs doAction on the pool picked by thread type. Success adds a task_finish
 * row, a TaskException drops the task_now row, and listeners always get the status. On class load
 * dbInit rebuilds pending tasks into a queue read by pollUnFinishedTask.
 */
package com.cytavo.platform.task.tool;

import com.cytavo.platform.syscontext.PlatformGlobalVar;
import com.cytavo.platform.task.AbstractTask;
import com.cytavo.platform.task.callback.TaskStatus;
import com.cytavo.platform.task.thread.ThreadExecutor;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Remarks     :队列任务的存储和任务的分发
 * </pre>
 */
public class TaskQueueUtil {

	static Logger log = LoggerFactory.getLogger(TaskQueueUtil.class);
	
	/**
	 * Set only in the static initializer, when the isUseTaskDb property equals "1", and turned
	 * back off if opening the connections or dbInit throws; within this class every journal write
	 * is guarded by it.
	 */
	static boolean isUseTaskDb = false;

	/**
	 * connget holds task_item, connfin holds task_finish and connnow holds task_now, each in its
	 * own SQLite file; they stay null unless the property enables the journal.
	 */
	private static Connection connfin = null, connget = null , connnow = null;

	/**
	 * Unbounded, so offer in insertQueue never rejects a task; the dispatcher thread is its only
	 * consumer in this class.
	 */
	static BlockingQueue<AbstractTask> taskQueue;
	
	/**
	 * Filled once by dbInit with tasks rebuilt from the journal; they are not put on taskQueue
	 * here and carry no id.
	 */
	private static ConcurrentLinkedQueue<AbstractTask> unFinishedTaskQueue = new ConcurrentLinkedQueue<AbstractTask>();
	
	static{
		// When the task database can't be opened, it is logged and the queue runs without it.
		try {
			taskQueue = new LinkedBlockingQueue<AbstractTask>();
			
			//是否使用内置数据库存储任务
			if("1".equals(PlatformGlobalVar.SYS_PROPERTIES.get("isUseTaskDb"))){
				isUseTaskDb = true;
			}
			if(isUseTaskDb){
				try {
					// Loads the SQLite JDBC driver so DriverManager can open the three file
					// databases, which SQLite creates in the working directory when absent.
					Class.forName("org.sqlite.JDBC");
					connget = DriverManager.getConnection("jdbc:sqlite:back_get_task.db");
					connfin = DriverManager.getConnection("jdbc:sqlite:back_finish_task.db");
					connnow = DriverManager.getConnection("jdbc:sqlite:back_now_task.db");
					// Runs only after isUseTaskDb is true and all three connections exist, because
					// dbInit returns at once otherwise.
					dbInit();
				} catch (Exception e) {
					isUseTaskDb = false;
					log.error("Get Inner database connection Error!!"+e.getMessage());
				}
			}
			// Started once on class load; it only routes tasks to pools, so a slow doAction does
			// not hold up the queue.
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							// take blocks while the queue is empty; an interrupt is logged and the
							// loop keeps waiting, so the thread never ends.
							doTask(taskQueue.take());
						} catch (InterruptedException e) {
							log.error("Get Inner Task Queue Error!! "+e.getMessage());
						}
					}
				}

				/**
				 * 
				 * <pre>
				 * Description:后台执行任务脚本的方法
				 * Remarks:
				 * </pre>
				 * @param task
				 */
				private void doTask(final AbstractTask task) {
					// The pools are looked up on every task, so the application context must be
					// set before the first task is dispatched; threadType 1 selects
					// threadExecutorLong and any other value keeps threadExecutor.
					ThreadExecutor pool = (ThreadExecutor) PlatformGlobalVar.APPLICATION_CONTEXT
							.getBean("threadExecutor");
					if(task.getThreadType() == 1){
						pool = (ThreadExecutor) PlatformGlobalVar.APPLICATION_CONTEXT
								.getBean("threadExecutorLong");
					}
					// Written on the dispatcher thread before the hand-off, so the task_now row
					// exists even while the task waits in the pool.
					if(isUseTaskDb)
						storeNowTask(task);
					pool.getThread().execute(new Runnable() {
						public void run() {
							// Only a TaskException copies its code and description into the
							// status; any other exception still reaches the finally block, so
							// listeners are notified with the status as constructed.
							final TaskStatus status = new TaskStatus(task);
							try {
								task.doAction();
								// task_finish is written only after doAction returns normally;
								// clearTaskDb uses these ids to drop the matching task_item and
								// task_now rows.
								if(isUseTaskDb)
									storeFinishedTask(task);
							} catch (TaskException te) {
								status.setCode(te.getCode());
								status.setDescription(te.getDescription());
								log.error("RecordLog Task Error!! " + te.getDescription());
								// On failure only task_now is cleared; the task_item row stays and
								// no task_finish row is added, so dbInit rebuilds this task on the
								// next start.
								if(isUseTaskDb)
									delNowTaskByError(task);
							}  finally {
								task.fireEvent(status);
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			log.error("Get Inner database connection Error!!"+e.getMessage());
		}
	}
	/**
	 * 
	 * <pre>
	 * Description:
	 * 程序启动时，数据库初始化方法
	 * Remarks:
	 * </pre>
	 */
	public static void dbInit() {
		// The order matters: finished ids are used to delete their task_item rows before
		// task_finish is emptied, otherwise finished tasks would be rebuilt.
		if(!isUseTaskDb)
			return;
		Statement statementget = null;
		PreparedStatement statementdelete = null;
		Statement statementfin = null,statementnow = null;
		ResultSet rsfin, rsget;
		try {
			statementget = connget.createStatement();
			statementfin = connfin.createStatement();
			statementnow = connnow.createStatement();
			statementget.setQueryTimeout(10);
			statementfin.setQueryTimeout(10);
			statementnow.setQueryTimeout(10);
			// 创建表结构
			statementget.executeUpdate("create table if not exists task_item "
					+ "(id TEXT, task_classname TEXT, task_content TEXT, task_time TEXT, thread_type INTEGER)");
			statementfin.executeUpdate("create table if not exists task_finish (id TEXT, finish_time TEXT)");
			statementnow.executeUpdate("create table if not exists task_now (id TEXT, now_time TEXT)");

			// For example, task_item rows A, B and C with A in task_finish leave B and C, which
			// are rebuilt and then removed from task_item as well.
			rsfin = statementfin.executeQuery("select id from task_finish");
			statementdelete = connget.prepareStatement("delete from task_item where id=?");					
			// 删除“已经完成”的任务记录，之后读取尚未完成的任务
			while (rsfin.next()) {
				statementdelete.setString(1, rsfin.getString("id"));
				statementdelete.executeUpdate();
			}
			
			statementfin.executeUpdate("delete from task_finish");
			statementnow.executeUpdate("delete from task_now");
			
			// distinct means two pending rows with the same class, content and thread type come
			// back as one task; ids and times are not read.
			rsget = statementget.executeQuery("select distinct task_classname, task_content, thread_type from task_item");
			while (rsget.next()) {
				AbstractTask task = getTaskByName(rsget.getString("task_classname"), rsget.getString("task_content"),rsget.getInt("thread_type"));
				// Rows whose class cannot be instantiated were already logged in getTaskByName and
				// are dropped here.
				if (task != null)
					unFinishedTaskQueue.add(task);
			}
			if(rsfin != null)
				rsfin.close();
			if(rsget != null)
				rsget.close();
			
			// All task_item rows are deleted after loading, so a rebuilt task is journaled again
			// only if it goes back through insertQueue.
			statementdelete = connget.prepareStatement("delete from task_item");					
			statementdelete.executeUpdate();
			
		} catch (SQLException e) {
			log.error("Inner database Init Error!!" + e.getMessage());
		} finally {
			try {
				if (statementget != null)
					statementget.close();
				if (statementdelete != null)
					statementdelete.close();
				if (statementfin != null)
					statementfin.close();
				if (statementnow != null)
					statementnow.close();
			} catch (SQLException e2) {
				log.error(e2.getMessage());
			}
		}
	}

	/**
	 * 
	 * <pre>
	 * Description:
	 * 通过类名和字符串参数生成任务类实例
	 * Remarks:
	 * </pre>
	 * @param taskClassName
	 * @param taskContent
	 * @param threadType 
	 * @return
	 */
	private static AbstractTask getTaskByName(String taskClassName,
			String taskContent, int threadType) {
		AbstractTask task = null;
		try {
			// The class must be loadable and have a public constructor taking one String; any
			// failure is logged and null is returned.
			Class<?> clazz = Class.forName(taskClassName);
			Constructor<?> ctor = clazz.getConstructor(String.class);
			task = (AbstractTask) ctor.newInstance(taskContent);
			// Restores the pool choice saved by storeTask; the id stays unset.
			task.setThreadType(threadType);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return task;
	}

	/**
	 * 
	 * <pre>
	 * Description:
	 * 获取上次启动服务时没有完成的任务
	 * Remarks:
	 * </pre>
	 * @return
	 */
	public static AbstractTask pollUnFinishedTask() {
		// Each call removes one recovered task; null is returned once all have been taken.
		return unFinishedTaskQueue.poll();
	}

	/**
	 * 
	 * <pre>
	 * Description:
	 * 清空内置数据库中已完成的任务记录
	 * Remarks:
	 * </pre>
	 */
	public static void clearTaskDb() {
		// Unlike dbInit, it leaves unfinished task_item rows and the task_now rows of tasks not
		// yet finished.
		if(!isUseTaskDb)
			return;
		Statement statementget = null;
		PreparedStatement statementdelete = null;
		Statement statementfin = null;
		PreparedStatement statementdeleteNow = null;
		ResultSet rsfin;
		try {
			statementget = connget.createStatement();
			statementfin = connfin.createStatement();
			statementget.setQueryTimeout(10);
			statementfin.setQueryTimeout(10);
			rsfin = statementfin.executeQuery("select id from task_finish");
			statementdelete = connget.prepareStatement("delete from task_item where id=?");
			statementdeleteNow = connnow.prepareStatement("delete from task_now where id=?");
			// For each finished id both its queued row and its running row are removed, and only
			// then is task_finish emptied.
			while (rsfin.next()) {
				statementdelete.setString(1, rsfin.getString("id"));
				statementdelete.executeUpdate();
				statementdeleteNow.setString(1, rsfin.getString("id"));
				statementdeleteNow.executeUpdate();
			}
			statementfin.executeUpdate("delete from task_finish");
			rsfin.close();
		} catch (SQLException e) {
			log.error("Inner database Init Error!!" + e.getMessage());
		} finally {
			try {
				if (statementget != null)
					statementget.close();
				if (statementdelete != null)
					statementdelete.close();
				if (statementfin != null)
					statementfin.close();
				if (statementdeleteNow != null)
					statementdeleteNow.close();
			} catch (SQLException e2) {
				log.error(e2.getMessage());
			}
		}
	}

	/**
	 * 
	 * <pre>
	 * Description:
	 * 进入任务队列
	 * Remarks:
	 * </pre>
	 * @param task
	 */
	public static void insertQueue(AbstractTask task) {
		try {
			// Set before storeTask so the task_item row and the later task_now and task_finish
			// rows share the same id.
			task.setId(CommUtil.getQueueTaskKey());
			// The row is written before the dispatcher can pick the task up, so clearTaskDb finds it.
			if(isUseTaskDb)
				storeTask(task);
			taskQueue.offer(task);
		} catch (Exception e) {
			log.error("Inner Task Queue Error!! Task ID: <" + task.getId() + "> " + e.getMessage());
		}
	}

	
	/**
	 * 
	 * <pre>
	 * Description:
	 * 存储任务
	 * Remarks:
	 * </pre>
	 * @param task
	 */
	private static void storeTask(AbstractTask task) {
		PreparedStatement statement = null;
		try {
			// Saves the concrete class name, content and thread type, which is what getTaskByName
			// needs to rebuild the task after a restart.
			statement = connget.prepareStatement("insert into task_item (id, task_classname, task_content, task_time, thread_type) values(?,?,?,?,?)");
			statement.setString(1, task.getId());
			statement.setString(2, task.getClass().getName());
			statement.setString(3, task.getTaskContent());
			statement.setString(4, CommUtil.getTimeStr());
			statement.setInt(5, task.getThreadType());
			statement.executeUpdate();
		} catch (SQLException e) {
			log.error("Inner database Insert Error!!" + e.getMessage());
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e2) {
				log.error(e2.getMessage());
			}
		}
	}
	
	/**
	 * 
	 * <pre>
	 * Description:
	 * 存储当前运行的任务
	 * Remarks:
	 * </pre>
	 * @param task
	 */
	static void storeNowTask(AbstractTask task) {
		PreparedStatement statement = null;
		try {
			// Marks a task as handed to a pool; dbInit empties this table on start without reading
			// it.
			statement = connnow.prepareStatement("insert into task_now (id, now_time) values(?,?)");
			statement.setString(1, task.getId());
			statement.setString(2, CommUtil.getTimeStr(null));
			statement.executeUpdate();
		} catch (SQLException e) {
			log.error("Inner database Insert Error!!" + e.getMessage());
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e2) {
				log.error(e2.getMessage());
			}
		}
	}
	
	/**
	 * 
	 * <pre>
	 * Description:
	 * 任务执行报错了，则删除
	 * Remarks:
	 * </pre>
	 * @param task
	 */
	static void delNowTaskByError(AbstractTask task) {
		PreparedStatement statement = null;
		try {
			// Deletes every task_now row with this id; task_item and task_finish are not touched.
			statement = connnow.prepareStatement("delete from task_now where id=?");
			statement.setString(1, task.getId());
			statement.executeUpdate();
		} catch (SQLException e) {
			log.error("Inner database Delete Error!!" + e.getMessage());
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e2) {
				log.error(e2.getMessage());
			}
		}
	}

	/**
	 * 
	 * <pre>
	 * Description:任务执行完毕之后存储到表中
	 * Remarks:
	 * </pre>
	 * @param task
	 */
	static void storeFinishedTask(AbstractTask task) {
		PreparedStatement statement = null;
		try {
			// task_finish only collects ids until clearTaskDb or the next dbInit consumes and
			// empties it.
			statement = connfin.prepareStatement("insert into task_finish (id, finish_time) values(?,?)");
			statement.setString(1, task.getId());
			statement.setString(2, CommUtil.getTimeStr());
			statement.executeUpdate();
		} catch (SQLException e) {
			log.error("Inner database Insert Error!!" + e.getMessage());
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e2) {
				log.error(e2.getMessage());
			}
		}
	}
}
