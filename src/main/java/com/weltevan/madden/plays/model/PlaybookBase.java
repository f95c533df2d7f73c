package com.weltevan.madden.plays.model;

import java.io.Serializable;

/*******************************************************************************
 * Id and name shared by playbooks, formations, packages and plays. A list row
 * shows the name.
 *
 ******************************************************************************/
public class PlaybookBase implements Serializable
{
   private Long id;

   private String name;


   public Long getId()
   {
      return id;
   }


   public String getName()
   {
      return name;
   }


   @Override
   public String toString()
   {
      return name;
   }
}
