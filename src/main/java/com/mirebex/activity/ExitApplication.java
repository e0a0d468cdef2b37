/*
 * Lazily created single registry that keeps activities in a linked list in insertion order;
 * getInstance is synchronized so concurrent first calls share one instance.
 */
package com.mirebex.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 已打开的Activity登记表，BaseActivity.SetView时加入
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null)
			instance = new ExitApplication();
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
