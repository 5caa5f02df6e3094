/*
 * Holds an IPv4 address together with a prefix length derived from a dotted netmask, printed as
 * address/prefix.
 */
package com.lanrilor.tunnel.model;

import java.util.Locale;

public class Subnet
{
   private String address;
   private int prefixLength;

   /**
    * @param address e.g. 192.168.1.2
    * @param mask    e.g. 255.255.255.0
    */
   public Subnet(String address, String mask)
   {
      this.address = address;
      long netmask = ipToLong(mask) + 0x100000000l;
      long tmp = netmask;
      int zeroBits = 0;
      while ((1 & tmp) == 0)
      {
         ++zeroBits;
         tmp >>= 1;
      }

      if (tmp != 0x1ffffffffl >> zeroBits)
         this.prefixLength = 32;
      else
         this.prefixLength = 32 - zeroBits;
   }

   static long ipToLong(String addr)
   {
      // The first octet is parsed as a long so shifting it left by 24 stays positive for values of
      // 128 and above.
      String[] addrArray = addr.split("\\.");

      return (
         (Long.parseLong(addrArray[0]) << 24) +
            0 +
            (Integer.parseInt(addrArray[1]) << 16) +
            (Integer.parseInt(addrArray[2]) << 8) +
            (Integer.parseInt(addrArray[3]))
      );
   }

   public String getAddress()
   {
      return address;
   }

   public int getPrefixLength()
   {
      return prefixLength;
   }

   @Override
   public String toString()
   {
      return String.format(Locale.ENGLISH, "%s/%d", address, prefixLength);
   }
}
