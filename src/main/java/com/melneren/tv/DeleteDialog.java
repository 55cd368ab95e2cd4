/*
 * A Dialog subclass that keeps the Context it was created with and, with or without a theme
 * resource, adds nothing to the base dialog's creation.
 */
package com.melneren.tv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class DeleteDialog extends Dialog{
	 Context context = null;  
	public DeleteDialog(Context context, int theme) {  
		super(context, theme);  
		this.context = context;  
	}
	public DeleteDialog(Context context) {  
		super(context);  
		this.context = context;  
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	super.onCreate(savedInstanceState);  
	 }  
}
