/*
 * Shows a themed dialog with a title, a tip and a QR code image generated from the given string.
 */
package com.renlario.childrenpalace.app.qrcode.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.qrcode.encoding.EncodingHandler;

public class QrcodeEnDialog extends Dialog {

	private ImageView imageView;
	private TextView title;
	private TextView tip;
	public QrcodeEnDialog(Context context, String titleString, String imageurl, String tipString) {
		super(context,R.style.DialogPrompt);
		setContentView(R.layout.qrdodeendialog_layout);
		imageView = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.courseId);
		tip = (TextView) findViewById(R.id.tip);
		title.setText(titleString);
		tip.setText(tipString);
		Bitmap qrCodeBitmap;
		try {
			// Encodes imageurl with size argument 350. On WriterException the stack trace is
			// printed and the image view keeps no bitmap.
			qrCodeBitmap = EncodingHandler.createQRCode(imageurl, 350);
			imageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}
