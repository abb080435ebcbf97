/*
 * String and storage helpers for downloads: guessing an extension or MIME type from a name or URL,
 * listing writable mount points, and trimming and stripping characters from names; the six static
 * lists are shared raw lists left for other classes to fill.
 */
package com.zennotec.hdvideodownloader.Utils;

import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {
	
	public static ArrayList listIcon_back = new ArrayList<String>();
	public static ArrayList listName_back = new ArrayList<String>();
	public static ArrayList listUrl_back = new ArrayList<String>();
	public static ArrayList listIcon = new ArrayList<String>();
	public static ArrayList listName = new ArrayList<String>();
	public static ArrayList listUrl = new ArrayList<String>();
	
	/**
	 * The first listed extension found anywhere in the string wins in array order, so "a.mp4.mp3"
	 * returns ".mp3" because ".mp3" comes earlier in the array.
	 */
	public static String getFileExtension(String str) {

		String[] spl = { ".apk", ".mp3", ".ape", ".mp4", ".avi", ".wmv", ".wav",
				".asf", ".mpg", ".3gp", ".amr", ".ogg", ".oga", ".ogv", ".wma",
				".doc", ".ppt", ".pps", ".ppx", ".xls", ".chm", ".txt", ".zip",
				".rar", ".pdf" ,".mkv", ".swf",".flv",".pcs",".mov"};
		for (int i = 0; i < spl.length; i++) {
			if (str.contains(spl[i])) {
				Log.i("getFileExtension", "Found - " + spl[i]);
				return spl[i];
			}
		}

		String extension = "";
		try{
			// Fallback keeps the last dot plus three characters: "photo.jpeg" gives ".jpe"; with
			// no dot or fewer than three trailing characters the substring throws and "" is
			// returned.
			extension = str.substring(str.lastIndexOf("."), str.lastIndexOf(".")+4);
		}catch(StringIndexOutOfBoundsException e){};
		return extension;

	}

	/**
	 * Returns null when no extension is found or the platform map has no type for it.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return type;
	}
	
	/**
	 * The primary external storage is always the first entry; if running "mount" fails, only that
	 * entry is returned.
	 */
	public static ArrayList getMounts(){
		ArrayList out = new ArrayList();
		out.add(Environment.getExternalStorageDirectory());
		String read = "";
		String cmd = "mount";
		
		try{
			ProcessBuilder pb = new ProcessBuilder().command(cmd).redirectErrorStream(true);
			Process process = pb.start();
			// Output is read while the process runs, so a long listing cannot fill the pipe.
			InputStream inputStream = process.getInputStream();
			read = "";
			byte buffer[] = new byte[1024];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				read += new String(buffer, 0, count);
			}
			inputStream.close();
			process.waitFor();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Lines mentioning asec are skipped; on a vold line with a listed filesystem and rw, each
		// token starting with "/" and not containing vold is added, skipping paths already
		// present.
		for(String line: read.split("\n")) {
			if (line.toLowerCase(Locale.US).contains("asec")) {
				continue;
			}
			if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
				String[] lineElements = line.split(" ");
				for( String str: lineElements){
					if(str.startsWith("/") && !(str.toLowerCase(Locale.US).contains("vold"))){
						File f = new File(str);
						if(!out.contains(f))
							out.add(f);
					}
				}
				
			}
		}
		Log.i("out",out.toString());
		return out;
	}

	public static boolean isExternalStorageAvailable() {

		String extstate = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(extstate)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Uses Character.isWhitespace, so an all-whitespace string becomes "".
	 */
	public static String ltrim(String source) {
		int start = 0;
		while ((start < source.length()) && Character.isWhitespace(source.charAt(start))) {
			start++;
		}
		return source.substring(start);
	}

	/**
	 * Trims both ends, then deletes every %, &, !, ?, = and @ while keeping inner spaces: " a?b=1
	 * " becomes "ab1".
	 */
	public static String normalizzaStringaPerDownload(String input) {
		Log.i("normalizzaStringaInizio", input);

		input = ltrim(input);
		input = rtrim(input);
		input = input.replace("%", "");
		input = input.replace("&", "");
		input = input.replace("!", "");
		input = input.replace("?", "");
		input = input.replace("=", "");
		input = input.replace("@", "");

		Log.i("normalizzaStringaFine", input);

		return input;
	}
	
	public static String rtrim(String source) {
		int len = source.length();

		// Counts back from the end past whitespace; an all-whitespace string leaves len at 0 and
		// returns "".
		while ((len > 0) && Character.isWhitespace(source.charAt(len - 1))) {
			len--;

		}
		return source.substring(0, len);
	}
	
	
}
