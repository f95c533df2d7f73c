package com.weltevan.madden.plays.model;

/*******************************************************************************
 * A formation of a playbook; type is "offense" or "defense".
 *
 ******************************************************************************/
public class Formation extends PlaybookBase
{
   private String type;


   public String getType()
   {
      return type;
   }
}
