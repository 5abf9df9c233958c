/*
 * Plain holder for what one ongoing notification needs: post time in epoch milliseconds, icon
 * resource id, title, ticker and body text.
 */
package com.renbevio;

class NotificationInfo {
	final RenbeVioService owner;
	
	public long time;
	public int icon;
	public String title;
	public CharSequence ticker;
	public String text;
	
	public NotificationInfo(RenbeVioService service, long time, int icon, String title, CharSequence ticker, String text) {
		this.owner = service;
		this.time = time;
		this.icon = icon;
		this.title = title;
		this.ticker = ticker;
		this.text = text;
	}
}
