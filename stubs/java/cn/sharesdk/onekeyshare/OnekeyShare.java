// Stand-in for the share library (outside code): see README.md, "Stand-ins".
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the share library's one-key share: it hands the title, text and link to Android's
 * share chooser. Sign-in and site settings belong to the library's own services and are kept only.
 */
public class OnekeyShare {
	private String mTitle;
	private String mText;
	private String mUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, mUrl == null ? mText : mText + " " + mUrl);
		Intent chooser = Intent.createChooser(send, mTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
