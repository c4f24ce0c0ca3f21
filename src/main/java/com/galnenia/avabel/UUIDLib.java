/*
 * Returns an id string kept in a fixed file at the root of external storage, creating the file on
 * first use. A new id is a random UUID hashed with SHA-384 and written as 96 lowercase hex
 * characters. Later calls read the file back as UTF-8.
 */
package com.galnenia.avabel;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class UUIDLib
{
	private static final String FILENAME = "Z65LEPR9U5.DAT";

	public static String readUUID()
	{
		// Stays null whenever reading or writing fails, including when the file cannot be created.
		String ret = null;
		try
		{
			File externalDir = Environment.getExternalStorageDirectory();
			File file = new File(externalDir.getAbsolutePath() + "/" + FILENAME);
			if (file.exists())
			{
				FileInputStream in = new FileInputStream(file);
				byte[] buf = new byte[(int)file.length()];
				in.read(buf);
				ret = new String(buf, "UTF-8");
				in.close();
			}
			else
			{
				byte[] buff = hash384(UUID.randomUUID().toString().getBytes()).getBytes();
				FileOutputStream out = new FileOutputStream(file);
				BufferedOutputStream writer = new BufferedOutputStream(out);
				try
				{
					writer.write( buff );  
					writer.close(); 
				}
				catch( Exception e )
				{
					// Close the stream and drop the partial file, so that the next call makes a new id.
					out.close();
					file.delete();
					throw e;
				}
				ret = new String(buff, "UTF-8");
			}
		}
		catch( Exception e )
		{
		}
		return ret;
	}

	private static String hash384(byte[] input)
	{
		String ret = "";
		MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance("SHA-384");
		}
		catch( Exception e )
		{
		}
		byte[] hashedBytes = md.digest(input);
		for (int i = 0; i < hashedBytes.length; i ++)
		{
			// Each byte becomes two hex digits, so the 48-byte digest gives 96 characters. %02x
			// pads values below 16 with a leading zero.
			ret += String.format("%02x", hashedBytes[i]);
		}
		return ret;
	}
}
