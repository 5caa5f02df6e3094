/*
 * Validates a string through GeneralUtil's assertion, or accepts it unchecked through skipCheck.
 */
package com.lanrilor.tunnel.model;

import com.lanrilor.tunnel.util.GeneralUtil;

public class StringChecker
{
   public void check(String value)
   {
      GeneralUtil.assertTrue(GeneralUtil.isValidString(value));
   }

   public void skipCheck(String value)
   {
   }
}
