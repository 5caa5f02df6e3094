/*
 * Produces random bytes by reading a seed from /dev/urandom and passing it to the OpenSSL
 * wrapper's generateRandom as initial entropy. generateRandomBytesWithInit also initializes that
 * wrapper when no instance exists yet.
 */
package com.lanrilor.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.openssl.OpenSSLLoadException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RandomGenerator
{
  @SuppressLint({"TrulyRandom"})
  public static byte[] generateRandomBytes(byte numBytes)
  {
    // Because numBytes is a byte, at most 127 bytes can be requested, and the seed is never
    // shorter than 32 bytes.
    byte[] urandom = readUrandom(numBytes);
    return fillRandom(numBytes, urandom);
  }
  
  @SuppressLint({"TrulyRandom"})
  public static byte[] fillRandom(int numBytes, byte[] initialentropy)
  {
    return OpenSSLCryptUtil.getInstance().generateRandom(numBytes, initialentropy);
  }
  
  public static byte[] generateRandomBytesWithInit(Context context, byte numBytes)
  {
    if (OpenSSLCryptUtil.getInstance() == null) {
      try
      {
        OpenSSLCryptUtil.initialize(context);
      }
      catch (OpenSSLLoadException e)
      {
        AppLogger.errorWithTag("RandomGenerator", "OpenSSLLoadException");
      }
    }
    // Runs even when initialization failed; the load error is only logged.
    return generateRandomBytes(numBytes);
  }
  
  public static byte[] readUrandom(byte NUM_RANDOM_BYTES)
  {
    DataInputStream in = null;
    // For example, a request for 16 bytes reads 32, and a request for 64 reads 64.
    byte[] data = new byte[NUM_RANDOM_BYTES < 32 ? 32 : NUM_RANDOM_BYTES];
    try
    {
      in = new DataInputStream(new FileInputStream(new File("/dev/urandom")));
      in.readFully(data);
    }
    catch (FileNotFoundException e)
    {
      AppLogger.errorWithTagAndThrowable("RandomGenerator", "random device file not found", e);
    }
    catch (IOException e)
    {
      AppLogger.errorWithTagAndThrowable("RandomGenerator", "IO Exception during reading from random device file", e);
    }
    finally
    {
      // Read errors are logged, not thrown, and the stream is closed on every path.
      IOUtils.closeQuietly(in);
    }
    return data;
  }
}
