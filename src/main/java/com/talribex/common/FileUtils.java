package com.talribex.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.KeyStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for reading, writing and copying files. Each call opens and closes its own
 * streams and holds no state.
 */
public class FileUtils 
{
   private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

  /**
   * Writes the given string to the given file (using the default encoding for the platform).
   */
   public static File writeTextFile(String txt, String path) throws IOException 
      {
      return writeTextFile(txt, path, null);
      }
    
  /**
   * Writes the given string to the given file (using the specified encoding).
   */
   public static File writeTextFile(String txt, String path, String encoding) throws IOException 
      {
      File file = new File(path);
      writeTextFile(txt, file, encoding);
      return file;
      }
      
  /**
   * Writes the given string to the given file (using the specified encoding).
   */
   public static void writeTextFile(String txt, File file, String encoding) throws IOException 
      {
      // Missing parent folders are created first, so opening the stream does not fail on a path
      // whose directories do not exist yet.
      createDirectory(file);
      FileOutputStream fileStream = new FileOutputStream(file);
      PrintStream stream = null;

      // A blank encoding, as judged by StringUtils.allWhitespace, uses the platform default
      // charset. Any other unknown name makes PrintStream throw UnsupportedEncodingException.
      if(StringUtils.allWhitespace(encoding))
         stream = new PrintStream(fileStream);
      else
         stream = new PrintStream(fileStream, true, encoding);

      stream.print(txt);
      stream.close();
      fileStream.close();
      }

   public static void writeBinaryFile(byte[] value, String path) throws IOException
      {
      File file = new File(path);
      createDirectory(new File(path));
      FileOutputStream fileStream = new FileOutputStream(file);
      fileStream.write(value);
      fileStream.close();
      }

   /**
    * If the path is not an existing directory, its parent folders are created instead. So for
    * "a/b/c.txt" only "a/b" is made. A bare name with no parent creates nothing.
    */
   public static void createDirectory(File file) throws IOException
      {
      if(!file.isDirectory())
         file =file.getParentFile();

      if(null != file)
         {
         if(!file.exists())
            file.mkdirs();
         }
      }

   public static void copyFile(String from, String to) throws IOException
      {
      File fromFile = new File(from);
      File toFile = new File(to);
      copy(fromFile, toFile);
      }

	public static void copy(File src, File dst) throws IOException
      {
		InputStream in = null;
		OutputStream out = null;

      try
      	{
      	in = new BufferedInputStream(new FileInputStream(src));
      	out = new BufferedOutputStream(new FileOutputStream(dst));

      	// Transfer bytes from in to out
      	byte[] buf = new byte[1024];
      	int len;

      	// read returns -1 at end of file. Each pass copies at most the 1024-byte buffer.
      	while ((len = in.read(buf)) > 0) 
				{
      		out.write(buf, 0, len);
      		}
      	}
      catch(IOException e)
      	{
      	throw e;
      	}
      finally
      	{
      	// Closing in finally releases both files even when the copy throws. Closing the buffered
      	// output also flushes its last bytes.
      	if (null != in)
      		in.close();
      	if (null != out)
      		out.close();
      	}
      }

   /**
    * Returns the file objects for each file in a directory.
    */
   public static File[] getFilesInDirectory(String path)
      {
      File dir = new File(path);
      // listFiles returns null, not an empty array, when the path is not a directory or cannot be
      // read.
      return(dir.listFiles());
      }
    
  /**
   * Returns true if the file with the given name exists.
   */
   public static boolean fileExists(String path)
      {
      return fileExists(new File(path));
      }
      
  /**
   * Returns true if the given file exists.
   */
   public static boolean fileExists(File temp)
      {
      return temp.exists();
      }
      
  /**
   * Reads the contents of a file as a byte array.
   */
   public static byte[] readBinaryFile(String fileName) throws IOException 
      {
      RandomAccessFile file = new RandomAccessFile(fileName, "r");
      // The whole file is read into one array sized from its current length.
      byte[] baFile = new byte[(int)file.length()];
      file.readFully(baFile);
      file.close();
      return baFile;
      }

  /**
   * Reads the contents of a text file using the default encoding.
   */
   public static String readTextFile(File file) throws IOException
      {
      return readTextFile(file.getAbsolutePath(), null);
      }

  /**
   * Reads the contents of a text file using the default encoding.
   */
   public static String readTextFile(String fileName) throws IOException 
      {
      return readTextFile(fileName, null);
      }

  /**
   * Reads the contents of a text file. If no encoding is specified, the default is used.
   */
   public static String readTextFile(String fileName, String encoding) throws IOException 
      {
      // Only null selects the platform default here. An empty or blank name is passed to the
      // String constructor, which throws UnsupportedEncodingException.
      if(null == encoding)
         return new String(readBinaryFile(fileName));
      
      return new String(readBinaryFile(fileName), encoding);
      }

   /**
    * Tries JKS, then PKCS12, reopening the file for each try because a failed load leaves the
    * stream partly read. Returns the first type that loads with the password, or null if none
    * does. Each failure is logged at debug level only.
    */
   public static String detectStoreType(String path, String password, String label)
      {
      String[] supportedTypes = new String[]{"JKS", "PKCS12"};

      for(String type : supportedTypes)
         {
         try(InputStream inputStream = Files.newInputStream(new File(path).toPath()))
            {
            KeyStore keyStore = KeyStore.getInstance(type);
            keyStore.load(inputStream, StringUtils.toPasswordChars(password));
            return type;
            }
         catch(Exception ex)
            {
            LOG.debug("Unable to load {} as {}: {}", label, type, ex.getMessage());
            }
         }

      return null;
      }

   public static String getFileExtension(File file)
      {
      String name = file.getName();
      // The returned extension keeps its dot. "data.tar.gz" gives ".gz", and ".profile" gives
      // ".profile".
      int lastIndexOf = name.lastIndexOf(".");

      if(lastIndexOf == -1)
         return ""; // empty extension
      
      return name.substring(lastIndexOf);
      }

   public static File guaranteeExtension(File temp, String extension)
      {
      // Only the file name is lowercased, so the extension must be passed in lowercase. With
      // ".jks", "Store.JKS" is kept as is and "store" becomes "store.jks" in the same folder.
      if(!temp.getName().toLowerCase().endsWith(extension))
         {
         if(null == temp.getParentFile())
            temp = new File(temp.getName() + extension);
         else
            temp = new File(temp.getParentFile().getAbsolutePath() + File.separator + temp.getName() + extension);
         }

      return temp;
      }
   }
