/*
 * Checked exception for a server reply that cannot be read in the expected format; the
 * two-argument form keeps the underlying parse error as cause.
 */
package com.bridatro.goalus.webClient;

//------------------------------------
public class FiTWrongServerResponce extends Exception
{
   private static final long serialVersionUID = 7282500441276793959L;
   public FiTWrongServerResponce()
   {
   }
   public FiTWrongServerResponce(String message)
   {
      super(message);
   }
   public FiTWrongServerResponce(String message, Throwable throwable)
   {
      super(message, throwable);
   }
}
