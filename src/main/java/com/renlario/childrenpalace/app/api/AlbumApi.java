/*
 * Builds multipart upload requests and posts them with postPanLv to the address passed to the
 * parent constructor. The Bitmap overloads compress the image in memory at quality 73, wrap the
 * bytes in a stream and hand them to the stream overload. The file and stream overloads send uid,
 * type, a fixed aid of "0" and the userfile part. uploadBigBitmap sends a filename field instead
 * of uid and type.
 */
package com.renlario.childrenpalace.app.api;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.tsz.afinal.http.AjaxParams;

public class AlbumApi extends PanLvApi {

	public AlbumApi() {
		super("http://app.example:9999/fileserverld/cellPhoneUploadFileFull_upload.jhtml");
	}

	public void upload(String uid, String type, File fileName,
			ClientAjaxCallback callBack) throws FileNotFoundException {
		// Each argument is passed through attribleEmpty before any request data is built.
		attribleEmpty(type);
		attribleEmpty(fileName);
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("type", type);
		params.put("aid", "0");
		// The file is sent as it is on disk, not recompressed; this put is where the declared
		// FileNotFoundException can come from.
		params.put("userfile", fileName);
		postPanLv(params, callBack);
	}

	/**
	 * The caller's format decides the bytes, but the stream overload still names the part
	 * upload.jpg.
	 */
	public void upload(String uid, String type, Bitmap bitmap, Bitmap.CompressFormat format,
			ClientAjaxCallback callBack) {
		attribleEmpty(type);
		attribleEmpty(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality is on Bitmap.compress's 0 to 100 scale; lossless formats such as PNG ignore it.
		bitmap.compress(format, 73, baos);
		InputStream bais = new ByteArrayInputStream(baos.toByteArray());
		upload(uid,type, bais, callBack);
	}
	
	public void upload(String uid, String type, Bitmap bitmap,
			ClientAjaxCallback callBack) {
		attribleEmpty(type);
		attribleEmpty(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Same path as the overload above with the format fixed to JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
		InputStream bais = new ByteArrayInputStream(baos.toByteArray());
		upload(uid,type, bais, callBack);
	}
	
	public void upload(String uid, String type, InputStream fileName,
			ClientAjaxCallback callBack) {
		attribleEmpty(type);
		attribleEmpty(fileName);
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("type", type);
		params.put("aid", "0");
		// Every stream reaching here, including both Bitmap overloads, is labelled upload.jpg in
		// the multipart body.
		params.put("userfile", fileName, "upload.jpg");
		postPanLv(params, callBack);
	}
	
	/**
	 * 上传大图（JPEG，质量73）
	 * 
	 * @param bitmap
	 * @param urlString
	 * @param callBack
	 */
	public void uploadBigBitmap(Bitmap bitmap, String urlString,
			ClientAjaxCallback callBack) {
		// Unlike upload, no uid or type is sent; urlString travels as the filename field next to
		// the compressed image.
		attribleEmpty(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
		InputStream bais = new ByteArrayInputStream(baos.toByteArray());
		AjaxParams params = new AjaxParams();
		params.put("userfile", bais, "upload.jpg");
		params.put("aid", "0");
		params.put("filename", urlString);
		postPanLv(params, callBack);
	}
}
