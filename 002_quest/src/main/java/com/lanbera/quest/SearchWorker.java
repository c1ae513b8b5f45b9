/*
 * Runs applet.renderResults on a background thread. It either works once for given properties, or
 * loops taking queries from waitForQuery until null, passing each result with its query id to
 * showSearchResults.
 */
package com.lanbera.quest;

import java.util.Properties;

class SearchWorker implements Runnable{
	String result;
	HLSearchApplet applet;
	Properties properties;
	boolean continuous=false;
	long timestamp;

	/**
	 * With null properties no thread starts.
	 */
	SearchWorker(HLSearchApplet applet,Properties properties){
		this.applet=applet;
		this.properties=properties;
		if (properties!=null){
			Thread runner=new Thread(this);
			runner.start();
		}
	}

	SearchWorker(HLSearchApplet applet){
		this.applet=applet;
		continuous=true;
		Thread runner=new Thread(this);
		runner.start();
	}

	public void run() {
		if (continuous){
			for (;;){
				properties=applet.waitForQuery();
				if (properties==null){
					break;
				}
				timestamp=applet.pendingQueryId;
				computeResult();
				applet.showSearchResults(result,timestamp);
			}
		} else {
			computeResult();
		}
	}

	private synchronized void computeResult(){
		result=applet.renderResults(properties);
		notifyAll();
	}

	/**
	 * Waits on this monitor until computeResult sets result and notifies under the same lock;
	 * interrupts are ignored and the wait resumes.
	 */
	synchronized String getResult(){
		while (result==null){
			try {
				wait();
			} catch (InterruptedException e) {
				//ignore;
			}
		}
		return result;
	}
}
