/*
 * Checked exception thrown by DataItem's typed getters when the requested type differs from the
 * item's stored type.
 */
package com.bridatro.goalus.webClient;

//------------------------------------------------------------
public class DataItemWrongTypeExeption extends Exception
{
   private static final long serialVersionUID = -3458965218912713300L;
   public DataItemWrongTypeExeption()
   {
   }
   public DataItemWrongTypeExeption(String message)
   {
      super(message);
   }
}
