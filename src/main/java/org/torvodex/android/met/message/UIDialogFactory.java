/*
 * Builds an AlertDialog from a UI message row looked up by type through the content resolver, and
 * wires the row's two buttons to a DialogHandler.
 */
package org.torvodex.android.met.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import org.torvodex.android.met.data.MetAPIContract;

public class UIDialogFactory {

	public static Dialog createDialog(Context ctx, String type, final DialogHandler dialogHandler) {
		ContentResolver contentResolver = ctx.getContentResolver();
		String where = "type = ?";
		Cursor cursor = contentResolver.query(MetAPIContract.UIMessageColumns.CONTENT_URI, null, where, new String[] {type}, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);

		String message="";
		String btn1Type="";
		String btn2Type="";
		String btn1Text="";
		String btn2Text="";
		// If the query returns null or no rows, the builder gets no message or buttons, and the
		// dialog is still created and returned.
		if (cursor != null && cursor.getCount() > 0) {

			// Only the first matching row is read.
			cursor.moveToFirst();
			message = cursor.getString(cursor.getColumnIndex("message"));
			btn1Type = cursor.getString(cursor.getColumnIndex("buttonTypeOne"));
			btn2Type = cursor.getString(cursor.getColumnIndex("buttonTypeTwo"));
			btn1Text = cursor.getString(cursor.getColumnIndex("buttonLabelOne"));
			btn2Text = cursor.getString(cursor.getColumnIndex("buttonLabelTwo"));

			adb.setMessage(message);
			// Button two becomes the negative button and button one the positive one. With a null
			// handler, both buttons just dismiss the dialog.
			adb.setNegativeButton(btn2Text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogHandler != null) {
						dialogHandler.onNegativeAction((Dialog) dialog);
					}
				}
			});

			adb.setPositiveButton(btn1Text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogHandler != null) {
						dialogHandler.onPositiveAction((Dialog) dialog);
					}
				}
			});
		}
		// Closed before the dialog is built; the strings it needs have already been copied out.
		if (cursor != null) {
			cursor.close();
		}

		return adb.create();
	}

	
}
