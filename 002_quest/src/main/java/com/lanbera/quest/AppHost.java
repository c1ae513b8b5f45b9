package com.lanbera.quest;

/**
 * Services the app needs from its host: parameters, status text, documents and the problem notice.
 */
public interface AppHost 
{
	public void showDocument(String name, String target) ;
	public void showStatus(String message);
	public String lookupParameter(String name, String defaultValue);
	public String lookupParameter(String name);
	public void reportProblem();
}
