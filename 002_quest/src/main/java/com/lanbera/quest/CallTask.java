/*
 * Runs one scanFieldIndex call as a Runnable. It keeps any IOException for getError and closes the
 * target afterwards, even when the scan fails.
 */
package com.lanbera.quest;

import java.io.IOException;

class CallTask implements Runnable {
	String name;
	TreeNode target;
	Searcher store;
	IOException error=null;

	public CallTask(String name,TreeNode target,Searcher store){
		this.name=name;
		this.target=target;
		this.store=store;
	}

	public void run() {
		try {
			store.scanFieldIndex(name,target);
		} catch (IOException e){
			error=e;
			e.printStackTrace();
		}
		target.closeStore();
	}
	
	IOException getError(){
		return error;
	}
}
