/*
 * Checks which ping endpoint answers and records the result in two public flags.
 */
package com.torvivel.id2.api;

public class Pinger implements Runnable {
	
	String address1 = "http://primary.service.example:8080/rest-api/search/identify";
	String address2 = "http://backup.service.example:8080/rest-api/search/identify/";
	
	String albumAddress1 = "http://node4.service.example:8080/rest-api/search/getImage/";
	String albumAddress2 = "http://backup.service.example:8080/rest-api/search/getImage/";
	
	String Pingaddress1 = "http://primary.service.example:8080/rest-api/search/ping/";
	String Pingaddress2 = "http://backup.service.example:8080/rest-api/search/ping/";

	public boolean defaultaddress = false;
	public boolean backupaddress = false;

	/**
	 * Both flags are reset first, and the backup is pinged only if the primary fails, so at most
	 * one flag ends up true.
	 */
	public void run() {
		defaultaddress = false;
		backupaddress = false;

		if (Sender.pingServer(Pingaddress1)) {
			defaultaddress = true;
		} else if (Sender.pingServer(Pingaddress2)) {
			backupaddress = true;
		}
	}

}
