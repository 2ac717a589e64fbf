/*
 * Holds the counts for one short-message sending job: a total, plus how many messages are waiting,
 * sending, sent successfully or failed. The class is Serializable, and its setters store values
 * without checks, so nothing makes the four state counts add up to the total.
 */
package com.cytavo.platform.shortmessage.domain;

import java.io.Serializable;

public class ShortMessageSendingReport implements Serializable {

	/**
	 * A fixed version id means recompiling this class alone does not break deserialization of
	 * stored reports.
	 */
	private static final long serialVersionUID = 5258811589554772399L;

	/**
	 * 总任务数
	 */
	  private int total;
	  // 等待发送短信数
	  private int waitnum;
	  // 发送中短信数
	  private int sendingnum;
	  // 发送成功短信数
	  private int successnum;
	  // 发送失败短信数
	  private int failnum;

	  public int getTotal()
	  {
	    return this.total;
	  }

	  public void setTotal(int total) {
	    this.total = total;
	  }

	  public int getWaitnum() {
	    return this.waitnum;
	  }

	  public void setWaitnum(int waitnum) {
	    this.waitnum = waitnum;
	  }

	  public int getSendingnum() {
	    return this.sendingnum;
	  }

	  public void setSendingnum(int sendingnum) {
	    this.sendingnum = sendingnum;
	  }

	  public int getSuccessnum() {
	    return this.successnum;
	  }

	  public void setSuccessnum(int successnum) {
	    this.successnum = successnum;
	  }

	  public int getFailnum() {
	    return this.failnum;
	  }

	  public void setFailnum(int failnum) {
	    this.failnum = failnum;
	  }
}
