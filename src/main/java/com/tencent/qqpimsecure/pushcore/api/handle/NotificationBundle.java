/*
 * Parcelable set of notification fields: id, title and text, the tap intent, small and large icon
 * resources or a large icon URL, and up to three action intents with their titles. The constructor
 * fills defaults for the id and icons. writeToParcel and the Parcel constructor move the fields in
 * one fixed order, and CREATOR rebuilds instances from that order, so the two methods must always
 * change together.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.push.ipc.Drawables;

public final class NotificationBundle implements Parcelable {

    public static final int BASE_NT_ID_START = 10000;

	public int ntId;

	public CharSequence title;

	public CharSequence content;

	public PendingIntent pendingIntent;

	public int smallIconResId;

	public int largeIconResId;

	public String largeIconUrl;

	public PendingIntent action1;
	public String actionTile1;

	public PendingIntent action2;
	public String actionTile2;

	public PendingIntent action3;
	public String actionTile3;

	public NotificationBundle() {
		// The id stays at BASE_NT_ID_START (10000) until a caller assigns its own.
		this.ntId = BASE_NT_ID_START;
        this.smallIconResId = Drawables.default_small_icon;
        this.largeIconResId = -1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format. Adding, removing or moving a field here without the same
		// change in the Parcel constructor shifts every later read.
		dest.writeInt(this.ntId);
		TextUtils.writeToParcel(this.title, dest, flags);
		TextUtils.writeToParcel(this.content, dest, flags);
		dest.writeParcelable(this.pendingIntent, flags);
		dest.writeInt(this.smallIconResId);
		dest.writeInt(this.largeIconResId);
		dest.writeString(this.largeIconUrl);
		dest.writeParcelable(this.action1, flags);
		dest.writeString(this.actionTile1);
		dest.writeParcelable(this.action2, flags);
		dest.writeString(this.actionTile2);
		dest.writeParcelable(this.action3, flags);
		dest.writeString(this.actionTile3);
	}

	protected NotificationBundle(Parcel in) {
		this.ntId = in.readInt();
		// TextUtils' CharSequence creator reads back what TextUtils.writeToParcel wrote, keeping
		// styled text spans, and a null value reads back as null.
		this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		this.content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		// The PendingIntent class loader is passed so the parcelable can be resolved. A null
		// intent that was written reads back as null.
		this.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
		this.smallIconResId = in.readInt();
		this.largeIconResId = in.readInt();
		this.largeIconUrl = in.readString();
		this.action1 = in.readParcelable(PendingIntent.class.getClassLoader());
		this.actionTile1 = in.readString();
		this.action2 = in.readParcelable(PendingIntent.class.getClassLoader());
		this.actionTile2 = in.readString();
		this.action3 = in.readParcelable(PendingIntent.class.getClassLoader());
		this.actionTile3 = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NotificationBundle> CREATOR = new Parcelable.Creator<NotificationBundle>() {
		public NotificationBundle createFromParcel(Parcel source) {
			return new NotificationBundle(source);
		}

		public NotificationBundle[] newArray(int size) {
			return new NotificationBundle[size];
		}
	};

}
