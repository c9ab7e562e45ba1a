/*
 * Application entry point that, after the base startup, creates the shared static WebApi client
 * and points it at the configured remote host.
 */
package com.ellaria.estate.base;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.common.WebApi;

public class AppBase extends ApplicationBase {

	protected String LocalDataPath = "local_data";
	protected String DB_NAME = "maintenance.db3";
	public static WebApi WebClient;

	@Override
	   public void onCreate() {
	      super.onCreate();
	      //网络客户端初始化
	      WebClient = new WebApi();
	      WebClient.setRemoteHost(AppConfig.REMOTE_HOST);
	   }

	
}
