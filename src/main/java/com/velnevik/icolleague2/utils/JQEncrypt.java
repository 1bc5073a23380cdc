/*
 * Reversibly scrambles text. encrypt gzips the bytes, Base64-encodes them, swaps each adjacent
 * byte pair, and then swaps bytes found in a fixed table with their mirror entry; decrypt runs the
 * same swap step first and then Base64-decodes and gunzips. The pair swap moves positions and the
 * table swap changes values, and each one undoes itself, so running exchangeBytes twice returns
 * the input; that is why one routine serves both directions. The String and file helpers wrap this
 * in UTF-8 conversion, and toMD5 gives a lowercase hex digest.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.iharder.Base64;

/**
 * 描述:加密算法
 * 1 先把输入字符串通过Gzip压缩，然后进行base64编码
 * 2 对已编码字符串进行二位一移
 * 3 对移位后的字符串变换一次字符。
 */
public class JQEncrypt {
	
	private static byte[] exchangeBytes(byte[] inputbytes) throws Exception{
		byte[] bs = JQEncrypt.shuffle(inputbytes);//字节移位
		for( int i=0; i<bs.length; i++){
			bs[i] = exchangeByte(bs[i]);//字符交换
		}
		return bs;
	}
	
	/**
	 * Works in place on the caller's array; for length 5, pairs (0,1) and (2,3) are swapped and
	 * the last byte stays, so {a,b,c,d,e} becomes {b,a,d,c,e}.
	 */
	private static byte[] shuffle( byte[] inputbytes) throws Exception{
		int step_num = inputbytes.length/2;
		for( int i=0; i<step_num; i++){
			byte buf = inputbytes[i*2+1];
			inputbytes[i*2+1] = inputbytes[i*2];
			inputbytes[i*2] = buf;
		}
		return inputbytes;
	}
	
	private static byte exchangeByte(byte b){
		byte[] mask = new byte[]{65, 77, 87, 99, 51, 110, 68, 53, 103, 83};
		byte r = b;
		// Compares the original b, not r, so a byte is mapped at most once: a byte equal to
		// mask[i] becomes mask[9-i] for this 10-entry table, and bytes not in the table pass
		// through unchanged.
		for( int i=0; i<mask.length; i++){
			if( b == mask[i] ){
				r = mask[mask.length-i-1] ;
			}
		}		
		return r;		
	}
	
	public static byte[] encrypt(byte[] inputbytes) throws Exception{			
		byte[] compressBytes = GzipUtil.compress(inputbytes);
		return exchangeBytes(Base64.encodeBytesToBytes(compressBytes));
	}
	
	public static byte[] decrypt(byte[] inputbytes) throws Exception{
		byte[] exchangeBytes = exchangeBytes(inputbytes);
		return GzipUtil.uncompress(Base64.decode(exchangeBytes));		
	}
	
	/**
	 * Null or empty input yields an empty string; any failure is rethrown unchecked.
	 */
	public static String encrypt(String input) throws RuntimeException{
		String output = "";
		if( !TextUtils.isEmpty(input) ){
			byte[] inputbytes;
			try {
				inputbytes = input.getBytes("UTF-8");
				byte[] outputbytes = encrypt( inputbytes);
				output = new String(outputbytes,"UTF-8");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}			
		}
		return output;
	}
	
	/**
	 * Unlike the String encrypt, this lets failures propagate as checked exceptions; null or empty
	 * input yields an empty string.
	 */
	public static String decrypt(String input) throws Exception{
		String output = "";
		if( !TextUtils.isEmpty(input) ){
			byte[] inputbytes = input.getBytes("UTF-8");
			byte[] outputbytes = decrypt( inputbytes);
			output = new String(outputbytes,"UTF-8");
		}
		return output;
	}
	
	public static void encriptFile(String srcPath,String targetPath) throws IOException{
		OutputStream outputStream = null;
		try {
			String content = FileUtil.readFileContentStringBuffer(srcPath).toString();
			content = encrypt(content);
			outputStream = new FileOutputStream(new File(targetPath));
			// Uses the platform default charset here, while encrypt itself works in UTF-8.
			outputStream.write(content.getBytes());
			outputStream.close();
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			FileUtil.closeQuietly(outputStream);
		}
	}
	
	public static void deccriptFile(String srcPath,String targetPath) throws IOException{
		OutputStream outputStream = null;
		try {
			String content = FileUtil.readFileContentStringBuffer(srcPath).toString();
			content = decrypt(content);
			outputStream = new FileOutputStream(new File(targetPath));
			outputStream.write(content.getBytes());
			outputStream.close();
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			FileUtil.closeQuietly(outputStream);
		}
	}
	
	/**
	 * Returns null if reading or decrypting fails.
	 */
	public static InputStream deccriptFileToInputStream(String srcPath){
		InputStream inputStream=null;
		try {
			String content = FileUtil.readFileContentStringBuffer(srcPath).toString();
			content = decrypt(content);
			inputStream = new ByteArrayInputStream(content.getBytes());
		} catch (Exception e) {
		}
		return inputStream;
	}
	
	/**
	 * Returns null both for null input and on failure.
	 */
	public static InputStream deccriptInputStream(InputStream inputStream){
		if( inputStream!=null ){
			try {
				String content = FileUtil.getStringFromInputStream(inputStream);
				content = decrypt(content);
				inputStream = new ByteArrayInputStream(content.getBytes());
				return inputStream;
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return null;
	}
	public static String toMD5(String src) {
		String rltStr = null;
		try {
			MessageDigest md5 = java.security.MessageDigest
					.getInstance("MD5");
			md5.update(src.getBytes());
			byte[] result = md5.digest();
			// 将byte[]转换成十六进制字符串
			StringBuffer buf = new StringBuffer();
			if (result != null) {
				
				for (int offset = 0; offset < result.length; offset++) {
					// Masking to 0..255 stops negative bytes from sign-extending: byte -1 gives
					// "ff", and byte 0x0A gives "a", which is padded to "0a" below, so the 16-byte
					// digest always becomes 32 characters.
					int num = 0x000000FF & result[offset];
					String hexStr = Integer.toHexString(num);
					if (hexStr.length() < 2){
						buf.append(0);					
					}
					buf.append(hexStr);
				}
			}
			rltStr = buf.toString();

		} catch (NoSuchAlgorithmException ex) {
			// On this failure the method logs and returns null.
			Log.e("====Encrypt====", ex.getMessage());
		}
		return rltStr;
	}
}
