// Stand-in for the support library's notification builder, which the app calls under its
// obfuscated name am; hands each call on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class am {
	private final Notification.Builder builder;

	public am(Context context) {
		builder = new Notification.Builder(context);
	}

	/** content intent */
	public am a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** small icon */
	public am a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** ticker */
	public am b(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	/** when */
	public am a(long when) {
		builder.setWhen(when);
		return this;
	}

	/** content title */
	public am a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** ongoing */
	public am a(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	/** auto-cancel */
	public am b(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
