package com.weltevan.madden.plays.comm;

/**
 * Fields every reply of the playbook API carries.
 */
public class BaseResponse
{
   private boolean success;
   
   private String message;

   
   
   public boolean isSuccess()
   {
      return success;
   }


   public String getMessage()
   {
      return message;
   }
}
