/*
 * Checked exception ClientMethod throws when performRequest reports failure; its constructor is
 * package-private, so only this package creates it.
 */
package com.bridatro.goalus.webClient;

//------------------------------------------------------------
public class FiTConnectionExeption extends Exception
{
   //------------------------------------------------------------------------------------------
   FiTConnectionExeption(String message)
   {
      super(message);
   }
   private static final long serialVersionUID = -8612266550564045404L;
}
